// io.reactivex.schedulers.Schedulers under its obfuscated name: a_4 = single(), b = computation(), c = io().
package e.a.z;

import e.a.o;
import io.reactivex.schedulers.Schedulers;

public final class a {
    public static final o a_4 = new o(Schedulers::single);
    public static final o b = new o(Schedulers::computation);
    public static final o c = new o(Schedulers::io);
}
