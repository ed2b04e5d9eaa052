/*
 * Drives a HikVideo view as React would, setting props one at a time and calling the texture
 * callbacks directly, then checks the spinner, the hint text and the calls the player logs under
 * its tag. The default zone is pinned for each test because CalendarUtil builds AbsTime in the
 * Calendar's own zone, so the logged times depend on it; the machine's zone is put back
 * afterwards. The last test checks CalendarUtil's conversion on its own.
 */
package com.gartavan;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.gartavan.ReactTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HikVideoTest {
    private static final String URI = "rtsp://localhost:554/openUrl/cam1";
    /**
     * Read when the instance is made, before setUp changes the zone, so restoreZone can put the
     * machine's zone back.
     */
    private final TimeZone machineZone = TimeZone.getDefault();
    private ReactTestSupport react;
    private HikVideo view;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        react = new ReactTestSupport();
        view = react.createView("HikVideo");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(machineZone);
    }

    @Test
    public void livePreviewPlaysTheUriAndHidesSpinnerAndHint() throws Exception {
        startLive();
        assertEquals(GONE, hint().getVisibility());
        // The screen is kept on while a live stream runs.
        assertTrue(view.findViewById(R.id.texture_view).getKeepScreenOn());
        assertTrue(logged("startRealPlay " + URI));
    }

    @Test
    public void refusedUriShowsFailureWithHexCode() throws Exception {
        // The player takes only rtsp addresses with a host, so this http address fails with
        // ERROR_STREAM_URL, which the hint shows in hex as 17a01.
        react.setProps("HikVideo", view, "uri", "http://localhost/cam1");
        view.onSurfaceTextureAvailable(null, 1, 1);
        waitFor(() -> hint().getVisibility() == VISIBLE);
        assertEquals("播放失败，错误码：17a01", hint().getText().toString());
    }

    @Test
    public void streamExceptionStopsPlayAndShowsHexCode() throws Exception {
        startLive();
        // Reported from another thread, as a player's callback would be; the code 0x2b appears in
        // the hint as 2b.
        new Thread(() -> view.onPlayerStatus(HikVideoPlayerCallback.Status.EXCEPTION, 0x2b)).start();
        waitFor(() -> logged("stopPlay " + URI));
        waitFor(() -> hint().getText().length() > 0);
        assertEquals("取流发生异常，错误码：2b", hint().getText().toString());
        assertEquals(VISIBLE, hint().getVisibility());
    }

    @Test
    public void playbackRunsFromFirstBeginToLastEndThenSeeksToCurrentTime() throws Exception {
        // The two ranges run 10:00 to 10:30 and 11:00 to 11:30 at +08:00, so playback spans 10:00
        // to 11:30 and then seeks to 11:10, all logged in the pinned zone.
        startPlayback("2019-11-05T11:10:00.000+08:00");
        assertTrue(logged("startPlayback " + URI + " 2019-11-05 10:00:00.000 2019-11-05 11:30:00.000"));
        waitFor(() -> logged("position 2019-11-05 11:10:00.000"));
    }

    @Test
    public void currentTimeSeeksWhilePlayingBack() throws Exception {
        startPlayback(null);
        // 02:15:30.500 UTC is 10:15:30.500 in Shanghai, which is the position the seek logs.
        react.setProps("HikVideo", view, "currentTime", "2019-11-05T02:15:30.500Z");
        waitFor(() -> logged("position 2019-11-05 10:15:30.500"));
    }

    @Test
    public void droppedViewStopsThePlayer() throws Exception {
        startLive();
        react.manager("HikVideo").onDropViewInstance(view);
        waitFor(() -> logged("stopPlay " + URI));
        // After a drop the spinner is gone and the hint is shown, but empty.
        assertEquals(GONE, view.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(VISIBLE, hint().getVisibility());
        assertEquals("", hint().getText().toString());
    }

    @Test
    public void surfaceRecreatedAfterStopPlaysAgain() throws Exception {
        startLive();
        view.onSurfaceTextureDestroyed(null);
        waitFor(() -> logged("stopPlay " + URI));
        view.onSurfaceTextureAvailable(null, 1, 1);
        // Two starts in the log: one before the surface went away and one after it came back.
        waitFor(() -> logCount("startRealPlay " + URI) == 2);
    }

    @Test
    public void nothingStartsWithoutUriOrWithHistoryButNoList() throws Exception {
        // With no uri, and then with history on but no playbackList, a new surface starts nothing
        // and no logging player call is made.
        view.onSurfaceTextureAvailable(null, 1, 1);
        react.setProps("HikVideo", view, "isHist", true, "uri", URI);
        view.onSurfaceTextureAvailable(null, 1, 1);
        // A fixed pause, since there is no change to wait for.
        Thread.sleep(100);
        assertEquals(GONE, view.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("HikVideoPlayer").isEmpty());
    }

    @Test
    public void calendarUtilKeepsTheInstantAcrossZonesAndCountsMonthsFromOne() {
        Calendar calendar = CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToCalendar("2019-12-31T20:20:30.250-05:00");
        // 20:20:30.250 at -05:00 is 01:20:30.250 UTC on 2020-01-01; in Shanghai that is
        // 09:20:30.250, and January, month 0 in Calendar, becomes 01.
        assertEquals(1577841630250L, calendar.getTimeInMillis());
        assertEquals("2020-01-01 09:20:30.250", CalendarUtil.calendarToABS(calendar).toString());
    }

    private void startLive() throws InterruptedException {
        react.setProps("HikVideo", view, "uri", URI);
        view.onSurfaceTextureAvailable(null, 1, 1);
        // The spinner shows as soon as play is asked for and goes once the start is reported.
        assertEquals(VISIBLE, view.findViewById(R.id.progress_bar).getVisibility());
        waitFor(() -> view.findViewById(R.id.progress_bar).getVisibility() == GONE);
    }

    private void startPlayback(String currentTime) throws InterruptedException {
        JavaOnlyArray list = JavaOnlyArray.of(
                JavaOnlyMap.of("beginTime", "2019-11-05T10:00:00.000+08:00", "endTime", "2019-11-05T10:30:00.000+08:00"),
                JavaOnlyMap.of("beginTime", "2019-11-05T11:00:00.000+08:00", "endTime", "2019-11-05T11:30:00.000+08:00"));
        react.setProps("HikVideo", view, "uri", URI, "isHist", true, "playbackList", list, "currentTime", currentTime);
        view.onSurfaceTextureAvailable(null, 1, 1);
        waitFor(() -> view.findViewById(R.id.progress_bar).getVisibility() == GONE);
        // A successful playback start leaves the hint hidden.
        assertFalse(hint().getVisibility() == VISIBLE);
    }

    private TextView hint() {
        return view.findViewById(R.id.result_hint_text);
    }

    private static boolean logged(String message) {
        return logCount(message) > 0;
    }

    private static long logCount(String message) {
        // Counts exact message matches, so repeated starts can be told apart.
        return ShadowLog.getLogsForTag("HikVideoPlayer").stream().filter(log -> log.msg.equals(message)).count();
    }
}
