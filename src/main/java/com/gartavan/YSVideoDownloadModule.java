/*
 * Exposes a React Native native module that sets up the video SDK and downloads a device's
 * recorded footage for a time range into an MP4 under the shared Pictures folder. initSDK must be
 * called first, because downloadVideo relies on the SDK library being initialised and holding the
 * access token. Each download runs on a worker from one lazily created, shared cached thread pool.
 * It builds the record range from millisecond timestamps and registers an SDK callback that
 * settles the JavaScript promise and asks the media scanner to index the finished file.
 */
package com.gartavan;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZOpenSDKListener;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.stream.EZDeviceStreamDownload;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nonnull;

public class YSVideoDownloadModule extends ReactContextBaseJavaModule {
    /**
     * Static, so every module instance shares one pool; it stays null until getExecutorService
     * first runs.
     */
    private static ExecutorService executorService;

    private final static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/Pictures";
    /**
     * Synchronized so that two first calls arriving at once cannot each create a pool and
     * overwrite one another.
     */
    private synchronized ExecutorService getExecutorService() {
        if (executorService == null) {
            // A cached pool starts threads on demand and reuses idle ones, so concurrent downloads
            // do not queue behind each other.
            executorService = Executors.newCachedThreadPool();
        }

        return executorService;
    }

    public YSVideoDownloadModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void initSDK(String accessToken, Boolean debugMode) {
        Log.i("YSDownload", "初始化 sdk");
        EZOpenSDK.showSDKLog(debugMode);
        EZOpenSDK.enableP2P(true);
        // Needs a current activity, whose Application is handed to the SDK as its context.
        EZOpenSDK.initLib(getCurrentActivity().getApplication(), "YOUR_APP_KEY");
        EZOpenSDK.getInstance().setAccessToken(accessToken);
        EzvizAPI.getInstance().setServerUrl("https://open.ys7.com", "https://openauth.ys7.com");
    }

    @ReactMethod
    public void downloadVideo(final String deviceSerial, final String startTime, final String endTime, final Promise promise) {
        Log.i("YSDownload", String.format("开始下载, 序列号: %s, 开始时间: %s, 结束时间: %s", deviceSerial, startTime, endTime));
        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                Calendar beginTime = Calendar.getInstance();
                // Both times arrive as strings of epoch milliseconds; a non-numeric value throws
                // NumberFormatException inside the worker, before any callback is registered.
                beginTime.setTimeInMillis(Long.parseLong(startTime));
                Calendar endTimeCal = Calendar.getInstance();
                endTimeCal.setTimeInMillis(Long.parseLong(endTime));

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                // The name is the start time in local time down to the second, so two downloads
                // starting in the same second target the same path.
                String filePath = DOWNLOAD_PATH + "/" + sdf.format(beginTime.getTime()) + ".mp4";
                File file = new File(filePath);
                // Creates the Pictures folder and any missing parents before the SDK writes into
                // it.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                EZDeviceRecordFile recordFile = new EZDeviceRecordFile();
                recordFile.setStartTime(beginTime);
                recordFile.setStopTime(endTimeCal);

                final ReactApplicationContext context = getReactApplicationContext();
                EZDeviceStreamDownload streamDownload = new EZDeviceStreamDownload(filePath, deviceSerial, 1, recordFile);
                // The callback is the only route by which the promise is settled, so it must be
                // attached before start is called.
                streamDownload.setStreamDownloadCallback(new EZOpenSDKListener.EZStreamDownloadCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Log.i("YSDownload", "下载成功:" + s);
                        // 通知系统相册刷新
                        Intent localIntent = new Intent();
                        localIntent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        localIntent.setData(Uri.fromFile(file));
                        // The scan broadcast lets gallery apps see the new MP4 without waiting for
                        // a full media rescan.
                        context.sendBroadcast(localIntent);
                        // Resolves with the device serial rather than the file path.
                        promise.resolve(deviceSerial);
                    }

                    @Override
                    public void onError(EZOpenSDKListener.EZStreamDownloadError ezStreamDownloadError) {
                        Log.i("YSDownload", ezStreamDownloadError.toString());
                        final String msg = ezStreamDownloadError.toString();
                        // The error's string form serves as both the rejection code and its
                        // message.
                        promise.reject(msg, msg);
                    }
                });

                streamDownload.start();
            }
        });
    }

    @Nonnull
    @Override
    public String getName() {
        // JavaScript finds the module under this name in NativeModules.
        return "YSVideoDownloadModule";
    }
}
