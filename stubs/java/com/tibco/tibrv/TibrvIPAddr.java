// Stand-in for com.tibco.tibrv.TibrvIPAddr: the value of an IPADDR32 field, an IPv4 address given
// and rendered in dotted form (for example 10.0.0.1).
package com.tibco.tibrv;

public class TibrvIPAddr
{
  private final int[] m_parts = new int[4];

  /** Throws NumberFormatException when the text is not four dotted numbers from 0 to 255. */
  public TibrvIPAddr(String address)
  {
    String[] parts = (address == null) ? new String[0] : address.split("\\.", -1);
    if (parts.length != 4)
      throw new NumberFormatException("not an IPv4 address: " + address);
    for (int i = 0; i < 4; i++)
    {
      m_parts[i] = Integer.parseInt(parts[i]);
      if (m_parts[i] < 0 || m_parts[i] > 255)
        throw new NumberFormatException("not an IPv4 address: " + address);
    }
  }

  public String getAsString()
  {
    return m_parts[0] + "." + m_parts[1] + "." + m_parts[2] + "." + m_parts[3];
  }

  public String toString()
  {
    return getAsString();
  }
}
