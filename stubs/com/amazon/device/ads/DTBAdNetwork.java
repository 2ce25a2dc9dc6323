// Stand-in for Amazon APS (not served here): the mediation network the app names.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    ADMOB
}
