/*
 * Request whose datas JSON is mapped by Gson onto a Parcelable class given at construction.
 */
package com.mk.game.sdk.network.http;

import android.os.Parcelable;
import android.text.TextUtils;

import com.mk.game.lib.core.utils.GsonUtil;
import com.mk.game.lib.network.sdk.RequestMethod;

/**
 * Parcelable 类型请求
 */

public class ParcelableRequest<T extends Parcelable> extends JsonResponseRequest {

    private Class<T> parcelableType;

    public ParcelableRequest(String url, RequestMethod requestMethod, Class<T> responseType) {
        super(url, requestMethod);
        parcelableType = responseType;
    }

    @Override
    protected Object parseBody(String responseBody) throws Throwable {
        // Blank text yields null data. Otherwise GsonUtil maps the JSON onto parcelableType, and a
        // parse error reaches parseResponse, which reports it as a data format failure.
        return TextUtils.isEmpty(responseBody) ? null : GsonUtil.getInstance().fromJson(responseBody, parcelableType);
    }
}
