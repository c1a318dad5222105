// io.reactivex.Single under its obfuscated name: o = subscribeActual, other members hand on to the real operator; w wraps a real one.
package e.a;

import io.reactivex.CompletableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import java.util.concurrent.Callable;

public abstract class p<T> extends Single<T> implements t<T> {
    public static <T> p<T> w(SingleSource<T> source) {
        return source instanceof p ? (p<T>) source : new p<T>() {
            protected void o(r<? super T> observer) { source.subscribe(observer); }
        };
    }

    public static <T> p<T> c(s<T> source) { return w(Single.create(source)); }

    public static <T> p<T> i(Callable<? extends T> callable) { return w(Single.fromCallable(callable)); }

    public static <T> p<T> j(T item) { return w(Single.just(item)); }

    protected abstract void o(r<? super T> observer);

    protected final void subscribeActual(SingleObserver<? super T> observer) { o(r.w(observer)); }

    public final void a(SingleObserver<? super T> observer) { subscribe(observer); }

    public final T b() { return blockingGet(); }

    public final p<T> e(Consumer<? super T> onSuccess) { return w(doOnSuccess(onSuccess)); }

    public final <R> p<R> g(Function<? super T, ? extends SingleSource<? extends R>> mapper) { return w(flatMap(mapper)); }

    public final b_2 h(Function<? super T, ? extends CompletableSource> mapper) { return b_2.w(flatMapCompletable(mapper)); }

    public final p<T> k(Scheduler scheduler) { return w(observeOn(scheduler)); }

    public final p<T> l(Function<? super Throwable, ? extends SingleSource<? extends T>> next) { return w(onErrorResumeNext(next)); }

    public final p<T> m(Function<Throwable, ? extends T> fallback) { return w(onErrorReturn(fallback)); }

    public final p<T> n(T item) { return w(onErrorReturnItem(item)); }

    public final p<T> p(Scheduler scheduler) { return w(subscribeOn(scheduler)); }
}
