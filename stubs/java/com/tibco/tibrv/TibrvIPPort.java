// Stand-in for com.tibco.tibrv.TibrvIPPort: the value of an IPPORT16 field, a port from 0 to
// 65535.
package com.tibco.tibrv;

public class TibrvIPPort
{
  private final int m_port;

  public TibrvIPPort(int port)
  {
    if (port < 0 || port > 65535)
      throw new IllegalArgumentException("not a port number: " + port);
    m_port = port;
  }

  public int getPort()
  {
    return m_port;
  }

  public String toString()
  {
    return String.valueOf(m_port);
  }
}
