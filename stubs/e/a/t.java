// io.reactivex.SingleSource under its obfuscated name.
package e.a;

public interface t<T> extends io.reactivex.SingleSource<T> {
}
