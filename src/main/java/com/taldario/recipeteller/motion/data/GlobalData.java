package com.taldario.recipeteller.motion.data;

/**
 * State shared by the motion detection. While the phone itself is moving, every frame differs
 * from the last, so frames are not analysed.
 */
public class GlobalData {

    private static volatile boolean phoneInMotion = false;

    public static boolean isPhoneInMotion() {
        return phoneInMotion;
    }
}
