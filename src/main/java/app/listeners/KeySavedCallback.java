/*
 * Holds what the key dialog needs once a key is saved: the settings fragment, the engine number,
 * and the two views to update.
 */
package app.listeners;

import android.widget.TextView;

import app.ui.settings.ApiKeySettingsFragment;

/**
 * What the key dialog needs once a key is saved: the settings sheet, the engine number the key is
 * stored under ("custom_key_" + engine), and the provider row's key label and status views.
 */
public final class KeySavedCallback {
    public final ApiKeySettingsFragment fragment;
    public final int engine;
    /**
     * The provider row's views; the names say label and status, and both are set from outside this
     * class.
     */
    public final TextView keyLabelView;
    public final TextView keyStatusView;

    public KeySavedCallback(ApiKeySettingsFragment fragment, int engine, TextView keyLabelView, TextView keyStatusView) {
        this.fragment = fragment;
        this.engine = engine;
        this.keyLabelView = keyLabelView;
        this.keyStatusView = keyStatusView;
    }
}
