// io.reactivex.CompletableObserver under its obfuscated name: c = onSubscribe, b = onComplete, a = onError.
package e.a;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

public interface c_2 extends CompletableObserver {
    void c(e.a.v.c_2 d);

    void b();

    void a(Throwable e);

    default void onSubscribe(Disposable d) { c(e.a.v.c_2.w(d)); }

    default void onComplete() { b(); }

    default void onError(Throwable e) { a(e); }
}
