/*
 * Turns raw camera preview bytes into opaque ARGB pixels with one static method. It walks the
 * frame row by row and pairs each luma byte with the chroma pair of its 2x2 block.
 */
package com.taldario.recipeteller.motion.image;

/**
 * Conversions of camera preview frames.
 */
public class ImageProcessing {

    /**
     * Converts an NV21 (YUV420SP) frame, the default Camera preview format, to ARGB pixels. The
     * frame is width * height luma bytes followed by interleaved V/U bytes, one pair per 2x2
     * block. Returns null when the data is missing or too short.
     */
    public static int[] decodeYUV420SPtoRGB(byte[] yuv420sp, int width, int height) {
        if (yuv420sp == null || width <= 0 || height <= 0) return null;

        final int frameSize = width * height;
        // Needs one chroma row for every two luma rows, rounded up, so a 4x3 frame needs 12 + 2 *
        // 4 = 20 bytes.
        if (yuv420sp.length < frameSize + ((height + 1) / 2) * width) return null;

        int[] rgb = new int[frameSize];

        for (int j = 0, yp = 0; j < height; j++) {
            // Rows j and j+1 share one chroma row, so its start moves only on every second row.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & yuv420sp[yp]) - 16;
                if (y < 0) y = 0;
                if ((i & 1) == 0) {
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }

                // ITU-R BT.601 in fixed point, scaled by 1024
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                if (r < 0) r = 0;
                else if (r > 262143) r = 262143;
                if (g < 0) g = 0;
                else if (g > 262143) g = 262143;
                if (b < 0) b = 0;
                else if (b > 262143) b = 262143;

                // After the clamp to 2^18 - 1, each channel holds 8 integer bits and 10 fraction
                // bits, and the shifts move bits 17..10 into place; a luma byte of 16 with chroma
                // bytes of 128 gives 0xff000000.
                rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return rgb;
    }
}
