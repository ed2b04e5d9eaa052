/*
 * Calls the download module as JS would, catching whichever of resolve or reject it settles with.
 * It then checks the file the module writes and the media scan broadcast it sends. The default
 * zone is pinned to Asia/Shanghai because the expected file name is a local date and time.
 */
package com.gartavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Promise;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class YSVideoDownloadModuleTest {
    private final TimeZone machineZone = TimeZone.getDefault();
    private final ReactTestSupport react = new ReactTestSupport();
    private YSVideoDownloadModule module;

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        module = react.nativeModule("YSVideoDownloadModule");
        // Gives the module's context a resumed activity, as the running app has.
        react.context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(machineZone);
    }

    @Test
    public void initSdkThenDownloadWritesTheFileScansItAndResolvesWithTheSerial() throws Exception {
        module.initSDK("token", true);
        // A one-minute range, with the end 60000 ms after the start, resolves with the device
        // serial.
        assertArrayEquals(new Object[]{"resolve", "D70000001"}, download("1572919200000", "1572919260000"));

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        File file = new File(broadcasts.get(0).getData().getPath());
        // The name is the start time as a local date and time in the pinned zone, and the file is
        // saved under Pictures.
        assertTrue(file.getPath().endsWith("/Pictures/2019_11_05_10_00_00.mp4"));
        assertTrue(file.length() > 0);
    }

    @Test
    public void refusedDownloadRejectsWithTheErrorText() throws Exception {
        // With no token the download rejects with NO_ACCESS_TOKEN as both code and message; with a
        // token but equal start and end, it rejects with BAD_TIME_RANGE.
        module.initSDK(null, false);
        assertArrayEquals(new Object[]{"reject", "NO_ACCESS_TOKEN", "NO_ACCESS_TOKEN"}, download("1572919200000", "1572919260000"));
        module.initSDK("token", false);
        assertArrayEquals(new Object[]{"reject", "BAD_TIME_RANGE", "BAD_TIME_RANGE"}, download("1572919200000", "1572919200000"));
        // Neither failure sends a scan broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    /** The promise's settling call and its arguments, as JS would get them. */
    private Object[] download(String start, String end) throws Exception {
        CompletableFuture<Object[]> settled = new CompletableFuture<>();
        // Resolve and reject return void, so the handler's null return is enough; the recorded
        // call holds the method name first, then its arguments.
        module.downloadVideo("D70000001", start, end, ReactTestSupport.proxy(Promise.class, (p, m, args) -> {
            Object[] call = new Object[args.length + 1];
            call[0] = m.getName();
            System.arraycopy(args, 0, call, 1, args.length);
            settled.complete(call);
            return null;
        }));
        // Fails after five seconds if the promise never settles.
        return settled.get(5, TimeUnit.SECONDS);
    }
}
