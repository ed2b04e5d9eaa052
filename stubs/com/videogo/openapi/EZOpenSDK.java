/*
 * Stand-in for the Ezviz SDK's entry point, which no registry serves. The video cloud and the
 * cameras can't be reached here: it keeps the settings it is given and makes stand-in players.
 * No app key is checked.
 */
package com.videogo.openapi;

import android.app.Application;

public class EZOpenSDK {
    private static EZOpenSDK instance;
    static boolean showLog, p2p;
    Application application;
    String appKey;
    volatile String accessToken;

    public static void showSDKLog(boolean show) {
        showLog = show;
    }

    public static void enableP2P(boolean enable) {
        p2p = enable;
    }

    public static synchronized boolean initLib(Application application, String appKey) {
        instance = new EZOpenSDK();
        instance.application = application;
        instance.appKey = appKey;
        return true;
    }

    /** Null before initLib. */
    public static synchronized EZOpenSDK getInstance() {
        return instance;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean hasAccessToken() {
        return accessToken != null;
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(this, deviceSerial, cameraNo);
    }
}
