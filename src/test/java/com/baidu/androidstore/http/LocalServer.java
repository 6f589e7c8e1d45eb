package com.baidu.androidstore.http;

import com.baidu.androidstore.TestStatics;
import com.squareup.okhttp.ConnectionPool;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

/**
 * Test helper: an HTTP server on a free loopback port that every http://*.example request of the
 * app reaches through the JVM's proxy setting. Each answer is taken from the queue (the last one
 * repeats); every request is recorded (or only those that only(..) names).
 */
public class LocalServer {
    public static class Answer {
        final int code;
        final byte[] body;
        final boolean gzip;

        public Answer(int code, String body, boolean gzip) {
            this.code = code;
            this.body = body.getBytes();
            this.gzip = gzip;
        }
    }

    public static class Seen {
        public String method;
        public String uri;
        public com.sun.net.httpserver.Headers headers;
        public String body;
    }

    private final HttpServer server;
    private final List<Answer> answers = Collections.synchronizedList(new ArrayList<Answer>());
    public final List<Seen> seen = Collections.synchronizedList(new ArrayList<Seen>());
    private volatile String only;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        // OkHttp reuses a pooled connection to the same host whatever the proxy is now: drop them.
        ConnectionPool.getDefault().evictAll();
    }

    public LocalServer answer(int code, String body, boolean gzip) {
        answers.add(new Answer(code, body, gzip));
        return this;
    }

    /**
     * Answers and records only the requests whose URL contains this text: the app's own background
     * requests (started when a test runs the main looper) get a 404.
     */
    public LocalServer only(String part) {
        only = part;
        return this;
    }

    private void handle(HttpExchange ex) throws IOException {
        if (only != null && !ex.getRequestURI().toString().contains(only)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        Seen s = new Seen();
        s.method = ex.getRequestMethod();
        s.uri = ex.getRequestURI().toString();
        s.headers = ex.getRequestHeaders();
        s.body = new String(readAll(ex.getRequestBody(), "gzip".equals(s.headers.getFirst("Content-Encoding"))));
        seen.add(s);
        Answer a = answers.size() > 1 ? answers.remove(0) : answers.get(0);
        byte[] body = a.body;
        if (a.gzip) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(bytes);
            gz.write(body);
            gz.close();
            body = bytes.toByteArray();
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
        }
        ex.sendResponseHeaders(a.code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in, boolean gzip) throws IOException {
        if (gzip) {
            in = new java.util.zip.GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        ConnectionPool.getDefault().evictAll();
    }

    /**
     * Runs the main looper until the condition holds (10 s at most).
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        TestStatics.await(10, condition);
    }
}
