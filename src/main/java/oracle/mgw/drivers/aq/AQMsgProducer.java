package oracle.mgw.drivers.aq;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import oracle.jdbc.OracleCallableStatement;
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
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.ProducerParams;
import oracle.mgw.drivers.aq.sqlj.MgwAqEnqueueOptions_T;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;

/**
 * Oracle Advanced Queuing (AQ) implementation of MsgProducer.
 * <p>
 * The enqueue operation used by an AQMsgProducer depends on specific 
 * properties of the Oracle AQ producer destination it is associated with.
 * <p>
 * <ul>
 * <li>The target queue for the enqueue operation is the full
 *     name of the AQ destination.</li>
 * <li>The payload type of the target queue is the payload
 *     type property of the AQ destination.</li>
 * <li>If transformation data is supplied, its source type selects the
 *     enqueuer and the transformation is passed in the enqueue options.</li>
 * </ul>
 *
 * Each AQMsgProducer maintains an Enqueuer and a MapProducerMsg
 * appropriate to its message type. A producer with a RAW message type uses a
 * RAW_Enqueuer, a producer with a SYS.MGW_BASIC_MSG_T message type uses a
 * MgwBasicMsg_Enqueuer and a producer with a SYS.MGW_TIBRV_MSG_T message
 * type uses a MgwTibrvMsg_Enqueuer.
 * 
 * Each Enqueuer performs the enqueue by calling a stored procedure
 * of sys.mgw_aqdriver with the queue name, enqueue options, message
 * properties and payload.
 */
public class AQMsgProducer implements MsgProducer
{
  private static final boolean DEBUG = true;
  
  private Trace    m_tracer;          // The tracer.
  private String   m_queue;           // Full queue name, cached for convenience.
  private String   m_schema;          // Schema, part of queue name.
  private String   m_payloadType;     // queue payload type
  private String   m_transformation;  // Queue transformation.
  private String   m_transformType;   // Transformation source type.
  private boolean  m_isLogProducer;    // true if this is a log producer.
  private String   m_prodId;            // Producer id
  /**
   * Stays -1 until init sets it from the payload type or the transformation source type.
   */
  private int      m_mesgType  = AQMessageType.UNKNOWN;

  private AQOPHandle m_opHandle;                // The AQ operation handle.
  private Enqueuer   m_enqueuer;
  private MapProducerMsg   m_mapper;

  boolean m_logEnqueueTiming = false;
  boolean m_logEnqOpTiming   = false;
  private boolean  m_testBadMsgs;
  private boolean  m_checkBadMsgs;

  private Hashtable m_overrideOptions;         // Properties override Hashtable


  /**
   * Construct an Oracle AQ message producer.
   * 
   * @param params   Producer params which define the destination used 
   *                 by this producer.
   * @param handle   Oracle AQ Operation Handle.
   * @param transform   Transformation data, may be null.
   * @param trace     base trace + prefix for this producer's tracer.
   */
  public AQMsgProducer(AQProducerParams params, OPHandle handle, TransformData transform, Trace trace)
  {
    init(params, handle, transform, trace, null);
  }

  /**
   * Construct an Oracle AQ message producer.
   * 
   * @param params   Producer params which define the destination used 
   *                 by this producer.
   * @param handle   Oracle AQ Operation Handle.
   * @param transform   Transformation data, may be null.
   * @param trace     base trace + prefix for this producer's tracer.
   * @param overrides  Driver instance overrides
   */
  public AQMsgProducer(AQProducerParams params, OPHandle handle, TransformData transform, 
               Trace trace, Hashtable overrides)
  {
    init(params, handle, transform, trace, overrides);
  }

  /**
   * Test fields appear in the trace only when they are enabled, which keeps normal trace output
   * short.
   */
  public String toTraceString()
  {
    StringBuffer sb = new StringBuffer(500);
    sb.append("object      : ").append(this);
    sb.append("\nprodId      : ").append(m_prodId);
    sb.append("\nlogProducer : ").append(m_isLogProducer);
    sb.append("\nqueue       : ").append(m_queue);
    sb.append("\npayload     : ").append(m_payloadType);
    sb.append("\ntransform   : ").append(MgwUtil.nvl_empty(m_transformation));
    sb.append("\nenqueuer    : ").append(MgwUtil.nvl_empty(m_enqueuer));
    sb.append("\nmapper      : ").append(MgwUtil.nvl_empty(m_mapper));
    if (m_testBadMsgs)
      sb.append("\ntestBadMsgs : ").append(m_testBadMsgs);
    if (m_checkBadMsgs)
      sb.append("\ncheckBadMsgs: ").append(m_checkBadMsgs);
    // UTF-8 and UTF-16 are charsets every Java platform must support, so the empty catch is not
    // expected to run.
    if (m_testCharacterMapError_enabled) {
      try
      {
        String appendStr = m_testCharacterMapError_appendStr;
        sb.append("\ntestCharacterMapError : ").append(true);
        sb.append("\n length      : ").append(appendStr.length());
        sb.append("\n String      : <").append(appendStr).append(">");
        sb.append("\n UTF-8 bytes : ").append(MgwUtil.bytesToHex(appendStr.getBytes("UTF-8")));
        sb.append("\n UTF-16 bytes: ").append(MgwUtil.bytesToHex(appendStr.getBytes("UTF-16")));
      }
      catch (UnsupportedEncodingException ex)
      {
      }
    }

    return sb.toString();
  }

