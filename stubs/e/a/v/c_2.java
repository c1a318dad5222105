// io.reactivex.disposables.Disposable under its obfuscated name: f = dispose, j = isDisposed; w wraps a real one.
package e.a.v;

import io.reactivex.disposables.Disposable;

public interface c_2 extends Disposable {
    default void f() { dispose(); }

    default boolean j() { return isDisposed(); }

    static c_2 w(Disposable d) {
        return d instanceof c_2 ? (c_2) d : new c_2() {
            public void dispose() { d.dispose(); }

            public boolean isDisposed() { return d.isDisposed(); }
        };
    }
}
