// Play Protect stand-in: the responses of play-services-safetynet's SafetyNetApi that SafetyNetClient (stand-in) hands out.
package com.google.android.gms.safetynet;

import java.util.List;

public interface SafetyNetApi {

    class VerifyAppsUserResponse {
        private final boolean enabled;

        public VerifyAppsUserResponse(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isVerifyAppsEnabled() {
            return enabled;
        }
    }

    class HarmfulAppsResponse {
        private final long lastScanTimeMs;
        private final List<HarmfulAppsData> harmfulApps;

        public HarmfulAppsResponse(long lastScanTimeMs, List<HarmfulAppsData> harmfulApps) {
            this.lastScanTimeMs = lastScanTimeMs;
            this.harmfulApps = harmfulApps;
        }

        public long getLastScanTimeMs() {
            return lastScanTimeMs;
        }

        public List<HarmfulAppsData> getHarmfulAppsList() {
            return harmfulApps;
        }
    }
}
