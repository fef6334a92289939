/*
 * Carries a raw log payload along with its job ID and an optional message ID, and presents it
 * through the Message interface as a persistent message that never expires. Bad-message flags are
 * set later by the caller and queried bit by bit.
 */
package oracle.mgw.common;

//*****************************************************************************
// class LogMessage
//   repository for AQ and log message

public class LogMessage implements Message
{
   /**
    * Bit values combined in m_badMsgFlags; a message may have both bits set (0x03).
    */
   public static int BAD_SOURCE_MESSAGE      = 0x01;
   public static int BAD_DESTINATION_MESSAGE = 0x02;

   private MessageID    m_msgId;
   private String       m_jobId;
   private byte[]       m_rawLog;

   /**
    * Defaults to 0, meaning neither bad-source nor bad-destination, until setBadMsgFlags is
    * called.
    */
   private int          m_badMsgFlags;

   public LogMessage(byte[]  rawLog,
                     String  jobId)
   {
      // The message ID stays null when built from raw bytes alone.
      m_msgId  = null;
      m_rawLog = rawLog;
      m_jobId  = jobId;
   }

   public LogMessage(MessageID msgId,
                     byte[]    rawLog,
                     String    jobId)
   {
      m_msgId  = msgId;
      m_rawLog = rawLog;
      m_jobId  = jobId;
   }

   public MessageID getMsgId()
   {
      return m_msgId;
   }

   public byte[] getRawLog()
   {
      return m_rawLog;
   }

   public String getJobId()
   {
      return m_jobId;
   }
  
   // Message interface
   public boolean expires() { return false; }

   public boolean isPersistent() { return true; }

   public int size()
   {
      // A null payload counts as zero bytes rather than failing.
      if (null == m_rawLog) return 0;
      return m_rawLog.length;
   }

   public boolean isBadSourceMessage()
   {
      return (m_badMsgFlags & BAD_SOURCE_MESSAGE) > 0;
   }

   public boolean isBadDestinationMessage()
   {
      return (m_badMsgFlags & BAD_DESTINATION_MESSAGE) > 0;
   }

   public int getBadMsgFlags()
   {
      return m_badMsgFlags;
   }

   public void setBadMsgFlags(int badMsgFlags)
   {
      m_badMsgFlags = badMsgFlags;
   }
}
