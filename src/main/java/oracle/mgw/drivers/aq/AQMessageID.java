/*
 * Wraps an AQ message ID of exactly 16 bytes, built either from a byte array or from a string of
 * 32 hex characters. Invalid input throws a GatewayException. Two IDs are equal when their bytes
 * match, and the hash code follows the same bytes. The string form is always uppercase hex.
 */
package oracle.mgw.drivers.aq;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;

import java.util.Arrays;

/**
 * Maintains the AQ 16 byte message ID
 */


public class AQMessageID implements MessageID
{
  private final static int     MAX_ID_BYTES_LENGTH = 16;     // 16 bytes
  private byte[]               m_bytesId;


  public AQMessageID(byte[] bytesId) throws GatewayException
  {
    // A null array throws error 203; a wrong length throws error 201 naming both lengths, such as
    // "invalid length 15, must be 16".
    if ( null == bytesId )
      throw MgwUtil.GatewayException(null, 203, "messageId");
    if ( MAX_ID_BYTES_LENGTH != bytesId.length )
      throw MgwUtil.GatewayException(null, 201, 
          MgwUtil.format("invalid length {0}, must be {1}",
                         String.valueOf(bytesId.length), 
                         String.valueOf(MAX_ID_BYTES_LENGTH)));
    // Stores a copy, so later changes to the caller's array do not alter this ID.
    m_bytesId = new byte[bytesId.length];
    System.arraycopy(bytesId, 0, m_bytesId, 0, bytesId.length);
  }


  public AQMessageID(String id) throws GatewayException
  {
    m_bytesId = null;
    if ( null == id )
      throw MgwUtil.GatewayException(null, 203, "messageId");

    // two hex characters per byte
    int maxIDLength = MAX_ID_BYTES_LENGTH * 2;
    // Two hex characters per byte, so exactly 32 characters are accepted.
    if ( id.length() != maxIDLength )
      throw MgwUtil.GatewayException(null, 201, 
          MgwUtil.format("invalid length {0}, must be {1}",
                         String.valueOf(id.length()),
                         String.valueOf(maxIDLength)));
    
    try
    {
      m_bytesId = MgwUtil.hexToBytes(id);
    }
    catch (Exception ex)
    {
      // Any failure while converting the hex becomes error 201.
      throw MgwUtil.GatewayException(null, 201, 
                MgwUtil.format("cannot convert to byte[]", id));
    }
  }

  
  // return message ID in uppercase hex
  public String getIDAsString()
  {
    // Lowercase input such as "0a1b..." comes back as "0A1B...".
    return MgwUtil.bytesToHex(m_bytesId).toUpperCase();
  }


  public byte[] getIDAsBytes()
  {
    // Returns the stored array itself, so writing into it changes this ID.
    return m_bytesId;
  }


  public boolean equals(Object obj)
  {
    if ( this == obj )
      return true;
    if ( null == obj || this.getClass() != obj.getClass() )
      return false;
    AQMessageID targetMsgID = (AQMessageID )obj;
    // Compares 16 positions, relying on the length check done at construction.
    for ( int i = 0; i < MAX_ID_BYTES_LENGTH; i++ )
      if ( m_bytesId[i] != targetMsgID.m_bytesId[i] )
        return false;
    return true;
  }

  
  /**
   * Hash code based on byte content, consistent with equals.
   */
  public int hashCode()
  {
    return Arrays.hashCode(m_bytesId);
  }


  public String toString() { return getIDAsString(); }
  
}
