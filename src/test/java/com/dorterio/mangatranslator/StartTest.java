/*
 * Robolectric tests of the start path. Each test gets a fresh AppHost, which launches activities,
 * follows the one each started and records their class names in host.screens. The tests pre-fill
 * or read the app's shared preferences and the Firestore document users/device-1 to check the
 * first start through the intro and a later start that restores saved state. They also check
 * bottom-navigation tab switching, and that MainActivity sends the user back to SplashActivity
 * when launched on its own. The shown helper counts a fragment only when it is found by tag and is
 * still added.
 */
package com.dorterio.mangatranslator;

import static com.dorterio.mangatranslator.AppHost.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.browse.HistoryFragment;
import app.browse.HomeFragment;
import app.browse.HomeFragment2;
import app.browse.ProfileFragment;

import com.dorterio.mangatranslator.model.UserModel;
import com.dorterio.mangatranslator.ui.IntroActivity;
import com.dorterio.mangatranslator.ui.SplashActivity;
import com.dorterio.mangatranslator.ui.main.MainActivity;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts at SplashActivity and reaches the intro, then the main screen and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHost host;
    private SharedPreferences prefs;
    private DocumentReference userDoc;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // These preferences come from ProfileTest.app(). Values written here before a launch are
        // what the app reads while starting.
        prefs = ProfileTest.app().preferences;
        userDoc = FirebaseFirestore.getInstance().collection("users").document("device-1");
    }

    @Test
    public void firstStartGoesFromSplashThroughIntroToMain() throws Exception {
        SplashActivity splash = host.launch(SplashActivity.class, new Intent());
        // logged, from AppHost, is asserted for this message, so the splash must have reached that
        // step of its start.
        assertTrue(logged("onCreate: OpenCV load success"));
        assertEquals(1, prefs.getInt("open_count", 0));
        // The splash finishes itself after starting the next screen, and follow then returns that
        // screen.
        assertTrue(splash.isFinishing());
        UserModel user = splash.viewModel.userData.getValue();
        assertFalse(user.isPremium());

        IntroActivity intro = host.follow(splash);
        // Five slides, so the loop below needs four clicks to go from page 0 to page 4.
        assertEquals(5, intro.pager.getAdapter().getItemCount());
        // Swiping is off, so only the Next button moves the pager.
        assertFalse(intro.pager.isUserInputEnabled());
        // Shown 500 ms after start (starting the screen under Robolectric runs the clock past it).
        assertEquals(View.VISIBLE, intro.nextButton.getVisibility());
        // The page index equals the click count. For example, after the third click and idle, the
        // current item is 3.
        for (int page = 1; page <= 4; page++) {
            intro.nextButton.performClick();
            AppHost.idle();
            assertEquals(page, intro.pager.getCurrentItem());
        }
        // On the last slide Next opens the main screen.
        assertEquals(View.VISIBLE, intro.nextButton.getVisibility());
        intro.nextButton.performClick();
        assertTrue(intro.isFinishing());

        MainActivity main = host.follow(intro);
        // This flag is what lets a later start skip the intro. The other tests set it themselves
        // before launching.
        assertTrue(prefs.getBoolean("introComplete", false));
        assertEquals("https://comic.naver.com/", main.viewModel.browseModel.getValue().getWebUrl());
        // A first start writes a quota of 20 to the user document, and the loaded UserModel holds
        // the same 20.
        assertEquals(20L, (long) userDoc.get().getResult().getLong("quota"));
        user = main.viewModel.userData.getValue();
        assertEquals(20L, user.getQuota());
        assertFalse(user.isPremium());
        assertEquals(Boolean.FALSE, main.viewModel.loading.getValue());
        // The extra fragment container stays hidden while the browse tab is showing.
        assertEquals(View.GONE, main.fragmentContainer.getVisibility());
        assertTrue(shown(main, "main_browse1") instanceof HomeFragment);

        // Back leaves the app; opening it again goes straight to the main screen.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
        // Because introComplete is now true, the second launch goes from the splash straight to
        // MainActivity, as the screens list confirms.
        host.follow(host.launch(SplashActivity.class, new Intent()));
        assertEquals(2, prefs.getInt("open_count", 0));
        assertEquals("[SplashActivity, IntroActivity, MainActivity, SplashActivity, MainActivity]", host.screens.toString());
    }

    @Test
    public void laterStartRestoresSavedSiteLanguagesAndQuota() throws Exception {
        // JSON for the saved site and source language. The asserts below read back its webUrl and
        // flagId after start.
        prefs.edit().putBoolean("introComplete", true)
                .putString("browser_model", "{\"title\":\"Site\",\"iconUrl\":\"\",\"webUrl\":\"https://example.org/\"}")
                .putString("lang_source", "{\"flag\":\"Japanese\",\"flagId\":\"ja\"}").apply();
        // A quota of 7 is stored before start. Both the UserModel and the document still hold 7,
        // so a later start neither resets nor changes it.
        userDoc.set(Collections.singletonMap("quota", 7L));

        MainActivity main = host.follow(host.launch(SplashActivity.class, new Intent()));
        assertEquals("https://example.org/", main.viewModel.browseModel.getValue().getWebUrl());
        assertEquals("ja", main.viewModel.sourceFlag.getValue().getFlagId());
        assertEquals(7L, main.viewModel.userData.getValue().getQuota());
        assertEquals(7L, (long) userDoc.get().getResult().getLong("quota"));
    }

    @Test
    public void bottomNavigationSwitchesTabs() throws Exception {
        prefs.edit().putBoolean("introComplete", true).apply();
        MainActivity main = host.follow(host.launch(SplashActivity.class, new Intent()));
        main.bottomNav.setSelectedItemId(R.id.nav_home);
        AppHost.idle();
        assertTrue(shown(main, "main_home1") instanceof HomeFragment2);
        // Switching tabs leaves the browse fragment no longer added, so shown gives null for its
        // tag.
        assertNull(shown(main, "main_browse1"));
        main.bottomNav.setSelectedItemId(R.id.nav_profile);
        AppHost.idle();
        assertTrue(shown(main, "main_profile1") instanceof ProfileFragment);
        main.bottomNav.setSelectedItemId(R.id.nav_history);
        AppHost.idle();
        assertTrue(shown(main, "main_history1") instanceof HistoryFragment);
        // The browse and profile tabs' views are gone, and their observers with them.
        assertFalse(main.viewModel.userData.hasObservers());
        assertFalse(main.viewModel.sourceFlag.hasObservers());
        assertFalse(main.viewModel.targetFlag.hasObservers());
        // Selecting the first menu item by position goes back to the browse tab without naming its
        // id.
        main.bottomNav.setSelectedItemId(main.bottomNav.getMenu().getItem(0).getItemId());
        AppHost.idle();
        assertTrue(shown(main, "main_browse1") instanceof HomeFragment);
    }

    @Test
    public void mainWithoutUserGoesBackToSplash() throws Exception {
        // Launched directly, skipping the splash, so no user has been loaded when MainActivity
        // starts.
        MainActivity main = host.launch(MainActivity.class, new Intent());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shown(main, "main_browse1"));
        assertTrue(main.isFinishing());
    }

    /**
     * Gives null both when no fragment has the tag and when one is found but no longer added, for
     * example after a tab switch removed it.
     */
    private static Fragment shown(MainActivity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() ? fragment : null;
    }
}
