package com.draletro.org.apache.http.conn.scheme;

import org.apache.http.params.HttpParams;
import com.draletro.org.apache.socket.LightSocket;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Creates and connects LightSockets. connectSocket may return a different socket from the one
 * passed in.
 */
public abstract interface SocketFactory
{
  public abstract LightSocket createSocket();

  public abstract boolean isSocketValid(LightSocket paramSocket);

  public abstract LightSocket connectSocket(LightSocket paramSocket, String paramString, int paramInt, InetAddress paramInetAddress, HttpParams paramHttpParams)
    throws IOException;
}
