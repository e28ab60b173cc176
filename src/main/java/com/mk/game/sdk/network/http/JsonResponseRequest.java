/*
 * Base for requests whose reply is a JSON envelope with code, msg and datas fields. The
 * constructor sets a JSON Accept header and the device User-Agent. parseResponse decodes the body
 * with the charset from Content-Type and takes the status from the ResponseCode header. For 2xx
 * replies it hands the datas object's JSON text to the subclass's parseBody to build T, and every
 * return is an HttpResult for DefaultResponseListener. onPreExecute marks the request with the URL
 * hash as its cancel sign.
 */
package com.mk.game.sdk.network.http;

import android.text.TextUtils;

import com.mk.game.lib.core.helper.HardwareWrapper;
import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.lib.network.sdk.Headers;
import com.mk.game.lib.network.sdk.RequestMethod;
import com.mk.game.lib.network.sdk.rest.RestRequest;
import com.mk.game.lib.network.sdk.tools.HeaderUtils;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Json 请求基类
 */

public abstract class JsonResponseRequest<T> extends RestRequest {

    public JsonResponseRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
        setAccept("application/json");
        setHeader("User-Agent", HardwareWrapper.getInstance().getUserAgent());
    }

    @Override
    public Object parseResponse(Headers headers, byte[] body) throws Exception {
        getUrl().hashCode();

        String encoding = "";
        String responseString = "";

        if (body != null && body.length > 0 && body.length != 0) {
            String contentType = headers.getValue("Content-Type");
            TimeZone timeZone = HeaderUtils.TIME_ZONE;
            // 从 Content-Type 中取出 charset
            if (!TextUtils.isEmpty(contentType) && !TextUtils.isEmpty("charset")) {
                // Content-Type is split on ';' and the first key=value token whose key is charset
                // wins. For "application/json; charset=UTF-8", the token " charset=UTF-8" has '='
                // at index 8 and its trimmed key is charset, so encoding becomes UTF-8.
                StringTokenizer tokenizer = new StringTokenizer(contentType, ";");
                while(tokenizer.hasMoreElements()) {
                    String token = tokenizer.nextToken();
                    int index = token.indexOf('=');
                    if (index > 0 && "charset".equalsIgnoreCase(token.substring(0, index).trim())) {
                        encoding = token.substring(index + 1).trim();
                        break;
                    }
                }
            }

            try {
                responseString = new String(body, encoding);
            } catch (UnsupportedEncodingException e) {
                // If the platform does not support the named charset, the body is decoded with the
                // default charset.
                responseString = new String(body);
            }
        }

        LogUtil.warn("service response：" + responseString);

        // The status comes from a ResponseCode header, not the status line. A missing or
        // non-numeric value makes parseInt throw, leaving 0, which falls to the last branch below.
        String responseCodeValue = headers.getValue("ResponseCode");
        int responseCode = 0;
        try {
            responseCode = Integer.parseInt(responseCodeValue);
        } catch (Exception e) {
            // 无法解析时按 0 处理
        }

        HttpResult<T> result;
        if (responseCode >= 200 && responseCode < 300) {
            // A body that is not a JSON object makes this constructor throw JSONException, which
            // leaves parseResponse.
            JSONObject object = new JSONObject(responseString);
            JSONObject dataObject = object.optJSONObject("datas");
            // A missing code defaults to 1 and a missing msg to a fixed success text, so a reply
            // without a code never succeeds.
            int code = object.optInt("code", 1);
            String message = object.optString("msg", "请求成功");

            // Success needs both a datas object and code 0. For example,
            // {"code":0,"msg":"ok","datas":{...}} gives succeed true, code 0 and message ok.
            // {"code":2,"msg":"..."} fails with code 2, which DefaultResponseListener turns into a
            // toast and a logout.
            if (dataObject != null && code == 0) {
                try {
                    T data = parseBody(dataObject.toString());
                    result = new HttpResult<>(true, headers, data, code, message);
                } catch (Throwable e) {
                    result = new HttpResult<>(false, headers, null, code, "服务器数据格式错误");
                }
            } else if (dataObject == null) {
                result = new HttpResult<>(false, headers, null, code, message);
            } else {
                // With datas but a nonzero code, the result fails with the server code and msg.
                result = new HttpResult<>(false, headers, null, code, message);
            }
        } else if (responseCode >= 400 && responseCode < 500) {
            // 4xx statuses keep the status as the code, with a generic message. 1xx, 3xx, 5xx and
            // the fallback 0 go to the else branch.
            result = new HttpResult<>(false, headers, null, responseCode, "发生未知异常");
        } else {
            result = new HttpResult<>(false, headers, null, responseCode, "服务器开小差啦");
        }

        return result;
    }

    @Override
    public void onPreExecute() {
        // The cancel sign is the URL's hash, so requests to the same URL share one sign.
        setCancelSign(getUrl().hashCode());
    }

    /**
     * 解析响应体
     *
     * @param responseBody 响应体字符串
     * @return 数据模型
     */
    protected abstract T parseBody(String responseBody) throws Throwable;
}