  /**
   * Perform basic initializations. 
   */
  private void init(AQProducerParams params, OPHandle handle, TransformData transform, Trace trace, 
                    Hashtable overrides)
  {
    // The destination must be an AQDestData and the handle an AQOPHandle. Anything else fails here
    // with ClassCastException.
    AQDestData dest  = (AQDestData)params.getDestination();
    m_overrideOptions = overrides;
    // The tracer prefix is the base prefix followed by this object's class reference and ":", so
    // trace lines identify the individual producer.
    m_tracer         = new Trace(trace, 
                                               MgwUtil.concat(trace.getMsgPrefix(),
                                                               MgwUtil.classNRef(this), 
                                                               ":"));
    m_opHandle       = (AQOPHandle)handle;
    m_queue          = dest.getFullName();
    m_payloadType    = dest.getPayloadType();
    m_isLogProducer   = params.isLogProducer();
    m_prodId          = params.getId();

    // Timing flags come from the override table key when it is present, and otherwise from the
    // MgwConstants default.
    setLogTimingFlags(MgwUtil.str2int(
                                      MgwUtil.getString(m_overrideOptions, 
                                                          "oracle.mgw.aq_log_timing_events", 
                                                          null),
                                      MgwConstants.AQLogTimingEvents()));

    m_testBadMsgs    = params.testBadMsgs();
    m_checkBadMsgs   = params.checkBadMsgs();

    // The character-map test is never enabled for log producers. Its fields are read by
    // toTraceString below, so this must come before the "MsgProducer created" trace.
    if (! m_isLogProducer)
      testCharacterMapError_init();


    if (null == transform)
    {
      // Without a transformation, the queue payload type alone picks the enqueuer and mapper.
      m_mesgType      = AQMessageType.getTypeCode(m_payloadType);
    }
    else
    {
      m_transformation  = transform.getFullName();
      m_transformType   = transform.getSourceType();
      // With a transformation, the message type comes from its source type, not the queue payload
      // type. The payload bound here is the source type, and the transformation passed in the
      // enqueue options converts it to the queue payload.
      m_mesgType        = AQMessageType.getTypeCode(m_transformType);
    }

    // This must run after m_mesgType and m_opHandle are set. Type codes 1 and 2 build mappers from
    // getConnection(), which returns null while the handle is unset.
    initEnqueuerMapper();

    if (DEBUG && m_tracer.isLevel(3))
      m_tracer.trace("MsgProducer created:\n" + toTraceString(), 3);

    return;
  }

  private void initEnqueuerMapper()
  {
    m_enqueuer = null;
    m_mapper   = null;

    // Unknown type codes leave enqueuer and mapper null; doEnqueue reports the error.
    switch (m_mesgType)
    {
      // Type codes map as follows: 0 to RAW, 1 to SYS.MGW_BASIC_MSG_T, and 2 to
      // SYS.MGW_TIBRV_MSG_T. Any other code, including the initial -1, matches no case.
      case AQMessageType.RAW:
        m_enqueuer = new RAW_Enqueuer();
        m_mapper   = new MapProducerMsg_RAW(m_tracer);
        break;

      case AQMessageType.MGW_BASIC_MSG_T:
        m_enqueuer = new MgwBasicMsg_Enqueuer();
        m_mapper   = new MapProducerMsg_MgwBasicMsg(getConnection(), m_tracer);
        break;

      case AQMessageType.MGW_TIBRV_MSG_T:
        m_enqueuer = new MgwTibrvMsg_Enqueuer();
        m_mapper   = new MapProducerMsg_MgwTibrvMsg(getConnection(),m_tracer);
        break;
    }

    return;
  }

  
  /**
   * The override table value is used when present. Otherwise the MgwConstants default applies.
   */
  private boolean flatMgwBasicMsg()
  {
    String pname = "oracle.mgw.flat_mgwbasicmsg";
    String pval  = MgwUtil.getString(m_overrideOptions, pname, null);
    return MgwUtil.str2boolean(pval, MgwConstants.flatMgwBasicMsg());
  }
  

  /**
   * Gets the unique identifier for this producer.
   * @return  Producer identifier.
   */
  public String    getId()
  {
    return m_prodId;
  }
  
