/*
 * Test application that gives Robolectric's device an ANDROID_ID before BaseApplication starts.
 */
package com.dorterio.mangatranslator;

import android.provider.Settings;

import com.dorterio.mangatranslator.base.BaseApplication;

/** The host's part: a device has an ANDROID_ID, Robolectric's has none until one is set. */
public class HostApplication extends BaseApplication {
    @Override
    public void onCreate() {
        // Set before super.onCreate, so the base startup already sees an id.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        super.onCreate();
    }
}
