package oracle.mgw.drivers.mq;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;

/**
 * This class represents a message-ID (MID) of MQSeries.
 */
public class MQMessageID implements MessageID {

  /**
   * Holds the caller's array itself, and getIDAsBytes returns that same array, so changing it
   * changes this ID and its hex form.
   */
  byte[] m_mid;

  /** Constructor
   * @param mid  Byte image of the message-ID
   */
  MQMessageID(byte[] mid) throws GatewayException {
    if(null==mid) {
      throw MgwUtil.GatewayException(null, 203, "messageId");
    }

    m_mid = mid;
  }


  /** Constructor. Allows to initialize the message-ID by its hex-string representation.
   * @param hexID   Message-ID in hex format
   */
  MQMessageID(String hexID) throws GatewayException {
    if(null==hexID) {
      throw MgwUtil.GatewayException(null, 203, "messageId");
    }

    m_mid = MgwUtil.hexToBytes(hexID);
  }


  /**
   * Return the byte-image of the message-ID
   */
  @Override
  public byte[] getIDAsBytes() {
    return m_mid;
  }


  /**
   * Return the message-ID as a hex-string.
   */
  @Override
  public String getIDAsString() {
    return MgwUtil.bytesToHex(m_mid);
  }


  /**
   * Compares the string representations
   */
  @Override
  public boolean equals(Object o) {
    if(o==null || !(o instanceof MQMessageID)) return false;
    // Two IDs are equal when their hex forms match, that is when both byte arrays hold the same
    // bytes.
    return this.getIDAsString().equals(((MQMessageID)o).getIDAsString());
  }


  /**
   * Hashes the string representation, consistent with equals
   */
  @Override
  public int hashCode() {
    return getIDAsString().hashCode();
  }


  /**
   * Return the message-ID as a hex-string.
   */
  @Override
  public String toString() {
    return getIDAsString();
  }
}