  /**
   * Destroys this message producer, releasing any associated resources.
   */
  public void destroy()
  {
    // After destroy, getConnection returns null and enqueue fails in doEnqueue with error 720 or
    // 721, because the enqueuer and mapper are null.
    m_opHandle = null;
    m_mapper   = null;
    m_enqueuer = null;

    if (m_tracer.isLevel(4)) 
    {
      StringBuffer sb = new StringBuffer(500);
      sb.append("object      : ").append(this);
      sb.append("\nprodId      : ").append(m_prodId);
      sb.append("\nlogProducer : ").append(m_isLogProducer);
      sb.append("\nqueue       : ").append(m_queue);

      m_tracer.trace("MsgProducer destroyed:\n" + sb.toString(), 3);
    }

    return;
  }

  /**
   * Gets the AQ payload type transformation used by this producer, if it has one.
   * 
   * @return The transformation name, may be null.
   */
  public String getTransformation()
  {
    return m_transformation;
  }
  
  /**
   * Gets the JDBC connection for the enqueue operations of this producer.
   * If the operation handle is already closed this method returns null.
   * 
   * @return The jdbc connection, may be null.
   */
  public Connection getConnection()
  {
    // Null after destroy. The mappers for basic and TIBRV messages receive this value at creation.
    if (null == m_opHandle)
      return null;
    
    return m_opHandle.getConnection();
  }

  /**
   * Sets up log timing for the time the message is enqueued.
   */
  public void setLogTimingFlags(int logTime)
  {
    // The two timing flags are independent. Value 4 enables the doEnqueue timer and value 8
    // enables the per-enqueuer timer. The TIBRV enqueuer records no timing even when 8 is set.
    m_logEnqueueTiming = MgwUtil.isBitSet(logTime, MgwConstants.LOG_ENQ_TIMING);
    m_logEnqOpTiming   = MgwUtil.isBitSet(logTime,  MgwConstants.LOG_ENQOP_TIMING);
  }

  /**
   * Only the bad-message test flags can be changed after construction. The queue, transformation
   * and message type stay fixed.
   */
  public void alter(ProducerParams params)
      throws GatewayException
  {
    m_testBadMsgs  = params.testBadMsgs();
    m_checkBadMsgs = params.checkBadMsgs();

    return;
  }


  /** 
   * Default implementation for publishing a message to the destination
   * associated with this producer.
   *
   * @param message  Gateway Message to enqueue to the Oracle AQ queue. This message
   *                 may be an <code>MgwMessage</code> which is the standard
   *                 gateway message class or it may be a <code>LogMessage</code>
   *                 when setup for logging.
   *
   * @return The message identifier associated with this message.
   *
   * @exception  MessageException 
   *             For example, for bad message or non-corrective errors
   * @exception  GatewayException
   *             For example, on operation or initialization
   *             errors, meaning user corrective 
   *             action at the system level is required before an enqueue
   *             operation can receive more messages.
   */
  public MessageID enqueue(Message message)
      throws MessageException, GatewayException
  {

    if (null == message) {
      throw MgwUtil.GatewayException(null, 203, "Message");
    }

    MgwMessage mgwMsg = null;

    if (message instanceof MgwMessage)
    {
      mgwMsg = (MgwMessage) message;
    }
    else if (message instanceof LogMessage)
    {
      // Log messages are accepted only by a producer built as a log producer. A normal producer
      // rejects them with error 201.
      if (! m_isLogProducer)
        throw MgwUtil.GatewayException(null, 201, "MsgProducer is not configured as log producer");

      mgwMsg = constructLogMessage((LogMessage) message);
    }
    else
    {
      // Any Message that is neither MgwMessage nor LogMessage is rejected with error 204.
      throw MgwUtil.GatewayException(null, 204, "Message", "MgwMessage");
    }

    return doEnqueue(mgwMsg);
  }


  /**
   * Construct a MgwMessage which wraps the log record from the logMessage.
   * @return MgwMessage constructed from the logMessage object.
   */
  public static MgwMessage constructLogMessage(LogMessage logMsg)
  {
    // A null log message yields null. The public enqueue path has already rejected null before
    // reaching here.
    if (null == logMsg)
      return null;
    
    //
    // Get needed data from LogMessage.
    //
    String jobId = logMsg.getJobId();

    //
    // Build the MgwMessage enclosing the log record.
    //
    MsgHeader    msgHdr  = new MsgHeader(
                              MsgHeader.DEFAULT_PRIORITY,
                              MsgHeader.EXPIRATION_NEVER,
                              jobId,
                              MsgHeader.DEFAULT_DELAY,
                              null,
                              null,
                              null);
    
    MgwRawBody   msgBody = new MgwRawBody(logMsg.getRawLog());
    
    return new MgwMessage(
                              null,
                              msgHdr,
                              msgBody,
                              true,
                              -1,
                              false);
  }


