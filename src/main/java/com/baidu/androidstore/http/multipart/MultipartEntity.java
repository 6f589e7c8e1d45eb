/*
 * Turns an ordered array of parts into one body. writeTo has each part write itself with the
 * shared boundary, then adds the closing boundary line. toByteArray and getContent build the whole
 * body in memory.
 */
package com.baidu.androidstore.http.multipart;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A multipart/form-data request body made of the given parts; its content type carries the
 * boundary.
 */
public class MultipartEntity extends AbstractHttpEntity {
    private final FormPart[] parts;
    private final String boundary;

    public MultipartEntity(FormPart[] parts) {
        // A random UUID with its dashes removed gives a 32-character hex boundary.
        this(parts, UUID.randomUUID().toString().replace("-", ""));
    }

    /**
     * Package-private so that MultipartBuilder can pass in the boundary its getContentType already
     * reports. The header and the body must use the same boundary.
     */
    MultipartEntity(FormPart[] parts, String boundary) {
        this.parts = parts;
        this.boundary = boundary;
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (FormPart part : parts) {
            part.write(out, boundary);
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    byte[] toByteArray() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return out.toByteArray();
    }

    @Override
    public InputStream getContent() throws IOException {
        return new ByteArrayInputStream(toByteArray());
    }

    @Override
    public long getContentLength() {
        // A negative length tells HttpClient that the size is not known ahead of time.
        return -1;
    }

    @Override
    public boolean isRepeatable() {
        // Each writeTo call writes all parts again from the start, so the body can be sent more
        // than once.
        return true;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
