// Stand-in for com.tibco.tibrv.TibrvXml: the value of an XML field, the bytes of the document.
package com.tibco.tibrv;

public class TibrvXml
{
  private final byte[] m_bytes;

  public TibrvXml(byte[] bytes)
  {
    if (bytes == null)
      throw new IllegalArgumentException("TibrvXml: the bytes are null");
    m_bytes = bytes;
  }

  public byte[] getBytes()
  {
    return m_bytes;
  }
}
