// io.reactivex.internal.functions.Functions' constants under their obfuscated names: b = EMPTY_ACTION, c = emptyConsumer().
package e.a.y.b;

import io.reactivex.internal.functions.Functions;

public final class a {
    public static final e.a.x.a b = Functions.EMPTY_ACTION::run;
    public static final e.a.x.b_2<Object> c = Functions.emptyConsumer()::accept;
}
