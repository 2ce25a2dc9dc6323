// Stand-in for Google UMP consent (not served here): UserMessagingPlatform. Consent is not
// required: the one ConsentInformation of the process answers NOT_REQUIRED after an update, no
// form is ever available, and loadConsentForm reports a FormError ("no form") on the main thread.
// Only a test's own call to setTestConsentRequired(true) makes consent required (as in the EEA): a
// form is then available, and showing it stands for the user consenting (the status becomes
// OBTAINED, then the form reports its dismissal on the main thread).
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK class also has loadAndShowConsentFormIfRequired and showPrivacyOptionsForm, which this
 * stub lacks.
 */
public final class UserMessagingPlatform {
    private static ConsentInformation consentInformation;
    static volatile boolean testConsentRequired = false;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener, OnConsentFormLoadFailureListener failureListener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!testConsentRequired) {
            main.post(() -> failureListener.onConsentFormLoadFailure(new FormError(FormError.NO_FORM, "no form")));
            return;
        }
        ConsentInformation information = getConsentInformation(context);
        // This form ignores its Activity and shows nothing, while in the SDK a form is displayed
        // and the user's choice sets the status.
        main.post(() -> successListener.onConsentFormLoadSuccess((activity, dismissedListener) -> main.post(() -> {
            information.consented();
            dismissedListener.onConsentFormDismissed(null);
        })));
    }

    /**
     * Test hook: whether consent is required from now on (false, the default, is "not required").
     * It also makes the status UNKNOWN again. Only tests call it.
     */
    public static void setTestConsentRequired(boolean required) {
        testConsentRequired = required;
        if (consentInformation != null) {
            consentInformation.reset();
        }
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
