package oracle.mgw.drivers.mq;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;

import oracle.mgw.common.DestData;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgExtHeader;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.drivers.ConsumerParams;

/**
 *  <p>  IBM WebSphere MQ implementation of <code>MsgConsumer</code>.</p>
 *
 */
public class MQMsgConsumer implements MsgConsumer
{
  public static final String CORR_ID_CHAR_SET = "iso-8859-1";
  /**
   * Wait interval to use for a "no block" receive.
   */
  protected static final int NO_BLOCK     = 0;

  /**
   * Captured once when the class loads and shared by every instance.
   */
  private static final TimeZone DEFAULT_TZ = TimeZone.getDefault();
  
  private static Boolean s_useReadStringOfByteLength = null;

  private final int WAIT_INTERVAL = 10000;

  private MgwLog m_logger;
  private String m_logMsgPrefix;
  private String m_qName;
  private MQQueue m_queue;
  private MQOPHandle m_session;
  private boolean m_isBrowser=false;
  private boolean m_firstBrowse = true;
  private boolean m_isTx;
  private boolean m_isLogConsumer = false;
  private boolean m_testBadMsgs;
  private boolean m_checkBadMsgs;

  /**
   * Creates a new <CODE>MsgConsumer</CODE>.
   */
  protected MQMsgConsumer(ConsumerParams params, MQOPHandle session,
                           String logMsgPrefix) throws GatewayException
  {
    DestData destData = params.getDestination();
    // Without a destination there is no queue name to open.
    if ( destData==null )
      throw MgwUtil.GatewayException(null, 203, "DestData");

    init(destData.getDestParams().getNativeName(),
         session,
         params.isBrowser(),
         destData.isTransactional(),
         destData.getDestParams().getOptions(),
         logMsgPrefix,
         params.isLogConsumer(),
         params.testBadMsgs(),
         params.checkBadMsgs());
  }

  /**
   * Creates a new <CODE>MsgConsumer</CODE>.
   */
  protected MQMsgConsumer(String qName, MQOPHandle session,
    boolean isBrowser, boolean transactional, Hashtable options,
    String logMsgPrefix, boolean isLogConsumer,
    boolean testBadMsgs, boolean checkBadMsgs) throws GatewayException
  {
    init(qName, session, isBrowser, transactional, options, logMsgPrefix,
         isLogConsumer, testBadMsgs, checkBadMsgs);
  }

  /**
   *  Initializes this instance.
   *  @param  qName name of queue to use
   *  @param  session MQ session to use
   *  @param  isBrowser true if browser consumer
   *  @param   isTx true if transactional consumer
   *  @param   options options as passed in "options" Hashtable of routerConfig
   *  @param   logMsgPrefix prefix to use in log messages for this instance
   *  @param   isLogConsumer <code>true</code> indicates this is a
   *          "persistent log" consumer
   *  @param  testBadMsgs true to throw on bad source messages
   *  @param  checkBadMsgs true to preserve bad message flags
   */
  private void init(String qName, MQOPHandle session,
                    boolean isBrowser, boolean isTx, Hashtable options,
                    String logMsgPrefix, boolean isLogConsumer,
                    boolean testBadMsgs, boolean checkBadMsgs) throws GatewayException
  {
    int openOptions = 0;
    m_logger = MgwLog.getMgwLogger();
    m_isBrowser = isBrowser;
    m_isTx = isTx;
    m_qName = qName;
    m_session = session;
    m_logMsgPrefix = logMsgPrefix;
    m_isLogConsumer = isLogConsumer;
    m_testBadMsgs = testBadMsgs;
    m_checkBadMsgs = checkBadMsgs;

    if (options != null)
    {
      int oopts = 0;
      Object obj = options.get("MQ_OPENOPTIONS");
      if (obj != null && obj instanceof String) {
        try {
          // A non-numeric MQ_OPENOPTIONS value is ignored and treated as 0.
          oopts = new Integer((String)obj).intValue();
        } catch (NumberFormatException e) {
          // just ignore
        }
      }
      openOptions = oopts;
    }

    // These bits are always OR'ed in, so configured options can add bits but never remove
    // browse/input or inquire.
    if (m_isBrowser)
      openOptions |= 8;     // MQOO_BROWSE
    else
      openOptions |= 2;     // MQOO_INPUT_SHARED

    // Inquire access is required for getQueueType and getCurrentDepth in getMsgCount.
    openOptions |= 0x20;    // MQOO_INQUIRE

    try {
      m_queue = m_session.getQueueManager().accessQueue(m_qName, openOptions,
                                          null, null, null);
    } catch (MQException e) {
      // Reason 2009 (connection broken) marks the session invalid before the error propagates, so
      // the shared handle is not reused as if healthy.
      if (e.reasonCode == 2009)
        m_session.markInvalid();
      throw MgwUtil.GatewayException(e, 221, "MQSeries", m_qName);
    }

    if (m_logger.isTRACE_HIGH(MQLink.COMPONENT))
      m_logger.trace("MQD", "MQMsgConsumer -- created queue: "+m_qName+
        " object: "+m_queue.toString(), m_logMsgPrefix, 2, MQLink.COMPONENT);
  }

