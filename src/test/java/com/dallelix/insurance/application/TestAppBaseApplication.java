package com.dallelix.insurance.application;

import com.facebook.soloader.SoLoader;
import com.minofen.appbasemodule.storage.prefs.PreferenceStore;

import com.dallelix.insurance.run.Backend;

/**
 * Robolectric uses "Test" + the manifest's application class when it exists. Before the real
 * start-up runs, it saves the service address (as the version page does) pointing the app at
 * the stubs/ server, and puts SoLoader in test mode (Robolectric has no native library dir).
 */
public class TestAppBaseApplication extends AppBaseApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        getSharedPreferences(PreferenceStore.NAME, MODE_PRIVATE).edit()
                .putString("default_service_address", Backend.address()).commit();
        super.onCreate();
    }
}
