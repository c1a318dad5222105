// io.reactivex.internal.operators.completable.CompletableEmpty under its obfuscated name: a = Completable.complete().
package e.a.y.e.a;

import io.reactivex.Completable;

public final class c_2 {
    public static final e.a.b_2 a = e.a.b_2.w(Completable.complete());
}
