/*
 * Groups the string names of resources by kind: layouts, animations, styles, strings and views.
 * The values are names, not generated numeric ids, so code that uses them must resolve them by
 * name; PermissionActivity passes StringIds constants straight to a getString that takes a String.
 * Every value starts with the same prefix, and each must match its resource's name exactly for the
 * lookup to succeed.
 */
package com.lorneren.ui;

public class ResourceNames {

    /**
     * Layout names; changing a value here without renaming the layout breaks its lookup.
     */
    public static final class LayoutIds {
        public static final String DIALOG = "super_dialog";
        public static final String LOADING = "super_loading";
        public static final String ACTIVITY_NOTICE = "super_activity_notice";
        public static final String ACTIVITY_UPDATE = "super_activity_update";
    }

    /**
     * Animation names, resolved by name like the rest.
     */
    public static final class AnimIds {
        public static final String ANIM_WEB_FAKE_PROGRESS = "super_anim_web_fake_progress";
        public static final String ANIM_WEB_REAL_PROGRESS = "super_anim_web_real_progress";
    }

    /**
     * Style names; nothing in these constants ties a style to a layout.
     */
    public static final class StyleIds {
        public static final String DIALOG_STYLE = "super_dialog_style";
        public static final String LOADING_STYLE = "super_loading_style";
    }

    /**
     * String names. The permission dialogs use PERMISSION_DIALOG_TITLE, PERMISSION_DIALOG_REQUEST,
     * PERMISSION_DIALOG_SETTING, SURE, CANCEL and EXIT.
     */
    public static final class StringIds {
        public static final String PAY_FINISHED = "super_pay_finished";
        public static final String PAY_CANCELED = "super_pay_canceled";
        public static final String PAY_FAILED = "super_pay_failed";
        public static final String DOWNLOAD_BY_MOBILE_NETWORK = "super_download_by_mobile_network";
        /**
         * Title of all three permission dialogs: before-request, rationale and missing.
         */
        public static final String PERMISSION_DIALOG_TITLE = "super_permission_dialog_title";
        /**
         * Button that asks the system again from the rationale dialog.
         */
        public static final String PERMISSION_DIALOG_REQUEST = "super_permission_dialog_request";
        /**
         * Button that opens app settings from the missing-permission dialog.
         */
        public static final String PERMISSION_DIALOG_SETTING = "super_permission_dialog_setting";
        public static final String ERROR_UNKNOWN = "super_error_unknown";
        public static final String ERROR_RECEIVE_NULL_DATA = "super_error_receive_null_data";
        public static final String ERROR_NETWORK_DISCONNECTED = "super_error_network_disconnected";
        public static final String ERROR_REQUEST_FAIL = "super_error_request_fail";
        public static final String ERROR_REQUEST_PARAM = "super_error_request_param";
        public static final String ERROR_JSON_PARSE = "super_error_json_parse";
        public static final String ERROR_ORDER_DUPLICATE = "super_error_order_duplicate";
        public static final String ERROR_NOT_INIT = "super_error_not_init";
        public static final String ERROR_PARAM_WRONG = "super_error_param_wrong";
        public static final String ERROR_SSL = "super_error_ssl";
        public static final String ERROR_JUMP_2_GOOGLE_PLAY_FAIL = "super_error_jump_2_google_play_fail";
        public static final String TIPS = "super_tips";
        public static final String SURE = "super_sure";
        public static final String CANCEL = "super_cancel";
        public static final String CLOSE = "super_close";
        public static final String RETRY = "super_retry";
        /**
         * PermissionActivity uses this label instead of CANCEL on a necessary permission's
         * negative button, because refusing then exits the app.
         */
        public static final String EXIT = "super_exit";
        public static final String COPY = "super_copy";
        public static final String COPY_SUCCESS = "super_copy_success";
        public static final String LOADING_TIP = "super_loading_tip";
    }

    /**
     * Names of views inside the layouts, looked up by name in the same way.
     */
    public static final class ViewIds {
        public static final String DIALOG_TITLE = "super_dialog_title";
        public static final String DIALOG_MESSAGE = "super_dialog_message";
        public static final String DIALOG_LEFT_BTN = "super_dialog_left_btn";
        public static final String DIALOG_RIGHT_BTN = "super_dialog_right_btn";
        public static final String LOADING_TIP_TV = "super_loading_tip_tv";
        public static final String WEB_VIEW = "super_web_view";
        public static final String PROGRESS_BAR = "super_progress_bar";
        public static final String BACK_BTN = "super_back_btn";
        public static final String CLOSE_BTN = "super_close_btn";
    }
}
