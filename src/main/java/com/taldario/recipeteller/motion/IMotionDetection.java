package com.taldario.recipeteller.motion;

/**
 * Motion detector fed with consecutive camera frames as ARGB pixels. It keeps the last frame it
 * was given and compares each new frame against it.
 */
public interface IMotionDetection {

    /**
     * The last frame kept for comparison, or null before the first frame.
     */
    int[] getPrevious();

    /**
     * Compares rgb (width * height ARGB pixels) with the kept frame, then keeps rgb. The first
     * frame, or a frame of another size, only replaces the kept one and returns false.
     */
    boolean detect(int[] rgb, int width, int height);
}
