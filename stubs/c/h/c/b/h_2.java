// Obfuscated name of androidx.core.content.res.ResourcesCompat: c = getColor.
package c.h.c.b;

import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;

public class h_2 {
    public static int c(Resources res, int id, Resources.Theme theme) {
        return ResourcesCompat.getColor(res, id, theme);
    }
}
