// io.reactivex.SingleObserver under its obfuscated name: c = onSubscribe, d = onSuccess, a = onError; w wraps a real one.
package e.a;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public interface r<T> extends SingleObserver<T> {
    void c(e.a.v.c_2 d);

    void d(T t);

    void a(Throwable e);

    default void onSubscribe(Disposable d) { c(e.a.v.c_2.w(d)); }

    default void onSuccess(T t) { d(t); }

    default void onError(Throwable e) { a(e); }

    static <T> r<T> w(SingleObserver<T> o) {
        return o instanceof r ? (r<T>) o : new r<T>() {
            public void c(e.a.v.c_2 d) { o.onSubscribe(d); }

            public void d(T t) { o.onSuccess(t); }

            public void a(Throwable e) { o.onError(e); }
        };
    }
}
