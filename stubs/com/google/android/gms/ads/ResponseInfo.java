// Stand-in for Google Mobile Ads (not served here): the type of LoadAdError.getResponseInfo(),
// which is always null here since no ad server answers.
package com.google.android.gms.ads;

public final class ResponseInfo {

    private ResponseInfo() {
    }
}
