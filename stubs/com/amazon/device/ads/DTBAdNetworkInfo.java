// Stand-in for Amazon APS (not served here): the ad network info handed to AdRegistration, which
// keeps nothing.
package com.amazon.device.ads;

public final class DTBAdNetworkInfo {

    public DTBAdNetworkInfo(DTBAdNetwork adNetwork) {
    }
}
