// io.reactivex.SingleOnSubscribe under its obfuscated name: a = subscribe, handed an e.a.q emitter.
package e.a;

import io.reactivex.SingleEmitter;

public interface s<T> extends io.reactivex.SingleOnSubscribe<T> {
    void a(q<T> emitter) throws Exception;

    default void subscribe(SingleEmitter<T> emitter) throws Exception { a(new e.a.y.e.f.a.a_2<>(emitter)); }
}
