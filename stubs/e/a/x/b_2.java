// io.reactivex.functions.Consumer under its obfuscated name: a = accept.
package e.a.x;

public interface b_2<T> extends io.reactivex.functions.Consumer<T> {
    void a(T t) throws Exception;

    default void accept(T t) throws Exception { a(t); }
}
