/*
 * Drives a YSVideo view through its props, with the SDK given a token, after handing the view a
 * surface as the display would. It then checks the spinner, the error text, the surface's
 * visibility and the onTime events sent to JS. Messages are also fed straight to handleMessage, to
 * check error texts and that a repeated message keeps one timer.
 */
package com.gartavan;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static com.gartavan.ReactTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReadableMap;
import com.videogo.errorlayer.ErrorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class YSVideoTest {
    /**
     * Playback start in epoch milliseconds; the onTime time values are compared with it.
     */
    private static final long START = 1572919200000L;
    private final ReactTestSupport react = new ReactTestSupport();
    private YSVideoDownloadModule module;
    private YSVideo view;

    @Before
    public void setUp() throws Exception {
        module = react.nativeModule("YSVideoDownloadModule");
        react.context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        // The SDK gets a token before the view is made; refusedPlayStopsAndShowsTheError takes the
        // token away again.
        module.initSDK("token", false);
        view = react.createView("YSVideo");
        // Events carry this id as their first element.
        view.setId(7);
        // What the display does once the view is on screen.
        Surface surface = new Surface(new SurfaceTexture(0));
        // getSurface returns the surface; other holder calls get null, or false where a boolean is
        // due.
        view.surfaceCreated(ReactTestSupport.proxy(SurfaceHolder.class, (p, m, args) -> m.getName().equals("getSurface") ? surface : null));
    }

    @Test
    public void livePreviewHidesSpinnerAndSendsOsdTimeEverySecond() throws Exception {
        long before = System.currentTimeMillis();
        react.setProps("YSVideo", view, "deviceSerial", "D70000001");
        waitForPlay();
        // Live time is the clock, so the second event must be at least 900 ms past the start of
        // the test and no later than now.
        waitFor(() -> react.events.size() >= 2);
        Object[] event = react.events.get(1);
        assertEquals(7, event[0]);
        assertEquals("onTime", event[1]);
        long time = Long.parseLong(((ReadableMap) event[2]).getString("time"));
        assertTrue(time >= before + 900 && time <= System.currentTimeMillis());
    }

    @Test
    public void playbackSendsPlaybackTimeAndStopsAtTheEnd() throws Exception {
        // Times come as strings of milliseconds, here a three-second range; setting the serial
        // after them starts playback.
        react.setProps("YSVideo", view, "times", JavaOnlyArray.of(START + "", START + 3000 + ""), "deviceSerial", "D70000001");
        waitForPlay();
        long time = Long.parseLong(((ReadableMap) react.events.get(0)[2]).getString("time"));
        assertTrue(time >= START && time < START + 1000);
        // Advancing the main looper clock by three seconds reaches the range's end, where the view
        // hides its surface.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(INVISIBLE, view.findViewById(R.id.ys_surface_view).getVisibility());
    }

    @Test
    public void refusedPlayStopsAndShowsTheError() throws Exception {
        // Without a token play is refused: the error text shows 401, the surface is hidden and the
        // spinner is gone.
        module.initSDK(null, false);
        react.setProps("YSVideo", view, "deviceSerial", "D70000001");
        waitFor(() -> errorText().getVisibility() == VISIBLE);
        assertEquals("播放失败: 401", errorText().getText().toString());
        assertEquals(INVISIBLE, view.findViewById(R.id.ys_surface_view).getVisibility());
        assertEquals(GONE, view.findViewById(R.id.ys_progress_bar).getVisibility());

        // A message with what 103 that carries an ErrorInfo shows the text the view gives that
        // error code.
        view.handleMessage(Message.obtain(null, 103, new ErrorInfo(400901)));
        assertEquals("设备不在线", errorText().getText().toString());
    }

    @Test
    public void droppedViewEndsTheTimer() throws Exception {
        react.setProps("YSVideo", view, "deviceSerial", "D70000001");
        waitForPlay();
        react.manager("YSVideo").onDropViewInstance(view);
        int sent = react.events.size();
        // This wait is longer than the one-second interval, so a timer left running would add at
        // least one event.
        Thread.sleep(1500);
        assertEquals(sent, react.events.size());
    }

    @Test
    public void newSerialPlaysOnANewPlayer() throws Exception {
        react.setProps("YSVideo", view, "times", JavaOnlyArray.of(START + "", START + 3000 + ""), "deviceSerial", "D70000001");
        waitForPlay();
        react.setProps("YSVideo", view, "deviceSerial", "D70000002");
        // The new serial's player logs its own playback start under the EZPlayer tag.
        waitFor(() -> ShadowLog.getLogsForTag("EZPlayer").stream().anyMatch(log -> log.msg.equals("startPlayback D70000002")));
    }

    @Test
    public void nothingPlaysUntilASerialIsSet() throws Exception {
        // Times alone start nothing: no spinner and no events.
        react.setProps("YSVideo", view, "times", JavaOnlyArray.of(START + "", START + 3000 + ""));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GONE, view.findViewById(R.id.ys_progress_bar).getVisibility());
        assertTrue(react.events.isEmpty());
        react.setProps("YSVideo", view, "deviceSerial", "D70000001");
        waitForPlay();
    }

    @Test
    public void repeatedSuccessMessageKeepsOneTimer() throws Exception {
        react.setProps("YSVideo", view, "deviceSerial", "D70000001");
        waitForPlay();
        // At one event a second, 2.5 seconds give at most 3 events; a second timer would give
        // about five.
        view.handleMessage(Message.obtain(null, 102));
        react.events.clear();
        Thread.sleep(2500);
        assertTrue(react.events.size() <= 3);
    }

    private void waitForPlay() throws InterruptedException {
        assertEquals(VISIBLE, view.findViewById(R.id.ys_progress_bar).getVisibility());
        // Play counts as started once the spinner is gone and the first event has arrived.
        waitFor(() -> view.findViewById(R.id.ys_progress_bar).getVisibility() == GONE && !react.events.isEmpty());
    }

    private TextView errorText() {
        return view.findViewById(R.id.ys_error_text);
    }
}
