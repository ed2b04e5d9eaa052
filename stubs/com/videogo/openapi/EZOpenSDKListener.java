/*
 * Stand-in for the Ezviz SDK's listener types, which no registry serves.
 */
package com.videogo.openapi;

public class EZOpenSDKListener {
    public enum EZStreamDownloadError {
        /** No access token was set. */
        NO_ACCESS_TOKEN,
        /** The record's stop time is not after its start time. */
        BAD_TIME_RANGE,
        /** The file could not be written. */
        WRITE_FAILED
    }

    public interface EZStreamDownloadCallback {
        void onSuccess(String filePath);

        void onError(EZStreamDownloadError error);
    }
}
