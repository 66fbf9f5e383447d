/*
 * Click handler for two settings screens that switches on kind and casts owner and extra per
 * branch. Kind 0 saves a custom API key from an input field under a per-engine preference key,
 * refreshes the key label, warns through an InfoDialog when the key is non-empty, and dismisses
 * the key dialog. Kind 1 turns the language sheet's choices into source and target FlagModels and
 * records the chosen vision model. It rejects source languages the advanced model does not list,
 * and otherwise hands both models to the language listener and closes the sheet.
 */
package app.dialog;

import app.listeners.KeySavedCallback;

import info.InfoDialog;

import app.ui.settings.ApiKeySettingsFragment;
import app.ui.settings.BrowseLanguageBottomSheet;
import app.ui.settings.LanguageSelectionListener;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.dorterio.mangatranslator.model.BrowseModel;
import com.dorterio.mangatranslator.model.FlagModel;
import com.dorterio.mangatranslator.util.Const;

import java.util.ArrayList;
import java.util.Arrays;

public final class TranslatorClickListener implements View.OnClickListener {
    public final Object extra;
    public final int kind;
    public final Object owner;

    public TranslatorClickListener(Object owner, int kind, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.kind;
        Object target = this.owner;
        Object payload = this.extra;
        switch (mode) {
            case 0:
                ApiKeyDialog apiKeyDialog = (ApiKeyDialog) target;
                // Whitespace is trimmed, so an all-space entry is saved as the empty string and no
                // confirmation dialog is shown.
                String customKey = ((TextInputEditText) payload).getText().toString().trim();
                KeySavedCallback keyCallback = apiKeyDialog.keyCallback;
                ApiKeySettingsFragment settingsFragment = keyCallback.fragment;
                // The key is stored as "custom_key_" plus the engine, one entry per engine; saving
                // again overwrites it.
                settingsFragment.app.preferences.edit().putString("custom_key_" + keyCallback.engine, customKey).apply();
                ApiKeySettingsFragment.updateKeyLabel(keyCallback.keyLabelView, keyCallback.keyStatusView, customKey);
                if (!customKey.isEmpty()) {
                    new InfoDialog("Key Confirmation", "Make sure your key is valid, or the translation will not work").show(settingsFragment.getParentFragmentManager(), "dlg_key_conf");
                }
                apiKeyDialog.dismiss();
                break;
            case 1:
                BrowseLanguageBottomSheet languageSheet = (BrowseLanguageBottomSheet) target;
                ArrayList advancedLanguages = (ArrayList) payload;
                BrowseModel browseModel = languageSheet.browseModel;
                FlagModel flagModel;
                // A non-empty languageSource on the browse model takes precedence over the source
                // spinner. Its flag is found by its position in FLAG_FROM_FULL_ID, and an id
                // missing from that array gets the flag "none".
                if (browseModel.getLanguageSource() != null && !browseModel.getLanguageSource().isEmpty()) {
                    String languageSource = browseModel.getLanguageSource();
                    int flagIndex = Arrays.asList(Const.FLAG_FROM_FULL_ID).indexOf(languageSource);
                    if (flagIndex != -1) {
                        String flag = Const.FLAG_FROM_FULL[flagIndex];
                        flagModel = new FlagModel(flag, languageSource);
                    } else {
                        flagModel = new FlagModel("none", languageSource);
                    }
                } else {
                    // Spinner positions index the parallel flag and id arrays directly, so the
                    // spinner entries must keep the same order as those arrays.
                    int selectedItemPosition = languageSheet.sourceSpinner.getSelectedItemPosition();
                    flagModel = new FlagModel(Const.FLAG_FROM_FULL[selectedItemPosition], Const.FLAG_FROM_FULL_ID[selectedItemPosition]);
                }
                int selectedItemPosition2 = languageSheet.targetSpinner.getSelectedItemPosition();
                FlagModel flagModel2 = new FlagModel(Const.FLAG_TO_NEW[selectedItemPosition2], Const.FLAG_TO_NEW_ID[selectedItemPosition2]);
                // visionModel is written before the language check, so choosing the advanced model
                // with an unsupported source still saves "advanced", while the sheet stays open
                // after the toast.
                if (languageSheet.advancedModelButton.isChecked()) {
                    languageSheet.app.preferences.edit().putString("visionModel", "advanced").apply();
                    String flagId = flagModel.getFlagId();
                    // Only the source id is checked against the advanced list; the target is not.
                    if (!advancedLanguages.contains(flagId)) {
                        Toast.makeText(languageSheet.app, "Advanced engine not support " + flagModel.getFlag() + " language.", Toast.LENGTH_SHORT).show();
                        break;
                    }
                } else {
                    languageSheet.app.preferences.edit().putString("visionModel", "default").apply();
                }
                LanguageSelectionListener languageSelectionListener = languageSheet.languageListener;
                if (languageSelectionListener != null) {
                    // The listener is optional, and the sheet closes whether or not one is set.
                    languageSelectionListener.onLanguagesSelected(flagModel, flagModel2);
                }
                languageSheet.dismiss();
                break;
        }
    }
}
