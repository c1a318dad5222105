// com.google.android.gms.tasks.Task under its obfuscated name, as the Play Protect stand-in (d.b.a.a.f.e_2) hands it out, already complete: b = getResult, a = addOnCompleteListener.
package d.b.a.a.h;

public class i_2<T> {
    private final T result;
    private final Exception exception;

    public i_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public T b() {
        if (exception != null) {
            throw new b_2(exception);
        }
        return result;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public i_2<T> a(a<T> listener) {
        listener.a(this);
        return this;
    }
}
