// Replaces a native YUV decoder library that no registry serves, written in Java.
package com.isvsa.jni;

public class ImageUtilEngine {

    /** NV21 frame to ARGB pixels (BT.601 integer conversion). */
    public int[] decodeYUV420SP(byte[] yuv, int width, int height) {
        int frameSize = width * height;
        int[] rgb = new int[frameSize];
        for (int j = 0, yp = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = Math.max(0, (0xff & yuv[yp]) - 16) * 1192;
                if ((i & 1) == 0) {
                    v = (0xff & yuv[uvp++]) - 128;
                    u = (0xff & yuv[uvp++]) - 128;
                }
                int r = clamp(y + 1634 * v);
                int g = clamp(y - 833 * v - 400 * u);
                int b = clamp(y + 2066 * u);
                rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return rgb;
    }

    private static int clamp(int c) {
        return Math.min(262143, Math.max(0, c));
    }
}
