// Stand-in for the Facebook SDK's AccessToken (a sign-in service, not rebuilt): the token the login answered
// with, and the /me profile that came with it.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private static AccessToken currentAccessToken;
    private final String token;
    final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Kept only in memory, while the SDK also caches it.
        currentAccessToken = accessToken;
    }
}
