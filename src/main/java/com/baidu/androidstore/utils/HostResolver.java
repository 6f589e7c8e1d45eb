package com.baidu.androidstore.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Resolves a host name through the system resolver: its first address, or with isDetail all of
 * its addresses separated by ','.
 */
public class HostResolver {

    public static String resolve(String host, boolean isDetail) throws UnknownHostException {
        InetAddress[] addresses = InetAddress.getAllByName(host);
        if (!isDetail) {
            return addresses[0].getHostAddress();
        }
        StringBuilder sb = new StringBuilder();
        for (InetAddress address : addresses) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(address.getHostAddress());
        }
        return sb.toString();
    }
}
