/*
 * Dequeues messages from a database queue by calling stored procedures and turns each result into
 * a gateway message. Setup picks a payload-specific Dequeuer and mapper from the payload type, or
 * from the transformation's target type when a transformation is given. On each dequeue call,
 * doDequeue asks the Dequeuer for an AQMessage. The Dequeuer builds dequeue options, runs its
 * procedure and keeps the payload. The mapper then converts the AQMessage, and finally the
 * Dequeuer frees any temporary LOBs that payload holds. Browse mode shares m_firstBrowse between
 * doDequeue and the option builder, and a log consumer gets a LogMessage instead of the mapped
 * message.
 */
package oracle.mgw.drivers.aq;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwRawBody;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.OPHandle;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.ConsumerParams;
import oracle.mgw.drivers.aq.sqlj.MgwAqDequeueOptions_T;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
import oracle.mgw.drivers.aq.sqlj.MgwBasicMsg_T;
import oracle.mgw.drivers.aq.sqlj.MgwNameValueArray_T;
import oracle.mgw.drivers.aq.sqlj.MgwRawValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwTextValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwTibrvMsg_T;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

public class AQMsgConsumer implements MsgConsumer
{
  private static final boolean DEBUG = true;

  /**
   * Built in init with a prefix made of the caller's prefix plus this instance's class and
   * reference; the inner dequeuers and the mappers trace through it too.
   */
  private Trace            m_tracer;

  /**
   * Full queue name, bound as the first parameter of every dequeue procedure call and used in
   * error messages.
   */
  private String           m_queue;
  /**
   * Subscriber name, set as the consumer name in every set of dequeue options.
   */
  private String           m_subName;
  private String           m_payloadType;
  private String           m_transformation;
  /**
   * Target type of the transformation; when set, it, not m_payloadType, decides m_mesgType and so
   * the dequeuer and mapper.
   */
  private String           m_transformType;
  private boolean          m_isLogConsumer;
  private String           m_consId;
  /**
   * Type code that initDequeuerMapper switches on; a code it has no case for leaves both
   * m_dequeuer and m_mapper null.
   */
  private int              m_mesgType = AQMessageType.UNKNOWN;
  private boolean          m_isBrowser;
  /**
   * True until a doDequeue call completes, and again after resetBrowser; in browse mode it chooses
   * "first message" over "next message" navigation.
   */
  private boolean          m_firstBrowse = true;

  private AQOPHandle       m_opHandle;

  /**
   * Both are null when m_mesgType is unsupported or after destroy; doDequeue checks for that
   * before touching the database.
   */
  private Dequeuer         m_dequeuer;
  private MapConsumerMsg   m_mapper;

  /* Options/flags to perform detailed logging of time elapsed between events */
  boolean                  m_logDequeueTiming = false;
  /**
   * Set only through setLogTimingFlags; the first times doDequeue as a whole, the second times the
   * steps inside each dequeueOp.
   */
  boolean                  m_logDeqOpTiming = false;

  /**
   * When set, doDequeue also flags bad messages and then throws for those marked as bad source
   * messages.
   */
  private boolean          m_testBadMsgs; // test hook for bad-message error
  /**
   * When set, doDequeue only sets the bad-message flags on each message, without throwing.
   */
  private boolean          m_checkBadMsgs; // test hook for bad-message error
  /**
   * May be null; read by key for the timing mask and for the flat MgwBasicMsg switch, with
   * MgwConstants values as fallbacks.
   */
  private Hashtable        m_overrideOptions;

  /** Construct an AQ consumer */
  public AQMsgConsumer(AQConsumerParams params, OPHandle opHandle, TransformData transData,
                       Trace trace)
  {
      // Same as the other constructor with no override table.
      init(params, opHandle, transData, trace, null);
  }

  /** Construct an AQ consumer */
  public AQMsgConsumer(AQConsumerParams params, OPHandle opHandle, TransformData transData,
                       Trace trace, Hashtable overrides)
  {
      init(params, opHandle, transData, trace, overrides);
  }

  public String toTraceString()
  {
    StringBuffer str = new StringBuffer(500);

    // Produces the multi-line description used in the creation trace; the two test flags are
    // appended only when set.
    str.append("object      : ").append(this)
       .append("\nconsId      : ").append(m_consId)
       .append("\nlogConsumer : ").append(m_isLogConsumer)
       .append("\nbrowser     : ").append(m_isBrowser)
       .append("\nqueue       : ").append(m_queue)
       .append("\nsubName     : ").append(m_subName)
       .append("\npayload     : ").append(m_payloadType)
       .append("\ntransform   : ").append(MgwUtil.nvl_empty(m_transformation))
       .append("\ndequeuer    : ").append(MgwUtil.nvl_empty(m_dequeuer))
       .append("\nmapper      : ").append(MgwUtil.nvl_empty(m_mapper));

    if (m_testBadMsgs)  str.append("\n testBadMsgs : ").append(m_testBadMsgs);
    if (m_checkBadMsgs) str.append("\n checkBadMsgs: ").append(m_checkBadMsgs);

    return str.toString();
  }

