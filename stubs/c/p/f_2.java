// Obfuscated name of androidx.multidex.MultiDexApplication; at minSdk 21 and above that is a plain android.app.Application.
package c.p;

public class f_2 extends android.app.Application {
}
