/*
 * Turns a raw result into typed data and may also write to the Response. IDENTITY_PARSER ignores
 * its input and returns EMPTY_MARKER.
 */
package com.baidu.androidstore.net.request2;

import com.baidu.json.JsonException;

/**
 * 请求结果解析
 */
public interface ResultParser<T, R> {

    ResultParser IDENTITY_PARSER = new ResultParser() {
        @Override
        public Object parse(Object raw, Response response) {
            return Response.EMPTY_MARKER;
        }
    };

    R parse(T raw, Response response) throws JsonException;
}