  /** Setup internal properties */
  private void init(AQConsumerParams params, OPHandle opHandle, TransformData transData,
                       Trace trace, Hashtable overrides)
  {
    // The params must carry an AQDestData destination; any other kind fails this cast.
    AQDestData dest = (AQDestData)params.getDestination();

    m_overrideOptions = overrides;

    m_tracer = new Trace(trace, MgwUtil.concat(trace.getMsgPrefix(), MgwUtil.classNRef(this),":"));

    // Kept as the AQ-specific handle because getConnection reads the database connection from it.
    m_opHandle = (AQOPHandle)opHandle;
    m_queue = dest.getFullName();
    m_payloadType = dest.getPayloadType();
    m_subName = params.getSubName();
    m_isBrowser = params.isBrowser();
    m_firstBrowse = true;
    m_isLogConsumer = params.isLogConsumer();
    m_consId = params.getId();

    // The override string is parsed as an int mask, with MgwConstants.AQLogTimingEvents() as the
    // default, and its bits are then split into the two timing flags.
    setLogTimingFlags(MgwUtil.str2int(
       MgwUtil.getString(m_overrideOptions, 
                         "oracle.mgw.aq_log_timing_events", 
                         null),
                         MgwConstants.AQLogTimingEvents()));

    m_testBadMsgs = params.testBadMsgs(); // test hook for bad-message error
    m_checkBadMsgs = params.checkBadMsgs();

    // determine mesgType based on transData object or payloadType
    if (null == transData)
    {
      m_mesgType = AQMessageType.getTypeCode(m_payloadType);
    }
    else
    {
      m_transformation = transData.getFullName();
      m_transformType = transData.getTargetType();
      m_mesgType = AQMessageType.getTypeCode(m_transformType);
    }

    // Must run after m_mesgType, m_tracer and m_overrideOptions are set, since the switch, the
    // mapper constructors and flatMgwBasicMsg read them.
    initDequeuerMapper();

    if (m_tracer.isLevel(3))
    {
      m_tracer.trace("MsgConsumer created:\n" + toTraceString(), 3);
    }
  }

  /**
   * Reads the override key as a boolean, defaulting to MgwConstants.flatMgwBasicMsg(); true
   * selects the dequeue procedure that returns the basic message in separate parts.
   */
  private boolean flatMgwBasicMsg()
  {
    return 
      MgwUtil.str2boolean(MgwUtil.getString(m_overrideOptions,
                                       "oracle.mgw.flat_mgwbasicmsg",
                                       null), 
                          MgwConstants.flatMgwBasicMsg());

  }
  private void initDequeuerMapper()
  {
    // create Dequeuer and MapConsumerMsg based on m_mesgType
    m_dequeuer = null;
    m_mapper = null;

    // For example, a RAW payload type gives RAW_Dequeuer with MapConsumerMsg_RAW; the dequeuer
    // fixes the procedure called and the mapper must accept the payload it returns.
    switch (m_mesgType)
    {
      case AQMessageType.MGW_TIBRV_MSG_T: // MgwTibrvMsg
        m_dequeuer = new MgwTibrvMsg_Dequeuer();
        m_mapper = new MapConsumerMsg_MgwTibrvMsg(m_tracer);
        break;

      // Both basic dequeuers end with an MgwBasicMsg_T payload, so they share the same mapper.
      case AQMessageType.MGW_BASIC_MSG_T: // MgwBasicMsg
        if (flatMgwBasicMsg())
          m_dequeuer = new FlatMgwBasicMsg_Dequeuer();
        else
          m_dequeuer = new MgwBasicMsg_Dequeuer();

        m_mapper = new MapConsumerMsg_MgwBasicMsg(m_tracer);
        break;

      case AQMessageType.RAW: // RAW
        m_dequeuer = new RAW_Dequeuer();
        m_mapper = new MapConsumerMsg_RAW(m_tracer);
        break;

      // Unsupported types leave both references null, and each later dequeue fails with error 720
      // or 721.
      default:
        break;
    }
  }

  public String getId()
  {
    return m_consId;
  }

  /** General cleanup */
  public void destroy()
  {
    // After these are cleared, getConnection returns null and any later dequeue fails the null
    // dequeuer/mapper check in doDequeue.
    m_opHandle = null;
    m_mapper = null;
    m_dequeuer = null;

    if (m_tracer.isLevel(4))
    {
      StringBuffer str = new StringBuffer(500);
  
      str.append("object      : ").append(this)
         .append("\nconsId      : ").append(m_consId)
         .append("\nlogConsumer : ").append(m_isLogConsumer)
         .append("\nqueue       : ").append(m_queue);

      m_tracer.trace("MsgConsumer destroyed:\n" + str.toString(), 3);
    }
  }

  /** getTransformation */
  public String getTransformation()
  {
    return m_transformation;
  }

  /** Get the database connection */
  public Connection getConnection()
  {
    // The handle is null after destroy.
    if (null == m_opHandle) return null;

    return m_opHandle.getConnection();
  }
 
  /** 
   * setLogTimingFlags - sets the flags that control logging timing information
   *                     for various events.
   *
   * <p>The 'opLog' parameter indicates which event timing results should be
   * logged at the end of the appropriate method.  Multiple events can be
   * logged by OR-ing the flags for the events together.
   *
   * @param opLog   mask indicating which events should be logged
   */
  public void setLogTimingFlags(int opLog)
  {
    // Each flag is read from its own bit, so one mask can turn on both kinds of timing.
    m_logDequeueTiming = MgwUtil.isBitSet(opLog, MgwConstants.LOG_DEQ_TIMING);
    m_logDeqOpTiming = MgwUtil.isBitSet(opLog, MgwConstants.LOG_DEQOP_TIMING);
  }

