/*
 * Gives React Native one host, made with the application, that lists the packages whose view
 * managers and native modules JS can reach, and loads the native libraries when the application
 * starts.
 */
package com.gartavan;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The app's Application: React Native asks it for the host that lists the packages JS can reach.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // The tests look up view managers and native modules by name across this list, so a
            // package dropped here makes those lookups fail.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new SplashScreenReactPackage(),
                    new HikVideoPackage(),
                    new YSVideoPackage(),
                    new YSVideoDownloadPackage()
            );
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any React code loads native code; TestApplication puts SoLoader in test mode
        // just before calling this.
        SoLoader.init(this, /* native exopackage */ false);
    }
}
