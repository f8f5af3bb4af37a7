/*
 * Mutable bean holding one server reply: a success flag, result code and message, the device,
 * user, app and session identifiers, a timeout in seconds, and a timestamp, sequence number and
 * type. The full constructor fills all eleven fields in declaration order, and setters can change
 * any of them afterwards. Nothing here validates or derives a value.
 */
package com.igaworks.adbrix.model;

public class ApiResponse {

    /**
     * Exposed through isResult and setResult rather than through accessors named after the field.
     */
    private boolean success;
    private int resultCode;
    private String message;

    private String deviceId;
    private String userId;
    private String appId;
    private int timeoutSeconds;
    private String sessionId;

    private long timestamp;
    private int sequenceNumber;
    private String type;


    /**
     * Leaves the strings null, the numbers zero and success false, so an unfilled instance reads
     * as a failure.
     */
    public ApiResponse() {
    }

    /**
     * In this order timeoutSeconds (int) sits between appId and sessionId, and sequenceNumber
     * (int) follows timestamp (long), so mixing up the numeric arguments can still compile.
     */
    public ApiResponse(boolean success, int resultCode, String message, String deviceId, String userId, String appId, int timeoutSeconds, String sessionId, long timestamp, int sequenceNumber, String type) {
        this.success = success;
        this.resultCode = resultCode;
        this.message = message;
        this.deviceId = deviceId;
        this.userId = userId;
        this.appId = appId;
        this.timeoutSeconds = timeoutSeconds;
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.sequenceNumber = sequenceNumber;
        this.type = type;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Reads the success field; there is no separate result field.
     */
    public boolean isResult() {
        return success;
    }

    public void setResult(boolean result) {
        this.success = result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
