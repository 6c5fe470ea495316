// Stand-in for Google Cloud Messaging: push and sign-in services are not rebuilt.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * Derives the id locally, unlike real GCM, which registers over the network and may throw.
     */
    public String register(String... senderIds) throws IOException {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        int hash = (context.getPackageName() + androidId).hashCode();
        return "reg-" + TextUtils.join(",", senderIds) + "-" + Integer.toHexString(hash);
    }

    public String getMessageType(Intent intent) {
        return "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()) ? MESSAGE_TYPE_MESSAGE : null;
    }
}
