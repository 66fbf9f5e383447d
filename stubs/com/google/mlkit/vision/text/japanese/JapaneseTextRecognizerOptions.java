// Stand-in for ML Kit's JapaneseTextRecognizerOptions: selects the Japanese (Tesseract jpn + jpn_vert + eng) reading of the Tesseract-backed text recogniser stand-in.
package com.google.mlkit.vision.text.japanese;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public class JapaneseTextRecognizerOptions implements TextRecognizerOptionsInterface {
    private JapaneseTextRecognizerOptions() {}

    /**
     * This Builder has no setExecutor, unlike ML Kit's; recognition always runs on
     * TextRecognition's shared worker.
     */
    public static class Builder {
        public Builder() {}

        public JapaneseTextRecognizerOptions build() {
            return new JapaneseTextRecognizerOptions();
        }
    }
}
