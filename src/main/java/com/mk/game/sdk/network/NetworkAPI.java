/*
 * Builds and sends the SDK's HTTP calls. Each public method creates a ParcelableRequest from a URL
 * given by getUrl and a response class, then adds its own parameters. It then calls
 * fillCommonParams for the game and device fields, and for some calls fillToken to add the token
 * header. Finally it passes the request to HttpManager.send with a numeric request id and the
 * caller's callback, so results reach the caller only through that callback. getUrl maps each
 * Action to its endpoint and can switch it to a test host based on a config value. The login calls
 * share one endpoint and are told apart by the loginType parameter.
 */
package com.mk.game.sdk.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mk.game.event.ActionPayload;
import com.mk.game.event.CallbackEvent;
import com.mk.game.event.CaptchaParams;
import com.mk.game.event.ChannelEvent;
import com.mk.game.event.CodeEvent;
import com.mk.game.event.MessageEvent;
import com.mk.game.event.PasswordLoginParams;
import com.mk.game.event.PaymentParams;
import com.mk.game.event.PhoneCaptchaParams;
import com.mk.game.event.TaggedEvent;
import com.mk.game.event.TitledPayload;
import com.mk.game.lib.core.base.constant.VerificationPlatform;
import com.mk.game.lib.core.config.ConfigWrapper;
import com.mk.game.lib.core.frame.support.v4.content.ContextCompat;
import com.mk.game.lib.core.helper.HardwareWrapper;
import com.mk.game.lib.network.sdk.RequestMethod;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.network.http.HttpManager;
import com.mk.game.sdk.network.http.JsonResponseRequest;
import com.mk.game.sdk.network.http.ParcelableRequest;
import com.mk.game.sdk.network.http.ResponseCallback;
import com.mk.game.sdk.network.response.CommonResponse;
import com.mk.game.sdk.network.response.DynamicCaptchaResponse;
import com.mk.game.sdk.network.response.GetConfigResponse;
import com.mk.game.sdk.network.response.InitializeResponse;
import com.mk.game.sdk.network.response.InternalLoginResponse;
import com.mk.game.sdk.network.response.OrderQueryResponse;
import com.mk.game.sdk.network.response.PaymentAliResponse;
import com.mk.game.sdk.network.response.PaymentWechatResponse;
import com.mk.game.sdk.network.response.RealNameResponse;
import com.mk.game.sdk.network.response.UpgradeInfoResponse;
import com.mk.game.sdk.runtime.CurrentLoginedUser;
import com.mk.game.sdk.runtime.PrepareLoginedUser;

import java.util.HashMap;

/**
 * 负责封装具体的接口以及入参
 */
public class NetworkAPI {
    /**
     * 负责将调用每个接口的标识，映射到实际的URL
     */
    private static final HashMap<Action, String> URL_MAP = new HashMap<>();

