package oracle.mgw.drivers;

import java.io.UnsupportedEncodingException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;

/**
 *  MessageID implementation for JMS messages
 *  Message ID is stored internally as is done by JMS API via string
 */
public class JmsMessageID implements MessageID
{
  /**
   * The same encoding is used in both directions, so bytes from getIDAsBytes rebuild an equal ID;
   * "ID:1" becomes 4 bytes. Every JVM supports UTF-8.
   */
  private final static String m_encoding = "UTF-8";
  private String m_facility = "JmsMessageID";

  /*
   * Internal string representation of the message ID
   */
  String m_id;
  
  /**
   * Constructs an instance of the class from the
   * specified String. 
   */
  public JmsMessageID(String msgId) throws GatewayException 
  {
    // Null is rejected with error 203; an empty string is accepted.
    if (msgId == null)
      throw MgwUtil.GatewayException(null, 203, "message ID");
    m_id = msgId;
  }

  /**
   * Constructs an instance of the class from the
   * specified byte[]. 
   */
  public JmsMessageID(byte[] msgId) throws GatewayException 
  {
    if (msgId == null)
      throw MgwUtil.GatewayException(null, 203, "message ID");
    try 
    {
      m_id = new String(msgId, m_encoding);
    }
    catch (UnsupportedEncodingException e)
    {
      throw MgwUtil.GatewayException(e, 200, "Failed to create message ID");
    }
  }
  
  /**
   * Returns the MessageId as a byte[].
   */
  @Override
  public byte[] getIDAsBytes() 
  {
    byte [] bytes = null;
    try
    {
      bytes= m_id.getBytes(m_encoding);
    }
    catch (UnsupportedEncodingException e)
    {
      // After logging, getIDAsBytes returns null.
      MgwLog.getMgwLogger().log(m_facility, "Failed to convert message ID", e);
    }
    return bytes;
  }

  /**
   * Returns the MessageId as a String.
   */
  @Override
  public String getIDAsString() 
  {
    return m_id;
  }
  
  /**
   * Overrides java.lang.Object.equals().
   */
  @Override
  public boolean equals(Object obj) 
  {
    // Two IDs are equal exactly when their strings match; any other type compares unequal.
    if ((obj == null)||(!(obj instanceof JmsMessageID)))
    {
      // false if param is null or not a JmsMessageID object
      return false;
    }

    return getIDAsString().equals( ((JmsMessageID) obj).getIDAsString());
  }

  /**
   * Overrides java.lang.Object.hashCode(), consistent with equals().
   */
  @Override
  public int hashCode()
  {
    return getIDAsString().hashCode();
  }

}
