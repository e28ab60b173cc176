/*
 * RequestQueue sends the constant's name as the HTTP verb.
 */
package com.mk.game.lib.network.sdk;

/**
 * 请求方法：GET 参数拼在 URL 上，POST 参数作为表单提交
 */
public enum RequestMethod {
    GET, POST
}
