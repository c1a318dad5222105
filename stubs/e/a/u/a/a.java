// io.reactivex.android.schedulers.AndroidSchedulers under its obfuscated name: a() = mainThread().
package e.a.u.a;

import e.a.o;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class a {
    static final o MAIN_THREAD = new o(AndroidSchedulers::mainThread);

    public static o a() { return MAIN_THREAD; }
}
