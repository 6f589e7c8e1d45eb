/*
 * Converting parser that passes the result string to its delegate unchanged. It keeps a tag given
 * at construction.
 */
package com.baidu.androidstore.net.parse;

import com.baidu.androidstore.net.request2.ResultParser;

public class TagConvertingParser<R> extends ConvertingParser<String, String, R> {
    private String tag;

    public TagConvertingParser(ResultParser<String, R> delegate, String tag) {
        super(delegate);
        this.tag = tag;
    }

    @Override
    protected String convert(String result) {
        // This is an identity conversion, so the delegate receives exactly the raw text.
        return result;
    }
}
