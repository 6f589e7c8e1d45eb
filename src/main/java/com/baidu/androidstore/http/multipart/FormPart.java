/*
 * Writes one part in a fixed order: the boundary line, Content-Disposition with the subclass's
 * extra text, Content-Type, a blank line, the subclass's content, then CRLF. MultipartEntity calls
 * write once per part and then adds the closing boundary.
 */
package com.baidu.androidstore.http.multipart;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One part of a multipart/form-data body: its headers, then its content.
 */
public abstract class FormPart {
    /**
     * Ends each part's content, so the next boundary starts on its own line.
     */
    static final byte[] CRLF = {'\r', '\n'};

    protected final String name;

    protected FormPart(String name) {
        this.name = name;
    }

    protected abstract String getDispositionExtra();

    protected abstract String getPartContentType();

    protected abstract void writeContent(OutputStream out) throws IOException;

    void write(OutputStream out, String boundary) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("--").append(boundary).append("\r\n");
        head.append("Content-Disposition: form-data; name=\"").append(name).append('"')
                .append(getDispositionExtra()).append("\r\n");
        head.append("Content-Type: ").append(getPartContentType()).append("\r\n\r\n");
        // The headers are always encoded as UTF-8, whatever charset the part's content uses.
        out.write(head.toString().getBytes("UTF-8"));
        writeContent(out);
        out.write(CRLF);
    }
}
