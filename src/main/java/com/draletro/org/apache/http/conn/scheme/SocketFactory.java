/*
 * Contract for creating, connecting and checking LightSockets under HTTP params.
 */
package com.draletro.org.apache.http.conn.scheme;

import org.apache.http.params.HttpParams;
import com.draletro.org.apache.socket.LightSocket;

import java.io.IOException;
import java.net.InetAddress;

public abstract interface SocketFactory
{
  public abstract LightSocket createSocket();

  public abstract boolean isSocketValid(LightSocket socket);

  /**
   * The returned socket may differ from the one passed in, so callers must use the return value.
   */
  public abstract LightSocket connectSocket(LightSocket socket, String host, int port, InetAddress localAddress, HttpParams params)
    throws IOException;
}