  /**
   * Performs the enqueue.
   * 
   * @param message  the original client message (cannot be a log message).
   * @return The AQ message identifier for the new message
   * @exception  MessageException
   *             For non-corrective errors, that is, the message cannot be enqueued.
   *             The client at this point could remove and dump this message
   *             and continue processing other message operations (enqueue or dequeue)
   * @exception  GatewayException
   *             For corrective errors, that is,
   *             system level corrective actions are required before another
   *             enqueue operation could possibly succeed.
   */
  private MessageID doEnqueue(MgwMessage message)
      throws MessageException, GatewayException
  {
    AQMessageID aqId          = null;
    ITimer      timer = null;
    if (m_logEnqueueTiming) {
      timer = new ITimer();
      timer.start("entering enqueue");
    }

    if (null == message) {
      throw MgwUtil.GatewayException(null, 203, "MgwMessage");
    }
    
    // no enqueuer for this message type
    
    if (m_enqueuer == null || m_mapper == null)
    {
      // Unknown type codes leave no enqueuer or mapper. The error names the payload type, or the
      // transformation source type when there is a transformation.
      if (m_transformation == null)
        throw MgwUtil.GatewayException(null, 720, m_payloadType, m_queue);
      else
        throw MgwUtil.GatewayException(null, 721, m_transformType, m_queue, m_transformation);
    }

    // Both test hooks run before mapping. A forced bad-destination error therefore creates no
    // LOBs, and the altered text is what gets mapped.
    if (m_testBadMsgs)
      testBadMessage(message);

    if (m_testCharacterMapError_enabled)
      testCharacterMapError_alterMessage(message);
    
    //
    // Map the MgwMessage to an Oracle Message.
    // (this may involve the creation of one or more temporary LOBs)
    //

    AQMessage aqMessage = m_mapper.mapMessage(message);

    if (m_logEnqueueTiming)
      timer.mark("after mapMessage");

    //
    // Perform the specialized enqueue 
    //
    try
    {
      // The correlation is overwritten with the bad-message flags whenever either test flag is on,
      // replacing any correlation the mapper set. A failure here is only traced and does not stop
      // the enqueue.
      if (m_checkBadMsgs || m_testBadMsgs)
        checkBadMessage(message, aqMessage);

      // The try/finally around the checks and the enqueue makes sure temporary LOBs from mapping,
      // or from a LOB remap, are released on success and on every exception.
      aqId = m_enqueuer.enqueueMessage(aqMessage, message.getMsgId(), m_mapper);

      if (m_logEnqueueTiming)
        timer.mark("after enqueueMessage");
    }
    finally
    {
      // Free any temporary LOBs created during the enqueue
      m_mapper.freeTempLobs();
    }

    if (m_logEnqueueTiming)
    {
      timer.stop("leaving enqueue");

      // When timing is on, the timing report is traced at level 0.
      m_tracer.trace("enqueue timing (ms):\n" + timer.eventsToString(), 0);
    }

    return aqId;
  }
  
  
  private void checkBadMessage(MgwMessage message, AQMessage aqMessage)
  {
    MgwAqMessageProps_T mesgProps = aqMessage.getMessageProps();
    
    if (null != mesgProps)
    {
      int badMsgFlags = message.getBadMsgFlags();
      try { mesgProps.setCorrelation(MgwMessage.badMsgFlagsToString(badMsgFlags)); }
      catch (SQLException ex) { m_tracer.exception(ex); }
    }
    
    return;
  }
  
  
  /**
   * Tests for and raises a bad message exception if the message
   * is marked as a bad destination message, for testing.
   * 
   * @param message Test message.
   * @throws MessageException if this is a bad destination message.
   */
  private void testBadMessage(MgwMessage message)
      throws MessageException
  {
    // A test-only check: messages flagged as bad destination messages fail with MessageException
    // 200 before any mapping or database call.
    if (null != message && message.isBadDestinationMessage())
    {
      throw MgwUtil.MessageException(message.getMsgId(), 
                                           null, 
                                           200, 
                                           "test error: bad destination message");
    }
    
    return;
  }
// ==================================================================================================
  boolean          m_testCharacterMapError_enabled = false;
  String           m_testCharacterMapError_appendStr = "\u01d4";
  
