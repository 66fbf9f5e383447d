/*
 * Handles every tappable control on ProfileFragment in one class, with the control chosen by the
 * action code given at construction. Each branch reads the held fragment's state (user,
 * isOverlayActive, the switch, userId) and then opens an activity or dialog, writes a preference
 * or copies to the clipboard. The language and engine pickers are refused with a toast while the
 * overlay is active. Codes 0 to 8 each have their own branch, and any other code, such as the 9
 * the fragment uses, copies the user ID.
 */
package app.browse;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.core.ActionHandler;
import app.ui.settings.ApiKeySettingsFragment;
import app.ui.settings.ItemListFragment;
import app.ui.settings.OptionDialog;

import com.dorterio.mangatranslator.ui.SplashActivity;
import com.dorterio.mangatranslator.ui.about.AboutActivity;
import com.dorterio.mangatranslator.ui.premium.PremiumActivity;
import com.dorterio.mangatranslator.util.Const;

public final class ProfileClickListener implements View.OnClickListener {
    public final int action;
    public final ProfileFragment fragment;

    public ProfileClickListener(ProfileFragment f, int i) {
        this.action = i;
        this.fragment = f;
    }

    @Override
    public final void onClick(View v) {
        int i = this.action;
        ProfileFragment f = this.fragment;
        switch (i) {
            // Premium users are sent through ACTION_VIEW to the store's subscription management
            // page. Everyone else goes to PremiumActivity, as in case 1.
            case 0:
                if (f.user.isPremium()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
                    f.startActivity(intent);
                } else {
                    Context context = f.requireActivity();
                    f.startActivity(new Intent(context, PremiumActivity.class));
                }
                break;
            case 1:
                Context context2 = f.requireActivity();
                f.startActivity(new Intent(context2, PremiumActivity.class));
                break;
            // A tap on the row flips the switch itself and saves the new value, so the row and the
            // switch stay in step.
            case 2:
                boolean isBTStateEnabled2 = !f.blankTranslationSwitch.isChecked();
                f.blankTranslationSwitch.setChecked(isBTStateEnabled2);
                f.app.preferences.edit().putBoolean("isBlankTranslation", isBTStateEnabled2).apply();
                break;
            // A tap on the switch has already toggled it before onClick runs, so its current
            // checked state is saved as is.
            case 3:
                boolean isBTStateEnabled = f.blankTranslationSwitch.isChecked();
                f.app.preferences.edit().putBoolean("isBlankTranslation", isBTStateEnabled).apply();
                break;
            case 4:
                if (f.isOverlayActive) {
                    Toast.makeText(f.app, "Turn off overlay mode first", Toast.LENGTH_SHORT).show();
                } else {
                    // OptionDialog mode 1 gets ProfileUpdateListener code 0 as its callback. That
                    // listener's onLanguageSelected applies the chosen source language.
                    int engine = Const.ENGINE_CURRENT;
                    ProfileUpdateListener menuClickListener = new ProfileUpdateListener(f, 0);
                    OptionDialog optionDialog = new OptionDialog(1, engine, menuClickListener);
                    optionDialog.show(f.getParentFragmentManager(), "bs_dlg_from");
                }
                break;
            case 5:
                if (f.isOverlayActive) {
                    Toast.makeText(f.app, "Turn off overlay mode first", Toast.LENGTH_SHORT).show();
                } else if (f.user.getQuota() == -1L) {
                    Context context3 = f.requireActivity();
                    Context context4 = f.requireActivity();
                    context3.startActivity(new Intent(context4, SplashActivity.class));
                    f.requireActivity().finish();
                } else {
                    int engine2 = Const.ENGINE_CURRENT;
                    TargetLanguageListener targetLanguageListener = new TargetLanguageListener(f);
                    // Mode 2 uses TargetLanguageListener, which applies the chosen target
                    // language.
                    OptionDialog optionDialog2 = new OptionDialog(2, engine2, targetLanguageListener);
                    optionDialog2.show(f.getParentFragmentManager(), "bs_dlg_to");
                }
                break;
            case 6:
                if (f.isOverlayActive) {
                    Toast.makeText(f.app, "Turn off overlay mode first", Toast.LENGTH_SHORT).show();
                } else {
                   ApiKeySettingsFragment apiKeySettingsFragment = new ApiKeySettingsFragment();
                    // The engine sheet's engineSelector is an ActionHandler with code 18 that
                    // holds this listener and the sheet itself.
                    apiKeySettingsFragment.engineSelector = new ActionHandler(18, this, apiKeySettingsFragment, false);
                    apiKeySettingsFragment.show(f.getParentFragmentManager(), "engine_bs");
                }
                break;
            case 7:
                // The font list's adapterCallback is a CallbackAdapter with code 3 that holds this
                // listener.
                CallbackAdapter onItemSelectedListener = new CallbackAdapter(3, this);
                ItemListFragment itemListFragment = new ItemListFragment();
                itemListFragment.adapterCallback = onItemSelectedListener;
                itemListFragment.show(this.fragment.getParentFragmentManager(), "font_dlg");
                break;
            case 8:
                Context context5 = f.requireActivity();
                f.startActivity(new Intent(context5, AboutActivity.class));
                break;
            default:
                // Copies the fragment's userId to the clipboard as plain text. userId is "-1" when
                // the application has no device id.
                ClipboardManager clipboard = (ClipboardManager) f.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("User ID Mtlx", f.userId);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(f.requireContext(), "ID copied to clipboard", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
