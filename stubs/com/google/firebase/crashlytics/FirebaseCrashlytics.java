// Stand-in for Firebase Crashlytics (not served here): recordException only writes the exception
// to the log (tag "FirebaseCrashlytics"); nothing is sent.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Lacks the SDK's log and setCustomKey calls.
 */
public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "recordException", throwable);
    }
}
