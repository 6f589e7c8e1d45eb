package storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The servers' replacement, for tests and the start only. The app's servers (their hosts are
 * *.example placeholders) can't be had, so this one HTTP server on the loopback answers for all of
 * them. start() binds a free port and sets the JVM's standard proxy setting (http.proxyHost and
 * http.proxyPort) to it: every http://*.example request of the app then reaches it unchanged,
 * through HttpURLConnection, OkHttp and the download client alike, with the absolute URL in the
 * request line; loopback addresses stay direct (the default http.nonProxyHosts), so a test's own
 * local server still works. Each service family is one class that dispatches by host and path and
 * computes its answers from its data (catalogue.json beside this folder) and from what the app
 * sent; register() adds each with one line. The app's https requests reach it through TlsTunnel.
 */
public final class StoreServer {

    private static HttpServer server;
    private static final List<Object> owners = new ArrayList<>();
    private static final List<Family> families = new ArrayList<>();

    private StoreServer() {
    }

    /**
     * The families, first match wins. To add one: write a class with Reply serve(Call) (see
     * Family), and add it here with add(new MyFamily(catalogue)).
     */
    private static void register(Catalogue catalogue) throws Exception {
        add(new FilesFamily(catalogue));
        add(new StoreApiFamily(catalogue));
        add(new LaunchFamily(catalogue));
        add(new ListsFamily(catalogue));
        add(new StrategyFamily(catalogue));
        add(new ArticleFamily(catalogue));
        add(new UserStoreFamily(catalogue));
        add(new RelatedFamily(catalogue));
        add(new RingFamily(catalogue));
        add(new SpecialFamily(catalogue));
        add(new HomeFamily(catalogue));
        add(new UpgradeFamily(catalogue));
        add(new ConfigFamily(catalogue));
        add(new StatsFamily());
        add(new CleanerFamily());
        add(new PushFamily(catalogue));
        add(new AdsFamily(catalogue));
        add(new AlertWindowFamily(catalogue));
        AccountFamily account = new AccountFamily(catalogue);
        add(account, c -> account.handles(c.host, c.path)
                ? answer(account.handle(c.method, c.host, c.pathAndQuery(), c.headers, c.header("content-type"), c.body)) : null);
        CommunityFamily community = new CommunityFamily(account);
        add(community, c -> community.handles(c.host)
                ? answer(community.handle(c.method, c.pathAndQuery(), c.header("content-type"), c.body)) : null);
        WallpaperFamily wallpapers = new WallpaperFamily();
        add(wallpapers, c -> wallpapers.handles(c.host) ? answer(wallpapers.handle(c.method, c.pathAndQuery())) : null);
    }

    /**
     * Starts the server once (a later call returns the same port) and points the proxy setting at
     * it again, in case a test's own server changed it meanwhile. Returns the port.
     */
    public static synchronized int start() {
        if (server == null) {
            try {
                register(Catalogue.load());
                HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                created.createContext("/", StoreServer::handle);
                created.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "storeserver");
                    thread.setDaemon(true);
                    return thread;
                }));
                created.start();
                TlsTunnel.start(created.getAddress().getPort());
                server = created;
            } catch (Exception e) {
                throw new IllegalStateException("the servers' replacement could not start", e);
            }
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.clearProperty("http.nonProxyHosts");
        return port;
    }

    /** The registered family of this class (e.g. StatsFamily, to read back what was uploaded). */
    public static synchronized <T> T family(Class<T> type) {
        start();
        for (Object owner : owners) {
            if (type.isInstance(owner)) {
                return type.cast(owner);
            }
        }
        throw new IllegalArgumentException("no family " + type.getName());
    }

    private static void add(Family family) {
        add(family, family);
    }

    private static void add(Object owner, Family family) {
        owners.add(owner);
        families.add(family);
    }

    /** Wraps the byte[] answers of the families that return bytes (null = not theirs). */
    private static Reply answer(byte[] data) {
        if (data == null) {
            return null;
        }
        if (data.length > 0 && (data[0] == '{' || data[0] == '[')) {
            return Reply.json(data);
        }
        String type = data.length > 0 && data[0] == '<' ? "text/html; charset=utf-8"
                : data.length > 3 && data[1] == 'P' && data[2] == 'N' ? "image/png"
                : data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 ? "image/jpeg"
                : "application/octet-stream";
        return Reply.file(type, data, Integer.toHexString(Arrays.hashCode(data)));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Call call = null;
        Reply reply = null;
        try {
            call = Call.of(exchange);
            for (Family family : families) {
                reply = family.serve(call);
                if (reply != null) {
                    break;
                }
            }
            if (reply == null) {
                System.err.println("storeserver: nothing answers " + call);
                reply = Reply.text(404, "no such service: " + call);
            }
        } catch (Exception e) {
            System.err.println("storeserver: " + call + " failed: " + e);
            e.printStackTrace();
            reply = Reply.text(500, String.valueOf(e));
        }
        if (call == null) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        reply.send(exchange, call);
    }
}
