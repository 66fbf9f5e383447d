package app.listeners;

import android.widget.TextView;

import app.ui.settings.ApiKeySettingsFragment;

/**
 * What the key dialog needs once a key is saved: the settings sheet, the engine number the key is
 * stored under ("custom_key_" + keyName), and the provider row's key label and status views.
 */
public final class KeySavedCallback {
    public final ApiKeySettingsFragment fragment;
    public final int keyName;
    public final TextView apiStatusView;
    public final TextView keyStatusView;

    public KeySavedCallback(ApiKeySettingsFragment fragment, int keyName, TextView apiStatusView, TextView keyStatusView) {
        this.fragment = fragment;
        this.keyName = keyName;
        this.apiStatusView = apiStatusView;
        this.keyStatusView = keyStatusView;
    }
}
