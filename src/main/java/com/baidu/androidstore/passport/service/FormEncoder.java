/*
 * Two static helpers: encode form-encodes one value as UTF-8, and encodeParams leaves a whole
 * parameter map to UrlUtils.buildQuery.
 */
package com.baidu.androidstore.passport.service;

import com.baidu.androidstore.net.request2.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form (application/x-www-form-urlencoded) encoding of passport request values and parameters.
 */
public class FormEncoder {

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String encodeParams(Map<String, String> params) {
        return UrlUtils.buildQuery(params);
    }
}