  /**
   *  Called to destroy (i.e. close) this instance.
   */
  protected void destroy() throws GatewayException
  {
    if (m_logger.isTRACE_HIGH(MQLink.COMPONENT))
      m_logger.trace("MQD", "MQMsgConsumer -- closing queue: "+m_qName+
        " object: "+m_queue.toString(), m_logMsgPrefix, 2, MQLink.COMPONENT);
    if (m_queue != null)
    {
      try {
        m_queue.close();
      } catch (MQException e) {
        if (e.reasonCode == 2009)
          m_session.markInvalid();
        throw MgwUtil.GatewayException(e, 222, "MQSeries", m_qName);
      }
    }
    // After destroy the queue, session and logger are gone, and the instance is not meant to be
    // used again.
    m_queue = null;
    m_session = null;
    m_logger = null;
  }

  //////////////////////////////////////////////////////////////////////////
  //
  //  Methods specified by MsgConsumer interface
  //
  /**
   * Alters this message consumer to reflect new configuration settings.
   */
  public void alter(ConsumerParams params) throws GatewayException
  {
    // Only the bad-message settings can be changed after creation. Queue, browse and transactional
    // modes stay fixed.
    m_testBadMsgs = params.testBadMsgs();
    m_checkBadMsgs = params.checkBadMsgs();
    if (m_logger.isTRACE_DEBUG(MQLink.COMPONENT))
    {
      m_logger.trace("MQD", MgwUtil.format(
          "MQMsgConsumer.alter: setting testBadMsgs = {0}", 
          new Boolean(params.testBadMsgs())),
          3, MQLink.COMPONENT);
      m_logger.trace("MQD", MgwUtil.format(
          "MQMsgConsumer.alter: setting checkBadMsgs = {0}", 
          new Boolean(params.checkBadMsgs())),
          3, MQLink.COMPONENT);
    }
  }

  /**
   * Receives a message from the queue.
   *
   * A waitInterval of 0 returns null immediately if there are no messages
   * on the queue. A positive waitInterval returns null once the interval
   * expires without a message. A negative waitInterval waits until a
   * message is available.
   *
   * @param waitInterval The length of time (in msec) to wait for a message.
   * @return The message removed, or null if no messages are currently available.
   *
   * @throws oracle.mgw.common.GatewayException
   */
  protected Message receive(long waitInterval) throws GatewayException, MessageException
  {
    return receive(waitInterval, null);
  }

  protected void testBadMessage(MgwMessage msg)
    throws MessageException
  {
    if (msg.isBadSourceMessage())
    {
      throw MgwUtil.MessageException(msg.getMsgId(), null, 200,
          "Testing Exception: message is a bad source message");
    }
  }

  /**
   *  Sets the bad msg flags of the message from its format property.
   * @param mgwMsg message to update
   * @param format message format property (may be used as BM flags if set appropriately)
   */
  protected void preserveBadMessage(MgwMessage mgwMsg, String format)
  {
    // A null format leaves the message's bad-message flags untouched.
    if (format != null)
    {
      mgwMsg.setBadMsgFlags(MgwMessage.badMsgStringToFlags(format.trim()));
    }
  }