  /**
   * Initialize for module test: setup to test character mapping error 
   * on java client enqueue operation.
   */
  private void testCharacterMapError_init()
  {
    // Because the test flag is supplied by system property, there is one
    // global test setting for all producers.

    if (! MgwUtil.getBoolProperty("oracle.mgw.aq_testCharacterMapError", false))
      return;

    // The enabled flag and append string are set only at the end of the try. An unknown charset
    // name leaves the test disabled and only traces the exception.
    try
    {
      // The text appended to the client message body on enqueue defaults to
      // m_testCharacterMapError_appendStr. If the system property
      // "oracle.mgw.aq_testCharacterMapError_charBytes" (hex byte string) is set,
      // it is decoded with the charset from
      // "oracle.mgw.aq_testCharacterMapError_charSet" (default UTF-16BE).

      StringBuffer sb         = new StringBuffer(250).append("testCharacterMapError enabled");
      String appendStr   = m_testCharacterMapError_appendStr;
      // The hex string is decoded into bytes, and those bytes are turned into text with the chosen
      // charset. That text then replaces the default append string.
      String charBytes   = System.getProperty("oracle.mgw.aq_testCharacterMapError_charBytes", null);

      if (charBytes != null)
      {
        String charSet     = System.getProperty("oracle.mgw.aq_testCharacterMapError_charSet",   "UTF-16BE");
        byte[] bytes = MgwUtil.hexToBytes(charBytes);

        appendStr = new String(bytes, charSet);

        sb.append("\ncharSet  : ").append(charSet);
        sb.append("\ncharBytes: ").append(charBytes);
      }

      sb.append("\nappend text:");
      sb.append("\n length      : ").append(appendStr.length());
      sb.append("\n String      : <").append(appendStr).append(">");
      sb.append("\n UTF-8 bytes : ").append(MgwUtil.bytesToHex(appendStr.getBytes("UTF-8")));
      sb.append("\n UTF-16 bytes: ").append(MgwUtil.bytesToHex(appendStr.getBytes("UTF-16")));

      if (m_tracer.isLevel(4))
        m_tracer.trace(sb.toString(), 4);

      m_testCharacterMapError_enabled = true;
      m_testCharacterMapError_appendStr = appendStr;
    }
    catch (UnsupportedEncodingException ex)
    {
      m_tracer.exception(ex);
    }

    return;
  }

  private void testCharacterMapError_alterMessage(MgwMessage message)
  {
    String appendStr = null;

    if (null == message)
      return;
    // Log producers and non-basic bodies are left unaltered. A null text value is also left
    // unchanged.
    if (m_isLogProducer)
      return;
    if (! (message.getMsgBody() instanceof MgwBasicBody))
      return;

    MgwBasicBody basicBody  = (MgwBasicBody) message.getMsgBody();
    String         textValue  = basicBody.getTextValue();
    int      lastChars  = 3;

    if (null != textValue)
    {
      appendStr = m_testCharacterMapError_appendStr;

      int alen = appendStr.length();
      String newTextValue  =  textValue + appendStr;
      // Worked example: with an original text of length 5 and an append string of length 1, the
      // new length is 6. The substring starts at 6 - (3 + 1) = 2, giving the last 3 original chars
      // plus the appended one.
      String last3 = newTextValue.substring(Math.max(0, newTextValue.length() - (lastChars + alen)));
      try
      {
        StringBuffer sb = new StringBuffer(500).append("testCharacterMapError_alterMessage: ");

        sb.append("\noldLen: ").append(textValue.length());
        sb.append("\nnewLen: ").append(newTextValue.length());
        sb.append("\nlast 3 chars of original text plus appended text:");

        sb.append("\n String      : <").append(last3).append(">");
        sb.append("\n UTF-8 bytes : ").append(MgwUtil.bytesToHex(last3.getBytes("UTF-8")));
        sb.append("\n UTF-16 bytes: ").append(MgwUtil.bytesToHex(last3.getBytes("UTF-16")));

        if (m_tracer.isLevel(4))
          m_tracer.trace(sb.toString(), 4);
      }
      catch (UnsupportedEncodingException ex) {}

      // The client's message body is modified in place, so the appended text stays on the message
      // after the enqueue.
      basicBody.setTextValue(newTextValue);
    }

    return;
  }
  

// ==================================================================================================
  
  /**
   * Enqueuer is the helper class for performing an AQ enqueue based on data inside of a
   * AQMessage wrapper type. It has a single-method interface, enqueueMessage.
   * The implementation is up to the subclasses of this class.
   * Generally the implementation of enqueue is as follows:
   * 
   *  1. Build MgwAqEnqueueOptions_T object (visibility, transformation).
   *  2. Get the MgwAqMessageProps_T from the AQMessage wrapper.
   *  3. Get the actual payload (if any)
   *  4. Create CallableStatement for the enqueue stored procedure and set
   *     its parameters from points 1-3.
   *  5. Execute the enqueue operation. 
   *  6. In case of a SQLException thrown during the enqueue operation 
   *     do the following:
   *      a. If possible correct for the action and return
   *      b. If not possible, throw an appropriate MessageException or 
   *         GatewayException, depending on corrective action expected from the
   *         client.
   *  7. On successful completion return wrapped enqueue 
   *     MessageID to calling client.
   */
  private abstract class Enqueuer
  {
    /**
     * Enqueue options are built fresh for every enqueue. A SQLException while building them is a
     * GatewayException 243 carrying the SQL error code.
     */
    AQMessageID enqueueMessage(AQMessage aqMessage, MessageID msgId, MapProducerMsg mapper)
          throws MessageException, GatewayException
    {
      MgwAqEnqueueOptions_T enqOptions = null;
  
      try
      {
        // Compute the enqueue options used in this enqueue
        
        enqOptions = stdEnqueueOptions();
      }
      catch (SQLException ex)
      {
        throw MgwUtil.GatewayException(ex, 243, String.valueOf(ex.getErrorCode()));
      }

      return enqueueOp(getConnection(), m_queue, aqMessage, enqOptions, msgId, mapper);
    }
  
