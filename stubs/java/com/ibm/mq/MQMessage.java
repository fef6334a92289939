// Stand-in for com.ibm.mq.MQMessage: an MQ message, that is the message descriptor fields the
// agent reads and writes, and a body buffer with a read/write position. Text is encoded in the
// character set named by characterSet when it is read or written: 819 is ISO-8859-1, 1200 is
// UTF-16BE, and any other value (1208, or 0 for "as the queue manager") is UTF-8.
// On the stand-in queue manager a message is a JMS BytesMessage: its body is the message's bytes,
// the descriptor fields are properties named MQMD_<field> (ids as hex text, putDateTime as
// milliseconds), and persistence, priority and expiry are the JMS delivery mode, priority and time
// to live. backoutCount is read from JMSXDeliveryCount. A message from another JMS client reads
// as text (format MQSTR, UTF-8) or bytes (no format), with a message id made from its JMS id.
package com.ibm.mq;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HexFormat;
import java.util.TimeZone;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;

public class MQMessage
{
  // Message descriptor fields, with the values of a new message. The three ids and the
  // accounting token are all zero bytes, which means "none".
  public int report = 0;
  public int messageType = 8;               // datagram
  public int expiry = -1;                   // tenths of a second, -1 unlimited
  public int feedback = 0;
  public int encoding = 0;
  public int characterSet = 0;
  public String format = "        ";        // no format
  public int priority = -1;                 // as the queue's default
  public int persistence = 2;               // as the queue's default
  public byte[] messageId = new byte[24];
  public byte[] correlationId = new byte[24];
  public int backoutCount = 0;
  public String replyToQueueName = "";
  public String replyToQueueManagerName = "";
  public String userId = "";
  public byte[] accountingToken = new byte[32];
  public String applicationIdData = "";
  public int putApplicationType = 0;
  public String putApplicationName = "";
  public GregorianCalendar putDateTime = null;
  public String applicationOriginData = "";
  public byte[] groupId = new byte[24];
  public int messageSequenceNumber = 0;
  public int offset = 0;
  public int messageFlags = 0;
  public int originalLength = 0;

  // The body: m_length bytes of m_data, read and written at m_position.
  private byte[] m_data = new byte[0];
  private int m_length = 0;
  private int m_position = 0;

  public MQMessage()
  {
  }

  /** The number of bytes in the body. */
  public int getMessageLength() throws IOException
  {
    return m_length;
  }

  /** The number of body bytes after the read position. */
  public int getDataLength() throws IOException
  {
    return m_length - m_position;
  }

  /** Writes the bytes at the position, extending the body as needed. */
  public void write(byte[] bytes) throws IOException
  {
    int end = m_position + bytes.length;
    if (end > m_data.length)
      m_data = Arrays.copyOf(m_data, Math.max(end, 2 * m_data.length));
    System.arraycopy(bytes, 0, m_data, m_position, bytes.length);
    m_position = end;
    if (end > m_length)
      m_length = end;
  }

  /** Writes the text in the message's character set. */
  public void writeString(String text) throws IOException
  {
    write(text.getBytes(charset()));
  }

  /** Reads as many bytes as the array holds. */
  public void readFully(byte[] bytes) throws IOException
  {
    if (bytes.length > getDataLength())
      throw new EOFException("MQMessage: " + bytes.length + " bytes asked for, "
                             + getDataLength() + " left");
    System.arraycopy(m_data, m_position, bytes, 0, bytes.length);
    m_position += bytes.length;
  }

  /** Reads the given number of characters in the message's character set. */
  public String readString(int length) throws IOException
  {
    Charset cs = charset();
    String rest = new String(m_data, m_position, m_length - m_position, cs);
    if (length > rest.length())
      throw new EOFException("MQMessage: " + length + " characters asked for, "
                             + rest.length() + " left");
    String text = rest.substring(0, length);
    m_position += text.getBytes(cs).length;
    return text;
  }

  /** Reads the given number of bytes and decodes them in the message's character set. */
  public String readStringOfByteLength(int numberOfBytes) throws IOException, EOFException
  {
    byte[] bytes = new byte[numberOfBytes];
    readFully(bytes);
    return new String(bytes, charset());
  }

  private Charset charset()
  {
    switch (characterSet)
    {
      case 819:
        return StandardCharsets.ISO_8859_1;
      case 1200:
        return StandardCharsets.UTF_16BE;
      default:
        return StandardCharsets.UTF_8;
    }
  }