  /** alter - allows consumer alter operation to change the bad-message test options */
  public void alter(ConsumerParams params) throws GatewayException
  {
    // Only the two test flags change; every other setting from construction stays as it was.
    m_testBadMsgs = params.testBadMsgs(); // test hook for bad-message error
    m_checkBadMsgs = params.checkBadMsgs();
  }

  /** Dequeue a message */
  public Message dequeue()
   throws MessageException, GatewayException, FatalException
  {
    // With no message ID, the message taken depends on the navigation and mode in
    // stdDequeueOptions.
    MgwMessage msg = doDequeue(null);

    // constructLogMessage returns null when msg is null, so an empty queue still yields null here.
    if (m_isLogConsumer)
    {
      // for the log-consumer, and only the log consumer, a LogMessage is
      // returned instead of the MgwMessage
      return constructLogMessage(msg);
    }

    return msg;
  }

  /** Dequeue a message specified by MessageID */
  public Message dequeue(MessageID msgId)
   throws MessageException, GatewayException, FatalException
  {
    // A specific-message dequeue needs an ID; a null one is rejected with error 203 rather than
    // being treated as a plain dequeue.
    if (null == msgId)
      throw MgwUtil.GatewayException(null, 203, "MessageID");

    MgwMessage msg = doDequeue(msgId);

    if (m_isLogConsumer)
    {
      // for the log-consumer, and only the log consumer, a LogMessage is
      // returned instead of the MgwMessage
      return constructLogMessage(msg);
    }

    return msg;
  }

  /** resetBrowser */
  public void resetBrowser()
  {
    // Has no effect on a non-browsing consumer; for a browser, the next dequeue navigates to the
    // first message again.
    if (m_isBrowser) m_firstBrowse = true;
  }

  /**
   * doDequeue - perform common dequeue logic
   *
   * @param msgId  MessageID to dequeue, may be null
   */
  private MgwMessage doDequeue(MessageID msgId)
   throws MessageException, GatewayException, FatalException
  {
    MgwMessage mgwMsg = null;
    AQMessage aqMsg = null;
    ITimer tmr = null;

    // logging timing info
    if (m_logDequeueTiming)
    {
      tmr = new ITimer();

      tmr.start("entering dequeue");
    }

    // Checked before any database work; the error number tells whether the unsupported type came
    // from the payload (720) or from a transformation's target (721).
    if (null == m_dequeuer || null == m_mapper)
    {
      if (null == m_transformation)
      {
        // no valid dequeuer/mapper available and no transformation was defined
        throw MgwUtil.GatewayException(null, 720, m_payloadType, m_queue);
      }

      // no valid dequeuer/mapper available and a transformation was defined
      // (indicates that dequeuer/mapper needed to be determined by the
      // transformation target type)
      throw MgwUtil.GatewayException(null, 721, m_transformType,
                                              m_queue, m_transformation);
    }

    // May be null; a thrown exception skips the freeTempLobs call in the finally block below, but
    // then the dequeuer's payload field was not set.
    aqMsg = m_dequeuer.dequeueMessage(msgId);

    if (m_logDequeueTiming)
    {
      tmr.mark("after dequeueMessage");
    }

    // The finally block frees temporary LOBs whether mapping or the bad-message test throws, so
    // the mapper must finish reading LOB content before this block ends.
    try
    {
      if (null != aqMsg)
      {
        mgwMsg = m_mapper.mapMessage(aqMsg);
      }

      if (m_logDequeueTiming)
      {
        tmr.mark("after mapMessage");
      }

      // The check must run before the test, because testBadMessage reads the flags that
      // checkBadMessage sets; with only m_testBadMsgs on, both still run.
      if (m_checkBadMsgs || m_testBadMsgs)
        checkBadMessage(mgwMsg);

      if (m_testBadMsgs)
        testBadMessage(mgwMsg);
    }
    finally
    {
      // free temporary LOBS
      m_dequeuer.freeTempLobs();
    }

    // Set even when no message was returned, but not when an exception escaped, so a failed first
    // browse still starts from the first message.
    m_firstBrowse = false;

    if (m_logDequeueTiming)
    {
      tmr.stop("leaving dequeue");

      // Traced at level 0, with all marks recorded in this call.
      m_tracer.trace("dequeue timing (ms):\n" + tmr.eventsToString(), 0);
    }

    return mgwMsg;
  }

  /**
   * checkBadMessage - check if this is a bad message from the source dest.
   *
   * The msg parameter may be null, in which case, this method is a no-op.
   */
  private void checkBadMessage(MgwMessage msg)
  {
    // A null message or one without an AQ header keeps its flags unchanged.
    if (null != msg)
    {
      MsgHeader hdr = msg.getAQHeader();
      if (null != hdr)
      {
        // flags are based on the correlation id
        msg.setBadMsgFlags(MgwMessage.badMsgStringToFlags(hdr.getCorrelationId()));
      }
    }
  }

  /**
   * testBadMessage - throw a test error if the message is flagged as a bad
   * source message.
   */
  private void testBadMessage(MgwMessage msg)
   throws MessageException
  {
    if (null != msg)
    {
      // Throws only for messages whose flags mark a bad source message; other bad-message flags
      // pass through.
      if (msg.isBadSourceMessage())
      {
        throw MgwUtil.MessageException(msg.getMsgId(), null, 200,
               "test error: bad source message");
      }
    }
  }

