package storeserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Part of the servers' replacement (tests and the start only): the statistics and crash sinks.
 * Every upload to sync.appreport.example (action, basic data, download and s2s reports),
 * sync.acme.example (crash dumps) and report.example (/Click/w) is kept as it came (body
 * un-gzipped) and acknowledged with retCode 0; a test reads them back with
 * StoreServer.family(StatsFamily.class).received(pathPart).
 */
public final class StatsFamily implements Family {

    /** One upload as the server got it. */
    public static final class Received {
        public final String method, host, path;
        public final Map<String, String> params, headers;
        public final String body;

        Received(Call call) {
            method = call.method;
            host = call.host;
            path = call.path;
            params = call.params();
            headers = call.headers;
            body = call.text();
        }
    }

    private final List<Received> received = new ArrayList<>();

    @Override
    public Reply serve(Call call) throws JSONException {
        boolean crash = call.host.equals("sync.acme.example");
        if (!crash && !call.host.equals("sync.appreport.example") && !call.host.equals("report.example")) {
            return null;
        }
        synchronized (received) {
            received.add(new Received(call));
        }
        return crash ? Reply.text(200, "ok") : Reply.json(Catalogue.ok());
    }

    /** The uploads whose path contains pathPart, oldest first. */
    public List<Received> received(String pathPart) {
        List<Received> list = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.contains(pathPart)) {
                    list.add(r);
                }
            }
        }
        return list;
    }
}
