// Stand-in for the "alcedo" LightProxy accelerator (com.draletro.org.client.proxy), a native
// HTTP-DNS/UDP proxy service that no registry serves. A device's native service is not rebuilt:
// this one reports that the accelerator is not running (no service, no network type, status 0)
// and answers no lookup, so the socket factories connect directly.
package com.draletro.org.client.proxy;

public final class LightProxy {
    private static final LightProxy INSTANCE = new LightProxy();

    private LightProxy() {
    }

    public static LightProxy getInstance() {
        return INSTANCE;
    }

    /** The accelerator's state; 2 and above mean it runs. */
    public static int get_status() {
        return 0;
    }

    public String get_service() {
        return "";
    }

    public String get_package_name() {
        return "";
    }

    public int get_net_type() {
        return 0;
    }

    /** The accelerator's answer for host, as "ip#...#port@...@"; empty when it has none. */
    public String gethostbyname(String service, String host) {
        return "";
    }

    /** The path of the accelerator's local socket; empty when it has none. */
    public String getLocalServer() {
        return "";
    }
}
