/*
 * Converts between ISO 639 language codes and their English names using the JDK's locale data.
 * Both directions return their input unchanged when no match is found, so callers may pass either
 * form.
 */
package language;

import java.util.Locale;

/**
 * Language names and codes for the translation engines: "en" <-> "English". Names are the English
 * display names of the ISO 639-1 codes, the same words the app's language lists show.
 */
public final class LanguageHelper {

    private LanguageHelper() {
    }

    /** English name of a language code, e.g. "ja" gives "Japanese"; an unknown code is returned as it is. */
    public static String getDisplayName(String code) {
        String name = Locale.forLanguageTag(code).getDisplayLanguage(Locale.ENGLISH);
        // An empty display name means the locale carries no language, and the code itself is
        // returned instead.
        return name.isEmpty() ? code : name;
    }

    /**
     * Code of a language given by its English name, e.g. "Japanese" gives "ja". A value that is
     * already a code (or matches no name) is returned as it is.
     */
    public static String getCode(String nameOrCode) {
        for (String code : Locale.getISOLanguages()) {
            // Linear scan with a case-insensitive compare, so "japanese" also gives "ja"; the
            // first matching code wins.
            if (new Locale(code).getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(nameOrCode)) {
                return code;
            }
        }
        return nameOrCode;
    }
}
