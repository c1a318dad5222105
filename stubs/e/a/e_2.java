// io.reactivex.Flowable under its obfuscated name: b = bufferSize()/observeOn, c = sample, d = subscribe(Consumer), f = subscribe(Subscriber), h = subscribeOn; w wraps a real one.
package e.a;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import java.util.concurrent.TimeUnit;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

public abstract class e_2<T> extends Flowable<T> {
    public static final int b = bufferSize();

    public static <T> e_2<T> w(Publisher<T> source) {
        return source instanceof e_2 ? (e_2<T>) source : new e_2<T>() {
            protected void subscribeActual(Subscriber<? super T> subscriber) { source.subscribe(subscriber); }
        };
    }

    public final e_2<T> b(Scheduler scheduler) { return w(observeOn(scheduler)); }

    public final e_2<T> c(long period, TimeUnit unit) { return w(sample(period, unit)); }

    public final e.a.v.c_2 d(Consumer<? super T> onNext) { return e.a.v.c_2.w(subscribe(onNext)); }

    public final void f(Subscriber<? super T> subscriber) { subscribe(subscriber); }

    public final e_2<T> h(Scheduler scheduler) { return w(subscribeOn(scheduler)); }
}
