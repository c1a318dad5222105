// io.reactivex.Observable under its obfuscated name: f = fromIterable, e = concatMapCompletable; w wraps a real one.
package e.a;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

public abstract class l<T> extends Observable<T> {
    public static <T> l<T> w(ObservableSource<T> source) {
        return source instanceof l ? (l<T>) source : new l<T>() {
            protected void subscribeActual(Observer<? super T> observer) { source.subscribe(observer); }
        };
    }

    public static <T> l<T> f(Iterable<? extends T> items) { return w(Observable.fromIterable(items)); }

    public final b_2 e(Function<? super T, ? extends CompletableSource> mapper) { return b_2.w(concatMapCompletable(mapper)); }
}
