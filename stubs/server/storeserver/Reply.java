package storeserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Part of the servers' replacement (tests and the start only): one answer and how it is written:
 * JSON, XML and text are gzipped when the request accepts gzip (the app's request classes
 * un-gzip by Content-Encoding); files (pictures, APKs) are sent as they are, with an ETag and a
 * byte range when the downloader asks to resume.
 */
public final class Reply {
    final int status;
    final String type;
    final byte[] body;
    private String etag;

    private Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    /** A JSON answer: a JSONObject, a JSONArray or JSON text. */
    public static Reply json(Object json) {
        return json(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Reply json(byte[] utf8) {
        return new Reply(200, "application/json; charset=utf-8", utf8);
    }

    public static Reply xml(String xml) {
        return new Reply(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** A file; etag identifies its content (e.g. its MD5). */
    public static Reply file(String type, byte[] data, String etag) {
        Reply reply = new Reply(200, type, data);
        reply.etag = etag;
        return reply;
    }

    void send(HttpExchange exchange, Call call) throws IOException {
        byte[] data = body;
        int code = status;
        if (etag != null) {
            exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            String range = call.header("range");
            String ifMatch = call.header("if-match");
            if (range != null && range.startsWith("bytes=") && (ifMatch == null || ifMatch.contains(etag))) {
                String[] bounds = range.substring(6).split("-", -1);
                int from = Integer.parseInt(bounds[0].trim());
                int to = bounds.length > 1 && !bounds[1].trim().isEmpty()
                        ? Math.min(Integer.parseInt(bounds[1].trim()), body.length - 1) : body.length - 1;
                if (from > to) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                    exchange.sendResponseHeaders(416, -1);
                    exchange.close();
                    return;
                }
                data = java.util.Arrays.copyOfRange(body, from, to + 1);
                code = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        String accept = call.header("accept-encoding");
        if (etag == null && accept != null && accept.contains("gzip") && data.length > 0) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(data);
            }
            data = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        if ("HEAD".equals(call.method)) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            exchange.sendResponseHeaders(code, -1);
        } else {
            exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
        }
        exchange.close();
    }
}
