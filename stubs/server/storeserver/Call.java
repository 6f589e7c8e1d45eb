package storeserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Part of the servers' replacement (tests and the start only): one request as the app sent it
 * through the proxy setting, with the plumbing every family shares: host and path of the absolute
 * URL, query and form parameters, headers by lower-case name, and the body (un-gzipped when the
 * app sent it with Content-Encoding: gzip).
 */
public final class Call {
    public final String method;
    /** Host name in lower case, without the port. */
    public final String host;
    public final String path;
    /** Raw query, or "" when there is none. */
    public final String query;
    public final Map<String, String> headers;
    public final byte[] body;
    private final Map<String, String> params = new LinkedHashMap<>();

    public Call(String method, String host, String path, String query, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.host = host == null ? "" : host.toLowerCase(Locale.ROOT);
        this.path = path == null ? "/" : path;
        this.query = query == null ? "" : query;
        this.headers = headers;
        this.body = body;
        params.putAll(parseForm(this.query));
        String type = header("content-type");
        // A "key=" followed by plain JSON is read with rawFormValue; decoding it would turn its '+' into ' '.
        if (type != null && type.startsWith("application/x-www-form-urlencoded") && !text().matches("(?s)\\w+=[\\[{].*")) {
            params.putAll(parseForm(text()));
        }
    }

    static Call of(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            if (!e.getValue().isEmpty()) {
                headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
            }
        }
        String host = uri.getHost();
        if (host == null) {
            host = headers.get("host");
        }
        if (host != null && host.indexOf(':') > 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        byte[] body = readAll(exchange.getRequestBody());
        String encoding = headers.get("content-encoding");
        if (body.length > 0 && encoding != null && encoding.contains("gzip")) {
            body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
        }
        return new Call(exchange.getRequestMethod(), host, uri.getRawPath(), uri.getRawQuery(), headers, body);
    }

    public String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    /** Query parameters, then those of a url-encoded form body. */
    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public String pathAndQuery() {
        return query.isEmpty() ? path : path + "?" + query;
    }

    /**
     * The value of a form body "key=value" whose value the app appends unencoded (the update
     * check and the comments post "data=" followed by plain JSON); an encoded value is decoded.
     * Null when the body is not such a form.
     */
    public String rawFormValue(String key) {
        String text = text();
        if (!text.startsWith(key + "=")) {
            return null;
        }
        String value = text.substring(key.length() + 1);
        if (value.startsWith("[") || value.startsWith("{")) {
            return value;
        }
        return parseForm(text).get(key);
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(name), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return method + " http://" + host + pathAndQuery();
    }
}
