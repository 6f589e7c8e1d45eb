/*
 * Reads LF- or CRLF-terminated lines of UTF-8 text from a stream through its own byte buffer.
 * readLine first scans the buffered bytes for a newline; when none is there it copies the rest
 * into a growing ByteArrayOutputStream and refills until a newline turns up. fill throws
 * EOFException at end of stream, so trailing bytes with no newline are never returned as a line.
 * close nulls the buffer, after which readLine throws IOException; both lock on the input stream.
 */
package com.baidu.androidstore.cache;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class LineReader implements Closeable {
    final Charset charset;

    private final InputStream inputStream;

    private byte[] buffer;

    /**
     * pos is the next unread index and end is one past the last valid byte; pos >= end means
     * nothing is buffered.
     */
    private int pos;

    private int end;


    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        }
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        // Only IoUtil.UTF_8 is accepted; the check uses equals on the charset.
        if (!(charset.equals(IoUtil.UTF_8))) {
            throw new IllegalArgumentException("Unsupported encoding");
        }
        this.inputStream = in;
        this.charset = charset;
        this.buffer = new byte[capacity];
    }

    public LineReader(InputStream in, Charset charset) {
        // Default buffer of 8192 bytes.
        this(in, 8192, charset);
    }

    private void fill() throws IOException {
        int result = inputStream.read(buffer, 0, buffer.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }

    public String readLine() throws IOException {
        synchronized (inputStream) {
            if (buffer == null) {
                throw new IOException("LineReader is closed");
            }
            if (pos >= end) {
                fill();
            }
            for (int i = pos; i != end; ++i) {
                if (buffer[i] == '\n') {
                    // length is an end index, not a count. Example: buffer "ab\r\n" with pos 0
                    // finds '\n' at i 3, sees '\r' at 2, so length is 2, the line is "ab" and pos
                    // becomes 4.
                    int length = (i != pos && buffer[i - 1] == '\r') ? (i - 1) : i;
                    String res = new String(buffer, pos, length - pos, charset.name());
                    pos = i + 1;
                    return res;
                }
            }
            // Sized for the leftover bytes plus 80 more. toString drops one trailing '\r', which
            // covers a CR copied before its LF arrived in the next fill.
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                @Override
                public String toString() {
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1
                            : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };
            loop: while (true) {
                out.write(buffer, pos, end - pos);
                // Marks the buffer empty before refilling, so if fill throws, a later readLine
                // refills instead of rereading consumed bytes.
                end = -1;
                fill();
                for (int i = pos; i != end; ++i) {
                    if (buffer[i] == '\n') {
                        if (i != pos) {
                            out.write(buffer, pos, i - pos);
                        }
                        pos = i + 1;
                        break loop;
                    }
                }
            }
            return out.toString();
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (inputStream) {
            // The null check makes close repeatable; the stream is closed only on the first call.
            if (buffer != null) {
                buffer = null;
                inputStream.close();
            }
        }
    }

}
