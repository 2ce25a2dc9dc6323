// Stand-in for Google UMP consent (not served here): ConsentInformation. The status is UNKNOWN
// until requestConsentInfoUpdate succeeds (on the main thread) and then NOT_REQUIRED; reset()
// makes it UNKNOWN again. A consent form is never available. When a test made consent required
// (UserMessagingPlatform.setTestConsentRequired), the update answers REQUIRED until the form was
// shown (OBTAINED), and a form is available.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK declares ConsentInformation as an interface with more members, such as canRequestAds.
 */
public final class ConsentInformation {
    private volatile int consentStatus = ConsentStatus.UNKNOWN;

    ConsentInformation() {
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean isConsentFormAvailable() {
        return UserMessagingPlatform.testConsentRequired;
    }

    /**
     * Activity and params are ignored and failureListener is never called, while the SDK reports
     * failures through it.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!UserMessagingPlatform.testConsentRequired) {
                consentStatus = ConsentStatus.NOT_REQUIRED;
            } else if (consentStatus != ConsentStatus.OBTAINED) {
                consentStatus = ConsentStatus.REQUIRED;
            }
            successListener.onConsentInfoUpdateSuccess();
        });
    }

    public void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
    }

    /** The user consented in the form (stand-in, see UserMessagingPlatform). */
    void consented() {
        consentStatus = ConsentStatus.OBTAINED;
    }

    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
