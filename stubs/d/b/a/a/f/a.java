// com.google.android.gms.safetynet.HarmfulAppsData under its obfuscated name, for the Play Protect stand-in (e_2): b = apkPackageName, c = apkSha256, d_4 = apkCategory.
package d.b.a.a.f;

public class a {
    public final String b;
    public final byte[] c;
    public final int d_4;

    public a(String apkPackageName, byte[] apkSha256, int apkCategory) {
        this.b = apkPackageName;
        this.c = apkSha256;
        this.d_4 = apkCategory;
    }
}
