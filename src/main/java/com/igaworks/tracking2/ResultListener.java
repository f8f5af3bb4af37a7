/*
 * Reports a command's outcome either as an error code and message, or as DeviceInfo results.
 */
package com.igaworks.tracking2;

public interface ResultListener {
    void onComplete(boolean success, String commandType, int errorCode, String responseMessage);

    void onCompleteList(boolean success, String commandType, DeviceInfo[] deviceResults);
}
