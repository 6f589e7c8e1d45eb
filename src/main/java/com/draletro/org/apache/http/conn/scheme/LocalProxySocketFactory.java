/*
 * Connects to a host by one of three routes, chosen from LightProxy's lookup result. The first
 * goes through a local proxy socket opened on a filesystem path, then sends a 16-byte handshake
 * holding a random session key and the looked-up UDP port and address. The second is TCP to the
 * looked-up address and port; the third is TCP to the caller's host and port. When params is a
 * ClientParamsStack, the route and target go into its request-level params. Helpers build the
 * session key, the handshake and the dotted address string that connectSocket uses.
 */
package com.draletro.org.apache.http.conn.scheme;

import android.net.LocalSocketAddress;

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
import java.nio.ByteBuffer;
import java.util.UUID;

public final class LocalProxySocketFactory
  implements SocketFactory
{
  private static final LocalProxySocketFactory instance = new LocalProxySocketFactory();
  private final InetAddressSupplier localAddressSupplier = null;

  private LocalProxySocketFactory()
  {
  }

  /**
   * Mode 0 always gives a plain LightSocket. Any other mode uses LightProxy's local server path,
   * falling back to a plain socket when that path is empty.
   */
  private static LightSocket  createProxySocket(int mode)
  {
	  if( mode == 0){
		  return new LightSocket();
	  }
	  
	  LightProxy _light_proxy = LightProxy.getInstance();
	  String value = _light_proxy.getLocalServer();
	  if ("".equals(value))
	  {
		 return new LightSocket();
	  }
	  return new LightSocket(value);
  }

  public static LocalProxySocketFactory getInstance()
  {
    return instance;
  }

  public LightSocket createSocket()
  {
    return null;
  }

  public boolean equals(Object obj) {
    return obj == this;
  }

  public int hashCode()
  {
    return LocalProxySocketFactory.class.hashCode();
  }

  private static String formatIpAddress(long ipAddress)
  {
    StringBuffer result = new StringBuffer("");
    result.append(String.valueOf(ipAddress >>> 24));
    result.append(".");
    result.append(String.valueOf((0xFFFFFF & ipAddress) >>> 16));
    result.append(".");
    result.append(String.valueOf((0xFFFF & ipAddress) >>> 8));
    result.append(".");
    result.append(String.valueOf(ipAddress & 0xFF));

    return result.toString();
  }

  // 16 bytes: reversed session key, 8, 0, port (2 bytes), IPv4 address (4 bytes)
  private static byte[] buildHandshake(long ipAddress, long port, byte[] sessionKey)
  {
    // The length is the 8 key bytes plus 8 more bytes.
    byte[] handshake = new byte[16];
    int idx = 0;
    int i = 0;

    // The key goes in reversed, so sessionKey[7] lands in handshake[0] and sessionKey[0] in handshake[7].
    while (i < 8) {
      handshake[(idx++)] = sessionKey[(7 - i)];
      i++;
    }
    handshake[(idx++)] = 8;
    handshake[(idx++)] = 0;
    // The port goes in big-endian: 8080 (0x1F90) gives 0x1F, then 0x90.
    handshake[(idx++)] = (byte)(port >>> 8);
    handshake[(idx++)] = (byte)(port & 0xFF);
    handshake[(idx++)] = (byte)(ipAddress >>> 24);
    handshake[(idx++)] = (byte)((0xFFFFFF & ipAddress) >>> 16);
    handshake[(idx++)] = (byte)((0xFFFF & ipAddress) >>> 8);
    handshake[idx] = (byte)(ipAddress & 0xFF);

    return handshake;
  }

  /**
   * Cuts the 32 hex digits of a random UUID into eight 4-digit groups and reduces each modulo 62,
   * so every byte lies in 0 to 61. For example, "ffff" is 65535, which gives 65535 % 62 = 1.
   */
  private static byte[] generateSessionKey()
  {
    byte[] sessionKey = new byte[8];
    StringBuffer uniqueIdBuffer = new StringBuffer();
    String sUUID = UUID.randomUUID().toString().replace("-", "");

    for (int i = 0; i < 8; i++) {
      String item = sUUID.substring(i * 4, i * 4 + 4);
      int chr = Integer.parseInt(item, 16) % 62;
      sessionKey[i] = (byte)chr;
    }
    return sessionKey;
  }

  /**
   * The socket argument is never used; every route replaces it with a new socket. The route taken
   * is recorded in the request params when params is a ClientParamsStack.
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

    HttpParams request_params = null;

    if (params instanceof ClientParamsStack) {
      request_params = ((ClientParamsStack)params).getRequestParams();
    }

    if (request_params != null) {
      request_params.setParameter("alcedo_sended", false);
    }

    LightProxy _light_proxy = LightProxy.getInstance();
    // Unlike HttpDnsSocketFactory, no service, package, net type or status check comes before the
    // lookup.
    String query_result = _light_proxy.gethostbyname(_light_proxy.get_service(), host);

    // query result layout: <tcp ip>#<udp ip>#<tcp port>@<udp port>@
    int first_hash = query_result.indexOf("#");
    int last_hash = query_result.lastIndexOf("#");
    String ip_udp = "";
    String ip_address = "";
    int port_tcp = 0;
    // A key is made on every call, though only the proxy route sends it or records it.
    byte[] sessionKey = generateSessionKey();
    String ip_tcp = "";
    // first_hash > 0 requires a non-empty first field, so a missing or leading '#' leaves ip_tcp
    // empty.
    if (first_hash > 0) {
      ip_tcp = query_result.substring(0, first_hash);
    }
    // With only one '#', last_hash equals first_hash, and ip_udp stays empty.
    if (last_hash > first_hash + 1) {
      ip_udp = query_result.substring(first_hash + 1, last_hash);
    }

    int first_at = query_result.indexOf("@");
    int last_at = query_result.lastIndexOf("@");
    String port_udp = "";
    String port_tcp_str = "";
    // For "167772161#167772162#80@5000@", last_hash is 19 and first_at is 22, giving tcp port
    // "80". last_at is 27, giving udp port "5000". With a single '@', last_at equals first_at and
    // port_udp stays empty.
    if (first_at > last_hash + 1) {
      port_tcp_str = query_result.substring(last_hash + 1, first_at);
    }
    if (last_at > first_at + 1) {
      port_udp = query_result.substring(first_at + 1, last_at);
    }

    // optType 1: relay through the local proxy; 0: TCP to the resolved address; 2: TCP to the host itself
    byte[] handshake = null;
    int optType;
    // The proxy route wins whenever both UDP fields are present, even if the TCP fields are
    // present too. A non-numeric field throws NumberFormatException.
    if (!"".equals(ip_udp) && !"".equals(port_udp)) {
      socket = createProxySocket(1);
      ip_address = formatIpAddress(Long.parseLong(ip_udp));
      handshake = buildHandshake(Long.parseLong(ip_udp), Long.parseLong(port_udp), sessionKey);
      optType = 1;
    } else if (!"".equals(ip_tcp) && !"".equals(port_tcp_str)) {
      socket = createProxySocket(0);
      ip_address = formatIpAddress(Long.parseLong(ip_tcp));
      port_tcp = (int)Long.parseLong(port_tcp_str);
      optType = 0;
    } else {
      socket = createProxySocket(0);
      optType = 2;
    }

    
    // Only the two TCP routes bind; the proxy socket is never bound to localAddress.
    if ((localAddress != null) && ( optType == 0 || optType == 2))
    {
      socket.bind(new InetSocketAddress(localAddress, 0));
    }

    int timeout = HttpConnectionParams.getConnectionTimeout(params);

    InetSocketAddress remoteAddress = null;
    // remoteAddress stays null on the proxy route, which is why case 1 below builds alcedo_addr
    // from ip_address and port_udp.
    if (optType != 1) {
      if (optType == 0) {
        remoteAddress = 
			      new InetSocketAddress(InetAddress.getByName(ip_address), port_tcp);
      } else if (this.localAddressSupplier != null)
    	    {
    	      remoteAddress = 
    	        new InetSocketAddress(this.localAddressSupplier.getAddress(), port);
    	    }else
    	     remoteAddress =
    	        new InetSocketAddress(InetAddress.getByName(host), port);
    }
    
    if (request_params != null) {
      request_params.setParameter("alcedo_service", _light_proxy.get_service());
      switch (optType) {
      case 0:
        request_params.setParameter("alcedo_connectionType", "tcp");
        request_params.setParameter("alcedo_tcpReason", "httpdns_no_udpret");
        request_params.setParameter("alcedo_addr", remoteAddress.toString());
        break;
      case 1:
        // Packs the eight key bytes, in their original order, into a big-endian long. flip is
        // needed so getLong reads from position 0.
        ByteBuffer buf = ByteBuffer.allocate(8);
        buf.put(sessionKey, 0, 8);
        buf.flip();
        request_params.setParameter("alcedo_uuid", buf.getLong());
        request_params.setParameter("alcedo_connectionType", "udp");
        request_params.setParameter("alcedo_tcpReason", null);
        request_params.setParameter("alcedo_addr", "/" + ip_address + ":" + port_udp);
        break;
      case 2:
    	  request_params.setParameter("alcedo_connectionType", "tcp");
	        request_params.setParameter("alcedo_tcpReason", "httpdns_none_ret");
	        request_params.setParameter("alcedo_addr", remoteAddress.toString());
	        break;
      default:
        request_params.setParameter("alcedo_tcpReason", "invalid_modeNo");
      }
    }
    if (optType == 1) {
      try {
        // No timeout is passed on this route. The handshake is written straight after the connect,
        // so the proxy gets its 16 bytes before anything else is written to the socket.
        LocalSocketAddress localSockAddr = new LocalSocketAddress(socket.localPath, LocalSocketAddress.Namespace.FILESYSTEM);

        socket.localSocket.connect(localSockAddr);
        socket.getOutputStream().write(handshake, 0, 16);
      } catch (SocketTimeoutException ex) {
        throw new ConnectTimeoutException("Connect to " + host + 
          " timed out");
      }

    }
    else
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
   * A closed socket is rejected only when its type is 0. Any socket that passes the checks gets
   * false.
   */
  public boolean isSocketValid(LightSocket sock) {
    if (sock == null) {
      throw new IllegalArgumentException("Socket may not be null.");
    }

    if (sock.getClass() != LightSocket.class) {
      throw new IllegalArgumentException("Socket not created by this factory.");
    }

    if ((sock.type == 0) && (sock.isClosed())) {
      throw new IllegalArgumentException("Socket is closed.");
    }

    return false;
  }
}
