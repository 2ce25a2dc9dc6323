// Stand-in for Firebase core (not served here): FirebaseApp.initializeApp(Context) only keeps the
// application context, which the Messaging stand-in needs to store its token. The Application
// (SubApp.onCreate) calls it, as the real SDK's start-up provider would. Remote Config,
// Analytics, Crashlytics and Performance stand-ins do not need it.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * This needs no Firebase options and never returns null, unlike the SDK, which returns null
     * when no default options are found.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Throws IllegalStateException when initializeApp was not called, as the real one does.
     */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized: call FirebaseApp.initializeApp(Context)");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
