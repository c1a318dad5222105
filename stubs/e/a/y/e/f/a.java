// Holder of io.reactivex.internal.operators.single.SingleCreate's emitter: a_2 wraps a SingleEmitter, a = onSuccess, b = tryOnError.
package e.a.y.e.f;

import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;

public final class a {
    public static final class a_2<T> implements e.a.q<T> {
        final SingleEmitter<T> emitter;

        public a_2(SingleEmitter<T> emitter) { this.emitter = emitter; }

        public void a(T t) { emitter.onSuccess(t); }

        public boolean b(Throwable t) { return emitter.tryOnError(t); }

        public void onSuccess(T t) { emitter.onSuccess(t); }

        public void onError(Throwable t) { emitter.onError(t); }

        public void setDisposable(Disposable d) { emitter.setDisposable(d); }

        public void setCancellable(Cancellable c) { emitter.setCancellable(c); }

        public boolean isDisposed() { return emitter.isDisposed(); }

        public boolean tryOnError(Throwable t) { return emitter.tryOnError(t); }
    }
}
