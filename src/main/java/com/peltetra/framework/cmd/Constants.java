/*
 * Holds the SDK bridge's command identifiers as public string constants; the class has no behavior
 * or state. Each field is a static final String literal, so the Java compiler copies its value
 * into every class that reads it, and a changed value only takes effect in callers that are
 * recompiled. No two values are equal, and a new constant needs a value unlike all the others.
 */
package com.peltetra.framework.cmd;

public class Constants {
    /**
     * Most values are the lowercase name with SDK_CMD_ turned into sdkcmd_, so SDK_CMD_INIT gives
     * sdkcmd_init, but several entries break that pattern, so never build a value from a name.
     */
    public static final String SDK_CMD_INIT                              = "sdkcmd_init";
    public static final String SDK_CMD_LOGIN                             = "sdkcmd_login";
    public static final String SDK_CMD_BINDACCOUNT                       = "sdkcmd_bindaccount";
    public static final String SDK_CMD_AUTHLOGIN                         = "sdkcmd_authlogin";
    public static final String SDK_CMD_PAY                               = "sdkcmd_pay";
    /**
     * All eight analytics commands from here through SDK_CDM_ONLINETIME_ANALYTICS end in
     * _analytics.
     */
    public static final String SDK_CMD_UPLEVEL_ANALYTICS                 = "sdkcmd_uplevel_analytics";
    public static final String SDK_CMD_LOGIN_ANALYTICS                   = "sdkcmd_login_analytics";
    public static final String SDK_CMD_PAY_ANALYTICS                     = "sdkcmd_pay_analytics";
    public static final String SDK_CMD_REGISTER_ANALYTICS                = "sdkcmd_register_analytics";
    public static final String SDK_CMD_GUID_ANALYTICS                    = "sdkcmd_guid_analytics";//关键路径统计
    /**
     * This name and SDK_CDM_ONLINETIME_ANALYTICS are spelled SDK_CDM_ while their values begin
     * with sdkcmd_, so callers must use each name exactly as written here.
     */
    public static final String SDK_CDM_GUIDFINISH_ANALYTICS              = "sdkcmd_guidfinish_analytics";//关键路径统计
    public static final String SDK_CMD_CUSTOMEVENT_ANALYTICS             = "sdkcmd_customevent_analytics";//自定义事件
    public static final String SDK_CDM_ONLINETIME_ANALYTICS              = "sdkcmd_onlinetime_analytics";//在线总时长
    public static final String SDK_CMD_SHARE                             = "sdkcmd_share";
    public static final String SDK_CMD_PUSHMESSAGE                       = "sdkcmd_pushmessage";
    /**
     * The Facebook switch, bind and unbind commands are repeated for Google further down, with
     * values that differ only in the provider word, as in sdkcmd_bindfacebook and
     * sdkcmd_bindgoogle.
     */
    public static final String SDK_CMD_SWITCH_FACEBOOK                   = "sdkcmd_switchfacebook";
    public static final String SDK_CMD_BIND_FACEBOOK                     = "sdkcmd_bindfacebook";
    public static final String SDK_CMD_UNBIND_FACEBOOK                   = "sdkcmd_unbindfacebook";
    public static final String SDK_CMD_ACCOUNTSWITCH                     = "sdkcmd_accountswitch";
    public static final String SDK_CMD_EXITGAME                          = "sdkcmd_exitgame";
    public static final String SDK_CMD_STARTPUSH                         = "sdkcmd_startpush";
    /**
     * This value and the next share the leading text sdkcmd_removelocal, so the two can only be
     * told apart by comparing whole strings.
     */
    public static final String SDK_CMD_REMOVELOCALPUSHBYID               = "sdkcmd_removelocalpushbyid";
    public static final String SDK_CMD_REMOVELOCALALLPUSH                = "sdkcmd_removelocalallpush";
    public static final String SDK_CMD_DOWNLOAD_NEW_PACKAGE              = "sdkcmd_downloadnewpackage";
    public static final String SDK_CMD_CHAT_SERVICE                      = "sdkcmd_chat_service";
    public static final String SDK_CMD_SWITCH_GOOGLE                     = "sdkcmd_switchgoogle";
    public static final String SDK_CMD_BIND_GOOGLE                       = "sdkcmd_bindgoogle";
    public static final String SDK_CMD_UNBIND_GOOGLE                     = "sdkcmd_unbindgoogle";
    public static final String SDK_CMD_GETDEVICEINFO                     = "sdkcmd_getdeviceinfo";
    /**
     * Underscores in these values don't follow the names, as in SDK_CMD_GET_BASE_APP_ID, whose
     * value is sdkcmd_get_baseappid.
     */
    public static final String SDK_CMD_GET_BASE_APP_ID                   = "sdkcmd_get_baseappid";
    public static final String SDK_CMD_GET_SUB_APP_ID                    = "sdkcmd_get_subappid";
    public static final String SDK_CMD_GET_VERSIONCODE                   = "sdkcmd_get_versioncode";
    public static final String SDK_CMD_GET_VERSIONNAME                   = "sdkcmd_get_versionname";