  /**
   * constructLogMessage - prepare the dequeued message for the log consumer
   */
  public static LogMessage constructLogMessage(MgwMessage msg)
    throws GatewayException
  {
    // A null message maps to null, which keeps dequeue's "no message" result for log consumers.
    if (null == msg) return null;

    byte[] body = null;
    String jobId = null;
    MsgBody msgBody = null;

    // The correlation ID becomes the job ID of the log message.
    jobId = msg.getAQHeader().getCorrelationId();

    // A null body gives a LogMessage with a null body; raw and basic bodies give their raw bytes;
    // any other body type is rejected with error 201.
    msgBody = msg.getMsgBody();
    if (null != msgBody)
    {
      if (msgBody instanceof MgwRawBody)
      {
        body = ((MgwRawBody)msgBody).getRawValue();
      }
      else if (msgBody instanceof MgwBasicBody)
      {
        body = ((MgwBasicBody)msgBody).getRawValue();
      }
      else
      {
        throw MgwUtil.GatewayException(null, 201,
                             "conversion to LogMessage not supported for " +
                                      msgBody.getClass().getName());
      }
    }

    return new LogMessage(msg.getMsgId(), body, jobId);
  }

  /**
   * Dequeuer - inner class that performs dequeue operations for the specific
   *            message payload types
   */
  abstract private class Dequeuer
  {
    /**
     * Set by dequeueMessage and cleared by freeTempLobs, so each dequeueMessage must be followed
     * by freeTempLobs before the next one, as doDequeue does.
     */
    private Object  m_payload; // temp storage used during map operation

    /** dequeueMessage */
    protected AQMessage dequeueMessage(MessageID msgId)
      throws MessageException, GatewayException, FatalException
    {
      AQMessage msg = null;
      MgwAqDequeueOptions_T deqOpt = null;
      Connection con = null;

      try
      {
        // An SQLException while building the options becomes gateway error 243 carrying the SQL
        // error code.
        deqOpt = stdDequeueOptions(msgId);
      }
      catch (SQLException e)
      {
        throw MgwUtil.GatewayException(e, 243,
                                          String.valueOf(e.getErrorCode()));
      }

      // Uses the outer class's connection; it is null once destroy has run.
      con = getConnection();

      // perform dequeue operation - subclass-specific
      msg = dequeueOp(con, m_queue, deqOpt);

      if (null != msg)
      {
        // Kept only so freeTempLobs can later find the LOBs inside the payload.
        m_payload = msg.getPayload();
      }

      return msg;
    }

    /** freeTempLobs */
    protected void freeTempLobs()  // free up any temp LOB data that was used
    {
      // Only the two object payload types can hold LOBs; a RAW payload is a byte array and is just
      // dropped.
      if (null != m_payload)
      {
        if (m_payload instanceof MgwBasicMsg_T)
        {
          freeTempLob((MgwBasicMsg_T)m_payload);
        }
        else if (m_payload instanceof MgwTibrvMsg_T)
        {
          freeTempLob((MgwTibrvMsg_T)m_payload);
        }

        // Cleared so a second call has nothing left to free.
        m_payload = null;
      }
    }

    /** dequeueOp - make dequeue call, return AQMessage */
    abstract AQMessage dequeueOp(Connection con, String queue,
                                 MgwAqDequeueOptions_T deqOpt)
      throws MessageException, GatewayException, FatalException;

    /** stdDequeueOptions - build MgwAqDequeueOptions_T for normal dequeue */
    MgwAqDequeueOptions_T stdDequeueOptions(MessageID msgId)
      throws SQLException
    {
      // Defaults are remove mode, first message, visible on commit and no wait. A browser switches
      // to browse mode: its first call after creation or resetBrowser uses navigation 1, and later
      // calls use 3 to step forward.
      MgwAqDequeueOptions_T dequeueOptions = new MgwAqDequeueOptions_T();
      Integer dequeueMode = new Integer(3);  // remove
      Integer navigation =  new Integer(1);  // first message
      Integer visibility =  new Integer(2);  // on commit
      Integer wait = new Integer(0);         // no wait
      byte[] byteMsgId = null;

      if (m_isBrowser)
      {
        dequeueMode = new Integer(1);        // browse

        if (m_firstBrowse)
        {
          navigation = new Integer(1);       // first message
        }
        else
        {
          navigation = new Integer(3);       // next message
        }
      }
      // With a null ID, msgid stays null and the message is chosen by navigation alone.
      if (null != msgId)
      {
        byteMsgId = msgId.getIDAsBytes();
      }

      // set the consumer and the operation mode
      dequeueOptions.setConsumerName(m_subName);
      dequeueOptions.setDequeueMode(dequeueMode);
      dequeueOptions.setNavigation(navigation);
      dequeueOptions.setVisibility(visibility);
      dequeueOptions.setWait(wait);
      dequeueOptions.setMsgid(byteMsgId);  // specify the msg id
      // Correlation is never used to select; transformation is null when none was configured.
      dequeueOptions.setCorrelation(null);
      dequeueOptions.setTransformation(m_transformation);

      return dequeueOptions;
    }

