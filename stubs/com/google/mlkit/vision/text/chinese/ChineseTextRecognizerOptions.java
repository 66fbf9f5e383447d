// Stand-in for ML Kit's ChineseTextRecognizerOptions: selects the Chinese (Tesseract chi_sim + chi_sim_vert + eng) reading of the Tesseract-backed text recogniser stand-in.
package com.google.mlkit.vision.text.chinese;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public class ChineseTextRecognizerOptions implements TextRecognizerOptionsInterface {
    private ChineseTextRecognizerOptions() {}

    /**
     * This Builder has no setExecutor, unlike ML Kit's; recognition always runs on
     * TextRecognition's shared worker.
     */
    public static class Builder {
        public Builder() {}

        public ChineseTextRecognizerOptions build() {
            return new ChineseTextRecognizerOptions();
        }
    }
}
