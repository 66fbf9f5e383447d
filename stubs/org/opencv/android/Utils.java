// Stand-in for the OpenCV Android SDK's Utils (bitmap <-> Mat as RGBA CV_8UC4 through getPixels/setPixels); it shadows the org.opencv.android.Utils in bytedeco's opencv jar, whose natives exist only on Android, because the app's classes come before the jars.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {
    /** Same as bitmapToMat(bitmap, mat, false). */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        bitmapToMat(bmp, mat, false);
    }

    /**
     * mat becomes the bitmap as RGBA (CV_8UC4, bitmap size). Without unPremultiplyAlpha the colours
     * are premultiplied by alpha, as an ARGB_8888 bitmap holds them.
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        if (bmp == null) {
            throw new IllegalArgumentException("bmp == null");
        }
        if (mat == null) {
            throw new IllegalArgumentException("mat == null");
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        // Any bitmap config is read here through getPixels. OpenCV's own bitmapToMat accepts only
        // ARGB_8888 and RGB_565 bitmaps and fails for other configs.
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            int a = argb >>> 24;
            int r = (argb >> 16) & 255;
            int g = (argb >> 8) & 255;
            int b = argb & 255;
            if (!unPremultiplyAlpha) {
                r = (r * a + 127) / 255;
                g = (g * a + 127) / 255;
                b = (b * a + 127) / 255;
            }
            rgba[i * 4] = (byte) r;
            rgba[i * 4 + 1] = (byte) g;
            rgba[i * 4 + 2] = (byte) b;
            rgba[i * 4 + 3] = (byte) a;
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /** Same as matToBitmap(mat, bitmap, false). */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        matToBitmap(mat, bmp, false);
    }

    /**
     * Writes a CV_8UC1 (grey), CV_8UC3 (RGB) or CV_8UC4 (RGBA) mat of the bitmap's size into the
     * bitmap. Without premultiplyAlpha the mat's colours are taken as already premultiplied.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
        if (mat == null) {
            throw new IllegalArgumentException("mat == null");
        }
        if (bmp == null) {
            throw new IllegalArgumentException("bmp == null");
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // OpenCV's native matToBitmap reports a size mismatch or an unsupported mat type as a
        // CvException. This throws IllegalArgumentException for both.
        if (mat.rows() != height || mat.cols() != width) {
            throw new IllegalArgumentException("Mat size " + mat.cols() + "x" + mat.rows()
                    + " does not match bitmap size " + width + "x" + height);
        }
        Mat rgbaMat = new Mat();
        if (mat.type() == CvType.CV_8UC1) {
            Imgproc.cvtColor(mat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.type() == CvType.CV_8UC3) {
            Imgproc.cvtColor(mat, rgbaMat, Imgproc.COLOR_RGB2RGBA);
        } else if (mat.type() == CvType.CV_8UC4) {
            mat.copyTo(rgbaMat);
        } else {
            throw new IllegalArgumentException("Mat type must be CV_8UC1, CV_8UC3 or CV_8UC4, not " + CvType.typeToString(mat.type()));
        }
        byte[] rgba = new byte[width * height * 4];
        rgbaMat.get(0, 0, rgba);
        rgbaMat.release();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int r = rgba[i * 4] & 255;
            int g = rgba[i * 4 + 1] & 255;
            int b = rgba[i * 4 + 2] & 255;
            int a = rgba[i * 4 + 3] & 255;
            if (!premultiplyAlpha && a != 255) {
                // setPixels wants straight colours; undo the premultiplication the mat carries.
                r = a == 0 ? 0 : Math.min(255, (r * 255 + a / 2) / a);
                g = a == 0 ? 0 : Math.min(255, (g * 255 + a / 2) / a);
                b = a == 0 ? 0 : Math.min(255, (b * 255 + a / 2) / a);
            }
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
