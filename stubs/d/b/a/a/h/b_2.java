// com.google.android.gms.tasks.RuntimeExecutionException under its obfuscated name, for the Play Protect stand-in (d.b.a.a.f.e_2).
package d.b.a.a.h;

public class b_2 extends RuntimeException {
    public b_2(Throwable cause) {
        super(cause);
    }
}