  private LogMessage basicToLog(MgwMessage mgwMsg) throws GatewayException
  {
    MgwBasicBody body = (MgwBasicBody)mgwMsg.getMsgBody();
    // A log entry needs a body, so a message without one is rejected.
    if (null == body)
      throw MgwUtil.GatewayException(null, 203, "MsgBody");

    // MsgId, body, and dest id to the persistent log
    return new LogMessage(mgwMsg.getMsgId(), body.getRawValue(), null);
  }

  /**
   * Receives a message from the queue.
   *
   * A waitInterval of 0 returns null immediately if there are no messages
   * on the queue. A positive waitInterval returns null once the interval
   * expires without a message. A negative waitInterval waits until a
   * message is available.
   *
   * If searchMsgId is not null message will only be selected if
   * msgId matches, otherwise message is not selected.
   *
   * @param waitInterval The length of time (in msec) to wait for a message.
   * @param searchMsgId message id used to select the message
   * @return The message removed, or null if no messages are currently available.
   *
   * @throws oracle.mgw.common.GatewayException
   */
  protected Message receive(long waitInterval, MQMessageID searchMsgId)
    throws GatewayException, MessageException
  {
    MQMessage mqMsg = mqReceive(waitInterval, searchMsgId);

    Message msg = null;
    if (mqMsg != null)
    {
      MgwMessage mgwMsg = mqToMgw(mqMsg);
      if (isLogConsumer())
      {
        // Log consumers return only id and raw body and skip bad-message flag handling.
        msg = basicToLog(mgwMsg);
      }
      else
      {
        msg = mgwMsg;

        // Flags are taken from the MQ format field before testBadMessage runs, because the test
        // only sees flags set here.
        if (m_testBadMsgs || m_checkBadMsgs)
          preserveBadMessage(mgwMsg, mqMsg.format);
        if (m_testBadMsgs)
        testBadMessage(mgwMsg);
      }
    }
    return msg;
  }

