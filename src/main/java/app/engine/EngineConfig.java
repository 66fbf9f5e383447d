/*
 * Turns settings into translation API parameters: getMode maps the engine in Const.ENGINE_CURRENT
 * to an API type number, and toBaiduCode maps a language code to Baidu's code. Both are static,
 * keep no state, and read their input anew on each call.
 */
package app.engine;

import com.dorterio.mangatranslator.util.Const;

/** Engine settings: the API type of the chosen engine and Baidu's own language codes. */
public final class EngineConfig {

    private EngineConfig() {
    }

    /**
     * API type sent for the engine chosen in settings (Const.ENGINE_CURRENT): engine 2 uses type
     * 3, engine 3 type 2, engines 4 to 10 their own number, anything else type 1.
     */
    public static int getMode() {
        int engine = Const.ENGINE_CURRENT;
        if (engine == 2) return 3;
        if (engine == 3) return 2;
        // For example, engine 7 gives type 7, while engine 0 or 11 falls through to type 1.
        if (engine >= 4 && engine <= 10) return engine;
        return 1;
    }

    /** Baidu's code for a language code, e.g. "ja" gives "jp" and "ko" gives "kor". */
    public static String toBaiduCode(String code) {
        // Matching is done on the lower-cased code, so "JA" also gives "jp"; an unlisted code
        // comes back lower-cased, e.g. "EN" gives "en".
        switch (code.toLowerCase()) {
            case "ja":
                return "jp";
            case "ko":
                return "kor";
            case "fr":
                return "fra";
            case "es":
                return "spa";
            case "vi":
                return "vie";
            default:
                return code.toLowerCase();
        }
    }
}
