/*
 * Stand-in for the Ezviz SDK's player, which no registry serves. No camera can be reached here:
 * it answers on the handler set by setHandler with the SDK's message codes (102 live play
 * started, 205 playback started, 201 playback reached its end, 103 play failed with an
 * ErrorInfo), and its OSD time is the time being played. It logs each playback start with its
 * device serial (tag "EZPlayer"). Nothing is decoded or drawn.
 */
package com.videogo.openapi;

import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.videogo.errorlayer.ErrorInfo;

import java.util.Calendar;

public class EZPlayer {
    /** No access token was set. */
    public static final int ERROR_NO_ACCESS_TOKEN = 401;
    /** The playback range is empty. */
    public static final int ERROR_TIME_RANGE = 416;

    private final EZOpenSDK sdk;
    final String deviceSerial;
    final int cameraNo;
    private Handler handler;
    SurfaceHolder surfaceHolder;
    /** Null when stopped; for live play the OSD time is now. */
    private Long playbackStart;
    private boolean playing;
    private long startedAt;

    EZPlayer(EZOpenSDK sdk, String deviceSerial, int cameraNo) {
        this.sdk = sdk;
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSurfaceHold(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    public synchronized boolean startRealPlay() {
        return start(null, 102);
    }

    public synchronized boolean startPlayback(Calendar startTime, Calendar stopTime) {
        Log.i("EZPlayer", "startPlayback " + deviceSerial);
        if (!startTime.before(stopTime)) {
            return fail(ERROR_TIME_RANGE);
        }
        if (start(startTime.getTimeInMillis(), 205)) {
            handler.sendEmptyMessageDelayed(201, stopTime.getTimeInMillis() - startTime.getTimeInMillis());
            return true;
        }
        return false;
    }

    private boolean start(Long from, int message) {
        stop();
        if (!sdk.hasAccessToken()) {
            return fail(ERROR_NO_ACCESS_TOKEN);
        }
        playbackStart = from;
        playing = true;
        startedAt = System.currentTimeMillis();
        handler.sendEmptyMessage(message);
        return true;
    }

    private boolean fail(int errorCode) {
        handler.obtainMessage(103, new ErrorInfo(errorCode)).sendToTarget();
        return false;
    }

    public synchronized Calendar getOSDTime() {
        if (!playing) {
            return null;
        }
        Calendar time = Calendar.getInstance();
        if (playbackStart != null) {
            time.setTimeInMillis(playbackStart + System.currentTimeMillis() - startedAt);
        }
        return time;
    }

    public synchronized void stopRealPlay() {
        stop();
    }

    public synchronized void stopPlayback() {
        stop();
    }

    public synchronized void release() {
        stop();
        handler = null;
    }

    private void stop() {
        playing = false;
        playbackStart = null;
        if (handler != null) {
            handler.removeMessages(201);
        }
    }
}
