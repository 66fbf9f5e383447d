/*
 * Listener for a translation batch: a count with the source-to-translation map, or an error
 * string.
 */
package app.translate;

import java.util.HashMap;

public interface TranslationCallback {
    void onTranslated(int count, HashMap<String, String> translatedTexts);
    void onError(String error);
}
