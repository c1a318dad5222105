// Obfuscated name of androidx.core.view.ViewCompat: e = generateViewId.
package c.h.j;

import androidx.core.view.ViewCompat;

public class n {
    public static int e() {
        return ViewCompat.generateViewId();
    }
}