    static {
        // Filled once when the class loads, with an entry for every Action constant; LOGIN_PHONE,
        // LOGIN_PASSWORD, LOGIN_TOKEN, LOGIN_WX and LOGIN_JG all map to the same login endpoint.
        URL_MAP.put(Action.INITIALIZE, "https://api.gamesdk.example/portal/gameUser/open");
        URL_MAP.put(Action.DYNAMIC_CAPTCHA, "https://api.gamesdk.example/portal/user/sendSMS");
        URL_MAP.put(Action.LOGIN_PHONE, "https://api.gamesdk.example/portal/user/login");
        URL_MAP.put(Action.LOGIN_PASSWORD, "https://api.gamesdk.example/portal/user/login");
        URL_MAP.put(Action.LOGIN_TOKEN, "https://api.gamesdk.example/portal/user/login");
        URL_MAP.put(Action.LOGIN_WX, "https://api.gamesdk.example/portal/user/login");
        URL_MAP.put(Action.PHONE_NUM_JG, "https://api.gamesdk.example/portal/user/getPhoneNum");
        URL_MAP.put(Action.LOGIN_JG, "https://api.gamesdk.example/portal/user/login");
        URL_MAP.put(Action.MODIFY_PASSWORD, "https://api.gamesdk.example/portal/user/changePwd");
        URL_MAP.put(Action.BIND_PHONE_NUMBER, "https://api.gamesdk.example/portal/user/bindPhone");
        URL_MAP.put(Action.PAYMENT_ORDER, "https://api.gamesdk.example/portal/pay/order");
        URL_MAP.put(Action.UPGRADE, "https://api.gamesdk.example/portal/gameUser/getUpdateInfo");
        URL_MAP.put(Action.DYNAMIC_CAPTCHA_FOR_UNBIND_PHONE, "https://api.gamesdk.example/portal/user/sendCommonSMS");
        URL_MAP.put(Action.UNBIND_PHONE, "https://api.gamesdk.example/portal/user/checkNewPhone");
        URL_MAP.put(Action.VERIFY_PHONE, "https://api.gamesdk.example/portal/user/checkOldPhone");
        URL_MAP.put(Action.LOGOUT, "https://api.gamesdk.example/portal/user/quit");
        URL_MAP.put(Action.REPORT_EVENT, "https://api.gamesdk.example/portal/user/reportEvent");
        URL_MAP.put(Action.REAL_NAME_VERIFY, "https://api.gamesdk.example/portal/user/verify");
        URL_MAP.put(Action.ORDER_QUERY, "https://api.gamesdk.example/portal/pay/query");
        URL_MAP.put(Action.GET_REPORT_CONFIG, "https://api.gamesdk.example/portal/user/getReportConfig");
    }

    /**
     * 返回对应的URL，每次读取都需要读取一次标志量
     */
    public static String getUrl(Action action) {
        // The environment is read again from config value 1 on each call, so changing it affects
        // the next request without rebuilding the map. Only a numeric value equal to 1 changes the
        // URL: the production host prefix is replaced by the test host, which also moves from
        // https to http. An empty or non-numeric value gives 0, so for example "abc" keeps the
        // production URL.
        String url = "";
        if (URL_MAP.containsKey(action)) {
            url = URL_MAP.get(action);
            // 读取环境变量
            String value = ConfigWrapper.getInstance().getValue(1);
            int environment = 0;
            if (!TextUtils.isEmpty(value) && VerificationPlatform.isNumeric(value)) {
                environment = Integer.valueOf(value);
            }
            if (environment == 1) {
                url = url.replace("https://api.gamesdk.example", "http://test.api.gamesdk.example");
            }
        } else {
            // Because every constant has a map entry, only a null action reaches this branch.
            url = null;
        }
        return url;
    }

    /**
     * 初始化
     */
    public static void initialize(Context context, ResponseCallback callback) {
        // Sends only the common game and device fields, with no token header, under request id 1.
        ParcelableRequest request = new ParcelableRequest(getUrl(Action.INITIALIZE), RequestMethod.POST, InitializeResponse.class);
        // 获取通用参数
        fillCommonParams(context, request);
        /*******************真正发送请求******************/
        HttpManager.getInstance().send(1, context, request, callback);
    }

    /**
     * Uses loginType "4" on the shared login endpoint and adds no credential parameters; the only
     * credential sent is the token header from fillToken, which falls back to the pre-login user's
     * token.
     */
    public static void tokenLogin(Context context, ResponseCallback callback) {
        ParcelableRequest request = new ParcelableRequest(getUrl(Action.LOGIN_TOKEN), RequestMethod.POST, InternalLoginResponse.class);
        String loginType = "4";// Token 自动登录
        request.addParam("loginType", loginType); // 参考服务端
        // 填充各种通用Token
        fillCommonParams(context, request);
        fillToken(request);

        /*******************真正发送请求******************/
        HttpManager.getInstance().send(6, context, request, callback);
    }

    /**
     * Sends the common fields plus the token header under request id 5, and the reply is parsed as
     * UpgradeInfoResponse.
     */
    public static void checkUpgrade(Context context, ResponseCallback callback) {
        ParcelableRequest request = new ParcelableRequest(getUrl(Action.UPGRADE), RequestMethod.POST, UpgradeInfoResponse.class);

        // 填充各种通用Token
        fillCommonParams(context, request);
        fillToken(request);

        /*******************真正发送请求******************/
        HttpManager.getInstance().send(5, context, request, callback);
    }