  /**
   * Convert an MQMessage to be placed on an exception queue by
   * the MQ Java API: the message is made to never expire.
   */
  protected void convertForExceptionQueue(MQMessage msg)
  {
    // An expiry of -1 is unlimited, so the message never expires on the exception queue.
    msg.expiry = -1;
  }
  /**
   * Gets an MQMessage from the queue.
   *
   * A waitInterval of 0 returns null immediately if there are no messages
   * on the queue. A positive waitInterval returns null once the interval
   * expires without a message. A negative waitInterval waits until a
   * message is available.
   *
   * If searchMsgId is not null message will only be selected if
   * msgId matches, otherwise message is not selected.
   *
   * @param waitInterval The length of time (in msec) to wait for a message.
   * @param searchMsgId message id used to select the message
   * @return The message removed, or null if no messages are currently available.
   *
   * @throws oracle.mgw.common.GatewayException
   */
  protected MQMessage mqReceive(long waitInterval, MQMessageID searchMsgId)
    throws GatewayException
  {
    MQGetMessageOptions gmo;
    MQMessage msg = null;
    long deadline = 0;

    // determine how long to wait for a msg
    if (waitInterval > 0)
      deadline = System.currentTimeMillis() + waitInterval;

    // Do an MQGET to get a msg (wait until a msg is available or
    // wait interval expires)
    while (true)
    {
      // initialize msg object and get options
      gmo = new MQGetMessageOptions();
      // A fresh MQMessage is built each pass so its ids keep their defaults. Only searchMsgId,
      // when given, narrows which message the get selects.
      msg = new MQMessage();
      if(searchMsgId != null)
        msg.messageId = searchMsgId.getIDAsBytes();
      // if wait interval is zero, get returns immediately
      if (waitInterval == NO_BLOCK)
        gmo.options |= 0;     // MQGMO_NO_WAIT
      else
      {
        // specify wait on get
        gmo.options |= 1;     // MQGMO_WAIT
        // specify wait time for get
        if (waitInterval < 0 || waitInterval > WAIT_INTERVAL)
          gmo.waitInterval = WAIT_INTERVAL;
        else
          gmo.waitInterval = (int)waitInterval;
      }

      if (m_isBrowser)
      {
        // The flag is cleared before the get runs, so even if it finds nothing, later calls
        // continue with BROWSE_NEXT until resetBrowser is called.
        if (m_firstBrowse)
        {
          gmo.options |= 0x10;    // MQGMO_BROWSE_FIRST
          m_firstBrowse = false;
        }
        else
          gmo.options |= 0x20;    // MQGMO_BROWSE_NEXT
      }
      else
      {
        if (m_isTx)
        {
          // Under syncpoint the get joins the unit of work, so the message leaves the queue only
          // when that work is committed.
          gmo.options &= ~4;      // MQGMO_NO_SYNCPOINT
          gmo.options |= 2;       // MQGMO_SYNCPOINT
        }
        else
        {
          // message consumed right away (no syncpointing required)
          gmo.options |= 4;       // MQGMO_NO_SYNCPOINT
        }
      }

      try
      {
        // get msg from queue
        if (m_queue != null)
          m_queue.get(msg, gmo);
        // got a msg
        break;
      }
      catch (MQException mqe)
      {
        // if no msg available (MQRC_NO_MSG_AVAILABLE)...
        if (mqe.reasonCode == 2033)
        {
          // return if user requested no block
          if (waitInterval == NO_BLOCK)
            return null;

          // if wait interval is a real value, decrement time remaining
          // and check remaining time
          if (waitInterval > 0)
          {
            // The remaining time is recomputed from the fixed deadline, so time spent blocked
            // inside each get counts against it. For example, with waitInterval 25000 the gets
            // wait 10000, 10000, then about 5000 ms before null is returned.
            waitInterval = deadline - System.currentTimeMillis();
            // if we're done waiting ....
            if (waitInterval <= 0)
              // ... time to return nothing
              return null;
          }
          // Only a negative interval gets here without a deadline check, so it keeps retrying
          // until a message arrives or another error is thrown.
          Thread.currentThread().yield();
          continue;
        }
        else if (mqe.completionCode == 1 &&       // MQCC_WARNING
                 mqe.reasonCode == 2110 &&        // MQRC_FORMAT_ERROR
                 // no format specified in MQMD
                 msg.format.equals("        "))
          // a missing message format is accepted
          break;
        // check for connection broken
        else if (mqe.reasonCode == 2009)
          m_session.markInvalid();
          
        // some other error
        throw MgwUtil.GatewayException(mqe, 224, m_qName);
      }
    }
      return msg;
  }

  /**
   * Builds an entire MQ message string from the given MQMessage object.
   * The remaining data is read in chunks of (remaining bytes / 5) chars,
   * assuming that a single java char never consumes more than 5 bytes.
   * A remainder shorter than 5 bytes is read one char at a time
   * using readString(1).
   *
   * @param msg MQ Message to process.
   * @return the message created from the bytes contained in the MQMessage
   * @throws java.io.IOException
   */
  private String getMessageString(MQMessage msg) throws IOException
  {
    // The buffer starts at the byte length, which is enough for the chars since each char takes at
    // least one byte.
    StringBuffer buf = new StringBuffer(msg.getDataLength());
    boolean done = false;
    while(!done)
    {
      int nextReadToEnd = msg.getDataLength();
      // The loop ends only when no data bytes remain.
      if(nextReadToEnd == 0)
        // no more, we're done
        done = true;
      else
      {
        // When fewer than MAX_BYTES_PER_CHAR bytes remain, one char is read at a time. Otherwise
        // remaining/5 chars are read: with 23 bytes left that is 4 chars, and the loop recomputes
        // from whatever bytes those actually consumed.
        if(nextReadToEnd < MAX_BYTES_PER_CHAR)
          // short last read
          buf.append(msg.readString(1));
        else
          // read as many chars as can surely be read from the
          // remaining bytes; any remainder is read later with
          // readString(1)
          buf.append(msg.readString(nextReadToEnd/MAX_BYTES_PER_CHAR));
      }
    }
    return buf.toString();
  }

