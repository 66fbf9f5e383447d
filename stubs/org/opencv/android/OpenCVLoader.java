// Stand-in for the OpenCV Android SDK's OpenCVLoader: initDebug() loads the native OpenCV of bytedeco's opencv jar (org.bytedeco.opencv.opencv_java) for this machine.
package org.opencv.android;

import android.util.Log;

public class OpenCVLoader {
    private static final String TAG = "OpenCV/StaticHelper";

    /** True once the org.opencv classes can run. */
    public static boolean initDebug() {
        try {
            org.bytedeco.javacpp.Loader.load(org.bytedeco.opencv.opencv_java.class);
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "OpenCV error: Cannot load native library", t);
            return false;
        }
    }
}
