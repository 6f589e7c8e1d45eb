/*
 * Adapter parser that converts its input with the subclass's convert and passes the result, along
 * with the same Response, to a wrapped parser of the converted type.
 */
package com.baidu.androidstore.net.parse;

import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.net.request2.ResultParser;
import com.baidu.json.JsonException;

public abstract class ConvertingParser<I, T, R> implements ResultParser<I, R> {

    private ResultParser<T, R> delegate;

    public ConvertingParser(ResultParser<T, R> delegate) {
        this.delegate = delegate;
    }

    protected abstract T convert(I in);

    @Override
    public final R parse(I in, Response r) throws JsonException {
        // convert runs before the delegate, and parse is final, so subclasses can only change the
        // conversion step.
        return delegate.parse(convert(in), r);
    }

}