  // ---- The stand-in queue manager's side: the message as a JMS message ----

  private static final HexFormat HEX = HexFormat.of();

  /** The JMS message to put, with the ids and put time that the put chose. */
  BytesMessage toJms(Session session, byte[] msgId, byte[] correlId, long putTime)
    throws JMSException
  {
    BytesMessage jms = session.createBytesMessage();
    jms.writeBytes(m_data, 0, m_length);
    jms.setStringProperty("MQMD_messageId", HEX.formatHex(fixed(msgId, 24)));
    jms.setStringProperty("MQMD_correlationId", HEX.formatHex(fixed(correlId, 24)));
    jms.setStringProperty("MQMD_groupId", HEX.formatHex(fixed(groupId, 24)));
    jms.setStringProperty("MQMD_accountingToken", HEX.formatHex(fixed(accountingToken, 32)));
    jms.setIntProperty("MQMD_report", report);
    jms.setIntProperty("MQMD_messageType", messageType);
    jms.setIntProperty("MQMD_feedback", feedback);
    jms.setIntProperty("MQMD_encoding", encoding);
    // 0 ("as the queue manager") is the UTF-8 that writeString used for it.
    jms.setIntProperty("MQMD_characterSet", (characterSet == 0) ? 1208 : characterSet);
    jms.setStringProperty("MQMD_format", format);
    jms.setStringProperty("MQMD_replyToQueueName", replyToQueueName);
    jms.setStringProperty("MQMD_replyToQueueManagerName", replyToQueueManagerName);
    jms.setStringProperty("MQMD_userId", userId);
    jms.setStringProperty("MQMD_applicationIdData", applicationIdData);
    jms.setIntProperty("MQMD_putApplicationType", putApplicationType);
    jms.setStringProperty("MQMD_putApplicationName", putApplicationName);
    jms.setStringProperty("MQMD_applicationOriginData", applicationOriginData);
    jms.setLongProperty("MQMD_putDateTime", putTime);
    jms.setIntProperty("MQMD_messageSequenceNumber", messageSequenceNumber);
    jms.setIntProperty("MQMD_offset", offset);
    jms.setIntProperty("MQMD_messageFlags", messageFlags);
    jms.setIntProperty("MQMD_originalLength", originalLength);
    return jms;
  }

  /** Persistence 1 is persistent; 0 and 2 ("as the queue", whose default is not) are not. */
  int deliveryMode()
  {
    return (persistence == 1) ? DeliveryMode.PERSISTENT : DeliveryMode.NON_PERSISTENT;
  }

  /** Priority -1 ("as the queue") is the default queue priority 0; above 9 is put as 9. */
  int jmsPriority()
  {
    return Math.min(Math.max(priority, 0), 9);
  }

  /** Expiry in tenths of a second, -1 unlimited, as JMS time to live in ms (0 unlimited). */
  long timeToLive()
  {
    return (expiry == -1) ? 0 : expiry * 100L;
  }

