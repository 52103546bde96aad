// Stand-in for Google Sign-In's client (a sign-in service, not rebuilt): gives the intent for the account picker and signs out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(activity.getPackageName())
                .putExtra("serverClientId", options.getServerClientId())
                .putExtra("requestEmail", options.requestEmail);
    }

    public Task<Void> signOut() {
        // Signs out at once without contacting the service, unlike the SDK.
        GoogleSignIn.lastAccount = null;
        return Task.succeeded(null);
    }
}
