// Stand-in for ML Kit's TextRecognizerOptions: selects the Latin script (Tesseract eng) reading of the Tesseract-backed text recogniser stand-in.
package com.google.mlkit.vision.text.latin;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public class TextRecognizerOptions implements TextRecognizerOptionsInterface {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new Builder().build();

    private TextRecognizerOptions() {}

    /**
     * This Builder has no setExecutor, unlike ML Kit's; recognition always runs on
     * TextRecognition's shared worker.
     */
    public static class Builder {
        public Builder() {}

        public TextRecognizerOptions build() {
            return new TextRecognizerOptions();
        }
    }
}
