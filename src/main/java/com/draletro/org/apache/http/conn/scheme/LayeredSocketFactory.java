/*
 * Marks factories that Scheme flags as layered, and adds getSocket.
 */
package com.draletro.org.apache.http.conn.scheme;

import com.draletro.org.apache.socket.LightSocket;

public abstract interface LayeredSocketFactory extends SocketFactory
{
  public abstract LightSocket getSocket();
}
