// Stand-in for Amazon APS (not served here): an ad slot size with its slot id, handed to a slot
// group that keeps nothing.
package com.amazon.device.ads;

public final class DTBAdSize {

    public DTBAdSize(int width, int height, String slotUUID) {
    }
}
