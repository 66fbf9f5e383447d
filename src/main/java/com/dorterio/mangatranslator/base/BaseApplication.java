/*
 * Process-wide state created once in onCreate: preferences in a private file named after the
 * package, a single ViewModelFactory, the open counter read from prefs and the device's
 * ANDROID_ID. Language choices are stored in preferences as Gson JSON strings and read back with a
 * default whose code is "none". Per-engine user keys sit under custom_key_ plus the engine number.
 * Fonts are picked by index.
 */
package com.dorterio.mangatranslator.base;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.provider.Settings;

import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;
import app.factory.ViewModelFactory;

import com.dorterio.mangatranslator.model.FlagModel;

/**
 * The application: shared preferences, the one view model factory, the device id, the built-in
 * engine keys and the chosen languages.
 */
public class BaseApplication extends Application {

    public SharedPreferences preferences;
    /**
     * Screens pass this factory to ViewModelProvider to get the activity-scoped shared view model.
     */
    public ViewModelFactory viewModelFactory;
    public int openCount;
    public String deviceId;
    public String apiKey;
    public String geminiKey;
    public int processedCount;
    public long tokenUsage;
    public boolean busy;

    private final Gson json = new Gson();

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        viewModelFactory = new ViewModelFactory();
        openCount = preferences.getInt("open_count", 0);
        // Read once per process from the platform's secure settings.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isBusy() {
        return busy;
    }

    /** The user's own key for engine 4..10, "" when none was saved. */
    public String getApiKey(int engine) {
        // Example: engine 5 reads the key custom_key_5.
        return preferences.getString("custom_key_" + engine, "");
    }

    public FlagModel getLangSrc() {
        // A missing preference gives a FlagModel with both fields "none", the unset state.
        return json.fromJson(preferences.getString("lang_source", "{\"flag\":\"none\",\"flagId\":\"none\"}"), FlagModel.class);
    }

    public FlagModel getLangTar() {
        return json.fromJson(preferences.getString("lang_target", "{\"flag\":\"none\",\"flagId\":\"none\"}"), FlagModel.class);
    }

    public void setSourceLanguage(FlagModel flag) {
        // apply writes to disk asynchronously, but SharedPreferences updates its in-memory copy at
        // once, so a following getLangSrc already sees the new value.
        preferences.edit().putString("lang_source", json.toJson(flag)).apply();
    }

    public void setTargetLanguage(FlagModel flag) {
        preferences.edit().putString("lang_target", json.toJson(flag)).apply();
    }

    /** Typeface of Const.FONT_NAME[index]. */
    public Typeface getTypeface(int index) {
        // Index 1 and the default load bundled font resources, while 2 and 3 use system families;
        // any other index, including 0 or a negative one, gets the default font.
        switch (index) {
            case 1:
                return ResourcesCompat.getFont(this, 2131230721);
            case 2:
                return Typeface.SERIF;
            case 3:
                return Typeface.MONOSPACE;
            default:
                return ResourcesCompat.getFont(this, 2131230720);
        }
    }
}
