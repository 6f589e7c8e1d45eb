/*
 * Pairs a lower-cased scheme name with a socket factory, fixing the default port at 80 and setting
 * the layered flag from the factory's type. Equality and hashing use all four fields, and toString
 * is cached on its first call.
 */
package com.draletro.org.apache.http.conn.scheme;

import org.apache.http.util.LangUtils;

import java.util.Locale;

public final class Scheme
{
  public final String name;
  public final boolean layered;
  public final int defaultPort;
  public final SocketFactory socketFactory;
  private String cachedString;

  public Scheme(String name, SocketFactory factory)
  {
    if (factory == null) {
      throw new IllegalArgumentException("Socket factory may not be null");
    }
    // A fixed English locale makes "HTTP" match "http" whatever the device locale; a null name
    // throws NullPointerException.
    this.name = name.toLowerCase(Locale.ENGLISH);
    this.socketFactory = factory;
    this.defaultPort = 80;
    this.layered = (factory instanceof LayeredSocketFactory);
  }

  public boolean equals(Object obj)
  {
    boolean equal = false;

    if (obj != null) {
      if (this == obj)
        equal = true;
      else if ((obj instanceof Scheme))
      {
        Scheme s = (Scheme)obj;
        equal = (this.name.equals(s.name)) && 
          (this.defaultPort == s.defaultPort) && 
          (this.layered == s.layered) && 
          (this.socketFactory.equals(s.socketFactory));
      }
    }

    return equal;
  }

  public int hashCode()
  {
    // 629 = 17 * 37, the seed combined with the default port
    int hash = LangUtils.hashCode(this.defaultPort + 629, this.name);
    hash = LangUtils.hashCode((this.layered ? 1 : 0) + hash * 37, this.socketFactory);

    return hash;
  }

  public final String toString()
  {
    if (this.cachedString == null) {
      this.cachedString = (this.name + ':' + Integer.toString(this.defaultPort));
    }

    return this.cachedString;
  }
}
