// Stand-in for ML Kit's TextRecognizerOptionsInterface: the common type of the script option classes (latin, japanese, korean, chinese).
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {
}
