// Stand-in for Google Mobile Ads (not served here): the error every ad load reports. Ads never
// fill here, so every load fails with AdRequest.ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill (stand-in: ads never fill)");
    }

    /**
     * No ad server answered, so there is no response info.
     */
    public ResponseInfo getResponseInfo() {
        return null;
    }
}
