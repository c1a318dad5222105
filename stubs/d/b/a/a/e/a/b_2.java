// io.reactivex.plugins.RxJavaPlugins under its obfuscated name: c = onError, d = setErrorHandler.
package d.b.a.a.e.a;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

public final class b_2 {
    public static void c(Throwable error) { RxJavaPlugins.onError(error); }

    public static void d(Consumer<? super Throwable> handler) { RxJavaPlugins.setErrorHandler(handler); }
}