    /**
     * Uses the same URL and parameters as payByAlipay. The two differ only in the response class
     * and the id passed to send (12 here, 13 there). The extras bundle must be non-null, because
     * "ext" is read from it directly.
     */
    public static void payByWechat(Context context, PaymentParams paymentParams, ResponseCallback<PaymentWechatResponse> callback) {
        ParcelableRequest request = new ParcelableRequest(getUrl(Action.PAYMENT_ORDER), RequestMethod.POST, PaymentWechatResponse.class);
        // userId is read at call time from CurrentLoginedUser, so the order carries whoever is
        // logged in when the payment is requested.
        request.addParam("userId", CurrentLoginedUser.getInstance().getValue(1));
        request.addParam("gameOrderId", paymentParams.getGameOrderId());
        request.addParam("goodsName", paymentParams.getGoodsName());
        request.addParam("money", paymentParams.getMoney());
        request.addParam("payChannel", paymentParams.getPayChannel());
        request.addParam("ext", paymentParams.getExtras().getString("ext"));
        // 填充各种通用Token
        fillCommonParams(context, request);
        fillToken(request);
        /*******************真正发送请求******************/
        HttpManager.getInstance().send(12, context, request, callback);
    }

    /**
     * Adds the same fields to every request: game and channel ids, the app versionCode as a
     * decimal string, the Android ID under both "imei" and "androidid", a hardware device id, the
     * OAID, and the SDK module version code and name. A missing device id or OAID is sent as ""
     * rather than left out.
     */
    private static void fillCommonParams(Context context, JsonResponseRequest request) {
        request.addParam("gameId", HardwareWrapper.getInstance().getGameIdOrDefault());
        request.addParam("chId", HardwareWrapper.getInstance().getChannelIdOrDefault());
        int versionCode = HardwareWrapper.getInstance().getVersionCode(context);
        request.addParam("version", versionCode + "");
        request.addParam("imei", HardwareWrapper.getInstance().getAndroidId(context));
        // The hardware device id is cached in HardwareWrapper under key 4. On a cache miss it is
        // read from TelephonyManager, and only when READ_PHONE_STATE is granted. Without the
        // permission nothing is cached and "" is sent.
        String reallyImei = HardwareWrapper.getInstance().getValue(4);
        if (TextUtils.isEmpty(reallyImei)) {
            boolean permissionState = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
            if (permissionState) {
                // Reset before the lookup, so a failed read or a missing TelephonyManager leaves
                // null instead of the empty cached value.
                reallyImei = null;
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        try {
                            reallyImei = tm.getDeviceId();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The result is written back even when it is null, so an empty cache with the
                // permission granted leads to a fresh read on the next request.
                HardwareWrapper.getInstance().putValue(4, reallyImei);
            }
        }
        request.addParam("reallyImei", reallyImei == null ? "" : reallyImei);
        request.addParam("androidid", HardwareWrapper.getInstance().getAndroidId(context));
        String oaid = HardwareWrapper.getInstance().getValue(92);
        request.addParam("oaid", TextUtils.isEmpty(oaid) ? "" : oaid);
        request.addParam("sdkVersionCode", Integer.toString(ModuleManager.versionCode()));
        request.addParam("sdkVersionName", ModuleManager.versionName());
    }

    /**
     * Sends the current user's id, the phone number and the captcha with the token header under
     * request id 15; unbindPhone (id 16) and bindPhone (id 11) send the same fields to their own
     * endpoints.
     */
    public static void verifyPhone(Context context, PhoneCaptchaParams params, ResponseCallback<CommonResponse> callback) {
        ParcelableRequest request = new ParcelableRequest(getUrl(Action.VERIFY_PHONE), RequestMethod.POST, CommonResponse.class);

        request.addParam("userId", CurrentLoginedUser.getInstance().getValue(1));
        request.addParam("phoneNum", params.getPhoneNumber());
        request.addParam("captcha", params.getCaptcha());

        // 填充各种通用Token
        fillCommonParams(context, request);
        fillToken(request);

        /*******************真正发送请求******************/
        HttpManager.getInstance().send(15, context, request, callback);
    }

    public static void unbindPhone(Context context, PhoneCaptchaParams params, ResponseCallback<CommonResponse> callback) {
        ParcelableRequest request = new ParcelableRequest(getUrl(Action.UNBIND_PHONE), RequestMethod.POST, CommonResponse.class);

        request.addParam("userId", CurrentLoginedUser.getInstance().getValue(1));
        request.addParam("phoneNum", params.getPhoneNumber());
        request.addParam("captcha", params.getCaptcha());

        // 填充各种通用Token
        fillCommonParams(context, request);
        fillToken(request);

        /*******************真正发送请求******************/
        HttpManager.getInstance().send(16, context, request, callback);
    }

    /**
     * 填充Token，当前登录用户没有Token时使用预登录用户的Token
     */
    public static void fillToken(JsonResponseRequest request) {
        // The token goes in the "token" header, not in the body parameters. When the current
        // user's token is empty, the pre-login user's token is sent instead, whatever that store
        // holds.
        String token = CurrentLoginedUser.getInstance().getValue(3);
        request.addHeader("token", TextUtils.isEmpty(token) ? PrepareLoginedUser.getInstance().getValue(3) : token);
    }

    /**
     * Sends only the phone number and the common fields, with no token header.
     */
    public static void requestDynamicCaptcha(Context context, CaptchaParams params, ResponseCallback<DynamicCaptchaResponse> callback) {
        /**
         * 根据发送类型构造请求
         */
        String url = getUrl(Action.DYNAMIC_CAPTCHA);
        // Defaults are the plain SMS endpoint and request id 2. They are used when the extras are
        // null or hold no action, which then reads as 1.
        int requestId = 2;
        Bundle bundle = params.getExtras();
        if (null != bundle) {
            // Example: an action of 3 or 2 selects the common SMS endpoint and request id 14,
            // while an action of 4 keeps the plain SMS endpoint and id 2.
            int dynamicCaptchaAction = bundle.getInt("dynamic_captcha_action", 1);
            // 绑定、解绑手机使用通用验证码接口
            if (dynamicCaptchaAction == 3 || dynamicCaptchaAction == 2) {
                url = getUrl(Action.DYNAMIC_CAPTCHA_FOR_UNBIND_PHONE);
                requestId = 14;
            }
        }
        ParcelableRequest request = new ParcelableRequest(url, RequestMethod.POST, DynamicCaptchaResponse.class);
        request.addParam("phoneNum", params.getPhoneNumber());

        // 填充各种通用Token
        fillCommonParams(context, request);

        /*******************真正发送请求******************/
        HttpManager.getInstance().send(requestId, context, request, callback);
    }

    /**
     * Uses loginType "1" with the phone number and captcha, without the token header, under
     * request id 3.
     */
    public static void loginByPhone(Context context, TaggedEvent params, ResponseCallback<InternalLoginResponse> callback) {
        ParcelableRequest request = new ParcelableRequest(getUrl(Action.LOGIN_PHONE), RequestMethod.POST, InternalLoginResponse.class);

        String loginType = "1";// 手机号登陆
        request.addParam("loginType", loginType); // 参考服务端
        request.addParam("phoneNum", params.getPhoneNumber());
        request.addParam("captcha", params.getCaptcha());
        // 填充各种通用Token
        fillCommonParams(context, request);
        /*******************真正发送请求******************/
        HttpManager.getInstance().send(3, context, request, callback);
    }

    /**
     * Uses loginType "3" with the username and password as request parameters, without the token
     * header, under request id 4.
     */
    public static void loginByPassword(Context context, PasswordLoginParams params, ResponseCallback<InternalLoginResponse> callback) {
        ParcelableRequest request = new ParcelableRequest(getUrl(Action.LOGIN_PASSWORD), RequestMethod.POST, InternalLoginResponse.class);
        String loginType = "3";// 密码登录
        request.addParam("loginType", loginType); // 参考服务端
        request.addParam("username", params.getUsername());
        request.addParam("password", params.getPassword());
        // 填充各种通用Token
        fillCommonParams(context, request);

        /*******************真正发送请求******************/
        HttpManager.getInstance().send(4, context, request, callback);
    }

    /**
     * Uses loginType "2" with the authorisation code in "code". Unlike the phone, password and "5"
     * logins, this one also attaches the token header, so any current or pre-login token is sent
     * with it.
     */
    public static void loginByWechat(Context context, TitledPayload params, ResponseCallback<InternalLoginResponse> callback) {
        ParcelableRequest request = new ParcelableRequest(getUrl(Action.LOGIN_WX), RequestMethod.POST, InternalLoginResponse.class);

        String loginType = "2";// 微信登陆
        request.addParam("loginType", loginType); // 参考服务端
        request.addParam("code", params.getCode());
        // 填充各种通用Token
        fillCommonParams(context, request);
        fillToken(request);
        /*******************真正发送请求******************/
        HttpManager.getInstance().send(7, context, request, callback);
    }

    /**
     * Uses loginType "5" with the token from params in "jiGuangToken", without the token header,
     * under request id 9.
     */
    public static void loginByJiguang(Context context, ActionPayload params, ResponseCallback<InternalLoginResponse> callback) {
        ParcelableRequest request = new ParcelableRequest(getUrl(Action.LOGIN_JG), RequestMethod.POST, InternalLoginResponse.class);

        String loginType = "5";// 极光登陆
        request.addParam("loginType", loginType);
        request.addParam("jiGuangToken", params.getToken());
        // 填充各种通用Token
        fillCommonParams(context, request);
        /*******************真正发送请求******************/
        HttpManager.getInstance().send(9, context, request, callback);
    }

    /**
     * Forwards the old, new and confirmation passwords as given; this method does not compare
     * newPwd1 with newPwd2.
     */
    public static void modifyPassword(Context context, CallbackEvent params, ResponseCallback<CommonResponse> callback) {
        ParcelableRequest request = new ParcelableRequest(getUrl(Action.MODIFY_PASSWORD), RequestMethod.POST, CommonResponse.class);

        request.addParam("oldPwd", params.getOldPassword()); // oldPassword
        request.addParam("newPwd1", params.getNewPassword()); // new password
        request.addParam("newPwd2", params.getConfirmPassword()); // confirm password

        // 填充各种通用Token
        fillCommonParams(context, request);
        fillToken(request);

        /*******************真正发送请求******************/
        HttpManager.getInstance().send(10, context, request, callback);
    }

    public static void bindPhone(Context context, PhoneCaptchaParams params, ResponseCallback<CommonResponse> callback) {
        ParcelableRequest request = new ParcelableRequest(getUrl(Action.BIND_PHONE_NUMBER), RequestMethod.POST, CommonResponse.class);

        request.addParam("userId", CurrentLoginedUser.getInstance().getValue(1));
        request.addParam("phoneNum", params.getPhoneNumber());
        request.addParam("captcha", params.getCaptcha());

        // 填充各种通用Token
        fillCommonParams(context, request);
        fillToken(request);

        /*******************真正发送请求******************/
        HttpManager.getInstance().send(11, context, request, callback);
    }

    /**
     * Same fields and the same non-null extras requirement as payByWechat; the reply is parsed as
     * PaymentAliResponse and sent under request id 13.
     */
    public static void payByAlipay(Context context, PaymentParams paymentParams, ResponseCallback<PaymentAliResponse> callback) {
        ParcelableRequest request = new ParcelableRequest(getUrl(Action.PAYMENT_ORDER), RequestMethod.POST, PaymentAliResponse.class);

        request.addParam("userId", CurrentLoginedUser.getInstance().getValue(1));
        request.addParam("gameOrderId", paymentParams.getGameOrderId());
        request.addParam("goodsName", paymentParams.getGoodsName());
        request.addParam("money", paymentParams.getMoney());
        request.addParam("payChannel", paymentParams.getPayChannel());
        request.addParam("ext", paymentParams.getExtras().getString("ext"));

        // 填充各种通用Token
        fillCommonParams(context, request);
        fillToken(request);

        /*******************真正发送请求******************/
        HttpManager.getInstance().send(13, context, request, callback);
    }

    /**
     * eventType is turned into its string form by concatenation, and userId comes from the current
     * user; no token header is added, and the request id is 18.
     */
    public static void reportEvent(Context context, CodeEvent params, ResponseCallback<CommonResponse> callback) {
        ParcelableRequest request = new ParcelableRequest(getUrl(Action.REPORT_EVENT), RequestMethod.POST, CommonResponse.class);

        request.addParam("userId", CurrentLoginedUser.getInstance().getValue(1));
        request.addParam("eventType", "" + params.getEventType());

        // 填充各种通用Token
        fillCommonParams(context, request);

        /*******************真正发送请求******************/
        HttpManager.getInstance().send(18, context, request, callback);
    }

    /**
     * userId here comes from params rather than from CurrentLoginedUser as in the other calls; the
     * three identity fields are added after the common fields, and the request id is 19.
     */
    public static void verifyRealName(Context context, ChannelEvent params, ResponseCallback<RealNameResponse> callback) {
        ParcelableRequest request = new ParcelableRequest(getUrl(Action.REAL_NAME_VERIFY), RequestMethod.POST, RealNameResponse.class);

        // 填充各种通用Token
        fillCommonParams(context, request);

        request.addParam("userId", params.getUserId());// 用户ID
        request.addParam("nameCn", params.getName());// 用户姓名
        request.addParam("idcard", params.getIdCard());// 用户身份证号码

        /*******************真正发送请求******************/
        HttpManager.getInstance().send(19, context, request, callback);
    }

    /**
     * orderId comes from params and userId from the current user, both added after the common
     * fields; no token header, request id 20.
     */
    public static void queryOrder(Context context, MessageEvent params, ResponseCallback<OrderQueryResponse> callback) {
        ParcelableRequest request = new ParcelableRequest(getUrl(Action.ORDER_QUERY), RequestMethod.POST, OrderQueryResponse.class);

        // 填充各种通用Token
        fillCommonParams(context, request);

        // 另外的参数
        request.addParam("userId", CurrentLoginedUser.getInstance().getValue(1));
        request.addParam("orderId", params.getOrderId());

        /*******************真正发送请求******************/
        HttpManager.getInstance().send(20, context, request, callback);
    }

    /**
     * Sends only the common fields under request id 21; the reply is parsed as GetConfigResponse,
     * and the callback is taken as a raw ResponseCallback.
     */
    public static void fetchReportConfig(Context context, ResponseCallback callback) {
        ParcelableRequest request = new ParcelableRequest(getUrl(Action.GET_REPORT_CONFIG), RequestMethod.POST, GetConfigResponse.class);

        // 填充各种通用Token
        fillCommonParams(context, request);

        /*******************真正发送请求******************/
        HttpManager.getInstance().send(21, context, request, callback);
    }

    /**
     * 描述一个接口的动作标识
     */
    public enum Action {
        /**
         * Each constant is a key into URL_MAP; a new constant also needs a URL_MAP entry, or
         * getUrl returns null for it.
         */
        INITIALIZE, DYNAMIC_CAPTCHA, LOGIN_PHONE, LOGIN_PASSWORD, UPGRADE, LOGIN_TOKEN, LOGIN_WX, PHONE_NUM_JG,
        LOGIN_JG, MODIFY_PASSWORD, BIND_PHONE_NUMBER, PAYMENT_ORDER, DYNAMIC_CAPTCHA_FOR_UNBIND_PHONE, VERIFY_PHONE, UNBIND_PHONE,
        LOGOUT, REPORT_EVENT, REAL_NAME_VERIFY, ORDER_QUERY, GET_REPORT_CONFIG

    }
}
