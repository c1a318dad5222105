// io.reactivex.Completable under its obfuscated name: each member hands on to the real operator; w wraps a real one.
package e.a;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Scheduler;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import java.util.concurrent.TimeUnit;

public abstract class b_2 extends Completable {
    public static b_2 w(CompletableSource source) {
        return source instanceof b_2 ? (b_2) source : new b_2() {
            protected void subscribeActual(CompletableObserver observer) { source.subscribe(observer); }
        };
    }

    public static b_2 f(Throwable error) { return w(Completable.error(error)); }

    public static b_2 g(Action action) { return w(Completable.fromAction(action)); }

    public static <T> b_2 h(SingleSource<T> single) { return w(Completable.fromSingle(single)); }

    public final void a(CompletableObserver observer) { subscribe(observer); }

    public final b_2 b(CompletableSource next) { return w(andThen(next)); }

    public final <T> p<T> c(SingleSource<T> next) { return p.w(andThen(next)); }

    public final b_2 d(long delay, TimeUnit unit) { return w(delay(delay, unit)); }

    public final b_2 e(Consumer<? super Disposable> onSubscribe, Consumer<? super Throwable> onError, Action onComplete, Action onTerminate, Action onAfterTerminate, Action onDispose) { return w(doOnSubscribe(onSubscribe).doOnError(onError).doOnComplete(onComplete).doOnTerminate(onTerminate).doAfterTerminate(onAfterTerminate).doOnDispose(onDispose)); }

    public final b_2 i(Scheduler scheduler) { return w(observeOn(scheduler)); }

    public final b_2 j() { return w(onErrorComplete()); }

    public final b_2 k(Function<? super Throwable, ? extends CompletableSource> next) { return w(onErrorResumeNext(next)); }

    public final e.a.v.c_2 l() { return e.a.v.c_2.w(subscribe()); }

    public final b_2 n(Scheduler scheduler) { return w(subscribeOn(scheduler)); }
}
