/*
 * Routes taps on the home screen's buttons to a dialog, sheet, activity or system screen, chosen
 * by the integer mode given at construction, so one listener instance serves one button. Each
 * branch reads state held by the HomeFragment2 it was built with, chiefly the loaded user, the
 * overlay flag and the view model's source and target flags. Branches that need the user show a
 * toast and stop while it is still null. Language sheets hand the user's choice to
 * ImportResultCallback, FileImportCallback or ActionHandler, which carry the flow onward.
 */
package app.browse;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import app.core.ActionHandler;
import app.dialog.MessageDialog;
import app.ui.settings.BrowseLanguageBottomSheet;
import app.ui.settings.BrowseSitesFragment;
import listener.SimpleCallback;
import popup.AddUrlDialog;

import com.dorterio.mangatranslator.model.BrowseModel;
import com.dorterio.mangatranslator.model.FlagModel;
import com.dorterio.mangatranslator.model.UserModel;
import com.dorterio.mangatranslator.services.ScreenService;
import com.dorterio.mangatranslator.ui.premium.PremiumActivity;

import np.NPFog;

/**
 * mode picks the branch in onClick. Values 0 to 8 have their own case, and any other value falls
 * to the default branch, which opens PremiumActivity.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final HomeFragment2 fragment;

    public ActionClickListener(HomeFragment2 homeFragment2Note, int i) {
        this.mode = i;
        this.fragment = homeFragment2Note;
    }

    @Override
    public final void onClick(View view) {
        // Every case ends in break or sits inside an if chain whose arms all break, so one action
        // runs per tap.
        switch (mode) {
            case 0:
                Fragment selectHost = this.fragment;
                // Modes 0 and 1 only show a message dialog, and both attach the same
                // SimpleCallback(7) dismiss handler.
                MessageDialog d0 = new MessageDialog(2131165480, "Select image/comic", "Manually select your file or downloaded comic pages to translate");
                d0.dismissHandler = new SimpleCallback(7);
                d0.show(selectHost.getParentFragmentManager(), "dlg_select_local_comic");
                break;
            case 1:
                Fragment browserHost = this.fragment;
                MessageDialog d02 = new MessageDialog(2131165481, "Comic Browser", browserHost.getString(2131886184));
                d02.dismissHandler = new SimpleCallback(7);
                d02.show(browserHost.getParentFragmentManager(), "dlg_browse_comic");
                break;
            case 2:
                HomeFragment2 homeFragment2Note = this.fragment;
                // The local flow is blocked while the screen overlay is running, and waits for the
                // user data like the other buttons.
                if (homeFragment2Note.user == null) {
                    Toast.makeText(homeFragment2Note.application, "User data not loaded yet", Toast.LENGTH_SHORT).show();
                    break;
                } else if (!homeFragment2Note.isOverlayActive) {
                    FlagModel flagModel = homeFragment2Note.viewModel.sourceFlag.getValue();
                    FlagModel flagModel2 = homeFragment2Note.viewModel.targetFlag.getValue();
                    boolean isPremium = homeFragment2Note.user.isPremium();
                    // ImportResultCallback receives the chosen languages. Its onLanguagesSelected
                    // checks them, stores them and then opens the export format picker.
                    ImportResultCallback result = new ImportResultCallback(homeFragment2Note, 3);
                    // The "local" BrowseModel with empty strings is what this sheet is seeded
                    // with. The false argument is where this branch differs from the overlay
                    // branch below, which passes true.
                    new BrowseLanguageBottomSheet(new BrowseModel("local", "", ""), flagModel, flagModel2, isPremium, false, result).show(homeFragment2Note.getParentFragmentManager(), "dlg_lang_overlay");
                    break;
                } else {
                    Toast.makeText(homeFragment2Note.application, "Turn off overlay mode first", Toast.LENGTH_SHORT).show();
                    break;
                }
            case 3:
                HomeFragment2 homeFragment2Note2 = this.fragment;
                boolean canDrawOverlays = Settings.canDrawOverlays(homeFragment2Note2.requireActivity());
                // Permission is checked first. Without draw-over-apps rights the user is sent to
                // the system settings screen and nothing else happens, even when the overlay flag
                // is set.
                if (!canDrawOverlays) {
                    Toast.makeText(homeFragment2Note2.requireActivity(), "Enable Manga Translator app", Toast.LENGTH_SHORT).show();
                    homeFragment2Note2.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION"));
                    break;
                } else if (homeFragment2Note2.isOverlayActive) {
                    homeFragment2Note2.requireActivity().stopService(new Intent(homeFragment2Note2.requireActivity(), ScreenService.class));
                    homeFragment2Note2.isOverlayActive = false;
                    homeFragment2Note2.updateStatusText();
                    break;
                } else if (homeFragment2Note2.user == null) {
                    Toast.makeText(homeFragment2Note2.application, "User data not loaded yet", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    FlagModel flagModel3 = homeFragment2Note2.viewModel.sourceFlag.getValue();
                    FlagModel flagModel4 = homeFragment2Note2.viewModel.targetFlag.getValue();
                    boolean isPremium2 = homeFragment2Note2.user.isPremium();
                    // FileImportCallback saves the chosen languages and then launches the
                    // screen-capture consent intent.
                    FileImportCallback fileImportCallback = new FileImportCallback(homeFragment2Note2);
                    new BrowseLanguageBottomSheet(new BrowseModel("overlay", "", ""), flagModel3, flagModel4, isPremium2, true, fileImportCallback).show(homeFragment2Note2.getParentFragmentManager(), "dlg_lang_overlay");
                    break;
                }
            case 4:
                // Modes 4 and 5 open the same sites dialog under the same tag.
                Fragment sitesHost = this.fragment;
                BrowseSitesFragment dlg = new BrowseSitesFragment();
                dlg.show(sitesHost.getParentFragmentManager(), "browse_dlg");
                break;
            case 5:
                Fragment sitesHost2 = this.fragment;
                BrowseSitesFragment dlg2 = new BrowseSitesFragment();
                dlg2.show(sitesHost2.getParentFragmentManager(), "browse_dlg");
                break;
            case 6:
                HomeFragment2 homeFragment2Note3 = this.fragment;
                UserModel userModel = homeFragment2Note3.user;
                if (userModel != null) {
                    // Adding a custom URL is premium-only. A loaded user who is not premium is
                    // sent to PremiumActivity instead of the dialog.
                    if (!userModel.isPremium()) {
                        homeFragment2Note3.startActivity(new Intent(homeFragment2Note3.requireActivity(), PremiumActivity.class));
                        break;
                    } else {
                        new AddUrlDialog().show(homeFragment2Note3.getParentFragmentManager(), "dlg_add");
                        break;
                    }
                } else {
                    Toast.makeText(homeFragment2Note3.application, "User data not loaded yet", Toast.LENGTH_SHORT).show();
                    break;
                }
            case 7:
                HomeFragment2 homeFragment2Note4 = this.fragment;
                UserModel userModel2 = homeFragment2Note4.user;
                if (userModel2 == null) {
                    Toast.makeText(homeFragment2Note4.application, "User data not loaded yet", Toast.LENGTH_SHORT).show();
                    break;
                } else if (homeFragment2Note4.isOverlayActive) {
                    Toast.makeText(homeFragment2Note4.application, "Turn off overlay mode first", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    BrowseModel browseModel = homeFragment2Note4.viewModel.browseModel.getValue();
                    FlagModel flagModel5 = homeFragment2Note4.viewModel.sourceFlag.getValue();
                    FlagModel flagModel6 = homeFragment2Note4.viewModel.targetFlag.getValue();
                    boolean isPremium3 = userModel2.isPremium();
                    // ActionHandler mode 17 gets the same browse model that seeds the sheet, along
                    // with the chosen languages.
                    ActionHandler actionHandler = new ActionHandler(17, homeFragment2Note4, browseModel, false);
                    new BrowseLanguageBottomSheet(browseModel, flagModel5, flagModel6, isPremium3, false, actionHandler).show(homeFragment2Note4.getParentFragmentManager(), "dlg_browse_lang");
                    break;
                }
            case 8:
                Fragment linkHost = this.fragment;
                // the color resource id is stored encoded and decoded at runtime
                int rgb = linkHost.requireActivity().getColor(NPFog.d(2119438492)) | -16777216;
                // The intent is built by hand from Custom Tabs extra keys, so each key string has
                // to match the name the browser reads.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.putExtra("android.support.customtabs.extra.SHARE_MENU_ITEM", false);
                intent.putExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING", true);
                // The SparseArray key below is the same dark scheme, so
                // the toolbar colour in that bundle is the one applied.
                intent.putExtra("androidx.browser.customtabs.extra.COLOR_SCHEME", CustomTabsIntent.COLOR_SCHEME_DARK);
                SparseArray sparseArray = new SparseArray();
                Bundle bundle = new Bundle();
                bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", rgb);
                sparseArray.put(CustomTabsIntent.COLOR_SCHEME_DARK, bundle);
                // The intent is new, so this check always adds the session extra, here with a null
                // binder. Under the Custom Tabs protocol, the presence of this extra marks the
                // intent as a Custom Tab request.
                if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putBinder("android.support.customtabs.extra.SESSION", null);
                    intent.putExtras(bundle2);
                }
                intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                intent.putExtras(new Bundle());
                Bundle bundle3 = new Bundle();
                bundle3.putSparseParcelableArray("androidx.browser.customtabs.extra.COLOR_SCHEME_PARAMS", sparseArray);
                intent.putExtras(bundle3);
                // Sharing stays off, in line with the share menu item disabled
                // above.
                intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", CustomTabsIntent.SHARE_STATE_OFF);
                int sdkInt = Build.VERSION.SDK_INT;
                // The first locale of the adjusted default list, such as "en-US", becomes an
                // Accept-Language header for the page request. This is skipped when the tag is
                // empty or the header bundle already has that key.
                String languageTag = LocaleList.getAdjustedDefault().get(0).toLanguageTag();
                if (!TextUtils.isEmpty(languageTag)) {
                    Bundle bundleExtra = intent.hasExtra("com.android.browser.headers") ? intent.getBundleExtra("com.android.browser.headers") : new Bundle();
                    if (!bundleExtra.containsKey("Accept-Language")) {
                        bundleExtra.putString("Accept-Language", languageTag);
                        intent.putExtra("com.android.browser.headers", bundleExtra);
                    }
                }
                ActivityOptions activityOptions;
                // On API 34 and up the options turn off sharing the caller's identity with the
                // browser. Below that a null options bundle is passed to startActivity.
                if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    activityOptions = ActivityOptions.makeBasic();
                    activityOptions.setShareIdentityEnabled(false);
                } else {
                    activityOptions = null;
                }
                Bundle bundle4 = activityOptions != null ? activityOptions.toBundle() : null;
                Context requireActivity = linkHost.requireActivity();
                // The data URI is set just before launch, and the tab always opens the same fixed
                // web folder address.
                intent.setData(Uri.parse("https://drive.google.com/drive/folders/example-folder"));
                requireActivity.startActivity(intent, bundle4);
                break;
            default:
                // Any unlisted mode opens PremiumActivity directly, with no user check.
                Fragment premiumHost = this.fragment;
                premiumHost.startActivity(new Intent(premiumHost.requireActivity(), PremiumActivity.class));
                break;
        }
    }
}
