// Stand-in for Firebase Cloud Messaging (not served here): getToken hands out one token per
// install, a random UUID made on first use and kept in the app's SharedPreferences
// "firebase_messaging_stand_in". The Context comes from FirebaseApp.initializeApp(Context), which
// the Application calls at start (SyncWorker calls getInstance() with no Context); without it the
// Task fails with IllegalStateException. No message is ever received from a server.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String PREFS = "firebase_messaging_stand_in";
    private static final String KEY_TOKEN = "token";

    private FirebaseMessaging() {
    }

    /**
     * This succeeds even before initializeApp, where the SDK's getInstance throws
     * IllegalStateException; here only getToken's Task fails.
     */
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        Context context;
        try {
            context = FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException e) {
            return Tasks.forException(e);
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        // The Task is already complete when returned, unlike the SDK's.
        return Tasks.forResult(token);
    }
}
