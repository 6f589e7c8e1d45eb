package com.baidu.androidstore.http.multipart;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A text field, written in the given charset (UTF-8 when none is given); a null value (an avatar
 * or passport id the user doesn't have) is sent empty.
 */
public class StringFormPart extends FormPart {
    private final String value;
    private final String charset;

    public StringFormPart(String name, String value, String charset) {
        super(name);
        this.value = value == null ? "" : value;
        this.charset = charset == null ? "UTF-8" : charset;
    }

    @Override
    protected String getDispositionExtra() {
        return "";
    }

    @Override
    protected String getPartContentType() {
        return "text/plain; charset=" + charset;
    }

    @Override
    protected void writeContent(OutputStream out) throws IOException {
        out.write(value.getBytes(charset));
    }
}
