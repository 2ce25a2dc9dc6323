/*
 * Checks the motion detector and the NV21-to-RGB decoder on tiny synthetic frames. frame fills a
 * 16x16 array with one colour, so any change between two frames covers the whole frame.
 */
package com.taldario.recipeteller.motion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldario.recipeteller.motion.image.ImageProcessing;

import org.junit.Test;

import java.util.Arrays;

/** Hands-free "next step": frame-difference detection on camera preview frames. */
public class MotionDetectionTest {

    private static int[] frame(int argb) {
        int[] rgb = new int[16 * 16];
        Arrays.fill(rgb, argb);
        return rgb;
    }

    @Test
    public void firstFramePrimesThenOnlyAChangedFrameIsMotion() {
        IMotionDetection detector = new RgbMotionDetection();

        // The detector keeps the last frame between calls: the first call has nothing to compare
        // and returns false, an identical frame is still false, and black to white is motion.
        assertFalse(detector.detect(frame(0xff000000), 16, 16));
        assertFalse(detector.detect(frame(0xff000000), 16, 16));
        assertTrue(detector.detect(frame(0xffffffff), 16, 16));
    }

    @Test
    public void nv21PixelBecomesRgb() {
        // 2x2 frame: four luma bytes, then one V/U pair; Y=81, U=90, V=240 is BT.601 red.
        byte[] nv21 = {81, 81, 81, 81, (byte) 240, 90};

        int[] rgb = ImageProcessing.decodeYUV420SPtoRGB(nv21, 2, 2);

        assertArrayEquals(new int[]{0xfffe0000, 0xfffe0000, 0xfffe0000, 0xfffe0000}, rgb);
    }
}
