/*
 * Holds the app's fixed values in nested objects: service base URLs, router paths, activity
 * request codes, server result codes and push notification settings, all read by other code
 * through these objects.
 */
package com.common

object Constants {

    const val DEFAULT_FLOAT_WINDOW_TAG = "sajkdhkjashdkajhdkashdkjashdaskhdalsl"//默认浮窗标记

    /**
     * Each host is a getter, so the string is returned on every read rather than held in a field;
     * every HTTP host here ends with a slash.
     */
    val loginHost: String
        get() = "https://login.live-platform.example/"

    val jsonHost: String
        get() = "https://json.live-platform.example/"

    val bizHost: String
        get() = "https://biz.live-platform.example/"

    val downloadHost: String
        get() = "https://m.live-download.example/download/"

    val fileHost: String
        get() = "https://sta.live-platform.example/file/"

    val fileUploadHost: String
        get() = "https://file.live-platform.example/upload/"

    /**
     * The session host is a secure WebSocket address that gives port 443 explicitly and, unlike
     * the HTTP hosts, has no trailing slash.
     */
    val sessionHost: String
        get() = "wss://txws.live-platform.example:443"

    val sdkApiUrl: String
        get() = "https://slogin.sdk-service.example/"

    object ARouter {
        const val SEARCH_COUNTRY_CODE = "/common/search_country_code"
        const val ACTIVITY_BUS_MINE_MSG = "/bus/mine/msg"//消息中心
        const val ACTIVITY_BUS_SCHEDULE_DETAIL = "/bus/schedule/detail"//赛程详情
        const val ACTIVITY_LOGIN_REGISTER_CHECK = "/app/login/register_check"

        const val ACTIVITY_WEBVIEW = "/common/webview"//webview
        const val ACTIVITY_LOGIN = "/app/login"

        //liveStream
        const val ACTIVITY_ROOM_MAIN = "/livestream/activity/main"
    }

    /**
     * Request codes for activity results; the two values differ, so a result callback can tell the
     * two requests apart.
     */
    object RequestCode {
        const val REQ_COUNTRY_CODE = 1
        const val REQ_FLOAT_PLAYERVIEW = 48
    }

    object Result {
        val RESULT_SUCCESS = 200
        val NO_PERMISSION = 100
        val NO_PERMISSION1 = 101

        val SERVER_EXCEPTION = 500
        val ACCOUNT_NO_REGISTER = 4101
        val ACCOUNT_PASSWORD_ERROR = 4102
        /**
         * ACCOUNT_UNENABLE and ACCOUNT_DISABLE share 4103, so a check against either one matches
         * the same server response.
         */
        val ACCOUNT_UNENABLE = 4103
        val ACCOUNT_DISABLE = 4103
        val MOBILE_NO_REGISTER = 4105//手机号未注册
        val SMS_VERIFY_ERROR = 4106

        /**
         * 账号已在其他地方登录
         */
        val ACCOUNT_RELOGIN = 4117


        /**
         * 验证码错误
         */
        val ACCOUNT_VERIFYDODE_ERROR = 4119


        /**
         * 用户密码错误次数过多，须要登录验证码验证。
         */
        val ACCOUNT_PASSWORD_ERROR_MORE = 4120



        /**
         * 二维码已过期
         */
        val QR_CODE_ERROR = 1008

        /**
         * 该账号不允许短信登录
         */
        val ACCOUNT_BAN_SMS_CODE_LOGIN = 4128

        /**
         * 该登录方式不允许登录
         */
        val ACCOUNT_LOGIN_DISABLE = 4130

        /**
         * 该账号正在注销
         */
        val ACCOUNT_IS_CANCEL = 4131
    }


    object Push {
        enum class PUSH_TYPE {
            MSG_MATCH,
            MSG_LIVE,
            MSG_SYSTEM
        }

        /**
         * There is one notification id per push type, so posting a new notification of a type
         * replaces the earlier one of that type.
         */
        const val NOTIFICATION_MATCH_ID = 53331
        const val NOTIFICATION_LIVE_ID = 53333
        const val NOTIFICATION_SYSTEM_ID = 53334

        const val APPLINK_LIVE = "fishlive://page/LiveDetail"
        const val APPLINK_COMPETITION = "fishlive://page/ScheduleDetail"
    }

}
