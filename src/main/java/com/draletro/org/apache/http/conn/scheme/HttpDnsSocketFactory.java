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

/**
 * Singleton TCP-only factory. It connects to the address from the LightProxy lookup when one is
 * usable, and otherwise to the host as given.
 */
public final class HttpDnsSocketFactory
  implements SocketFactory
{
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
    return HttpDnsSocketFactory.class.hashCode();
  }

  /**
   * A null socket is replaced with a new LightSocket, while a given socket is bound and connected
   * in place.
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
    HttpParams params_temp = null;

    if (params instanceof ClientParamsStack) {
      params_temp = ((ClientParamsStack)params).getRequestParams();
    }

    if (params_temp != null) {
      params_temp.setParameter("alcedo_sended", false);
    }
    
    LightProxy _light_proxy = LightProxy.getInstance();
    String service_str = _light_proxy.get_service();
    String info_str = _light_proxy.get_package_name();
    int net_type = _light_proxy.get_net_type();
    int net_stauts = LightProxy.get_status();

    String ip_udp = "";
    int port_tcp = 0;
    int optType = -1;
    
    long ip_int = 0;
    
    // The lookup is skipped when the service or package name is empty, the network type is not
    // positive, or the status is below 2.
    if (("".equals(service_str)) || ("".equals(info_str)) || (net_type <= 0) || (net_stauts < 2))
    {
    	optType = -1;
    }else{
      // query result layout: <ip>#...#<port>@...@
      String query_result_temp = _light_proxy.gethostbyname(_light_proxy.get_service(), host);
      int index01 = query_result_temp.indexOf("#");
      int last01 = query_result_temp.lastIndexOf("#");
      String ip_string =  "";
      String port_string = "";
      // Only the first field and the port between the last '#' and the first '@' are read.
      if(index01>0){
    	  ip_string = query_result_temp.substring(0, index01);
      }

      int index02 = query_result_temp.indexOf("@");
      int last02 = query_result_temp.lastIndexOf("@");
      if (index02 > last01 + 1) {
        port_string = query_result_temp.substring(last01 + 1, index02);
      }
      
      // Both fields are needed; if either is empty, the host name is used instead.
      if(("".equals(ip_string))||"".equals(port_string)){
    	  optType = -1;
      }else{
    	  optType = 0;
    	  // Non-numeric fields throw NumberFormatException. ip_udp gets the dotted form, so
    	  // 3232235777 gives 192.168.1.1.
    	  ip_int = Long.valueOf(ip_string).longValue();
          ip_udp = new StringBuffer("").append(String.valueOf(ip_int >>> 24)).append(".").append(String.valueOf((0xFFFFFF & ip_int) >>> 16)).append(".").append(String.valueOf((0xFFFF & ip_int) >>> 8)).append(".").append(String.valueOf(ip_int & 0xFF)).toString();
          // A port above 65535 survives the int cast but makes InetSocketAddress throw
          // IllegalArgumentException.
          port_tcp = (int)Long.valueOf(port_string).longValue();
      }
      
    }
    
    // Unlike LocalProxySocketFactory, this factory binds on every route.
    if (localAddress != null)
    {
      socket.bind(new InetSocketAddress(localAddress, 0));
    }

    int timeout = HttpConnectionParams.getConnectionTimeout(params);

    InetSocketAddress remoteAddress = null;
    // InetSocketAddress(host, port) resolves at construction, and an unresolvable name gives an
    // unresolved address instead of throwing here.
    if(optType == 0){
    	remoteAddress = new InetSocketAddress(InetAddress.getByName(ip_udp), port_tcp);
    }else{
    	   if (this.localAddressSupplier != null)
    	    {
    	      remoteAddress = 
    	        new InetSocketAddress(this.localAddressSupplier.getAddress(), port);
    	    }else
    	     remoteAddress =
    	        new InetSocketAddress(host, port);
    }
    
    if (params_temp != null) {
    	 params_temp.setParameter("alcedo_service", _light_proxy.get_service());
    	switch (optType) {
        case 0:
          params_temp.setParameter("alcedo_connectionType", "tcp");
          params_temp.setParameter("alcedo_tcpStatus", "tcp_httpdns_setted");
          params_temp.setParameter("alcedo_addr", remoteAddress.toString());
          break;
        default:
        	params_temp.setParameter("alcedo_connectionType", "tcp");
            params_temp.setParameter("alcedo_tcpStatus", "tcp_setted_httpdns_noret");
            params_temp.setParameter("alcedo_addr", remoteAddress.toString());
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

  public boolean isSocketValid(LightSocket sock) {
    if (sock == null) {
      throw new IllegalArgumentException("Socket may not be null.");
    }

    if (sock.getClass() != LightSocket.class) {
      throw new IllegalArgumentException("Socket not created by this factory.");
    }

    // Any closed socket is rejected, whatever its type.
    if (sock.isClosed()) {
      throw new IllegalArgumentException("Socket is closed.");
    }

    return false;
  }
}