    public static final String SDK_CMD_SET_EXITTEXT                      = "sdkcmd_set_exittext";
    public static final String SDK_CMD_SET_DOWNLOADNEWPACKAGETEXT        = "sdkcmd_set_downloadnewpackagetext";
    public static final String SDK_CMD_OPENSUSPENSION                    = "sdkcmd_opensuspension";
    public static final String SDK_CMD_CLOSESUSPENSION                   = "sdkcmd_closesuspension";

    /**
     * This value is the leading part of the synchronous and callback values just below, so a
     * startsWith test for it would also match those two; compare whole strings.
     */
    public static final String SDK_CMD_CALL_CUSTOM_FUNC                  = "sdkcmd_call_custom_func";
    public static final String SDK_CMD_CALL_CUSTOM_FUNC_SYNCHRONOUS      = "sdkcmd_call_custom_func_synchronous";
    public static final String SDK_CMD_CALL_CUSTOM_FUNC_CALLBACK         = "sdkcmd_call_custom_func_callback";
    public static final String SDK_CMD_CALL_STRING_CUSTOM_FUNC           = "sdkcmd_call_string_custom_func";
    public static final String SDK_CMD_CALL_USER_CUSTOM_FUNC_WITH_CALLBACK = "sdkcmd_call_user_custom_func_with_callback";

    public static final String SDK_CMD_CUTOUT_HEIGHT                     = "sdkcmd_cutout_height";

    public static final String SDK_CMD_BIND_UPDATE                         = "sdkcmd_bind_update";//更新三方绑定
    /**
     * From here on some values start with sdk_cmd_ or with just sdk_ instead of sdkcmd_; for
     * example, SDK_CMD_IS_AD_CAPPED is sdk_cmd_is_ad_capped.
     */
    public static final String SDK_CMD_IS_AD_CAPPED                      = "sdk_cmd_is_ad_capped";
    public static final String SDK_CMD_SWITCH_NEW_USER                   = "sdkcmd_switch_new_user";
    public static final String SDK_CMD_SHOW_FAQ                        = "sdkcmd_show_faq";
    public static final String SDK_CMD_SHOW_AD                        = "sdkcmd_show_ad";
    public static final String SDK_CMD_LOGOUT                            = "sdkcmd_logout";
    public static final String SDK_CMD_ORDER_ID                     = "sdkcmd_order_id";
    public static final String SDK_CMD_IOS_CUSTOMEVENT          = "sdkcmd_ios_customevent";
    public static final String SDK_CMD_GET_ADJUST_INFO           = "sdk_cmd_get_adjust_info";
    /**
     * SDK_CMD_REALNAMESTATUS through SDK_CMD_INVITE drop the cmd part and begin with sdk_.
     */
    public static final String SDK_CMD_REALNAMESTATUS       = "sdk_realnamestatus";
    public static final String SDK_CMD_GETFRIENDINFO            = "sdk_getfriendinfo";
    public static final String SDK_CMD_GETMYINFO              = "sdk_getmyinfo";
    public static final String SDK_CMD_INVITE                   = "sdk_invite";
    /**
     * The two crash-report commands differ only in their last word, bugly or crashsight.
     */
    public static final String SDK_CMD_REPORT_CRASH_TO_BUGLY    = "sdk_cmd_report_crash_to_bugly";
    public static final String SDK_CMD_REPORT_CRASH_TO_CRASHSIGHT    = "sdk_cmd_report_crash_to_crashsight";
}
