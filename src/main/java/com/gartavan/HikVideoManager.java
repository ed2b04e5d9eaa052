/*
 * Registers HikVideo as the React Native component "HikVideo" and passes each JS prop to the
 * matching view setter. Before React drops a view, its playback is stopped.
 */
package com.gartavan;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nonnull;

public class HikVideoManager extends SimpleViewManager<HikVideo> {
    @Nonnull
    @Override
    protected HikVideo createViewInstance(@Nonnull ThemedReactContext reactContext) {
        return new HikVideo(reactContext);
    }

    @Override
    public void onDropViewInstance(@Nonnull HikVideo view) {
        // Stops the stream before the view is discarded, so the player's stop call still runs for
        // a view leaving the screen.
        view.stopPlay();
        super.onDropViewInstance(view);
    }

    @ReactProp(name = "uri")
    public void setUri(HikVideo view, String uri) {
        view.setUri(uri);
    }

    @ReactProp(name = "isHist")
    public void setIsHistory(HikVideo view, Boolean isHist) {
        // A missing or null prop reaches the view as null, which HikVideo treats as live preview.
        view.setHist(isHist);
    }

    @ReactProp(name = "playbackList")
    public void setPlaybackList(HikVideo view, ReadableArray playbackList) {
        view.setPlaybackList(playbackList);
    }

    @ReactProp(name = "currentTime")
    public void setCurrentTime(HikVideo view, String currentTime) {
        view.setCurrentTime(currentTime);
    }

    /**
     * 组件在JS中的名字
     */
    @Nonnull
    @Override
    public String getName() {
        return "HikVideo";
    }
}