    void dequeueOp_SQLError(SQLException se)
      throws MessageException, GatewayException, FatalException
    {
      // Throws for every code except 25228 and 25263, which return normally so that dequeueOp
      // returns a null message.
      switch (se.getErrorCode())
      {
        // Only this code becomes a FatalException; all thrown errors use message 705 with the
        // queue and code, except 25229.
        case 600: // internal Oracle error
          throw MgwUtil.FatalException(se, 705, m_queue, String.valueOf(se.getErrorCode()));

        // These codes wait one second before throwing; an interrupt during the sleep is ignored
        // and the exception is still thrown.
        case 2049:
        case 4020:
        case 4021:
        case 4022:
          //
          // Give the transaction time to complete
          // and then dispatch as general exception
          //
          try {  Thread.currentThread().sleep(1000); } catch (InterruptedException e) {}
          throw MgwUtil.GatewayException(se, 705, m_queue, String.valueOf(se.getErrorCode()));

        // Same result as the default case.
        case 24010:
        case 25205:
          throw MgwUtil.GatewayException(se, 705, m_queue, String.valueOf(se.getErrorCode()));

        case 24047:
        case 24035:
          throw MgwUtil.GatewayException(se, 705, m_queue, String.valueOf(se.getErrorCode()));

        case 24756: // ORA-24756 transaction does not exist
          throw MgwUtil.GatewayException(se, 705, m_queue, String.valueOf(se.getErrorCode()));

        case 25228: // no message available
          break;

        case 25229: // transformation error
        {
           // The message ID is taken from the error text. When one is found, a MessageException
           // ties error 722 to that message; otherwise a GatewayException without a message is
           // thrown.
           AQMessageID mid = AQUtil.msgIdFromSQL25229(se.getMessage());
           if (m_tracer.isLevel(3))
             m_tracer.trace("transform error: msgId=" + AQUtil.trcString(mid), 3);
           if (null == mid)
             throw MgwUtil.GatewayException(se, 722, m_queue, m_transformation);
           else
             throw MgwUtil.MessageException(mid, se, 722, m_queue, m_transformation);
        }

        // Returns normally, so the caller sees no message.
        case 25263: // requested message does not exist; not treated as an error
        {
          if (m_tracer.isLevel(1))
            m_tracer.trace("attempt to dequeue message that does not exist; queue: " +
                           m_queue, 1);

          break;
        }

        default:
          throw MgwUtil.GatewayException(se, 705, m_queue, String.valueOf(se.getErrorCode()));
      }
    }

    /**
     * Close failures are swallowed so they cannot replace the result or the exception of the
     * dequeue call in progress.
     */
    void closeStmt(OracleCallableStatement cstmt)
    {
      if (null != cstmt)
      {
        try { cstmt.close(); } catch (SQLException se) {}
      }
    }

    //*********************** Free Temporary LOBs ******************************

    /** 
     * freeTempLob - free temporary LOB content in the message
     *
     * @param msg  MgwBasicMsg_T instance to be operated on
     */
    void freeTempLob(MgwBasicMsg_T msg)
    {
      if (null == msg) return;

      try { freeTempLob(msg.getRawBody()); }
      catch (SQLException se) { m_tracer.exception(se); }

      try { freeTempLob(msg.getTextBody()); }
      catch (SQLException se) { m_tracer.exception(se); }
    }

    /** freeTempLob - free temporary LOB content in message body */
    void freeTempLob(MgwRawValue_T body)
    {
      // Only the large value can be a LOB; the small value is plain bytes.
      if (null == body) return;

      try { freeTempBlob(body.getLargeValue()); }
      catch (SQLException se) { m_tracer.exception(se); }
    }

    /** freeTempLob - free temporary LOB content in message body */
    void freeTempLob(MgwTextValue_T body)
    {
      // Only the large value can be a CLOB; the small value is a plain string.
      if (null == body) return;

      try { freeTempClob(body.getLargeValue()); }
      catch (SQLException se) { m_tracer.exception(se); }
    }

    /** freeTempLob - free temporary LOB content in message body */
    void freeTempLob(MgwTibrvMsg_T msg)
    {
      // Each of the six LOB slots has its own try, so one failing getter does not stop the rest
      // from being freed.
      if (null == msg) return;

      try { freeTempClob(msg.getClobData1()); }
      catch (SQLException se) { m_tracer.exception(se); }
      try { freeTempClob(msg.getClobData2()); }
      catch (SQLException se) { m_tracer.exception(se); }
      try { freeTempClob(msg.getClobData3()); }
      catch (SQLException se) { m_tracer.exception(se); }
      try { freeTempBlob(msg.getBlobData1()); }
      catch (SQLException se) { m_tracer.exception(se); }
      try { freeTempBlob(msg.getBlobData2()); }
      catch (SQLException se) { m_tracer.exception(se); }
      try { freeTempBlob(msg.getBlobData3()); }
      catch (SQLException se) { m_tracer.exception(se); }
    }

