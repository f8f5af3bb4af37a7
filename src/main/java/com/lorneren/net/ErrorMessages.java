/*
 * Maps request error codes to localized text by picking a string resource name from StringIds and
 * resolving it through ResourceUtils. RequestHelper falls back to this text only when the server
 * sent no message.
 */
package com.lorneren.net;

import android.content.Context;

import com.lorneren.ui.ResourceNames.StringIds;
import com.lorneren.util.ResourceUtils;

/**
 * 请求错误码及其提示文字。sdk服务器的业务错误码与此相同。
 */
public class ErrorMessages {

    /**
     * Also the code used when a response carries no code field.
     */
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_RECEIVE_NULL_DATA = 1001;
    public static final int ERROR_NETWORK_DISCONNECTED = 1002;
    public static final int ERROR_REQUEST_FAIL = 1003;
    public static final int ERROR_REQUEST_PARAM = 1004;
    public static final int ERROR_JSON_PARSE = 1005;
    public static final int ERROR_ORDER_DUPLICATE = 1006;
    public static final int ERROR_SSL = 1007;

    public static String getMessage(Context context, int errno) {
        String name;
        switch (errno) {
            case ERROR_RECEIVE_NULL_DATA: name = StringIds.ERROR_RECEIVE_NULL_DATA; break;
            case ERROR_NETWORK_DISCONNECTED: name = StringIds.ERROR_NETWORK_DISCONNECTED; break;
            case ERROR_REQUEST_FAIL: name = StringIds.ERROR_REQUEST_FAIL; break;
            case ERROR_REQUEST_PARAM: name = StringIds.ERROR_REQUEST_PARAM; break;
            case ERROR_JSON_PARSE: name = StringIds.ERROR_JSON_PARSE; break;
            case ERROR_ORDER_DUPLICATE: name = StringIds.ERROR_ORDER_DUPLICATE; break;
            case ERROR_SSL: name = StringIds.ERROR_SSL; break;
            // Any code not listed, such as -1 or an unknown server code like 2001, gets the
            // unknown-error text.
            default: name = StringIds.ERROR_UNKNOWN; break;
        }
        return ResourceUtils.getString(context, name);
    }
}
