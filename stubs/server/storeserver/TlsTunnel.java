package storeserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Part of the servers' replacement (tests and the start only): the app's https://*.example
 * requests (the plugin list, the popup ads' policies and offers). stubs/server/storeserver.p12
 * holds a self-signed certificate for those hosts (made with the JDK's keytool); the test JVM
 * trusts it by the standard javax.net.ssl.trustStore setting (pom.xml, surefire's argLine), as a
 * device trusts an installed certificate, and start() sets https.proxyHost/https.proxyPort to this
 * tunnel. A CONNECT to a *.example host is answered, TLS ends here, and the plain requests go on
 * to the HTTP server, which reads their Host header.
 */
final class TlsTunnel {
    private static final char[] PASSWORD = "storeserver".toCharArray();

    private TlsTunnel() {
    }

    static void start(int plainPort) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("user.dir"), "stubs/server/storeserver.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keyStore, PASSWORD);
        // Robolectric puts Conscrypt first among the providers inside its sandbox; once it is there
        // the JDK's own TLS classes can no longer start, so they start here or are not used.
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext tls = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        tls.createSSLEngine();

        ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket client = listener.accept();
                daemon(() -> tunnel(client, tls, plainPort));
            }
        });
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(listener.getLocalPort()));
    }

    private static void tunnel(Socket client, SSLContext tls, int plainPort) throws IOException {
        String head = readHead(client.getInputStream());
        String[] line = head.split("\\s+");
        OutputStream out = client.getOutputStream();
        if (line.length < 2 || !"CONNECT".equals(line[0]) || !line[1].toLowerCase().matches("[^:]+\\.example(:\\d+)?")) {
            out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            client.close();
            return;
        }
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, "localhost", client.getPort(), true);
        secure.setUseClientMode(false);
        Socket plain = new Socket(InetAddress.getLoopbackAddress(), plainPort);
        InputStream answers = plain.getInputStream();
        OutputStream toApp = secure.getOutputStream();
        daemon(() -> pump(answers, toApp, secure, plain));
        pump(secure.getInputStream(), plain.getOutputStream(), secure, plain);
    }

    /** The CONNECT request's head, up to its empty line. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            byte[] sofar = head.toByteArray();
            int n = sofar.length;
            if (n >= 4 && sofar[n - 4] == '\r' && sofar[n - 3] == '\n' && sofar[n - 2] == '\r' && sofar[n - 1] == '\n') {
                break;
            }
        }
        return head.toString("US-ASCII");
    }

    private static void pump(InputStream from, OutputStream to, Socket a, Socket b) {
        byte[] buffer = new byte[16384];
        try {
            int n;
            while ((n = from.read(buffer)) >= 0) {
                to.write(buffer, 0, n);
                to.flush();
            }
        } catch (IOException ignored) {
            // the other side closed
        } finally {
            try {
                a.close();
                b.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // a connection that ends early ends its tunnel
            }
        }, "storeserver-tls");
        thread.setDaemon(true);
        thread.start();
    }
}
