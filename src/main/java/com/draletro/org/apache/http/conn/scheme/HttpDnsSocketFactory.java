/*
 * Connects a LightSocket to a host, first asking LightProxy's name lookup for an address and port,
 * and falling back to the caller's host and port when the lookup is skipped or gives no usable
 * fields. The lookup is skipped when the service or package name is empty, the net type is zero or
 * below, or the status is below 2. One shared instance serves every caller, and equality is
 * identity. When params is a ClientParamsStack, the chosen route and target address are written
 * into its request-level params before the blocking connect.
 */
package com.draletro.org.apache.http.conn.scheme;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.ClientParamsStack;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import com.draletro.org.apache.socket.LightSocket;
import com.draletro.org.client.proxy.LightProxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

public final class HttpDnsSocketFactory
  implements SocketFactory
{
  /**
   * The only instance, since the constructor is private; equals compares identity, so Schemes
   * built on this factory compare equal by factory.
   */
  private static final HttpDnsSocketFactory instance = new HttpDnsSocketFactory();
  private final InetAddressSupplier localAddressSupplier = null;

  private HttpDnsSocketFactory()
  {
  }

  public static HttpDnsSocketFactory getInstance()
  {
    return instance;
  }

  public LightSocket createSocket()
  {
    return new LightSocket();
  }

  public boolean equals(Object obj) {
    return obj == this;
  }

  public int hashCode()
  {
    // Hashes the class rather than the object, which agrees with identity equals because only one
    // instance can exist.
    return HttpDnsSocketFactory.class.hashCode();
  }

  /**
   * Reuses the given socket, or makes one when it is null, then connects it to the looked-up
   * address or to host and port. Only a timeout is translated; other IOExceptions and
   * NumberFormatException from parsing the lookup result reach the caller.
   */
  public LightSocket connectSocket(LightSocket socket, String host, int port, InetAddress localAddress, HttpParams params)
    throws IOException
  {
    if (host == null) {
      throw new IllegalArgumentException("Target host may not be null.");
    }
    if (params == null) {
      throw new IllegalArgumentException("Parameters may not be null.");
    }

    if (socket == null) {
    	socket = new LightSocket();
    }
    HttpParams request_params = null;

    if (params instanceof ClientParamsStack) {
      request_params = ((ClientParamsStack)params).getRequestParams();
    }

    if (request_params != null) {
      // Reset to false on every connect; nothing in this method sets it to true.
      request_params.setParameter("alcedo_sended", false);
    }
    
    LightProxy _light_proxy = LightProxy.getInstance();
    String service_str = _light_proxy.get_service();
    String package_name = _light_proxy.get_package_name();
    int net_type = _light_proxy.get_net_type();
    int net_status = LightProxy.get_status();

    String ip_tcp = "";
    int port_tcp = 0;
    int optType = -1;
    
    long ip_int = 0;
    
    // Any one of these conditions keeps optType at -1, so gethostbyname is never called and the
    // caller's host and port are used.
    if (("".equals(service_str)) || ("".equals(package_name)) || (net_type <= 0) || (net_status < 2))
    {
    	optType = -1;
    }else{
      // query result layout: <ip>#...#<port>@...@
      String query_result = _light_proxy.gethostbyname(_light_proxy.get_service(), host);
      // For "3232235777#x#8080@y@", first_hash is 10, giving ip_string "3232235777". last_hash is
      // 12 and first_at is 17, giving port_string "8080". A leading '#' or no '#' leaves ip_string
      // empty.
      int first_hash = query_result.indexOf("#");
      int last_hash = query_result.lastIndexOf("#");
      String ip_string =  "";
      String port_string = "";
      if(first_hash>0){
    	  ip_string = query_result.substring(0, first_hash);
      }

      int first_at = query_result.indexOf("@");
      int last_at = query_result.lastIndexOf("@");
      if (first_at > last_hash + 1) {
        port_string = query_result.substring(last_hash + 1, first_at);
      }
      
      // Both fields are needed; if either is missing, the caller's host and port are used instead.
      if(("".equals(ip_string))||"".equals(port_string)){
    	  optType = -1;
      }else{
    	  optType = 0;
    	  // Non-numeric fields throw NumberFormatException. ip_tcp gets the dotted form, so
    	  // 3232235777 gives 192.168.1.1.
    	  ip_int = Long.parseLong(ip_string);
          ip_tcp = new StringBuffer("").append(String.valueOf(ip_int >>> 24)).append(".").append(String.valueOf((0xFFFFFF & ip_int) >>> 16)).append(".").append(String.valueOf((0xFFFF & ip_int) >>> 8)).append(".").append(String.valueOf(ip_int & 0xFF)).toString();
          // The cast keeps the low 32 bits. InetSocketAddress rejects a port outside 0 to 65535
          // with IllegalArgumentException.
          port_tcp = (int)Long.parseLong(port_string);
      }
      
    }
    
    // Binding has to precede connect; port 0 lets the system pick the local port.
    if (localAddress != null)
    {
      socket.bind(new InetSocketAddress(localAddress, 0));
    }

    int timeout = HttpConnectionParams.getConnectionTimeout(params);

    InetSocketAddress remoteAddress = null;
    if(optType == 0){
    	// ip_tcp is a dotted literal, so getByName parses it without a DNS query.
    	remoteAddress = new InetSocketAddress(InetAddress.getByName(ip_tcp), port_tcp);
    }else{
    	   if (this.localAddressSupplier != null)
    	    {
    	      remoteAddress = 
    	        new InetSocketAddress(this.localAddressSupplier.getAddress(), port);
    	    }else
    	     remoteAddress =
    	        new InetSocketAddress(host, port);
    }
    
    if (request_params != null) {
    	 request_params.setParameter("alcedo_service", _light_proxy.get_service());
    	// Both branches record "tcp"; only the status value shows whether the looked-up address
    	// was used.
    	switch (optType) {
        case 0:
          request_params.setParameter("alcedo_connectionType", "tcp");
          request_params.setParameter("alcedo_tcpStatus", "tcp_httpdns_setted");
          request_params.setParameter("alcedo_addr", remoteAddress.toString());
          break;
        default:
        	request_params.setParameter("alcedo_connectionType", "tcp");
            request_params.setParameter("alcedo_tcpStatus", "tcp_setted_httpdns_noret");
            request_params.setParameter("alcedo_addr", remoteAddress.toString());
            break;
        }
    }

    try
    {
      socket.connect(remoteAddress, timeout);
    } catch (SocketTimeoutException ex) {
      throw new ConnectTimeoutException("Connect to " + host + 
        " timed out");
    }

    return socket;
  }

  /**
   * Throws for a null socket, a LightSocket subclass, or a closed socket; a socket that passes all
   * three checks gets false.
   */
  public boolean isSocketValid(LightSocket sock) {
    if (sock == null) {
      throw new IllegalArgumentException("Socket may not be null.");
    }

    if (sock.getClass() != LightSocket.class) {
      throw new IllegalArgumentException("Socket not created by this factory.");
    }

    if (sock.isClosed()) {
      throw new IllegalArgumentException("Socket is closed.");
    }

    return false;
  }
}