    /**
     * Frees the LOB only when it is temporary; a non-temporary one is left alone and only traced.
     * SQL errors are traced, not thrown, so cleanup in doDequeue's finally block does not replace
     * an earlier exception.
     */
    void freeTempBlob(BLOB value)
    {
      if (null == value) return;

      try
      {
        if (value.isTemporary())
        {
          if (m_tracer.isLevel(3))
          {
            String str = new StringBuffer(150).append("freeing temp BLOB")
                              .append(": size=").append(value.length())
                              .append(", for: ").append(this).toString();
            m_tracer.trace(str, 3);
          }
          value.freeTemporary();
        }
        else if (m_tracer.isLevel(3))
        {
          String str = new StringBuffer(150).append("non-temporary BLOB")
                                .append(": size=").append(value.length())
                                .append(", for: ").append(this).toString();
          m_tracer.trace(str, 3);
        }
       }
       catch (SQLException se)
       {
         m_tracer.exception(se);
       }
    }
    /**
     * Same rules as freeTempBlob, for character LOBs.
     */
    void freeTempClob(CLOB value)
    {
      if (null == value) return;
      try
      {
        if (value.isTemporary())
        {
          if (m_tracer.isLevel(3))
          {
            String str = new StringBuffer(150).append("freeing temp CLOB")
                                  .append(": size=").append(value.length())
                                  .append(", for: ").append(this).toString();
            m_tracer.trace(str, 3);
          }
          value.freeTemporary();
        }
        else if (m_tracer.isLevel(3))
        {
          String str = new StringBuffer(150).append("non-temporary CLOB")
                                .append(": size=").append(value.length())
                                .append(", for: ").append(this).toString();
          m_tracer.trace(str, 3);
        }
       }
       catch (SQLException se)
       {
         m_tracer.exception(se);
       }
    }
  }

  /** MgwTibrvMsg_Dequeuer - sub-class of Dequeuer for MgwTibrvMsg objects */
  private class MgwTibrvMsg_Dequeuer extends Dequeuer
  {
    private static final String DEQUEUE_STMT =
          "{call sys.mgw_aqdriver.DEQUEUE_TIBRV_MSG(?,?,?,?)}";

    /** dequeueOp */
    AQMessage dequeueOp(Connection con, String queue, MgwAqDequeueOptions_T deqOpt)
      throws MessageException, GatewayException, FatalException
    {
      AQMessage            msg = null;
      MgwAqMessageProps_T  msgProps = null;
      MgwTibrvMsg_T        payload = null;
      OracleCallableStatement cstmt = null;
      ITimer tmr = null;

      if (m_logDeqOpTiming)
      {
        tmr = new ITimer();

        tmr.start("start dequeueOp");
      }

      try
      {
        // A new statement is prepared on each call and closed in the finally block.
        cstmt = (OracleCallableStatement)con.prepareCall(DEQUEUE_STMT);
        if (m_logDeqOpTiming)
        {
          tmr.mark("after prepareCall");
        }

        // set the queue name and the dequeue options
        cstmt.setString(1, queue);       // queue name
        cstmt.setObject(2, deqOpt);      // dequeue options

        // register the remaining parameters the stmt.
        cstmt.registerOutParameter(3, OracleTypes.STRUCT, "SYS.MGW_AQ_MESSAGE_PROPS_T");
        cstmt.registerOutParameter(4, OracleTypes.STRUCT, "SYS.MGW_TIBRV_MSG_T");

        if (m_logDeqOpTiming)
        {
          tmr.mark("after set/register parameters");
        }

        // execute the statement and get the result.
        cstmt.execute();

        if (m_logDeqOpTiming)
        {
          tmr.mark("after execute");
        }

        // get the message properties
        msgProps = (MgwAqMessageProps_T)
                    cstmt.getORAData(3, MgwAqMessageProps_T.getORADataFactory());
        if (m_logDeqOpTiming)
        {
          tmr.mark("after getORAData (MgwAqMessageProps_T)");
        }

        payload = (MgwTibrvMsg_T)
                     cstmt.getORAData(4, MgwTibrvMsg_T.getORADataFactory());

        if (m_logDeqOpTiming)
        {
          tmr.mark("after getORAData (MgwMgwTibrvMsg_T)");
        }

        // On SQLException msg stays null. dequeueOp_SQLError either throws or returns, and when it
        // returns this method returns null.
        msg = new AQMessage(msgProps, payload);
      }
      catch (SQLException se)
      {
        dequeueOp_SQLError(se);
      }
      finally
      {
        closeStmt(cstmt);
        cstmt = null;
      }

      if (m_logDeqOpTiming)
      {
        tmr.stop("leaving dequeueOp");

        m_tracer.trace("MgwTibrvMsg_Dequeuer timing (ms):\n" + tmr.eventsToString(), 0);
      }

      return msg;
    }
  }

  /** MgwBasicMsg_Dequeuer - sub-class of Dequeuer for MgwBasicMsg objects */
  private class MgwBasicMsg_Dequeuer extends Dequeuer
  {
    private static final String DEQUEUE_STMT =
          "{call sys.mgw_aqdriver.DEQUEUE_BASIC_MSG(?,?,?,?)}";

