package oracle.mgw.common;

/* =====================================================================================
 * Class:         MgwMessage
 *
 * Purpose:       Default message implementation class 
 *
 * Overview:      This class implements the Message interface and is used internally
 *                by the messaging gateway. In addition to implementing the public
 *                Message interface, it provides additional methods for setting and
 *                getting fields within the message. It also provides definitions
 *                for constants used to represent message expiration.
 *
 * ===================================================================================== 
 */
public class MgwMessage implements Message {
  /**
   * Expiration markers for callers; this class itself stores only m_expires and m_timeToLive.
   */
  public static final int EXPIRATION_NEVER = -1;
  public static final int EXPIRATION_EXPIRED = 0;
  
  /**
   * These are single bits so both can be set at once: 3 marks a message bad at both source and
   * destination. They are not final.
   */
  public static  int BAD_SOURCE_MESSAGE = 1;
  public static  int BAD_DESTINATION_MESSAGE = 2;
  
  public static String BAD_MSG_STRING_PREFIX = "BAD=";
  /**
   * Evaluates to "BAD=0x"; badMsgFlagsToString() writes this form, while badMsgStringToFlags()
   * checks only "BAD=".
   */
  public static String BAD_MSG_STRING_HEX_PREFIX = BAD_MSG_STRING_PREFIX + "0x";
  
  private MessageID m_msgId;
  private MsgHeader m_aqHdr;
  private MsgBody m_body;
  private boolean m_isPersistent;
  private boolean m_expires;
  private int m_timeToLive;
  /**
   * Starts at 0 (no flags), since neither constructor sets it.
   */
  private int m_badMsgFlags; //bit flags marking bad messages
  
  
  /**
   * Leaves the references null, the booleans false and the ints 0; the setters below fill them in.
   */
  public MgwMessage() {
  }
  
  public MgwMessage(MessageID msgId, MsgHeader aqHdr, MsgBody body, 
                           boolean isPersistent, int timeToLive, boolean expires) {
    m_msgId = msgId;
    m_aqHdr = aqHdr;
    m_body = body;
    m_isPersistent = isPersistent;
    m_timeToLive = timeToLive;
    m_expires = expires;
  }

  @Override
  public MessageID getMsgId() {
    return m_msgId;
  }
  
  @Override
  public boolean expires() {
    return m_expires;
  }
  
  @Override
  public boolean isPersistent() {
    return m_isPersistent;
  }
  
  @Override
  public int size() {
    // A message with no body reports size 0 rather than failing.
    int size = 0;
    if (null != m_body) {
      size = m_body.size();
    }
    return size;
  }
  
  public int getTimeToLive() {
    return m_timeToLive;
  }
  
  public MsgHeader getAQHeader() {
    return m_aqHdr;
  }
  
  public MsgBody getMsgBody() {
    return m_body;
  }
  
  public void setMsgId(MessageID msgId) {
    m_msgId = msgId;
  }
  
  public void setAQHeader(MsgHeader aqHdr) {
    m_aqHdr = aqHdr;
  }
  
  public void setMsgBody(MsgBody body) {
    m_body = body;
  }
  
  public void setTimeToLive(int timeToLive) {
    m_timeToLive = timeToLive;
  }
  
  public void setExpires(boolean expires) {
    m_expires = expires;
  }
  
  public void setIsPersistent(boolean isPersistent) {
    m_isPersistent = isPersistent;
  }

  @Override
  public boolean isBadSourceMessage() {
    // Testing > 0 works because the flag values are positive single bits below the sign bit.
    return (m_badMsgFlags & BAD_SOURCE_MESSAGE) > 0;
  }
  
  @Override
  public boolean isBadDestinationMessage() {
    return (m_badMsgFlags & BAD_DESTINATION_MESSAGE) > 0;
  }
  
  public int getBadMsgFlags() {
    return m_badMsgFlags;
  }
  
  public void setBadMsgFlags(int flags) {
    m_badMsgFlags = flags;
  }
  
  /**
   * Parses bad message flags from text of the form BAD=<flags>.
   * @param text
   * @return the flags, or 0 if the text does not have the prefix
   */
  public static int badMsgStringToFlags(String text) {
    // check for BAD=<flags> as text
    int rc = 0;
    // Null text or text without the prefix gives 0. Because the text starts with "BAD=", indexOf
    // finds that '=', so "BAD=3" yields "3", with 0 passed to str2int as the fallback.
    if (text != null && text.startsWith(BAD_MSG_STRING_PREFIX)) {
      String number = text.substring(text.indexOf('=') + 1);
      rc = MgwUtil.str2int(number, 0);
    }
    return rc;
  }
  
  /**
   * Hex conversion of flags to string representation.
   * @param flags
   * @return
   */
  public static String badMsgFlagsToString(int flags) {
    // For example, 3 gives "BAD=0x3" and 10 gives "BAD=0xa". A negative value prints its
    // two's-complement form, e.g. -1 gives "BAD=0xffffffff".
    return BAD_MSG_STRING_HEX_PREFIX + Integer.toHexString(flags);
  }
}