  /** Fills the descriptor fields and the body from a message got or browsed. */
  void fromJms(Message jms) throws JMSException
  {
    byte[] body;
    String dfltFormat = "        ";
    int dfltCharacterSet = 1208;
    if (jms instanceof BytesMessage)
    {
      BytesMessage bytes = (BytesMessage)jms;
      bytes.reset();
      body = new byte[(int)bytes.getBodyLength()];
      bytes.readBytes(body);
    }
    else if (jms instanceof TextMessage)
    {
      String text = ((TextMessage)jms).getText();
      body = (text == null) ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
      dfltFormat = "MQSTR   ";
    }
    else
      body = new byte[0];
    m_data = body;
    m_length = body.length;
    m_position = 0;

    messageId = hexProperty(jms, "MQMD_messageId");
    if (messageId == null)
      messageId = idOf(jms.getJMSMessageID());
    correlationId = fixed(hexProperty(jms, "MQMD_correlationId"), 24);
    groupId = fixed(hexProperty(jms, "MQMD_groupId"), 24);
    accountingToken = fixed(hexProperty(jms, "MQMD_accountingToken"), 32);
    report = intProperty(jms, "MQMD_report", 0);
    messageType = intProperty(jms, "MQMD_messageType", 8);
    feedback = intProperty(jms, "MQMD_feedback", 0);
    encoding = intProperty(jms, "MQMD_encoding", 0);
    characterSet = intProperty(jms, "MQMD_characterSet", dfltCharacterSet);
    format = stringProperty(jms, "MQMD_format", dfltFormat);
    replyToQueueName = stringProperty(jms, "MQMD_replyToQueueName", "");
    replyToQueueManagerName = stringProperty(jms, "MQMD_replyToQueueManagerName", "");
    userId = stringProperty(jms, "MQMD_userId", "");
    applicationIdData = stringProperty(jms, "MQMD_applicationIdData", "");
    putApplicationType = intProperty(jms, "MQMD_putApplicationType", 0);
    putApplicationName = stringProperty(jms, "MQMD_putApplicationName", "");
    applicationOriginData = stringProperty(jms, "MQMD_applicationOriginData", "");
    putDateTime = calendar(jms.propertyExists("MQMD_putDateTime")
                           ? jms.getLongProperty("MQMD_putDateTime") : jms.getJMSTimestamp());
    messageSequenceNumber = intProperty(jms, "MQMD_messageSequenceNumber", 0);
    offset = intProperty(jms, "MQMD_offset", 0);
    messageFlags = intProperty(jms, "MQMD_messageFlags", 0);
    originalLength = intProperty(jms, "MQMD_originalLength", 0);

    persistence = (jms.getJMSDeliveryMode() == DeliveryMode.PERSISTENT) ? 1 : 0;
    priority = jms.getJMSPriority();
    long expiration = jms.getJMSExpiration();
    expiry = (expiration == 0)
      ? -1 : (int)Math.max(1, (expiration - System.currentTimeMillis()) / 100);
    backoutCount = intProperty(jms, "JMSXDeliveryCount", 1) - 1;
  }

  /**
   * The JMS selector for a get of this message: on the message id and the correlation id, each
   * when it is not all zeros. Null when neither is given. A message of another JMS client has no
   * MQMD_messageId, so it passes the selector on the message id; hasMessageIdOf tells.
   */
  String selector()
  {
    String selector = null;
    if (!isNone(messageId))
      selector = "(MQMD_messageId = '" + HEX.formatHex(fixed(messageId, 24)) + "' OR MQMD_messageId IS NULL)";
    if (!isNone(correlationId))
      selector = ((selector == null) ? "" : selector + " AND ")
        + "MQMD_correlationId = '" + HEX.formatHex(fixed(correlationId, 24)) + "'";
    return selector;
  }

  /** True when this message gives no message id or the JMS message has it. */
  boolean hasMessageIdOf(Message jms) throws JMSException
  {
    if (isNone(messageId))
      return true;
    byte[] id = hexProperty(jms, "MQMD_messageId");
    return Arrays.equals(fixed(messageId, 24), (id != null) ? id : idOf(jms.getJMSMessageID()));
  }

  /** True for no id: null or all zeros. */
  static boolean isNone(byte[] id)
  {
    if (id != null)
      for (byte b : id)
        if (b != 0)
          return false;
    return true;
  }

  /** The bytes cut or padded with zeros to the length of the MQMD field. */
  static byte[] fixed(byte[] bytes, int length)
  {
    return (bytes == null) ? new byte[length] : Arrays.copyOf(bytes, length);
  }

  static GregorianCalendar calendar(long millis)
  {
    GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
    calendar.setTimeInMillis(millis);
    return calendar;
  }

  /** The bytes of a property holding hex text, or null when the message has no such property. */
  private static byte[] hexProperty(Message jms, String name) throws JMSException
  {
    String hex = jms.getStringProperty(name);
    return (hex == null) ? null : HEX.parseHex(hex);
  }

  private static int intProperty(Message jms, String name, int dflt) throws JMSException
  {
    return jms.propertyExists(name) ? jms.getIntProperty(name) : dflt;
  }

  private static String stringProperty(Message jms, String name, String dflt) throws JMSException
  {
    String value = jms.getStringProperty(name);
    return (value == null) ? dflt : value;
  }

  /** A 24-byte message id for a message that another JMS client put: from a digest of its id. */
  private static byte[] idOf(String jmsMessageId)
  {
    try
    {
      byte[] digest = MessageDigest.getInstance("SHA-256")
        .digest(String.valueOf(jmsMessageId).getBytes(StandardCharsets.UTF_8));
      return Arrays.copyOf(digest, 24);
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
