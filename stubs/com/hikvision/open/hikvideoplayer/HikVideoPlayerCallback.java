/*
 * Stand-in for the Hikvision player SDK's callback, which no registry serves: how the player
 * reports the outcome of a start and a broken stream.
 */
package com.hikvision.open.hikvideoplayer;

public interface HikVideoPlayerCallback {
    enum Status {
        SUCCESS, FAILED, EXCEPTION
    }

    void onPlayerStatus(Status status, int errorCode);
}
