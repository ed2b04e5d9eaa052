/*
 * Stand-in for the Ezviz SDK's record download, which no registry serves. The device's record
 * can't be fetched here: on a thread of its own it writes a placeholder file at the path, naming
 * the device, camera and span, and reports through the callback.
 */
package com.videogo.stream;

import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZOpenSDKListener;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class EZDeviceStreamDownload {
    private final String path, deviceSerial;
    private final int cameraNo;
    private final EZDeviceRecordFile recordFile;
    private EZOpenSDKListener.EZStreamDownloadCallback callback;

    public EZDeviceStreamDownload(String path, String deviceSerial, int cameraNo, EZDeviceRecordFile recordFile) {
        this.path = path;
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
        this.recordFile = recordFile;
    }

    public void setStreamDownloadCallback(EZOpenSDKListener.EZStreamDownloadCallback callback) {
        this.callback = callback;
    }

    public void start() {
        new Thread(() -> {
            EZOpenSDK sdk = EZOpenSDK.getInstance();
            if (sdk == null || !sdk.hasAccessToken()) {
                callback.onError(EZOpenSDKListener.EZStreamDownloadError.NO_ACCESS_TOKEN);
                return;
            }
            long start = recordFile.getStartTime().getTimeInMillis();
            long stop = recordFile.getStopTime().getTimeInMillis();
            if (stop <= start) {
                callback.onError(EZOpenSDKListener.EZStreamDownloadError.BAD_TIME_RANGE);
                return;
            }
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write((deviceSerial + " " + cameraNo + " " + start + "-" + stop + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                callback.onError(EZOpenSDKListener.EZStreamDownloadError.WRITE_FAILED);
                return;
            }
            callback.onSuccess(path);
        }).start();
    }
}
