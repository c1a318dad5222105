// io.reactivex.functions.Function under its obfuscated name: a = apply.
package e.a.x;

public interface c_2<T, R> extends io.reactivex.functions.Function<T, R> {
    R a(T t) throws Exception;

    default R apply(T t) throws Exception { return a(t); }
}
