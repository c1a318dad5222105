// io.reactivex.functions.Predicate under its obfuscated name: a = test.
package e.a.x;

public interface d_2<T> extends io.reactivex.functions.Predicate<T> {
    boolean a(T t) throws Exception;

    default boolean test(T t) throws Exception { return a(t); }
}
