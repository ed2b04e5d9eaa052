/*
 * Stand-in for the Hikvision player SDK's player, which no registry serves. No camera or video
 * platform can be reached here: it takes rtsp:// stream addresses with a host, reports the start
 * through the callback, keeps the playback range and position, and logs what it is asked under
 * the tag "HikVideoPlayer". Nothing is decoded or drawn.
 */
package com.hikvision.open.hikvideoplayer;

import android.graphics.SurfaceTexture;
import android.util.Log;

import java.net.URI;

import hik.common.isms.hpsclient.AbsTime;

public class HikVideoPlayer {
    /** The stream address can't be taken. */
    public static final int ERROR_STREAM_URL = 0x17a01;
    /** The playback range is empty, or the seek falls outside it. */
    public static final int ERROR_TIME_RANGE = 0x17a02;
    /** Nothing is being played back. */
    public static final int ERROR_NOT_PLAYING = 0x17a03;

    private static final String TAG = "HikVideoPlayer";
    private int lastError;
    private String playing;
    private AbsTime begin, end, position;

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        Log.i(TAG, "setSurfaceTexture " + surfaceTexture);
    }

    public synchronized boolean startRealPlay(String uri, HikVideoPlayerCallback callback) {
        Log.i(TAG, "startRealPlay " + uri);
        return start(uri, null, null, callback);
    }

    public synchronized boolean startPlayback(String uri, AbsTime begin, AbsTime end, HikVideoPlayerCallback callback) {
        Log.i(TAG, "startPlayback " + uri + " " + begin + " " + end);
        if (begin.toString().compareTo(end.toString()) >= 0) {
            lastError = ERROR_TIME_RANGE;
            return false;
        }
        return start(uri, begin, end, callback);
    }

    private boolean start(String uri, AbsTime begin, AbsTime end, HikVideoPlayerCallback callback) {
        URI address;
        try {
            address = new URI(uri);
        } catch (Exception e) {
            address = null;
        }
        if (address == null || !"rtsp".equals(address.getScheme()) || address.getHost() == null) {
            lastError = ERROR_STREAM_URL;
            return false;
        }
        playing = uri;
        this.begin = begin;
        this.end = end;
        position = begin;
        callback.onPlayerStatus(HikVideoPlayerCallback.Status.SUCCESS, 0);
        return true;
    }

    public synchronized boolean seekAbsPlayback(AbsTime time, HikVideoPlayerCallback callback) {
        Log.i(TAG, "seekAbsPlayback " + time);
        if (playing == null || begin == null) {
            lastError = ERROR_NOT_PLAYING;
            return false;
        }
        if (time.toString().compareTo(begin.toString()) < 0 || time.toString().compareTo(end.toString()) > 0) {
            lastError = ERROR_TIME_RANGE;
            return false;
        }
        position = time;
        Log.i(TAG, "position " + position);
        return true;
    }

    public synchronized boolean stopPlay() {
        Log.i(TAG, "stopPlay " + playing);
        playing = null;
        begin = end = position = null;
        return true;
    }

    public int getLastError() {
        return lastError;
    }
}
