// Stand-in for the Facebook SDK's GraphRequest (a sign-in service, not rebuilt): a /me request answers, on the
// main thread, with the requested fields of the profile that came with the token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null token gives a null object and an empty response, whereas the SDK reports
                // an error in the response.
                JSONObject me = accessToken == null ? null : selectFields(accessToken.profile);
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject selectFields(JSONObject profile) {
        String fields = parameters.getString("fields");
        if (fields == null) {
            return profile;
        }
        JSONObject selected = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                if (profile.has(field)) {
                    selected.put(field, profile.get(field));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return selected;
    }
}
