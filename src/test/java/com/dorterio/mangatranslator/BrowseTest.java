/*
 * Robolectric tests that start the app from its splash screen and drive the browse list, its
 * search box and pin buttons, the remote-site banner, the per-site language sheet, the add-site
 * dialog and the home tab's site picker. Each test first seeds SharedPreferences or the Firestore
 * storage/weblist document, then calls startMain, because the screens read that state as they
 * build. The helpers list, titles and row read the laid-out RecyclerView rows through their title
 * views. The helpers dialog and nextStarted idle the main looper before looking up a fragment by
 * tag or the next started activity. Results are checked on screen and in the stored preference
 * keys url_list, pinned_web_urls and browser_model.
 */
package com.dorterio.mangatranslator;

import static com.dorterio.mangatranslator.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.ui.SplashActivity;
import com.dorterio.mangatranslator.ui.main.MainActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import np.NPFog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The browse tab (HomeFragment) and the home screen's site choice (HomeFragment2 + BrowseSitesFragment). */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * View ids resolved through NPFog.d when the class loads; the tests reach every view of the
     * browse and home screens only through these names.
     */
    static final int LIST = NPFog.d(2119701468), SEARCH = NPFog.d(2119701463), CLEAR = NPFog.d(2119701462),
            ADD = NPFog.d(2119701456), PREMIUM_ICON = NPFog.d(2119701465), BANNER = NPFog.d(2119701464),
            PAGER = NPFog.d(2119701479), TITLE = NPFog.d(2119701134), PIN = NPFog.d(2119701128),
            CARD = NPFog.d(2119701135), SOURCE = NPFog.d(2119701064), TARGET = NPFog.d(2119701071),
            CONFIRM = NPFog.d(2119701061), MODELS = NPFog.d(2119701065), HOME_SITES = NPFog.d(2119701041),
            HOME_TITLE = NPFog.d(2119701217), HOME_URL = NPFog.d(2119701216), SITES_LIST = NPFog.d(2119701487);
    /**
     * A is a saved URL whose row title is the URL itself, and PREMIUM is compared with the short
     * class name of a started activity's component.
     */
    static final String NAVER = "네이버 웹툰 - NAVER", MANGAPLUS = "Mangaplus", A = "https://a.example/",
            PREMIUM = ".ui.premium.PremiumActivity";

    /**
     * Made fresh for every test in setUp; it launches activities and follows one screen to the
     * next.
     */
    AppHost host;
    BaseApplication app;
    /**
     * Null until startMain runs, so every helper that touches views needs startMain (or homeSites)
     * to have run first.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // commit rather than apply writes introComplete synchronously, so the value is already
        // stored when SplashActivity reads it at launch.
        app = ProfileTest.app();
        app.preferences.edit().putBoolean("introComplete", true).commit();
    }

    /** From the app's start: Splash, then Main with the browse tab. */
    void startMain() throws Exception {
        // follow returns the activity the splash screen started, here MainActivity with the browse
        // tab showing.
        main = host.follow(host.launch(SplashActivity.class, new Intent()));
    }

    /** The remote site list (Firestore storage/weblist, field "json"): one site per title, webUrl https://title.example/. */
    static void remoteSites(String... titles) {
        StringBuilder json = new StringBuilder("[");
        for (String t : titles) {
            json.append(json.length() > 1 ? "," : "").append("{\"title\":\"").append(t)
                    .append("\",\"iconUrl\":\"\",\"webUrl\":\"https://").append(t).append(".example/\"}");
        }
        // Written before startMain, so the screens find the list when they load it.
        FirebaseFirestore.getInstance().collection("storage").document("weblist").set(Map.of("json", json + "]"));
    }

    RecyclerView list() {
        // Looked up on each call, so after the list is rebuilt the current RecyclerView is
        // returned rather than a stale one.
        return AppHost.laidOut(main.findViewById(LIST));
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Relies on every position being laid out, because row dereferences the holder and
        // findViewHolderForAdapterPosition gives null for unbound positions.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(TITLE)).getText().toString());
        }
        return titles;
    }

    static View row(RecyclerView list, int position) {
        // Throws NullPointerException when the position has no bound view holder, which surfaces a
        // list that was not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    View dialog(String tag) {
        // Idling first lets pending fragment transactions commit, so a dialog shown by the last
        // click is found and a dismissed one is gone.
        idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        // A null result lets tests assert that a dialog was dismissed or never shown.
        return dialog == null ? null : dialog.requireView();
    }

    String nextStarted() {
        idle();
        // getNextStartedActivity removes the intent it returns, so two calls in a row give the
        // first start and then null.
        Intent next = shadowOf(main).getNextStartedActivity();
        // The short class name is relative to the package, for example
        // ".ui.premium.PremiumActivity".
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void builtInSitesAndSavedUrlsPinnedFirstSearchAndClear() throws Exception {
        // A is both saved and pinned, so it leads the list ahead of the two built-in sites.
        app.preferences.edit().putString("url_list", "[\"" + A + "\"]").putString("pinned_web_urls", "[\"" + A + "\"]").commit();
        startMain();
        // Without remote sites the list holds the built-in sites, with the pinned saved URL sorted
        // first.
        assertEquals(List.of(A, NAVER, MANGAPLUS), titles(list()));
        ((EditText) main.findViewById(SEARCH)).setText("PLUS");
        // The lowercase title matches the uppercase query, so the filter ignores case.
        assertEquals(List.of(MANGAPLUS), titles(list()));
        main.findViewById(CLEAR).performClick();
        assertEquals("", ((EditText) main.findViewById(SEARCH)).getText().toString());
        // Clearing both empties the search box and restores the full, still-pinned order.
        assertEquals(List.of(A, NAVER, MANGAPLUS), titles(list()));
    }

    @Test
    public void pinButtonPinsOrUnpinsSavesAndResorts() throws Exception {
        startMain();
        // Row 1 is the second built-in site; pinning it stores its webUrl as a one-element JSON
        // array in pinned_web_urls.
        row(list(), 1).findViewById(PIN).performClick();
        assertEquals("[\"https://mangaplus.shueisha.co.jp/updates\"]", app.preferences.getString("pinned_web_urls", ""));
        // The pinned site moves to row 0, which is why the unpin click below uses position 0.
        assertEquals(List.of(MANGAPLUS, NAVER), titles(list()));
        row(list(), 0).findViewById(PIN).performClick();
        // Unpinning the only pinned URL leaves an empty JSON array, not an absent key.
        assertEquals("[]", app.preferences.getString("pinned_web_urls", ""));
    }

    @Test
    public void remoteSitesFillListSearchAndBannerThatAdvancesByItself() throws Exception {
        remoteSites("one", "two");
        app.preferences.edit().putString("url_list", "[\"" + A + "\"]").commit();
        startMain();
        // Once the remote list is present, the remote sites come first and then the saved URL, and
        // the built-in sites drop out.
        assertEquals(List.of("one", "two", A), titles(list()));
        ((EditText) main.findViewById(SEARCH)).setText("TWO");
        assertEquals(List.of("two"), titles(list()));

        ViewPager2 pager = main.findViewById(PAGER);
        // The banner pager holds one page per remote site, here two.
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(0, pager.getCurrentItem());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // The banner advances by itself after four seconds of main-looper time.
        assertEquals(1, pager.getCurrentItem());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // From the last page the pager wraps back to page 0.
        assertEquals(0, pager.getCurrentItem());
        pager.beginFakeDrag(); // a swipe: the page transformer scales the pages as they move
        pager.fakeDragBy(-160);
        float scale = ((RecyclerView) pager.getChildAt(0)).getChildAt(0).getScaleY();
        // Mid-drag the first page is scaled strictly between 0.85 and 1, so the transformer acts
        // on partial offsets, not only at rest.
        assertTrue("scale " + scale, scale > 0.85f && scale < 1f);
    }

    @Test
    public void siteTapOpensCompactLanguageSheetThenRealtimeBrowser() throws Exception {
        startMain();
        // Tapping the second built-in site's card opens the language sheet rather than the
        // browser.
        row(list(), 1).findViewById(CARD).performClick();
        View sheet = dialog("dlg_browse_lang");
        // The models view is hidden on this sheet, which is what the test name calls compact.
        assertEquals(View.GONE, sheet.findViewById(MODELS).getVisibility());
        ((Spinner) sheet.findViewById(SOURCE)).setSelection(1); // Japanese
        ((Spinner) sheet.findViewById(TARGET)).setSelection(1); // English
        sheet.findViewById(CONFIRM).performClick();

        // The browser starts only after confirm, and it carries the site's URL and the two chosen
        // language codes as extras.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(".ui.web.Search3Activity", next.getComponent().getShortClassName());
        assertEquals("https://mangaplus.shueisha.co.jp/updates", next.getStringExtra("web_url"));
        assertEquals("ja", next.getStringExtra("lang_from"));
        assertEquals("en", next.getStringExtra("lang_target"));
        // The chosen site is also saved as browser_model, and the application's source and target
        // languages are updated.
        assertTrue(app.preferences.getString("browser_model", "").contains("mangaplus"));
        assertEquals("ja", app.getLangSrc().getFlagId());
        assertEquals("en", app.getLangTar().getFlagId());
    }

    @Test
    public void languageSheetRefusesMissingOrEqualLanguages() throws Exception {
        startMain();
        int[][] picks = {{0, 1}, {1, 0}, {1, 9}}; // none / en, ja / none, ja / ja
        String[] toasts = {"Select language source", "Select language target", "Selected language cannot same"};
        for (int i = 0; i < picks.length; i++) {
            // The sheet is reopened on every pass, because a refused confirm leaves nothing
            // started, as nextStarted shows.
            row(list(), 0).findViewById(CARD).performClick();
            View sheet = dialog("dlg_browse_lang");
            ((Spinner) sheet.findViewById(SOURCE)).setSelection(picks[i][0]);
            ((Spinner) sheet.findViewById(TARGET)).setSelection(picks[i][1]);
            sheet.findViewById(CONFIRM).performClick();
            // Each pick pair at index i gives the toast at the same index: a missing source is
            // checked before a missing target, and equal languages last.
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted());
        }
        // After three refusals the application's source language is still "none", so a refused
        // confirm stores nothing.
        assertEquals("none", app.getLangSrc().getFlagId());
    }

    @Test
    public void addSiteForFreeUserShowsPremiumMessageThenPremium() throws Exception {
        startMain();
        main.findViewById(ADD).performClick();
        // For a free user the add button shows the premium message and never the add dialog.
        View message = dialog("dlg_trial");
        assertEquals("Premium Feature", ((TextView) message.findViewById(NPFog.d(2119701247))).getText().toString());
        assertNull(dialog("dlg_add"));
        // Clicking this view of the message starts PremiumActivity.
        message.findViewById(NPFog.d(2119701242)).performClick();
        assertEquals(PREMIUM, nextStarted());
    }

    @Test
    public void addSiteForPremiumUserSavesUrlAndRebuildsList() throws Exception {
        // Marks the subscription product as owned, so the app treats the user as premium from
        // launch.
        BillingClient.setOwnedPurchaseForTest(new Purchase("{\"productId\":\"mangatranslator_subs\",\"purchaseToken\":\"t\"}", ""));
        startMain();
        // Premium users get no banner.
        assertEquals(View.GONE, main.findViewById(BANNER).getVisibility());
        main.findViewById(ADD).performClick();
        View add = dialog("dlg_add");
        add.findViewById(R.id.add_url_confirm).performClick();
        // An empty URL is refused with a toast and leaves the dialog open.
        assertEquals("URL cannot empty", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.add_url_input)).setText("https://b.example/");
        add.findViewById(R.id.add_url_confirm).performClick();
        assertEquals("Url added", ShadowToast.getTextOfLatestToast());
        assertNull(dialog("dlg_add"));
        // The accepted URL is stored in url_list and the dialog is dismissed.
        assertEquals("[\"https://b.example/\"]", app.preferences.getString("url_list", ""));
        // After the rebuild the saved URL comes after the built-in sites, because it is not
        // pinned.
        assertEquals(List.of(NAVER, MANGAPLUS, "https://b.example/"), titles(list()));

        row(list(), 2).findViewById(PIN).performClick(); // the rebuilt list's own handler
        // The pinned URL moves to row 0, so the handlers in the rebuilt list save and re-sort as
        // the first list's handlers do.
        assertEquals("https://b.example/", titles(list()).get(0));
        row(list(), 0).findViewById(CARD).performClick();
        assertNotNull(dialog("dlg_browse_lang"));
    }

    @Test
    public void premiumIconCountsClickAndBannerOpensPremium() throws Exception {
        startMain();
        main.findViewById(PREMIUM_ICON).performClick();
        assertEquals(PREMIUM, nextStarted());
        // Read back after the click; idle lets the Firestore task complete before getResult.
        Task<DocumentSnapshot> doc = FirebaseFirestore.getInstance().collection("app").document("subscription").get();
        idle();
        // The clickV2 counter goes from absent to 1 after one click on the premium icon.
        assertEquals(1L, (long) doc.getResult().getLong("clickV2"));

        // Free users see the banner, and it opens the premium screen too.
        assertEquals(View.VISIBLE, main.findViewById(BANNER).getVisibility());
        main.findViewById(BANNER).performClick();
        assertEquals(PREMIUM, nextStarted());
    }

    /** Home tab, then its site card: the site-list sheet over the remote list or the built-in sites. */
    RecyclerView homeSites() throws Exception {
        // Saves A so that the picker shows a saved URL after the remote or built-in sites.
        app.preferences.edit().putString("url_list", "[\"" + A + "\"]").commit();
        startMain();
        main.bottomNav.setSelectedItemId(R.id.nav_home);
        idle();
        // Before any choice the home card shows the first built-in site.
        assertEquals(NAVER, ((TextView) main.findViewById(HOME_TITLE)).getText().toString());
        main.findViewById(HOME_SITES).performClick();
        // The picker is a dialog tagged browse_dlg whose list is laid out before rows are read.
        return AppHost.laidOut(dialog("browse_dlg").findViewById(SITES_LIST));
    }

    @Test
    public void homeSiteCardChoiceBecomesHomeSiteAndPref() throws Exception {
        remoteSites("one");
        RecyclerView sites = homeSites();
        // When remote sites exist the picker lists them, then saved URLs, with no built-in sites.
        assertEquals(List.of("one", A), titles(sites));
        row(sites, 0).findViewById(CARD).performClick();
        // Choosing a site closes the sheet, then fills the home card's title and URL and stores
        // the site in browser_model.
        assertNull(dialog("browse_dlg"));
        assertEquals("one", ((TextView) main.findViewById(HOME_TITLE)).getText().toString());
        assertEquals("https://one.example/", ((TextView) main.findViewById(HOME_URL)).getText().toString());
        assertTrue(app.preferences.getString("browser_model", "").contains("https://one.example/"));
    }

    @Test
    public void homeSiteListFallsBackToBuiltInSites() throws Exception {
        RecyclerView sites = homeSites();
        // Without remote sites the picker falls back to the built-in sites, then the saved URL.
        assertEquals(List.of(NAVER, MANGAPLUS, A), titles(sites));
        // Pin buttons are hidden in this sheet.
        assertEquals(View.GONE, row(sites, 0).findViewById(PIN).getVisibility());
        row(sites, 1).findViewById(CARD).performClick();
        assertNull(dialog("browse_dlg"));
        assertEquals(MANGAPLUS, ((TextView) main.findViewById(HOME_TITLE)).getText().toString());
        // The URL shown is the built-in site's webUrl, the same value the browse list pins.
        assertEquals("https://mangaplus.shueisha.co.jp/updates", ((TextView) main.findViewById(HOME_URL)).getText().toString());
    }
}
