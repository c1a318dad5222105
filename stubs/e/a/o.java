// io.reactivex.Scheduler under its obfuscated name: looks the real scheduler up on each call, so plugin hooks still apply.
package e.a;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public final class o extends Scheduler {
    final Supplier<Scheduler> scheduler;

    public o(Supplier<Scheduler> scheduler) { this.scheduler = scheduler; }

    public Worker createWorker() { return scheduler.get().createWorker(); }

    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) { return scheduler.get().scheduleDirect(run, delay, unit); }

    public Disposable schedulePeriodicallyDirect(Runnable run, long initialDelay, long period, TimeUnit unit) { return scheduler.get().schedulePeriodicallyDirect(run, initialDelay, period, unit); }

    public long now(TimeUnit unit) { return scheduler.get().now(unit); }
}