    /** dequeueOp */
    AQMessage dequeueOp(Connection con, String queue, MgwAqDequeueOptions_T deqOpt)
      throws MessageException, GatewayException, FatalException
    {
      AQMessage            msg = null;
      MgwAqMessageProps_T  msgProps = null;
      MgwBasicMsg_T        payload = null;
      OracleCallableStatement cstmt = null;
      ITimer tmr = null;

      if (m_logDeqOpTiming)
      {
        tmr = new ITimer();

        tmr.start("start dequeueOp");
      }

      try
      {
        cstmt = (OracleCallableStatement)con.prepareCall(DEQUEUE_STMT);
        if (m_logDeqOpTiming)
        {
          tmr.mark("after prepareCall");
        }

        // set the queue name and the dequeue options
        cstmt.setString(1, queue);       // queue name
        cstmt.setObject(2, deqOpt);      // dequeue options

        // register the remaining parameters the stmt.
        cstmt.registerOutParameter(3, OracleTypes.STRUCT, "SYS.MGW_AQ_MESSAGE_PROPS_T");
        // Must match the type that MgwBasicMsg_T.getORADataFactory reads below.
        cstmt.registerOutParameter(4, OracleTypes.STRUCT, "SYS.MGW_BASIC_MSG_T");

        if (m_logDeqOpTiming)
        {
          tmr.mark("after set/register parameters");
        }

        // execute the statement and get the result.
        cstmt.execute();

        if (m_logDeqOpTiming)
        {
          tmr.mark("after execute");
        }

        // get the message properties
        msgProps = (MgwAqMessageProps_T)
                    cstmt.getORAData(3, MgwAqMessageProps_T.getORADataFactory());
        if (m_logDeqOpTiming)
        {
          tmr.mark("after getORAData (MgwAqMessageProps_T)");
        }

        payload = (MgwBasicMsg_T)
                      cstmt.getORAData(4, MgwBasicMsg_T.getORADataFactory());
        if (m_logDeqOpTiming)
        {
          tmr.mark("after getORAData (MgwBasicMsg_T)");
        }

        // A SQL error leaves msg null unless dequeueOp_SQLError throws.
        msg = new AQMessage(msgProps, payload);
      }
      catch (SQLException se)
      {
        dequeueOp_SQLError(se);
      }
      finally
      {
        closeStmt(cstmt);
        cstmt = null;
      }

      if (m_logDeqOpTiming)
      {
        tmr.stop("leaving dequeueOp");

        m_tracer.trace("MgwBasicMsg_Dequeuer timing (ms):\n" + tmr.eventsToString(), 0);
      }

      return msg;
    }
  }

  /** FlatMgwBasicMsg_Dequeuer - sub-class of Dequeuer for MgwBasicMsg objects */
  private class FlatMgwBasicMsg_Dequeuer extends Dequeuer
  {
    private static final String DEQUEUE_STMT =
          "{call sys.mgw_aqdriver.DEQUEUE_FLAT_BASIC_MSG(?,?,?,?,?,?,?,?,?)}";

    /** dequeueOp */
    AQMessage dequeueOp(Connection con, String queue, MgwAqDequeueOptions_T deqOpt)
      throws MessageException, GatewayException, FatalException
    {
      AQMessage            msg = null;
      MgwAqMessageProps_T  msgProps = null;
      MgwBasicMsg_T        payload = null;
      OracleCallableStatement cstmt = null;
      ITimer tmr = null;

      if (m_logDeqOpTiming)
      {
        tmr = new ITimer();

        tmr.start("start dequeueOp");
      }

      try
      {
        cstmt = (OracleCallableStatement)con.prepareCall(DEQUEUE_STMT);
        if (m_logDeqOpTiming)
        {
          tmr.mark("after prepareCall");
        }

        // set the queue name and the dequeue options
        cstmt.setString(1, queue);       // queue name
        cstmt.setObject(2, deqOpt);      // dequeue options

        // register the remaining parameters the stmt.
        cstmt.registerOutParameter(3, OracleTypes.STRUCT, "SYS.MGW_AQ_MESSAGE_PROPS_T");
        // Content bitmask that toPayloadAdt decodes to decide which of outputs 5 to 9 belong in
        // the payload.
        cstmt.registerOutParameter(4, OracleTypes.INTEGER);
        cstmt.registerOutParameter(5, OracleTypes.ARRAY, "SYS.MGW_NAME_VALUE_ARRAY_T");
        cstmt.registerOutParameter(6, OracleTypes.VARCHAR);
        cstmt.registerOutParameter(7, OracleTypes.CLOB);
        cstmt.registerOutParameter(8, OracleTypes.RAW);
        cstmt.registerOutParameter(9, OracleTypes.BLOB);

        if (m_logDeqOpTiming)
        {
          tmr.mark("after set/register parameters");
        }

        // execute the statement and get the result.
        cstmt.execute();

        if (m_logDeqOpTiming)
        {
          tmr.mark("after execute");
        }

        // get the message properties
        msgProps = (MgwAqMessageProps_T)
                    cstmt.getORAData(3, MgwAqMessageProps_T.getORADataFactory());
        if (m_logDeqOpTiming)
        {
          tmr.mark("after getORAData (MgwAqMessageProps_T)");
        }

        // All outputs are read whatever the mask says; toPayloadAdt then picks which ones to use.
        int content = cstmt.getInt(4);
        if (m_logDeqOpTiming)
        {
          tmr.mark("after getInt (content)");
        }

        MgwNameValueArray_T header = (MgwNameValueArray_T)
                    cstmt.getORAData(5, MgwNameValueArray_T.getORADataFactory());
        if (m_logDeqOpTiming)
        {
          tmr.mark("after getORAData (MgwNameValueArray_T)");
        }

        String small_text = cstmt.getString(6);
        if (m_logDeqOpTiming)
        {
          tmr.mark("after getString (small_text)");
        }

        CLOB large_text = cstmt.getCLOB(7);
        if (m_logDeqOpTiming)
        {
          tmr.mark("after getCLOB (large_text)");
        }

        byte[] small_raw = cstmt.getBytes(8);
        if (m_logDeqOpTiming)
        {
          tmr.mark("after getBytes (small_raw)");
        }

        BLOB large_raw = cstmt.getBLOB(9);
        if (m_logDeqOpTiming)
        {
          tmr.mark("after getBytes (small_blob)");
        }

        // The rebuilt payload may carry the CLOB and BLOB read above, which freeTempLobs later
        // reaches through the text and raw bodies.
        payload = toPayloadAdt(content,  // content flags
                               header,
                               small_text, large_text,
                               small_raw, large_raw);
        if (m_logDeqOpTiming)
        {
          tmr.mark("after toPayloadAdt");
        }

        msg = new AQMessage(msgProps, payload);
      }
      catch (SQLException se)
      {
        dequeueOp_SQLError(se);
      }
      finally
      {
        closeStmt(cstmt);
        cstmt = null;
      }

      if (m_logDeqOpTiming)
      {
        tmr.stop("leaving dequeueOp");

        m_tracer.trace("FlatMgwBasicMsg_Dequeuer timing (ms):\n" + tmr.eventsToString(), 0);
      }

      return msg;
    }

