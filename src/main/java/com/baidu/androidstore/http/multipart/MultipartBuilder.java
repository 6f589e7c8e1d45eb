package com.baidu.androidstore.http.multipart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Collects fields and files, then gives the body bytes and the matching content type (one
 * boundary per builder).
 */
public class MultipartBuilder {
    private final List<FormPart> parts = new ArrayList<FormPart>();
    private final String boundary = UUID.randomUUID().toString().replace("-", "");

    /**
     * A missing file is left out. The last flag is accepted for the callers' form; the file is
     * always sent as it is.
     */
    public void addFile(String name, File file, String contentType, boolean flag) {
        try {
            parts.add(new FileFormPart(name, file, contentType, null));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void addField(String name, String value) {
        parts.add(new StringFormPart(name, value, "UTF-8"));
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public byte[] build() {
        try {
            return new MultipartEntity(parts.toArray(new FormPart[parts.size()]), boundary).toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
