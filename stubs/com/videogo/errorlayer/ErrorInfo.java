/*
 * Stand-in for the Ezviz SDK's ErrorInfo, which no registry serves: the error code that a failed
 * play carries in its message.
 */
package com.videogo.errorlayer;

public class ErrorInfo {
    public int errorCode;

    public ErrorInfo(int errorCode) {
        this.errorCode = errorCode;
    }
}
