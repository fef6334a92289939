// Stand-in for com.ibm.mq.MQMessage: an MQ message, that is the message descriptor fields the
// agent reads and writes, and a body buffer with a read/write position. Text is encoded in the
// character set named by characterSet when it is read or written: 819 is ISO-8859-1, 1200 is
// UTF-16BE, and any other value (1208, or 0 for "as the queue manager") is UTF-8.
package com.ibm.mq;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.GregorianCalendar;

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
}