  static final int MAX_BYTES_PER_CHAR = 5;

  protected MgwMessage mqToMgw(MQMessage mqMsg)
    throws MessageException, GatewayException
  {
    MQMessageID msgId = null;
    MsgHeader hdr = null;
    MgwBasicBody body = null;

    if (mqMsg == null)
      return null;
    int expirySecs;
    boolean persist;

    try
    {
      // If the id cannot be built, msgId is still null, so the MessageException carries no id.
      msgId = new MQMessageID(mqMsg.messageId);
    }
    catch (GatewayException ge)
    {
      // Gateway Exception when processing MQ MsgId => no valid message received.
      throw new MessageException(msgId, ge.getCode(), ge.getReason(), ge);
    }

    // Expiry in tenths of a second => seconds
    if (mqMsg.expiry == -1) // never
      expirySecs = -1;
    else
      expirySecs = mqMsg.expiry/10;

    if (mqMsg.persistence == 1)   // MQPER_PERSISTENT
        persist = true;
    else
      persist = false;


    // MQ priority is inverted for the header, so MQ priority 9 becomes 0 and MQ priority 0 becomes
    // 9.
    hdr = new MsgHeader(9 - mqMsg.priority,
                        expirySecs,
                        null,
                        0, null, null, null);
                              // no dest timestamp, redelivery count
                              // or correlation id

    body = new MgwBasicBody();
    body.setForeignHdr(getOtherHeaderInfo(mqMsg));

    try
    {
      // MQ format names are 8 characters padded with spaces, so the comparison needs the trailing
      // blanks.
      if (mqMsg.format.equals("MQSTR   "))    // MQFMT_STRING
      {
        // The probe result decides between the library's byte-length read and the chunked
        // getMessageString fallback.
        if(useReadStringOfByteLength())
          body.setTextValue(mqMsg.readStringOfByteLength(mqMsg.getDataLength()));
        else
          body.setTextValue(getMessageString(mqMsg));
      }
      else
      {
        byte[] rawMsg = null;
        int msgLen = mqMsg.getMessageLength();
        // A zero-length non-string message leaves the raw value null rather than an empty array.
        if (msgLen > 0)
        {
          rawMsg = new byte[msgLen];
          mqMsg.readFully(rawMsg);
        }
        body.setRawValue(rawMsg);
      }
    }
    catch (IOException ex)
    {
      throw MgwUtil.MessageException(msgId, ex, 232, "MQSeries");
    }

    return new MgwMessage(msgId, hdr, body, persist, -1, (expirySecs != -1));
  }

