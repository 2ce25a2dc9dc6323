// Stand-in for Amazon APS (not served here): the MRAID policy the app names.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
