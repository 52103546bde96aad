// Stand-in for the OneSignal push SDK (a push service, not rebuilt): one player id made once per process.
package com.onesignal;

import android.util.Log;

import java.util.UUID;

public final class OneSignal {
    /**
     * New in each process; real OneSignal keeps the player id across launches.
     */
    private static final String PLAYER_ID = UUID.randomUUID().toString();

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private OneSignal() {
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(PLAYER_ID, null);
    }

    public static void setExternalUserId(String externalId) {
        Log.i("OneSignal", "external user id " + externalId);
    }
}
