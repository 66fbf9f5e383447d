// Stand-in for ML Kit's TextRecognizer: process(InputImage) reads the image with Tesseract (see TextRecognition) and completes a play-services Task<Text>.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;

/**
 * This is no LifecycleObserver, unlike ML Kit's detectors, so it never closes itself when its
 * lifecycle owner is destroyed.
 */
public interface TextRecognizer extends Closeable {
    Task<Text> process(InputImage image);

    @Override
    void close();
}
