/*
 * Supplies FormPart with the three pieces it asks for: the disposition extra carrying the file
 * name, the content type, and the file's bytes. FormPart.write calls these after writing the
 * boundary line. The constructor checks the file up front, so a bad path fails when the part is
 * added rather than while the body is being written.
 */
package com.baidu.androidstore.http.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file field, sent with the file's name and the given content type.
 */
public class FileFormPart extends FormPart {
    private final File file;
    private final String contentType;

    public FileFormPart(String name, File file, String contentType, String charset) throws FileNotFoundException {
        super(name);
        // isFile is false for directories as well as for missing paths, so both cases throw here.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        this.file = file;
        // A null content type falls back to application/octet-stream.
        this.contentType = contentType == null ? "application/octet-stream" : contentType;
    }

    @Override
    protected String getDispositionExtra() {
        return "; filename=\"" + file.getName() + "\"";
    }

    @Override
    protected String getPartContentType() {
        return contentType;
    }

    @Override
    protected void writeContent(OutputStream out) throws IOException {
        // The file is opened anew on each call, so writing the body twice reads it twice. The
        // finally closes the file even when a write to out throws.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
