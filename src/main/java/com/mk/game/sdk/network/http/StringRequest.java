/*
 * Request that returns the datas object's JSON text as its data, unparsed.
 */
package com.mk.game.sdk.network.http;

import com.mk.game.lib.network.sdk.RequestMethod;

/**
 * 字符串类型请求
 */

public class StringRequest extends JsonResponseRequest {

    public StringRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    @Override
    protected Object parseBody(String responseBody) throws Throwable {
        return responseBody;
    }
}
