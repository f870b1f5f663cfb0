package com.midanor.ermalu;

import com.facebook.soloader.SoLoader;
import com.midanor.ermalu.app.AppApplication;

/** The app's Application under Robolectric: the host gives SoLoader no native library folder. */
public class TestApplication extends AppApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
