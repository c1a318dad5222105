// io.reactivex.SingleEmitter under its obfuscated name.
package e.a;

public interface q<T> extends io.reactivex.SingleEmitter<T> {
}
