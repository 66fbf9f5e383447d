package com.dorterio.mangatranslator.util;

import com.dorterio.mangatranslator.R;

/** App-wide constants: the chosen engine, engine labels and icons, languages and fonts. */
public class Const {

    /** Engine chosen in settings (pref "engine"), 1..10. */
    public static int ENGINE_CURRENT = 2;

    /** Engine labels, indexed by engine - 1. */
    public static final String[] LANG_MODEL = {
            "Google", "Gemini", "GPT-4.1 Mini", "Papago", "DeepL", "Baidu",
            "DeepSeek-V3", "Claude Sonnet 4.5", "Gemini 3", "GPT-5"
    };

    /** Engine icons, indexed by engine - 1. */
    public static final int[] RESOURCE_MODEL = {
            R.drawable.ic_engine_google, R.drawable.ic_engine_gemini, R.drawable.ic_engine_gpt,
            R.drawable.ic_engine_papago, R.drawable.ic_engine_deepl, R.drawable.ic_engine_baidu,
            R.drawable.ic_engine_deepseek, R.drawable.ic_engine_claude, R.drawable.ic_engine_gemini,
            R.drawable.ic_engine_gpt
    };

    /** Source languages (names and codes line up); "none" is the unset entry. */
    public static final String[] FLAG_FROM_FULL = {
            "Select language", "Japanese", "Korean", "Chinese", "English", "Indonesian", "Spanish",
            "French", "German", "Portuguese", "Italian", "Vietnamese"
    };
    public static final String[] FLAG_FROM_FULL_ID = {
            "none", "ja", "ko", "zh", "en", "id", "es", "fr", "de", "pt", "it", "vi"
    };

    /** Target languages (names and codes line up); "none" is the unset entry. */
    public static final String[] FLAG_TO_NEW = {
            "Select language", "English", "Indonesian", "Spanish", "French", "German", "Portuguese",
            "Italian", "Vietnamese", "Japanese", "Korean", "Chinese"
    };
    public static final String[] FLAG_TO_NEW_ID = {
            "none", "en", "id", "es", "fr", "de", "pt", "it", "vi", "ja", "ko", "zh"
    };

    /** Source languages written in Latin script. */
    public static final String[] LATIN_LANGUAGES = {"en", "id", "es", "fr", "de", "pt", "it", "vi"};

    /** Fonts for the translated text, see BaseApplication.getTypeface. */
    public static final String[] FONT_NAME = {"Regular", "Bold", "Serif", "Monospace"};
}
