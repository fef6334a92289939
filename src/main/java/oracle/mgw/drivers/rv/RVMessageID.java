package oracle.mgw.drivers.rv;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;

/**
 * RV message ID is 12 bytes array and contains the JVM ID and the unique message ID in
 * the JVM.
 * 
 */
public final class RVMessageID implements MessageID
{

  /**
   * Tibco/Rv message Id contains 12 bytes. The first 8 bytes are JVM ID, and the last
   * four is a unique message Id in the JVM.
   */

  private static long s_jvm_id;
  /**
   * Starting at -1 makes the first ID issued in this JVM 0.
   */
  private static int s_msg_id = -1;

  static
  {
    // The 8-byte JVM part is the class-load time in milliseconds, shared by every ID from this
    // JVM.
    s_jvm_id = System.currentTimeMillis();
  }

  private long m_jvm;
  private int m_id;

  // for synchronization
  private static Object idLock = new Object();

  /**
   * Factory method to create a RV message ID.
   * 
   * @return a RV message ID.
   */
  static RVMessageID nextMessageID()
  {
    RVMessageID msgID;

    // The increment and the construction share one lock, so concurrent senders never get the same
    // counter value.
    synchronized (idLock)
    {
      s_msg_id++;
      msgID = new RVMessageID(s_jvm_id, s_msg_id);
    }
    return msgID;
  }

  /**
   * Construct a RV message ID with JVM ID and a local message ID.
   */
  private RVMessageID(long jvmId, int msgId)
  {
    m_jvm = jvmId;
    m_id = msgId;
  }

  /**
   * Convert a byte array to a RV message ID.
   * 
   * @param idBArray
   * @throws GatewayException
   */
  static RVMessageID makeRVMsgID(byte[] idBArray) throws GatewayException
  {
    if (idBArray == null)
    {
      // A null array is rejected with 203. Any length other than 12 is rejected with 244.
      throw MgwUtil.GatewayException(null, 203, "messageId");
    }
    if (idBArray.length != 12)
    {
      throw MgwUtil.GatewayException(null, 244);
    }
    long jvm = 0;
    // Bytes 0-7 are read big-endian into the JVM part. Masking with 0xff stops a negative byte
    // from sign-extending over the bits already shifted in.
    jvm = jvm | ((long)0xff & idBArray[0]); // first byte

    for (int i = 1; i <= 7; i++)
    {
      jvm = jvm << 8;
      jvm = jvm | ((long)0xff & idBArray[i]);
    }

    int id = 0;
    // Bytes 8-11 are read big-endian into the counter. For example 00 00 01 02 gives 258.
    id = id | ((int)0xff & idBArray[8]); // first byte

    for (int i = 9; i <= 11; i++)
    {
      id = id << 8;
      id = id | ((int)0xff & idBArray[i]);
    }

    return new RVMessageID(jvm, id);
  }

  /**
   * Convert a RV message ID to a byte array.
   * 
   * @return a byte array representing a RV message ID.
   */
  public byte[] getIDAsBytes()
  {
    // This is the exact inverse of makeRVMsgID: JVM part big-endian in bytes 0-7, counter
    // big-endian in bytes 8-11. For example a counter of 258 gives 00 00 01 02.
    byte[] idBArray = new byte[12]; // 8bytes + 4bytes

    long jvm = m_jvm;
    int id = m_id;

    idBArray[7] = (byte)(jvm & 0xFFl); // jvm takes the first 8 bytes

    for (int i = 6; i >= 0; i--)
    {
      jvm = jvm >>> 8;
      idBArray[i] = (byte)(jvm & 0xFFl);
    }

    idBArray[11] = (byte)(id & 0xFF); // id takes the last 4 bytes

    for (int i = 10; i >= 8; i--)
    {
      id = id >>> 8;
      idBArray[i] = (byte)(id & 0xFF);
    }

    return idBArray;
  }

  /**
   * Get the RV message ID in String format.
   * 
   * @return the RV message ID in String format.
   */
  public String getIDAsString()
  {
    // The string form is "RV:<jvm>-<id>", for example "RV:<millis>-0" for the first ID.
    return "RV:" + this.m_jvm + "-" + m_id;
  }

  /**
   * Check equality of 2 RV message IDs.
   * 
   * @param toCompareID
   * @return true, if 2 RV message IDs are the same; otherwise, false.
   */
  public boolean equals(Object toCompareID)
  {
    // compare
    if (toCompareID == null) return false;
    if (!(toCompareID instanceof RVMessageID)) return false;

    return (((RVMessageID)toCompareID).m_jvm == m_jvm && ((RVMessageID)toCompareID).m_id == m_id);
  }

  /**
   * Hash code consistent with equals.
   * 
   * @return hash code of this RV message ID.
   */
  public int hashCode()
  {
    return 31 * (int)(m_jvm ^ (m_jvm >>> 32)) + m_id;
  }

}
