/*
 * Stand-in for the Hikvision player SDK's factory, which no registry serves.
 */
package com.hikvision.open.hikvideoplayer;

public class HikVideoPlayerFactory {
    public static HikVideoPlayer provideHikVideoPlayer() {
        return new HikVideoPlayer();
    }
}