    /**
     * Specialized subclass implementation.
     */
    protected abstract AQMessageID enqueueOp(
                                    Connection conn, 
                                    String queue, 
                                    AQMessage aqMessage, 
                                    MgwAqEnqueueOptions_T options,
                                    MessageID msgId,
                                    MapProducerMsg mapper)
      throws MessageException, GatewayException;
  
    /**
     * Computes the standard enqueue options.
     * 
     * @return  New enqueue options object to be used for the enqueue operation.
     */
    protected MgwAqEnqueueOptions_T stdEnqueueOptions()
      throws SQLException
    {
      MgwAqEnqueueOptions_T enqOptions = new MgwAqEnqueueOptions_T();
      Integer    visibility;
  
      // The same visibility value is used for every enqueue from this producer.
      visibility = new Integer(2); 

      enqOptions.setVisibility(visibility);

      // No relative message id and no sequence deviation
  
      enqOptions.setRelativeMsgid(null);
      enqOptions.setSequenceDeviation(null);
  
      // Transformation for this destination, may be null
  
      enqOptions.setTransformation(m_transformation);
  
      return enqOptions;
    }

    /**
     * Handles a SQL Exception for the basic enqueue operation. Throws
     * a MessageException or GatewayException, except when the message
     * had no recipients, which is only logged.
     */
    protected void enqueueOp_SQLError(SQLException ex, MessageID msgId, String queue)
        throws MessageException, GatewayException
    {
      switch (ex.getErrorCode())
      {
        // Size errors become a MessageException. Only this message is rejected, and the client may
        // drop it and keep going.
        case 1460:
        case 17070:
        case 17072:
          // message too large
          throw MgwUtil.MessageException(msgId, ex,  706, m_queue, String.valueOf(ex.getErrorCode()) );

        // Communication related exceptions
        case 17035:
        // Communication errors are also reported as MessageException, code 234.
        case 17037:
        case 17056:
        case 17154:
        case 17155:
          throw MgwUtil.MessageException(msgId, ex, 234);
        
        // This is the one error that does not throw: the message had no recipients on a
        // multi-consumer queue, so it is logged and the method returns normally. The calling
        // enqueueOp then finds no id and returns null, and doEnqueue hands that null back as the
        // MessageID.
        case 24033:
          
          // No recipients for the message enqueued to a multi-consumer queue
          
          m_tracer.getLogger().logMsg(m_tracer.getFacility(), 
                                      719, 
                                      queue);
          if (m_tracer.isLevel(3))
            m_tracer.trace("enqueue failed; no recipients for message enqueued to MCQ: " + queue, 3);

          return;
        
        // A transformation failure is reported per message, with the queue and the transformation
        // name.
        case 25229:   
          throw MgwUtil.MessageException(msgId, ex, 722, m_queue, m_transformation );

        // Any other error code becomes a GatewayException, meaning system-level action is required
        // before further enqueues can succeed.
        default:
          throw MgwUtil.GatewayException(ex, 706, m_queue, String.valueOf(ex.getErrorCode()) );
      }
    }
    
    /**
     * Closes the callable statement, if not yet closed.
     * @param stmt Statement to close
     */
    protected void closeStmt(OracleCallableStatement stmt)
    {
      if (null != stmt)
      {
        // Close errors are ignored so that they cannot replace the enqueue result or the exception
        // already in flight.
        try { stmt.close(); } catch (SQLException ignore) {}
      }
    }
  }
    
//==================================================================================================
    
