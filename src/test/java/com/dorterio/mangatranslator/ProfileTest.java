/*
 * Robolectric tests that boot the app from SplashActivity into MainActivity, open the profile tab,
 * and drive its views, dialogs and bottom sheets by clicks, then check shown text, shared
 * preferences, the shared view model and started activities. Every test calls start first, which
 * replaces the static host, optionally registers an owned purchase, marks the intro as complete
 * and follows the splash into MainActivity. The helpers tab, click, pick and row each run the main
 * looper through AppHost.idle, so fragment transactions and posted work settle before the next
 * assertion. View ids go through NPFog.d before lookup, except the R.id values used directly.
 */
package com.dorterio.mangatranslator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.ui.SplashActivity;
import com.dorterio.mangatranslator.ui.main.MainActivity;
import com.dorterio.mangatranslator.ui.premium.PremiumActivity;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dorterio.mangatranslator.util.Const;

import app.ui.settings.BrowseLanguageBottomSheet;
import app.viewmodel.TranslateViewModel;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import np.NPFog;

/** The profile tab and its settings, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Menu item ids passed to tab to select a bottom-navigation destination.
     */
    static final int NAV_PROFILE = R.id.nav_profile, NAV_HOME = R.id.nav_home;

    static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Static, so it is shared by every test in the class; each start call replaces it, and a test
     * only ever uses the host from its latest start.
     */
    static AppHost host;

    /** Splash -> Main (intro done, as a first run leaves it); premium through the billing stand-in. */
    static MainActivity start(boolean premium) throws Exception {
        host = new AppHost();
        if (premium) {
            // The purchase JSON is registered before the splash is launched, so startup already
            // sees an owned subscription; premiumUserSetsProviderKeyAndEngines relies on this for
            // its 1000/1000 quota.
            BillingClient.setOwnedPurchaseForTest(new Purchase(
                    "{\"productId\":\"mangatranslator_subs\",\"purchaseToken\":\"tok-1\",\"purchaseState\":1}", "sig"));
        }
        // commit writes synchronously, so the flag is stored before SplashActivity is launched on
        // the next line.
        app().preferences.edit().putBoolean("introComplete", true).commit();
        // host.follow brings up the activity the splash starts; the idle afterwards lets
        // MainActivity finish its start-up work before tests read its views.
        MainActivity main = host.follow(host.launch(SplashActivity.class, new Intent()));
        AppHost.idle();
        return main;
    }

    /**
     * Selects a bottom-navigation item, runs pending work so the fragment transaction commits,
     * then returns the root view of the fragment now in fragment_container; requireView throws if
     * that fragment has no view.
     */
    static View tab(MainActivity main, int item) {
        main.bottomNav.setSelectedItemId(item);
        AppHost.idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView();
    }

    /**
     * A missing view or a view that is not a TextView fails the test with an exception rather than
     * an assertion message.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(NPFog.d(id))).getText().toString();
    }

    /**
     * Idles after the click, so dialogs it shows, preference writes and activity starts are
     * visible to the next assertion.
     */
    static void click(View root, int id) {
        root.findViewById(NPFog.d(id)).performClick();
        AppHost.idle();
    }

    /**
     * The cast is unchecked and takes the type the caller assigns to; both asserts put the tag in
     * the message, so a returned fragment is always present with its dialog on screen.
     */
    static <T extends DialogFragment> T shown(FragmentManager fm, String tag) {
        @SuppressWarnings("unchecked") T f = (T) fm.findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, f);
        assertTrue(tag + " not showing", showing(f));
        return f;
    }

    /**
     * False both when the dialog was never created and when it has been dismissed; tests use it to
     * check that a choice closed its sheet.
     */
    static boolean showing(DialogFragment f) {
        return f.getDialog() != null && f.getDialog().isShowing();
    }

    /**
     * Takes the next started activity from the shadow's queue, so two calls in a row check two
     * separate starts; if nothing was started, the null intent throws.
     */
    static void opensPremium(Activity activity) {
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the language at position in the option dialog under tag; returns the dialog. */
    static DialogFragment pick(MainActivity main, String tag, int position) {
        DialogFragment dialog = shown(main.getSupportFragmentManager(), tag);
        // The row is first bound and laid out by row; the click goes to a child view inside it,
        // not to the row itself.
        row(dialog.requireView().findViewById(R.id.option_list), position).findViewById(NPFog.d(2119701160)).performClick();
        AppHost.idle();
        return dialog;
    }

    /** The row of a RecyclerView at position (scrolled into view, laid out). */
    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition only finds bound, laid-out holders, so the list is
        // scrolled to the position and given an explicit measure and layout at 1080 by 1920 pixels
        // first; a position still without a holder throws a NullPointerException.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void profileShowsUserQuotaEngineFontAndAnnouncement() throws Exception {
        MainActivity main = start(false);
        View profile = tab(main, NAV_PROFILE);
        // A free start shows the user id, a 20/20 quota, the default engine label and the default
        // font label.
        assertEquals("device-1", text(profile, 2119700924));
        assertEquals("Daily Quota: 20/20", text(profile, 2119700921));
        assertEquals("Gemini", text(profile, 2119700922));
        assertEquals("Regular", text(profile, 2119700917));
        assertEquals("Welcome! The advanced OCR model is now available in the language sheet.", text(profile, 2119700916));
        // This view is shown to free users, hidden for premium in
        // premiumUserSetsProviderKeyAndEngines, and clicking it opens the premium screen further
        // down.
        assertEquals(View.VISIBLE, profile.findViewById(NPFog.d(2119700906)).getVisibility());
        ImageView icon = profile.findViewById(NPFog.d(2119700902));
        // The icon arrives asynchronously, so the loop polls up to 100 times, sleeping 20 ms and
        // idling each round, about two seconds at most, before asserting that a drawable arrived.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            Thread.sleep(20);
            AppHost.idle();
        }
        assertNotNull(icon.getDrawable());
        // The click copies the shown user id to the system clipboard as its first item.
        click(profile, 2119700897);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("device-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        MaterialSwitch blank = profile.findViewById(NPFog.d(2119700682));
        // The switch is flipped once through another view and once directly, and each flip is
        // mirrored in isBlankTranslation; each getBoolean default is the opposite of the expected
        // value, so a missing key fails the check.
        click(profile, 2119700911);
        assertTrue(blank.isChecked());
        assertTrue(app().preferences.getBoolean("isBlankTranslation", false));
        click(profile, 2119700682);
        assertFalse(blank.isChecked());
        assertFalse(app().preferences.getBoolean("isBlankTranslation", true));

        // Both entry points open PremiumActivity for a free user; each opensPremium call consumes
        // one started intent.
        click(profile, 2119700896);
        opensPremium(main);
        click(profile, 2119700906);
        opensPremium(main);
    }

    @Test
    public void languagePicksSetLabelViewModelAndStoredLanguage() throws Exception {
        MainActivity main = start(false);
        View profile = tab(main, NAV_PROFILE);
        // Scoped to the activity with the app's factory, so this returns the instance the
        // profile's language sheets update, not a new one.
        TranslateViewModel vm = new ViewModelProvider(main, app().viewModelFactory).get(TranslateViewModel.class);

        click(profile, 2119700908);
        RecyclerView list = shown(main.getSupportFragmentManager(), "bs_dlg_from").requireView().findViewById(R.id.option_list);
        // The source sheet lists every entry of Const.FLAG_FROM_FULL.
        assertEquals(Const.FLAG_FROM_FULL.length, list.getAdapter().getItemCount());
        // Picking position 1 closes the sheet and updates three places together: the label, the
        // view model's sourceFlag LiveData and the app's stored source language.
        assertFalse(showing(pick(main, "bs_dlg_from", 1)));
        assertEquals("Japanese", text(profile, 2119700927));
        assertEquals("ja", vm.sourceFlag.getValue().getFlagId());
        assertEquals("ja", app().getLangSrc().getFlagId());

        // The target sheet works the same way under its own tag and updates targetFlag and the
        // stored target language.
        click(profile, 2119700915);
        pick(main, "bs_dlg_to", 1);
        assertEquals("English", text(profile, 2119700925));
        assertEquals("en", vm.targetFlag.getValue().getFlagId());
        assertEquals("en", app().getLangTar().getFlagId());
    }

    /** With engine 1 a free user gets the first six rows; a row past them opens the premium screen. */
    @Test
    public void freeUserRowPastLimitOpensPremium() throws Exception {
        // Stored before start, so the profile already shows engine 1 on its first display.
        app().preferences.edit().putInt("engine", 1).commit();
        MainActivity main = start(false);
        View profile = tab(main, NAV_PROFILE);
        assertEquals("Google", text(profile, 2119700922));
        click(profile, 2119700908);
        // Position 6 is past the free rows, so it opens the premium screen and leaves the source
        // language at none; position 5 is still free and is applied.
        pick(main, "bs_dlg_from", 6);
        opensPremium(main);
        assertEquals("none", app().getLangSrc().getFlagId());
        pick(main, "bs_dlg_from", 5);
        assertEquals("id", app().getLangSrc().getFlagId());
    }

    @Test
    public void freeUserEngineOptionsAndPremiumGates() throws Exception {
        MainActivity main = start(false);
        View profile = tab(main, NAV_PROFILE);
        FragmentManager fm = main.getSupportFragmentManager();

        click(profile, 2119700909);
        View sheet = shown(fm, "engine_bs").requireView();
        // For a free user, one card is drawn at 0.4 alpha (checked within 0.01).
        assertEquals(0.4f, sheet.findViewById(NPFog.d(2119701381)).getAlpha(), 0.01);
        click(sheet, 2119701376);
        opensPremium(main);
        // For a free user this card opens the premium screen instead of its key_input_5 key
        // dialog, which premiumUserSetsProviderKeyAndEngines reaches.
        click(sheet, 2119701501);
        opensPremium(main);
        assertNull(fm.findFragmentByTag("engine_bs").getChildFragmentManager().findFragmentByTag("key_input_5"));
        // The stored engine is unchanged at 2, the value used when none is stored; the profile
        // then showed the engine 2 label.
        assertEquals(2, app().preferences.getInt("engine", 2));
        // A card open to free users stores engine 1, updates the profile label and dismisses the
        // sheet, which removes it from the fragment manager.
        click(sheet, 2119701377);
        assertEquals(1, app().preferences.getInt("engine", 0));
        assertEquals("Google", text(profile, 2119700922));
        assertNull(fm.findFragmentByTag("engine_bs"));

        // The sheet is opened again because choosing an engine closed it.
        click(profile, 2119700909);
        click(shown(fm, "engine_bs").requireView(), 2119701379);
        assertEquals(2, app().preferences.getInt("engine", 0));
        assertEquals("Gemini", text(profile, 2119700922));
    }

    /**
     * Key dialogs are children of the engine sheet, so they are found in its child fragment
     * manager; the dialog window's decor view is searched, which covers its whole content.
     */
    static View keyDialog(DialogFragment settings, String tag) {
        return shown(settings.getChildFragmentManager(), tag).getDialog().getWindow().getDecorView();
    }

    @Test
    public void premiumUserSetsProviderKeyAndEngines() throws Exception {
        MainActivity main = start(true);
        View profile = tab(main, NAV_PROFILE);
        // For premium, the quota reads 1000/1000 and the view that free users tap to reach premium
        // is hidden.
        assertEquals("Daily Quota: 1000/1000", text(profile, 2119700921));
        assertEquals(View.GONE, profile.findViewById(NPFog.d(2119700906)).getVisibility());
        // Setting main to a blank string in the app/info document hides another profile view; the
        // idle lets the listener deliver the change.
        FirebaseFirestore.getInstance().collection("app").document("info").update("main", " ");
        AppHost.idle();
        assertEquals(View.GONE, profile.findViewById(NPFog.d(2119700907)).getVisibility());
        // For premium, this entry opens the store's subscription page rather than PremiumActivity.
        click(profile, 2119700896);
        assertEquals("https://play.google.com/store/account/subscriptions",
                shadowOf(main).getNextStartedActivity().getDataString());
        FragmentManager fm = main.getSupportFragmentManager();

        click(profile, 2119700909);
        DialogFragment settings = shown(fm, "engine_bs");
        View sheet = settings.requireView();
        // With no custom key saved, the sheet shows the set-key prompt and hides the view that
        // appears after a key is saved.
        assertEquals("Tap to set API Key", text(sheet, 2119700622));
        assertEquals(View.GONE, sheet.findViewById(NPFog.d(2119700631)).getVisibility());

        // DeepL asks for a plain secret key; cancel stores nothing.
        click(sheet, 2119701501);
        View key = keyDialog(settings, "key_input_5");
        assertEquals("SecretKey", ((TextInputLayout) key.findViewById(NPFog.d(2119701073))).getHint().toString());
        // Cancelling stores nothing, so getApiKey(5) returns an empty string, not null.
        click(key, 2119701072);
        assertEquals("", app().getApiKey(5));

        click(sheet, 2119701381);
        key = keyDialog(settings, "key_input_4");
        assertEquals("Papago Key", text(key, 2119701079));
        assertEquals("ClientID:ClientSecret", ((TextInputLayout) key.findViewById(NPFog.d(2119701073))).getHint().toString());
        ((TextView) key.findViewById(NPFog.d(2119701074))).setText(" myclient:mysecret ");
        click(key, 2119701075);
        assertEquals("myclient:mysecret", app().preferences.getString("custom_key_4", null));
        assertEquals("Key: myclient...", text(sheet, 2119700622));
        assertEquals(View.VISIBLE, sheet.findViewById(NPFog.d(2119700631)).getVisibility());
        // Saving a key shows a confirmation dialog but does not switch engines: the stored engine
        // stays 2 until the card is tapped again.
        shown(fm, "dlg_key_conf");
        assertEquals(2, app().preferences.getInt("engine", 2));

        // With its key stored the card selects the engine.
        click(sheet, 2119701381);
        assertEquals(4, app().preferences.getInt("engine", 0));
        // The static Const.ENGINE_CURRENT is updated together with the preference.
        assertEquals(4, Const.ENGINE_CURRENT);
        assertEquals("Papago", text(profile, 2119700922));
        assertFalse(showing(settings));

        click(profile, 2119700909);
        // For premium, this card needs no key: it stores engine 3 at once, relabels the profile
        // and shows its own confirmation dialog.
        click(shown(fm, "engine_bs").requireView(), 2119701376);
        assertEquals(3, app().preferences.getInt("engine", 0));
        assertEquals("GPT-4.1 Mini", text(profile, 2119700922));
        shown(fm, "dlg_confirm_gpt3_overlay");
    }

    @Test
    public void fontListPreviewsMarksAndSavesFont() throws Exception {
        MainActivity main = start(false);
        View profile = tab(main, NAV_PROFILE);
        FragmentManager fm = main.getSupportFragmentManager();
        // The colour that marks the selected font row; each row's current text colour is compared
        // with it by value.
        int selected = app().getColor(NPFog.d(2119438483));

        click(profile, 2119700910);
        RecyclerView list = shown(fm, "font_dlg").requireView().findViewById(NPFog.d(2119701484));
        assertEquals(Const.FONT_NAME.length, list.getAdapter().getItemCount());
        // Each row shows its name from Const.FONT_NAME in the matching app typeface, and only row
        // 0, the font in use at start, carries the selected colour.
        for (int i = 0; i < Const.FONT_NAME.length; i++) {
            TextView name = row(list, i).findViewById(NPFog.d(2119701143));
            assertEquals(Const.FONT_NAME[i], name.getText().toString());
            assertEquals(app().getTypeface(i), name.getTypeface());
            assertEquals(i == 0, name.getCurrentTextColor() == selected);
        }
        DialogFragment fonts = shown(fm, "font_dlg");
        // Tapping row 2 stores font index 2, relabels the profile and dismisses the dialog.
        row(list, 2).performClick();
        AppHost.idle();
        assertEquals(2, app().preferences.getInt("font", 0));
        assertEquals("Serif", text(profile, 2119700917));
        assertFalse(showing(fonts));

        // Reopening the dialog shows the selected colour on row 2, so the list marks the stored
        // font.
        click(profile, 2119700910);
        list = shown(fm, "font_dlg").requireView().findViewById(NPFog.d(2119701484));
        assertEquals(selected, ((TextView) row(list, 2).findViewById(NPFog.d(2119701143))).getCurrentTextColor());
    }

    /** The language sheet of the home tab's local card, with the model row. */
    static BrowseLanguageBottomSheet languageSheet(MainActivity main) {
        View home = tab(main, NAV_HOME);
        click(home, 2119701036);
        return shown(main.getSupportFragmentManager(), "dlg_lang_overlay");
    }

    static void confirmDownload(BrowseLanguageBottomSheet sheet) {
        // Asking for the advanced model opens a confirmation dialog in the sheet's child fragment
        // manager, and confirming it starts the download.
        click(sheet.requireView(), 2119701067);
        DialogFragment confirm = shown(sheet.getChildFragmentManager(), "confirm-download-model");
        click(confirm.requireView(), 2119701413);
    }

    @Test
    public void advancedModelDownloadsThenRefusesUnreadableSource() throws Exception {
        MainActivity main = start(false);
        BrowseLanguageBottomSheet sheet = languageSheet(main);
        // Before the download, the advanced option is drawn at 0.5 alpha and the default model is
        // checked.
        assertEquals(0.5f, sheet.advancedModelButton.getAlpha(), 0.01);
        assertTrue(sheet.defaultModelButton.isChecked());

        confirmDownload(sheet);
        // Each file in MODEL_FILES must be copied byte for byte from the 000models folder under
        // the firebase.storage.dir directory into paddle_models under the app's files directory.
        File dir = new File(main.getFilesDir(), "paddle_models");
        File source = new File(System.getProperty("firebase.storage.dir"), "000models");
        for (String name : BrowseLanguageBottomSheet.MODEL_FILES) {
            assertArrayEquals(name, Files.readAllBytes(new File(source, name).toPath()),
                    Files.readAllBytes(new File(dir, name).toPath()));
        }
        // After the download, the progress text shows its last step, the progress dialog is
        // closed, the advanced option is checked and fully opaque, and a toast reports it ready.
        assertEquals("Downloading 4/4", sheet.progressText.getText().toString());
        assertFalse(sheet.progressDialog.isShowing());
        assertTrue(sheet.advancedModelButton.isChecked());
        assertFalse(sheet.defaultModelButton.isChecked());
        assertEquals(1f, sheet.advancedModelButton.getAlpha(), 0.01);
        assertEquals("Advanced model ready", ShadowToast.getTextOfLatestToast());

        // Source position 2 is refused by the advanced engine: apply shows a toast and keeps the
        // sheet open, although visionModel has already been saved as advanced.
        sheet.sourceSpinner.setSelection(2);
        sheet.targetSpinner.setSelection(1);
        click(sheet.requireView(), 2119701061);
        assertEquals("Advanced engine not support Korean language.", ShadowToast.getTextOfLatestToast());
        assertEquals("advanced", app().preferences.getString("visionModel", null));
        assertTrue(showing(sheet));

        // With source position 1, apply succeeds: the sheet closes, the stored source becomes ja
        // and the format dialog follows.
        sheet.sourceSpinner.setSelection(1);
        click(sheet.requireView(), 2119701061);
        assertFalse(showing(sheet));
        assertEquals("ja", app().getLangSrc().getFlagId());
        shown(main.getSupportFragmentManager(), "dlg_format");
    }

    @Test
    public void failedModelFileIsDeletedAndReported() throws Exception {
        // The bucket lacks the rec files; a stale rec copy must not survive as "downloaded".
        File bucket = new File(app().getCacheDir(), "bucket/000models"), dir = new File(app().getFilesDir(), "paddle_models");
        // The private bucket gets only the det pair, and a two-byte rec .bin file is left in the
        // model folder as a leftover copy.
        bucket.mkdirs();
        dir.mkdirs();
        File source = new File(System.getProperty("firebase.storage.dir"), "000models");
        for (String name : new String[] {"PP_OCRv5_server_det.ncnn.bin", "PP_OCRv5_server_det.ncnn.param"}) {
            Files.copy(new File(source, name).toPath(), new File(bucket, name).toPath());
        }
        Files.write(new File(dir, "PP_OCRv5_server_rec.ncnn.bin").toPath(), new byte[] {1, 2});
        // The storage root is pointed at the bucket's parent for this test only and restored in
        // finally, so later tests read the full model folder again.
        String saved = System.getProperty("firebase.storage.dir");
        System.setProperty("firebase.storage.dir", bucket.getParent());
        try {
            BrowseLanguageBottomSheet sheet = languageSheet(start(false));
            confirmDownload(sheet);
            // The det files arrive; both rec files are absent afterwards, so the leftover one was
            // deleted, the toast carries the storage error, and the UI returns to the default
            // model.
            assertTrue(new File(dir, "PP_OCRv5_server_det.ncnn.param").isFile());
            assertFalse(new File(dir, "PP_OCRv5_server_rec.ncnn.bin").exists());
            assertFalse(new File(dir, "PP_OCRv5_server_rec.ncnn.param").exists());
            assertEquals("Download failed: Object does not exist at location.", ShadowToast.getTextOfLatestToast());
            assertFalse(sheet.progressDialog.isShowing());
            assertFalse(sheet.advancedModelButton.isChecked());
            assertTrue(sheet.defaultModelButton.isChecked());
        } finally {
            System.setProperty("firebase.storage.dir", saved);
        }
    }
}
