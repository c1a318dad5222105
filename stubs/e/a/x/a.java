// io.reactivex.functions.Action under its obfuscated name.
package e.a.x;

public interface a extends io.reactivex.functions.Action {
}
