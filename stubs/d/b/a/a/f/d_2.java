// com.google.android.gms.safetynet.SafetyNetApi's responses under their obfuscated names, for the Play Protect stand-in (e_2): b_2 = VerifyAppsUserResponse (a = isVerifyAppsEnabled), a = HarmfulAppsResponse.
package d.b.a.a.f;

import java.util.List;

public class d_2 {
    public static class b_2 {
        private final boolean enabled;

        public b_2(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean a() {
            return enabled;
        }
    }

    public static class a {
        private final long lastScanTimeMs;
        private final List<d.b.a.a.f.a> harmfulApps;

        public a(long lastScanTimeMs, List<d.b.a.a.f.a> harmfulApps) {
            this.lastScanTimeMs = lastScanTimeMs;
            this.harmfulApps = harmfulApps;
        }

        public long getLastScanTimeMs() {
            return lastScanTimeMs;
        }

        public List<d.b.a.a.f.a> getHarmfulAppsList() {
            return harmfulApps;
        }
    }
}
