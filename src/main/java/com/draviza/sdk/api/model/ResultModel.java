package com.draviza.sdk.api.model;

/**
 * A pay screen's result, published with event 7 (status 0) or event 8 (any other status).
 */
public class ResultModel {
    /** The status of a store or verification failure that has no code of its own. */
    public static final int FAIL_CODE = 500;

    private int statusCode;
    private String msg;
    private Object data;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setFailCode() {
        statusCode = FAIL_CODE;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
