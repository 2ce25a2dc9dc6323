/*
 * Holds static values read by the motion detection: two debug flags that any code can switch at
 * run time, since they are not final, and two fixed thresholds that work together on each frame.
 */
package com.taldario.recipeteller.motion.data;

/**
 * Settings of the motion detection.
 */
public class Preferences {

    /**
     * Debug switches: keep a copy of the previous and of the original frame.
     */
    public static boolean SAVE_PREVIOUS = false;
    public static boolean SAVE_ORIGINAL = false;

    /**
     * A colour channel must change by more than this (0-255) for its pixel to count as changed.
     */
    public static final int RGB_PIXEL_THRESHOLD = 50;

    /**
     * Motion is reported when more than this percentage of the frame's pixels changed.
     */
    public static final int RGB_CHANGED_PIXELS_PERCENT = 15;
}
