// Stand-in for ML Kit's KoreanTextRecognizerOptions: selects the Korean (Tesseract kor + eng) reading of the Tesseract-backed text recogniser stand-in.
package com.google.mlkit.vision.text.korean;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public class KoreanTextRecognizerOptions implements TextRecognizerOptionsInterface {
    private KoreanTextRecognizerOptions() {}

    /**
     * This Builder has no setExecutor, unlike ML Kit's; recognition always runs on
     * TextRecognition's shared worker.
     */
    public static class Builder {
        public Builder() {}

        public KoreanTextRecognizerOptions build() {
            return new KoreanTextRecognizerOptions();
        }
    }
}
