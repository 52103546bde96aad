// Stand-in for Firebase Dynamic Links (not served here): the link is the data URI of the intent that started the app.
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        // Always succeeds with a data object; Firebase gives null when there is no link.
        return Task.succeeded(new PendingDynamicLinkData(intent == null ? null : intent.getData()));
    }
}