  /**
   * Special implementation for RAW class enqueues.
   *
   */
  private class RAW_Enqueuer
      extends Enqueuer
  {
//    queue_name,    options, properties, payload,        id
    private static final String ENQUEUE_STMT =   
        "{call sys.mgw_aqdriver.ENQUEUE_RAW_MSG(?,?,?,?,?)}";  // 5 params
      
    protected AQMessageID enqueueOp(Connection conn, 
                            String             queue, 
                            AQMessage          aqMessage, 
                            MgwAqEnqueueOptions_T  options,
                            MessageID          msgId,
                            MapProducerMsg     mapper)
        throws MessageException, GatewayException
    {
      byte[]      id         = null;
      OracleCallableStatement stmt = null;
      MgwAqMessageProps_T         mesgProps = aqMessage.getMessageProps();
      Object             payload   = aqMessage.getPayload();
      ITimer       timer = null;

      if (m_logEnqOpTiming)
      {
        timer = new ITimer();
        timer.start("start enqueueOp");
      }

      try
      {
        // A new callable statement is prepared for every enqueue and closed in the finally block.
        stmt = (OracleCallableStatement) conn.prepareCall(ENQUEUE_STMT);

        if (m_logEnqOpTiming)
          timer.mark("after prepareCall");

        // Parameter order matches the procedure: queue name, enqueue options, message properties,
        // payload, and the out message id.
        stmt.setString(1, queue);
        stmt.setObject(2, options);
        stmt.setObject(3, mesgProps);

        if (null == payload)
        {
          // -2 is java.sql.Types.BINARY. A null RAW payload is bound as SQL NULL.
          stmt.setNull( 4, -2);
        }
        else
          stmt.setObject(4, payload);

        // The out parameter is registered as BINARY and read back with getBytes as the AQ message
        // id.
        stmt.registerOutParameter(5, -2);

        if (m_logEnqOpTiming)
          timer.mark("after set/register parameters");

        stmt.execute();
        
        if (m_logEnqOpTiming)
          timer.mark("after execute");

        id = stmt.getBytes(5);
      }
      catch (SQLException ex)
      {
         enqueueOp_SQLError(ex, msgId, queue);
      } 
      finally
      {
        // The statement is closed on every path, including when enqueueOp_SQLError throws.
        closeStmt(stmt);
        stmt = null;
      }

      if (m_logEnqOpTiming)
      {
        timer.stop("leaving enqueueOp");
        m_tracer.trace("RAW_Enqueuer timing (ms):\n" + timer.eventsToString(), 0);
      }

      // The id is still null only when enqueueOp_SQLError returned without throwing, which happens
      // only for error 24033. Callers must accept a null MessageID for a message that was not
      // stored.
      if (null == id)
        return null;

      return new AQMessageID(id);
    }
  }
  
    
  /**
   * The MgwBasicMsg_Enqueuer is a simple enqueuer
   * which enqueues an AQMessage to a queue whose payload
   * is the wrapper type (SYS.MGW_BASIC_MSG_T)
   */
  private class MgwBasicMsg_Enqueuer
      extends Enqueuer
  {
    /**
     * Same five-parameter layout as ENQUEUE_RAW_MSG. The payload is bound through setPayload so
     * that the value-too-large retry applies.
     */
    static final String ENQUEUE_STMT =   
        "{call sys.mgw_aqdriver.ENQUEUE_BASIC_MSG(?,?,?,?,?)}";   // 5 params
        
    protected AQMessageID enqueueOp(Connection conn, 
                            String             queue, 
                            AQMessage          aqMessage, 
                            MgwAqEnqueueOptions_T  options,
                            MessageID          msgId,
                            MapProducerMsg     mapper)
        throws MessageException, GatewayException
    {
      byte[]      id         = null;
      OracleCallableStatement stmt = null;
      MgwAqMessageProps_T mesgProps = aqMessage.getMessageProps();
      aqMessage.getPayload();
      ITimer  timer = null;

      if (m_logEnqOpTiming)
      {
        timer = new ITimer();
        timer.start("start enqueueOp");
      }

      try
      {
        stmt = (OracleCallableStatement) conn.prepareCall(ENQUEUE_STMT);

        if (m_logEnqOpTiming)
          timer.mark("after prepareCall");

        stmt.setString(1, queue);
        stmt.setObject(2, options);
        stmt.setObject(3, mesgProps);

        // The payload bind may throw MessageException or GatewayException directly when the error
        // cannot be recovered by remapping.
        setPayload(stmt, 4, aqMessage, mapper, queue, msgId);

        stmt.registerOutParameter(5, -2);

        if (m_logEnqOpTiming)
          timer.mark("after set/register parameters");

        stmt.execute();

        if (m_logEnqOpTiming)
          timer.mark("after execute");
        
        id = stmt.getBytes(5);
      }
      catch (SQLException ex)
      {
         enqueueOp_SQLError(ex, msgId, queue);
      } 
      finally
      {
        closeStmt(stmt);
        stmt = null;
      }

      if (m_logEnqOpTiming)
      {
        timer.stop("leaving enqueueOp");
        m_tracer.trace("MgwBasicMsg_Enqueuer timing (ms):\n" +
                         timer.eventsToString(), 0);
      }

      if (null == id)
        return null;

      return new AQMessageID(id);
    }
    
    /** 
     * Sets the SYS.MGW_BASIC_MSG_T payload parameter. If binding the payload
     * fails with error 17072 (value too large), the mapper is asked to
     * re-map the payload using LOBs and the bind is retried.
     * 
     * @param stmt  Enqueue callable statement.
     * @param pindex  Parameter offset for payload inside of the statement.
     * @param aqMessage Message wrapper for AQ.
     * @param mapper  Mapper which created the payload.
     * @param queue   Queue name.
     * @param msgId   Client message id.
     */
    protected void setPayload(OracleCallableStatement stmt, int pindex, 
                              AQMessage aqMessage, MapProducerMsg mapper, 
                              String queue, MessageID msgId)
        throws SQLException, MessageException, GatewayException
    {
      Object payload = aqMessage.getPayload();
      
      if (null == payload)
      {
        // 2002 is java.sql.Types.STRUCT. A null object payload needs the SQL type name so the NULL
        // can be bound to the procedure's object parameter.
        stmt.setNull(pindex, 2002, "SYS.MGW_BASIC_MSG_T");
      }
      else
      {
        try
        {
          stmt.setObject(pindex, payload); 
        }
        catch (SQLException ex)
        {
          boolean done = false;
          
          // Only 17072 (value too large) gets a second attempt. The mapper rebuilds the payload
          // with LOBs and the bind is retried once. If that retry throws, the SQLException leaves
          // setPayload and reaches enqueueOp's catch. If the remap reports failure, the original
          // error is mapped by enqueueOp_SQLError, where 17072 becomes MessageException 706.
          if (17072 == ex.getErrorCode())
          {
            if (m_tracer.isLevel(2))
            {
              String errMsg = MgwUtil.format( "re-map enqueue message payload, " +
                                               "contains value too large; type: {0}, queue: {1}",
                                               "SYS.MGW_BASIC_MSG_T", queue );
              m_tracer.trace(errMsg, 2);
            }
            
            done = mapper.remapPayloadUseLOB(aqMessage);
        
            // retry with the re-mapped payload
  
            if (done)
            {
              stmt.setObject(pindex, aqMessage.getPayload());
            }
          }
    
          if (! done)
            enqueueOp_SQLError(ex, msgId, queue);
        }
      }
    }
    
  }
  
    
  /**
   * Implementation for enqueuing AQMessage objects
   * into a queue whose user-defined type payload is SYS.MGW_TIBRV_MSG_T.
   *
   */
  private class MgwTibrvMsg_Enqueuer
      extends Enqueuer
  {
    /**
     * Same five-parameter layout. The payload goes through setPayload with the TIBRV type name.
     */
    static final String ENQUEUE_STMT =    "{call sys.mgw_aqdriver.ENQUEUE_TIBRV_MSG(?,?,?,?,?)}";    
        
    protected AQMessageID enqueueOp(Connection conn, 
                            String             queue, 
                            AQMessage          aqMessage, 
                            MgwAqEnqueueOptions_T  options,
                            MessageID          msgId,
                            MapProducerMsg     mapper)
        throws MessageException, GatewayException
    {
      byte[]      id         = null;
      OracleCallableStatement stmt = null;
      MgwAqMessageProps_T mesgProps = aqMessage.getMessageProps();
      aqMessage.getPayload();

      try
      {
        stmt = (OracleCallableStatement) conn.prepareCall(ENQUEUE_STMT);

        stmt.setString(1, queue);
        stmt.setObject(2, options);
        stmt.setObject(3, mesgProps);

        setPayload(stmt, 4, aqMessage, mapper, queue, msgId);
        stmt.registerOutParameter(5, -2);

        stmt.execute();
        id = stmt.getBytes(5);
      }
      catch (SQLException ex)
      {
         enqueueOp_SQLError(ex, msgId, queue);
      } 
      finally
      {
        closeStmt(stmt);
        stmt = null;
      }

      if (null == id)
        return null;

      return new AQMessageID(id);
    }

    /** 
     * Sets the SYS.MGW_TIBRV_MSG_T payload parameter. If binding the payload
     * fails with error 17072 (value too large), the mapper is asked to
     * re-map the payload using LOBs and the bind is retried.
     * 
     * @param stmt  Enqueue callable statement.
     * @param pindex  Parameter offset for payload inside of the statement.
     * @param aqMessage Message wrapper for AQ.
     * @param mapper  Mapper which created the payload.
     * @param queue   Queue name.
     * @param msgId   Client message id.
     */
    protected void setPayload(OracleCallableStatement stmt, int pindex, 
                              AQMessage aqMessage, MapProducerMsg mapper, 
                              String queue, MessageID msgId)
        throws SQLException, MessageException, GatewayException
    {
      Object payload = aqMessage.getPayload();
      
      if (null == payload)
      {
        // Null payload bound as a typed STRUCT NULL, as in the basic enqueuer.
        stmt.setNull(pindex, 2002, "SYS.MGW_TIBRV_MSG_T");
      }
      else
      {
        try
        {
          stmt.setObject(pindex, payload); 
        }
        catch (SQLException ex)
        {
          boolean done = false;
          
          // Same single remap-and-retry rule as the basic enqueuer: only 17072 triggers it, and a
          // failing retry propagates to enqueueOp's catch.
          if (17072 == ex.getErrorCode())
          {
            if (m_tracer.isLevel(2))
            {
              String errMsg = MgwUtil.format( "re-map enqueue message payload, " +
                                               "contains value too large; type: {0}, queue: {1}",
                                               "SYS.MGW_TIBRV_MSG_T", queue );
              m_tracer.trace(errMsg, 2);
            }
            
            done = mapper.remapPayloadUseLOB(aqMessage);
            
            if (done)
            {
              stmt.setObject(pindex, aqMessage.getPayload());
            }
          }
    
          if (! done)
            enqueueOp_SQLError(ex, msgId, queue);
        }
      }
    }
  }
}
