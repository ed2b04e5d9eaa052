/*
 * Bridges the native YSVideo view into React Native under the name "YSVideo". It passes the
 * deviceSerial and times props straight to the view and declares an onTime event that bubbles to
 * JavaScript. React builds views through createViewInstance and calls onDropViewInstance when it
 * discards them.
 */
package com.gartavan;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nonnull;

public class YSVideoManager extends SimpleViewManager<YSVideo> {
    @Nonnull
    @Override
    protected YSVideo createViewInstance(@Nonnull ThemedReactContext reactContext) {
        return new YSVideo(reactContext);
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Maps the native event name onTime to the bubbling-phase JavaScript prop onTime, so
        // components can attach a handler through that prop.
        return MapBuilder.builder()
                .put( "onTime", MapBuilder.of( "phasedRegistrationNames", MapBuilder.of("bubbled", "onTime")))
                .build();
    }


    @Override
    public void onDropViewInstance(@Nonnull YSVideo view) {
        // The view's release runs before the base class finishes dropping it.
        view.release();
        super.onDropViewInstance(view);
    }

    @ReactProp(name = "deviceSerial")
    public void setDeviceSerial(YSVideo view, String deviceSerial) {
        view.setDeviceSerial(deviceSerial);
    }

    @ReactProp(name = "times")
    public void setTimes(YSVideo view, ReadableArray times) {
        view.setTimes(times);
    }

    @Nonnull
    @Override
    public String getName() {
        return "YSVideo";
    }
}