    /** toPayloadAdt - create a MgwBasicMsg payload instance */
    MgwBasicMsg_T toPayloadAdt(int            content,
                              MgwNameValueArray_T header,
                              String          small_text,
                              CLOB            large_text,
                              byte[]          small_raw,
                              BLOB            large_raw)
      throws SQLException
    {
      // Returns null when content is 0. Otherwise, for example, 0x16 (bits 2, 4 and 0x10) gives a
      // header and a text body holding only the small text. 0x40 alone gives an empty payload,
      // because the raw body is added only when bit 8 is also set.
      MgwBasicMsg_T payload = null;
      if (0 != content)
      {
        payload = new MgwBasicMsg_T();

        if (0 != (content & 2))        // has header
          payload.setHeader(header);

        // Each body object is created only when its bit is set, and then filled only with the
        // parts whose own bits are set.
        if (0 != (content & 4))        // has text data
        {
          MgwTextValue_T textData = new MgwTextValue_T();

          if (0 != (content & 0x10))   // has small text
            textData.setSmallValue(small_text);

          if (0 != (content & 0x20))   // has large text
            textData.setLargeValue(large_text);

          payload.setTextBody(textData);
        }

        // Raw data follows the same rule: bit 8 creates the body, 0x40 adds small bytes and 0x80
        // adds the large BLOB.
        if (0 != (content & 8))        // has raw data
        {
          MgwRawValue_T rawData = new MgwRawValue_T();

          if (0 != (content & 0x40))   // has small raw
            rawData.setSmallValue(small_raw);

          if (0 != (content & 0x80))   // has large raw
            rawData.setLargeValue(large_raw);

          payload.setRawBody(rawData);
        }
      }

      return payload;
    }
  }

  /** RAW_Dequeuer - sub-class of Dequeuer for RAW messages */
  private class RAW_Dequeuer extends Dequeuer
  {
    private static final String DEQUEUE_STMT =
          "{call sys.mgw_aqdriver.DEQUEUE_RAW_MSG(?,?,?,?)}";

    /** dequeueOp */
    AQMessage dequeueOp(Connection con, String queue, MgwAqDequeueOptions_T deqOpt)
      throws MessageException, GatewayException, FatalException
    {
      AQMessage               msg = null;
      MgwAqMessageProps_T     msgProps = null;
      byte[] payload = null;
      OracleCallableStatement cstmt = null;
      ITimer tmr = null;

      if (m_logDeqOpTiming)
      {
        tmr = new ITimer();

        tmr.start("start dequeueOp");
      }

      try
      {
        cstmt = (OracleCallableStatement)con.prepareCall(DEQUEUE_STMT);
        if (m_logDeqOpTiming)
        {
          tmr.mark("after prepareCall");
        }

        // set the queue name and the dequeue options
        cstmt.setString(1, queue);       // queue name
        cstmt.setObject(2, deqOpt);      // dequeue options

        // register the remaining parameters the stmt.
        cstmt.registerOutParameter(3, OracleTypes.STRUCT, "SYS.MGW_AQ_MESSAGE_PROPS_T");
        // A RAW output is read with getBytes below, and the payload is stored as that byte array.
        cstmt.registerOutParameter(4, OracleTypes.RAW);

        if (m_logDeqOpTiming)
        {
          tmr.mark("after set/register parameters");
        }

        // execute the statement and get the result.
        cstmt.execute();

        if (m_logDeqOpTiming)
        {
          tmr.mark("after execute");
        }

        // get the message properties
        msgProps = (MgwAqMessageProps_T)
                    cstmt.getORAData(3, MgwAqMessageProps_T.getORADataFactory());
        if (m_logDeqOpTiming)
        {
          tmr.mark("after getORAData (MgwAqMessageProps_T)");
        }

        payload = cstmt.getBytes(4);
        if (m_logDeqOpTiming)
        {
          tmr.mark("after getBytes (payload)");
        }

        // The AQMessage holds the properties and the raw bytes; a SQL error leaves msg null unless
        // dequeueOp_SQLError throws.
        msg = new AQMessage(msgProps, payload);
      }
      catch (SQLException se)
      {
        dequeueOp_SQLError(se);
      }
      finally
      {
        closeStmt(cstmt);
        cstmt = null;
      }

      if (m_logDeqOpTiming)
      {
        tmr.stop("leaving dequeueOp");

        m_tracer.trace("RAW_Dequeuer timing (ms):\n" + tmr.eventsToString(), 0);
      }

      return msg;
    }
  }
}
