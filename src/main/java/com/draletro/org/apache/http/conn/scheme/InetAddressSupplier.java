/*
 * Supplies an address that factories may connect to instead of the host.
 */
package com.draletro.org.apache.http.conn.scheme;

import java.net.InetAddress;

public abstract interface InetAddressSupplier
{
  public abstract InetAddress getAddress();
}
