/*
 * Walks the app from SplashActivity to MainActivity. AppHost.follow repeatedly turns the current
 * screen into the one it opened. On an IntroActivity the test clicks a view and follows only once
 * AppHost.started says the click opened a screen. Then it saves a screenshot of the main screen
 * and prints the recorded path of screen names.
 */
package com.dorterio.mangatranslator;

import android.app.Activity;
import android.content.Intent;

import com.dorterio.mangatranslator.ui.SplashActivity;

import java.io.File;

import np.NPFog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the app at its launcher activity under Robolectric, goes
 * through the first-run intro as a user would, and stops on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Activity screen = host.launch(SplashActivity.class, new Intent());
        screen = host.follow(screen);
        // There is no step limit, so the loop ends only when follow hands back a MainActivity.
        while (!screen.getClass().getSimpleName().equals("MainActivity")) {
            if (screen.getClass().getSimpleName().equals("IntroActivity")) {
                // The view id comes from NPFog.d. A click may just move within the intro, so the
                // screen changes only when the check below sees a newly started activity.
                screen.findViewById(NPFog.d(2119701246)).performClick();
                // Runs the posted work the click queued before the started check, so a pending
                // start is not missed.
                AppHost.idle();
                if (AppHost.started(screen)) {
                    screen = host.follow(screen);
                }
            } else {
                screen = host.follow(screen);
            }
        }
        File png = AppHost.screenshot(screen, new File("target/start/main-screen.png"));
        System.out.println("Screens: " + String.join(" -> ", host.screens));
        System.out.println("Main screen saved to " + png.getPath());
    }
}
