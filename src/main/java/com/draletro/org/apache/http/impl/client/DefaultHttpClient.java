/*
 * Stand-in for the repackaged HTTP client the download thread was built against: the served
 * Apache HttpClient (org.apache.httpcomponents:httpclient) does the work; this class only adds
 * the two fields the repackaged copy carried, the connection mode and the DNS mode (0 = plain
 * connection, plain DNS lookup).
 */
package com.draletro.org.apache.http.impl.client;

public class DefaultHttpClient extends org.apache.http.impl.client.DefaultHttpClient {

    public int mode;

    public int dns_mode;
}
