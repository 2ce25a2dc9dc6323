/*
 * Exposes a single static check that the motion code can call before analysing a frame; it always
 * answers false.
 */
package com.taldario.recipeteller.motion.data;

/**
 * State shared by the motion detection. While the phone itself is moving, every frame differs
 * from the last, so frames are not analysed. Nothing in the app tracks the phone's own movement,
 * so it never counts as moving.
 */
public class GlobalData {

    public static boolean isPhoneInMotion() {
        return false;
    }
}
