/*
 * Keeps the previous frame and its size. On each call it counts pixels whose red, green or blue
 * value moved past a threshold, then compares that count with a percentage of the frame; alpha is
 * ignored. The caller's array itself is stored, so each frame needs a new array or it is compared
 * with itself; getPrevious hands out a copy.
 */
package com.taldario.recipeteller.motion;

import com.taldario.recipeteller.motion.data.Preferences;

/**
 * Frame-difference detection on RGB frames. A pixel counts as changed when one of its colour
 * channels differs from the previous frame by more than Preferences.RGB_PIXEL_THRESHOLD. Motion is
 * reported when the changed pixels are more than Preferences.RGB_CHANGED_PIXELS_PERCENT of the
 * frame.
 */
public class RgbMotionDetection implements IMotionDetection {

    /**
     * Held without synchronization, so detect and getPrevious must not run at the same time on one
     * instance.
     */
    private int[] mPrevious = null;
    private int mPreviousWidth = 0;
    private int mPreviousHeight = 0;

    @Override
    public int[] getPrevious() {
        // A copy, so callers cannot change the frame used for the next comparison.
        return ((mPrevious != null) ? mPrevious.clone() : null);
    }

    @Override
    public boolean detect(int[] rgb, int width, int height) {
        // A null frame throws before any state changes.
        if (rgb == null) throw new NullPointerException();

        // First frame (or a new preview size): keep it and wait for the next one
        if (mPrevious == null || mPreviousWidth != width || mPreviousHeight != height) {
            mPrevious = rgb;
            mPreviousWidth = width;
            mPreviousHeight = height;
            return false;
        }

        // Only the dimensions are compared, not the array lengths; if width * height is more than
        // either array's length, the loop throws ArrayIndexOutOfBoundsException.
        int frameSize = width * height;
        int changedPixels = 0;
        for (int i = 0; i < frameSize; i++) {
            int pix = rgb[i];
            int prev = mPrevious[i];

            // Shifting and masking take red from bits 16 to 23, green from 8 to 15 and blue from 0
            // to 7; each difference is between 0 and 255. Example: pixels 0xFF102030 and
            // 0xFF10203A differ only in blue, by 10.
            int dr = Math.abs(((pix >> 16) & 0xff) - ((prev >> 16) & 0xff));
            int dg = Math.abs(((pix >> 8) & 0xff) - ((prev >> 8) & 0xff));
            int db = Math.abs((pix & 0xff) - (prev & 0xff));

            // Strictly greater: a difference equal to the threshold does not count.
            if (dr > Preferences.RGB_PIXEL_THRESHOLD
                    || dg > Preferences.RGB_PIXEL_THRESHOLD
                    || db > Preferences.RGB_PIXEL_THRESHOLD) {
                changedPixels++;
            }
        }

        // Only the pixels need replacing, since the size fields already match.
        mPrevious = rgb;

        // Example: a 176x144 preview has 25,344 pixels, so at 15 percent more than 3,801
        // changed pixels are needed.
        return ((long) changedPixels * 100) > ((long) frameSize * Preferences.RGB_CHANGED_PIXELS_PERCENT);
    }
}
