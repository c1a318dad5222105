// com.google.android.gms.tasks.OnCompleteListener under its obfuscated name, for the Play Protect stand-in (d.b.a.a.f.e_2): a = onComplete.
package d.b.a.a.h;

public interface a<T> {
    void a(i_2<T> task);
}