  protected static MsgExtHeader getOtherHeaderInfo(MQMessage msg)
  {
    // Every MQMD field copied here is exposed under a MGW_MQ_ name so later stages can read the
    // original MQ header.
    MsgExtHeader mhdr = new MsgExtHeader(26);

    mhdr.putMgwNameValue("MGW_MQ_messageId", msg.messageId);
    mhdr.putMgwNameValue("MGW_MQ_correlationId", msg.correlationId);
    mhdr.putMgwNameValue("MGW_MQ_expiry", new Integer(msg.expiry));
    mhdr.putMgwNameValue("MGW_MQ_persistence", new Integer(msg.persistence));
    mhdr.putMgwNameValue("MGW_MQ_priority", new Integer(msg.priority));
    mhdr.putMgwNameValue("MGW_MQ_report", new Integer(msg.report));
    mhdr.putMgwNameValue("MGW_MQ_messageType", new Integer(msg.messageType));
    mhdr.putMgwNameValue("MGW_MQ_feedback", new Integer(msg.feedback));
    mhdr.putMgwNameValue("MGW_MQ_encoding", new Integer(msg.encoding));
    mhdr.putMgwNameValue("MGW_MQ_characterSet", new Integer(msg.characterSet));
    mhdr.putMgwNameValue("MGW_MQ_backoutCount", new Integer(msg.backoutCount));
    mhdr.putMgwNameValue("MGW_MQ_putApplicationType",
                         new Integer(msg.putApplicationType));
    mhdr.putMgwNameValue("MGW_MQ_messageSequenceNumber",
                         new Integer(msg.messageSequenceNumber));
    mhdr.putMgwNameValue("MGW_MQ_offset", new Integer(msg.offset));
    mhdr.putMgwNameValue("MGW_MQ_messageFlags", new Integer(msg.messageFlags));
    mhdr.putMgwNameValue("MGW_MQ_originalLength",
                         new Integer(msg.originalLength));
    mhdr.putMgwNameValue("MGW_MQ_replyToQueueName", msg.replyToQueueName);
    mhdr.putMgwNameValue("MGW_MQ_replyToQueueManagerName",
                         msg.replyToQueueManagerName);
    mhdr.putMgwNameValue("MGW_MQ_format", msg.format);
    mhdr.putMgwNameValue("MGW_MQ_userId", msg.userId);
    mhdr.putMgwNameValue("MGW_MQ_applicationIdData", msg.applicationIdData);
    mhdr.putMgwNameValue("MGW_MQ_putApplicationName", msg.putApplicationName);
    mhdr.putMgwNameValue("MGW_MQ_applicationOriginData",
                         msg.applicationOriginData);
    mhdr.putMgwNameValue("MGW_MQ_accountingToken", msg.accountingToken);
    mhdr.putMgwNameValue("MGW_MQ_groupId", msg.groupId);

    GregorianCalendar pdt = msg.putDateTime;
    // A message without a put date/time gets no MGW_MQ_putDateTime entry.
    if (pdt != null) {
      long ms = pdt.getTime().getTime();
      if(MgwConstants.preserveMQPutDateTimeAsUTC())
      {
        // Shift by this VM's default time zone offset including daylight saving time:
        ms = ms - DEFAULT_TZ.getOffset(ms);
      }
      mhdr.putMgwNameValue("MGW_MQ_putDateTime", new Timestamp(ms));
    }
    return mhdr;
  }

  protected MQOPHandle getSession()
  {
    return m_session;
  }

  /**
   * Returns number of current msgs on this queue, or -1 for
   * an alias queue.
   */
  protected int getMsgCount() throws GatewayException
  {
    int retVal = 0;
    try
    {
      // With no open queue the count is reported as 0.
      if (m_queue != null)
      {
        int qtype = m_queue.getQueueType();
        // An alias queue has no depth of its own, so -1 is reported instead of a count.
        if (qtype == 3)   // MQQT_ALIAS
        {
          retVal = -1;  // msg count of a queue alias is not known
        }
        else
          retVal = m_queue.getCurrentDepth();
      }
      return retVal;
    }
    catch (MQException ex)
    {
      if (ex.reasonCode == 2009)
        m_session.markInvalid();
      throw MgwUtil.GatewayException(ex, 228, m_qName);
    }
  }

  protected void resetBrowser()
  {
    m_firstBrowse = true;
  }

  protected boolean useReadStringOfByteLength()
  {
    // The probe result is cached in a static shared by all instances. Concurrent first calls may
    // each probe, but they store the same answer.
    if(s_useReadStringOfByteLength == null)
    {
      boolean useMethod = false;
      Class msgClass = MQMessage.class;
      try
      {
        // getDeclaredMethod counts only a method declared on MQMessage itself with a single int
        // parameter.
        msgClass.getDeclaredMethod("readStringOfByteLength", new Class[] { Integer.TYPE });
        useMethod = true;
        if (m_logger.isTRACE_HIGH(MQLink.COMPONENT))
          m_logger.trace("MQD", "MQMsgConsumer -- " + 
             "using readStringOfByteLength ", m_logMsgPrefix, 2, MQLink.COMPONENT);
      }
      catch(NoSuchMethodException err)
      {}
      s_useReadStringOfByteLength = new Boolean(useMethod);
    }
    return s_useReadStringOfByteLength.booleanValue();
  }

  public boolean isLogConsumer()
  {
    return m_isLogConsumer;
  }

  public void setIsLogConsumer(boolean isLogConsumer)
  {
    m_isLogConsumer = isLogConsumer;
  }
}
