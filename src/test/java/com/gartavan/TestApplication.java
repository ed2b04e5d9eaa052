package com.gartavan;

import com.facebook.soloader.SoLoader;

/**
 * MainApplication as the tests start it: SoLoader can't find native libraries under Robolectric,
 * so it is put in test mode first; the rest of the start is MainApplication's own.
 */
public class TestApplication extends MainApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
