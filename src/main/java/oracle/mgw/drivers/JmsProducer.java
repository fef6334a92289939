/*
 * Sends gateway messages to one JMS destination through the MessageProducer handed to the
 * constructor. Both produce overloads end in iProduce: produce(Message) first turns a LogMessage
 * into a BytesMessage built on the stored session, requires a JmsMessage, and optionally runs the
 * bad-message test. iProduce picks delivery mode and time-to-live, may copy the message ID into a
 * property, clears JMSReplyTo, then sends through the queue, topic or generic API chosen by the
 * producer type. The constructor copies settings from JmsProducerParams; alter later replaces only
 * persistence, the bad-message test flag and the preserve-ID flag.
 */
package oracle.mgw.drivers;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.QueueSender;
import javax.jms.Session;
import javax.jms.TopicPublisher;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.JmsMessage;
import oracle.mgw.common.Log;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.Trace;

/**
 * Generic JMS implementation of the MsgProducer interface.
 *
 */
public class JmsProducer implements MsgProducer
{
  /**
   * Event bit passed with trace levels to gate dumps of property names: level 0 just before each
   * send, level 4 inside makePropertiesWriteable.
   */
  private static final int
    JMSPROPS_EVENT = 0x00010000;

  private String
    m_destName;
  private MessageProducer
    m_producer;
  private int
    m_producerType;
  /**
   * Null means each message keeps its own delivery mode (see getDeliveryMode); non-null overrides
   * it. JmsProducerParams yields null when JMS_DELIVERYMODE is neither PERSISTENT nor
   * NON_PERSISTENT, ignoring case.
   */
  private Integer
    m_deliveryMode;
  private MgwLog
    m_logger;
  private Trace
    m_tracer;
  private boolean
    m_isLogProducer;
  private boolean
    m_testBadMsgs;
  private Session
    m_session;
  private String
    m_id;
  private boolean
    m_preserveMsgID;
  /**
   * When true, iProduce sends with the incoming message's delivery mode and a time-to-live of 0,
   * ignores m_deliveryMode and the expiration, and preserves the message ID of every non-log
   * message.
   */
  private boolean
    m_exceptionMsgProducer;

  /**
   * Constructor
   *
   * @param producer the producer
   * @param type how the underlying producer is used: queue, topic or uidentified
   * @param tracer tracer
   * @param session session that created this producer
   * @param producerParams the producer parameters
   */
  public JmsProducer(
    MessageProducer producer, int type, Trace tracer,
    Session session, JmsProducerParams producerParams)
    throws GatewayException
  {
    m_logger = MgwLog.getMgwLogger();
    m_producer = producer;
    m_producerType = type;
    m_session = session;
    m_tracer = tracer;
    m_id = producerParams.getId();
    // Used only to name the destination in the exceptions raised on send or log-conversion
    // failures.
    m_destName = producerParams.getDestination().getDestParams().getNativeName();
    m_deliveryMode = producerParams.getPersistence();
    m_isLogProducer = producerParams.isLogProducer();
    m_testBadMsgs = producerParams.testBadMsgs();
    m_exceptionMsgProducer = producerParams.isExceptionMsgHandler();
    m_preserveMsgID = producerParams.isPreserveMsgID();
  }

  /**
   * Alter producer parameters
   */
  public void alter(JmsProducerParams producerParams)
    throws GatewayException
  {
    // Producer type, id, destination, log flag and exception-handler flag are not touched here;
    // they keep their constructor values.
    m_deliveryMode = producerParams.getPersistence();
    m_testBadMsgs = producerParams.testBadMsgs();
    m_preserveMsgID = producerParams.isPreserveMsgID();
    if (getTracer().isLevel(4))
    {
      String txt = MgwUtil.format("JmsProducer.alter: setting persistence = {0}",
                                  producerParams.getPersistence());
      getTracer().trace(txt, 4);
      txt = MgwUtil.format("JmsProducer.alter: setting testBadMsgs = {0}",
                           new Boolean(producerParams.testBadMsgs()));
      getTracer().trace(txt, 4);
      txt = MgwUtil.format("JmsProducer.alter: setting preserveMsgID = {0}",
                           new Boolean(producerParams.isPreserveMsgID()));
      getTracer().trace(txt, 4);
    }
  }

  /**
   * Producer a message to the destination.
   * @param message the message to be produce
   * @return JmsMessageID the JMS messageID for the message
   */
  public JmsMessageID produce(Message message)
    throws GatewayException, MessageException
  {
    if (message == null)
    {
      throw MgwUtil.GatewayException(null, 201, "message is null");
    }
    boolean fromLog = false;
    // convert LogMessage to JmsMessage
    if (message instanceof LogMessage)
    {
      // Log messages become a fresh BytesMessage; fromLog then stops iProduce from rewriting that
      // message's properties.
      message = logToJms((LogMessage)message);
      fromLog = true;
    }
    if (!(message instanceof JmsMessage))
    {
      throw MgwUtil.GatewayException(null, 204,
                                     message.getClass().getName(), "JmsMessage");
    }
    // Runs before sending, so a message flagged as a bad destination raises MessageException and
    // is never sent.
    if (m_testBadMsgs)
    {
      testBadMessage((JmsMessage)message);
    }
    return iProduce(((JmsMessage)message).getMessage(), fromLog);
  }

  public void close()
    throws GatewayException
  {
    if (m_producer != null)
    {
      if (getTracer().isLevel(2))
      {
        getTracer().trace(MgwUtil.format("closing JMS Producer: {0}", m_producer.toString()), 2);
      }
      // If close throws, the exception leaves before the field is cleared, so m_producer still
      // refers to the producer.
      try
      {
        m_producer.close();
      }
      catch(JMSException e)
      {
        throw MgwUtil.GatewayException(e, 1006, "Producer");
      }
    }
    m_producer = null;
  }

  public boolean isLogProducer()
  {
    return m_isLogProducer;
  }

  /**
   * Returns the producer id
   */
  public String getId()
  {
    return m_id;
  }

  /**
   * Produce the given JMS message.
   * @param msg the JMS message to produce
   * @return JmsMessageID the JMS messageID for the message
   */
  public JmsMessageID produce(javax.jms.Message msg)
    throws GatewayException, MessageException
  {
    // Raw JMS messages skip LogMessage conversion and the bad-message test, and are always treated
    // as non-log messages.
    return iProduce(msg, false);
  }

  private JmsMessageID iProduce(javax.jms.Message msg, boolean fromLog)
    throws GatewayException, MessageException
  {
    String producerType = null;
    if (msg == null)
    {
      throw MgwUtil.GatewayException(null, 201, "JMS message is null");
    }
    try
    {
      // A time-to-live of 0 means the sent message does not expire.
      long ttl = 0;
      int deliveryMode;
      if (m_exceptionMsgProducer)
      {
        // set delivery mode to incoming message's delivery mode
        deliveryMode = msg.getJMSDeliveryMode();
      }
      else
      {
        // Remaining lifetime is rebuilt from the absolute expiration: an expiration 5000 ms from
        // now gives ttl of about 5000. If the time has already passed, ttl becomes 1000 rather
        // than 0, which would mean never expire.
        long expiration = msg.getJMSExpiration();
        if (expiration > 0)
        {
          ttl = expiration - System.currentTimeMillis();
          if (ttl <= 0) ttl = 1000;
        }
        deliveryMode = getDeliveryMode(msg);
      }

      // If the message is a log message, we don't want to modify it
      if (!fromLog)
      {
        // This runs before removeUnwantedProperties because makePropertiesWriteable restores the
        // saved JMSReplyTo; clearing it afterwards keeps it out of the sent message.
        if (m_preserveMsgID || m_exceptionMsgProducer)
        {
          preserveMessageID(msg);
        }
      }
      removeUnwantedProperties(msg);
      if (getTracer().isEventLevel(0, JMSPROPS_EVENT))
      {
        StringBuffer buf = new StringBuffer(500);
        buf.append("JMSProperty names for send message: \n");
        buf.append(JmsUtil.buildJMSPropertyNamesString(msg));
        getTracer().trace(buf.toString(), 0, JMSPROPS_EVENT);
      }
      // producer type: 0 = queue, 1 = topic, otherwise unidentified
      if (m_producerType == JmsConnection.JMS_QUEUE_TYPE)
      {
        ((QueueSender)m_producer).send(msg, deliveryMode, msg.getJMSPriority(), ttl);
        // Priority is taken from the message itself; the delivery mode and ttl computed above are
        // passed explicitly.
        producerType = "QueueSender";
      }
      else if (m_producerType == JmsConnection.JMS_TOPIC_TYPE)
      {
        ((TopicPublisher)m_producer).publish(msg, deliveryMode, msg.getJMSPriority(), ttl);
        producerType = "TopicPublisher";
      }
      else
      {
        // unidentified producer (could be queue or topic)
        m_producer.send(msg, deliveryMode, msg.getJMSPriority(), ttl);
        // Reached for any type value other than the queue and topic constants.
        producerType = "MsgProducer";
      }
      if (getTracer().isLevel(3))
      {
        StringBuffer buf = new StringBuffer(300);
        buf.append(MgwUtil.format("message sent from {0}: {1} (msgID={2})",
                                  producerType, m_producer.toString(), msg.getJMSMessageID()));
        if (getTracer().isLevel(4))
        {
          String oldSourceMsgID = msg.getStringProperty(
             "OracleMGW_OriginalMessageID");
          if (null != oldSourceMsgID)
          {
            buf.append("\n").append("OracleMGW_OriginalMessageID")
              .append("=").append(oldSourceMsgID);
          }
        }
        getTracer().trace(buf.toString(), 3);
      }
      // The ID is read after the send, so it reflects what the provider set while sending.
      return new JmsMessageID(msg.getJMSMessageID());
    }
    catch (JMSException e)
    {
      // Topic failures use code 1020; queue and generic producers use 223. logToJms applies the
      // same mapping.
      if (m_producerType == JmsConnection.JMS_TOPIC_TYPE)
      {
        throw MgwUtil.GatewayException(e, 1020, m_destName);
      }
      else throw MgwUtil.GatewayException(e, 223, m_destName);
    }
  }

  protected JmsMessage logToJms(LogMessage logMessage)
    throws GatewayException, MessageException
  {
    JmsMessage jmsMessage = null;
    try
    {
      // create JMS message and put Oracle message data into it
      BytesMessage msg = m_session.createBytesMessage();
      // The raw log bytes form the body. The job ID and the size reported by the LogMessage travel
      // as properties.
      msg.writeBytes(logMessage.getRawLog());

      // add MGW log message header properties
      msg.setStringProperty("MGW_PROP_JOBID",  logMessage.getJobId());
      msg.setIntProperty("MGW_PROP_MSG_SIZE", logMessage.size());
      jmsMessage = new JmsMessage(msg);
    }
    catch (JMSException e)
    {
      if (m_producerType == JmsConnection.JMS_TOPIC_TYPE)
      {
        throw MgwUtil.GatewayException(e, 1020, m_destName);
      }
      else throw MgwUtil.GatewayException(e, 223, m_destName);
    }
    return jmsMessage;
  }

  /**
   * Throws only when the message reports itself as a bad-destination message; otherwise it does
   * nothing.
   */
  protected void testBadMessage(JmsMessage msg) throws MessageException
  {
    if (msg.isBadDestinationMessage())
    {
      throw MgwUtil.MessageException(msg.getMsgId(), null, 200,
                                    "Testing Exception: bad destination message");
    }
  }

  /**
   * If target destination overrides delivery mode, set it here.
   * Otherwise, use the delivery mode from the message.
   */
  protected int getDeliveryMode(javax.jms.Message msg) throws JMSException
  {
    // This initial value is always replaced: by the message's own mode when no override is set,
    // otherwise by the override.
    int deliveryMode = DeliveryMode.PERSISTENT;
    if (null == m_deliveryMode)
    {
      // use original message's persistence...
      deliveryMode = msg.getJMSDeliveryMode();
    }
    else
    {
      deliveryMode = m_deliveryMode.intValue();
    }
    return deliveryMode;
  }

  /**
   * Save the message's JMS messageID in a message property
   * so the messageID of the original message is preserved.
   */
  protected void preserveMessageID(javax.jms.Message msg) throws JMSException
  {
    // A null ID is only traced at level 0; the message is still sent, just without the
    // OracleMGW_OriginalMessageID property.
    String messageID = msg.getJMSMessageID();
    if (null == messageID)
    {
      getTracer().trace("JmsProducer.preserveMessageID: JMS messageID is NULL!",
                        0);
    }
    else
    {
      // set MGW messageID property
      makePropertiesWriteable(msg);
      // In JMS, the properties of a received message are read-only until clearProperties is
      // called. makePropertiesWriteable does that and rewrites the old values, so this set can
      // succeed.
      msg.setStringProperty("OracleMGW_OriginalMessageID", messageID);
    }
  }

  /**
   * Remove properties from messages that shouldn't be passed 'downstream'.
   * For example, we don't want to preserve 'JMSReplyTo'.
   */
  protected void removeUnwantedProperties(javax.jms.Message msg) throws JMSException
  {
    // Only JMSReplyTo is cleared, and only when set, so the downstream receiver cannot reply to
    // the source's destination.
    Destination replyToDestination = msg.getJMSReplyTo();
    if (replyToDestination != null)
    {
      msg.setJMSReplyTo(null);
      getTracer().trace("JmsProducer.removeUnwantedProperties: removed JMSReplyTo",
                        3);
    }
  }

  protected void makePropertiesWriteable(javax.jms.Message msg)
    throws JMSException
  {
    // Properties are copied out, cleared, and written back with JMSX filtering. The four headers
    // saved below are restored afterwards, and only the non-null ones are set again.
    Trace tr = getTracer();
    // the message headers are saved, the properties are cleared and
    // rewritten, then the headers are restored.
    // JMSX properties other than JMSXGroupID and JMSXGroupSeq are discarded.
    boolean onSpec = false;

    String msgId = null;
    String correlId = null;
    String jmsType = null;
    Destination replyTo = null;
    if (!onSpec)
    {
      msgId = msg.getJMSMessageID();
      correlId = msg.getJMSCorrelationID();
      jmsType = msg.getJMSType();
      replyTo = msg.getJMSReplyTo();
    }
    if (tr.isEventLevel(4, JMSPROPS_EVENT))
    {
      StringBuffer buf = new StringBuffer(300);
      buf.append("JmsProducer.makePropertiesWriteable: original JMSProperty names: \n");
      buf.append(JmsUtil.buildJMSPropertyNamesString(msg));
      buf.append("\nJMSMessageID: " + msg.getJMSMessageID());
      buf.append("\nJMSCorrelationID: " + msg.getJMSCorrelationID());
      buf.append("\nJMSType: " + msg.getJMSType());
      buf.append("\nJMSReplyTo: " + String.valueOf(msg.getJMSReplyTo()));
      tr.trace(buf.toString(), 4, JMSPROPS_EVENT);
    }

    // read properties...
    ArrayList propNames = new ArrayList(100);
    ArrayList propValues = new ArrayList(100);
    // Values must be captured before clearProperties, which drops them; the two lists stay
    // index-aligned.
    Enumeration tmp = msg.getPropertyNames();
    while (tmp.hasMoreElements())
    {
      String propName = (String)tmp.nextElement();
      propNames.add(propName);
      propValues.add(msg.getObjectProperty(propName));
    }

    // clear properties...
    msg.clearProperties();
    if (tr.isEventLevel(4, JMSPROPS_EVENT))
    {
      StringBuffer buf = new StringBuffer(300);
      buf.append("makePropertiesWriteable: JMSProperty names after clear: \n");
      buf.append(JmsUtil.buildJMSPropertyNamesString(msg));
      buf.append("\nJMSMessageID: " + msg.getJMSMessageID());
      buf.append("\nJMSCorrelationID: " + msg.getJMSCorrelationID());
      buf.append("\nJMSType: " + msg.getJMSType());
      buf.append("\nJMSReplyTo: " + String.valueOf(msg.getJMSReplyTo()));
      tr.trace(buf.toString(), 4, JMSPROPS_EVENT);
    }

    // write (discard) properties...
    int numProps = propNames.size();
    // Example: JMSXDeliveryCount is dropped and traced at level 4, while JMSXGroupID, JMSXGroupSeq
    // and any non-JMSX name are written back with their original objects.
    for (int i=0;i<numProps; i++)
    {
      String propName = (String)propNames.get(i);
      Object propValue = propValues.get(i);
      boolean writeable = true;
      if (propName.startsWith("JMSX"))
      {
        // allow JMSXGroupID and JMSXGroupSeq
        if (!propName.equals("JMSXGroupID") && !propName.equals("JMSXGroupSeq"))
        {
          // discard other JMSX.. properties
          writeable = false;
        }
      }
      if (!writeable)
      {
        if (tr.isLevel(4))
        {
          tr.trace(
            "JmsProducer.makePropertiesWriteable: discarding JMSProperty name: "
            + propName, 4);
        }
      }
      else
      {
        try
        {
          msg.setObjectProperty(propName, propValue);
        }
        catch(JMSException e)
        {
          // A JMS_-prefixed name that cannot be set is dropped and traced with its exception at
          // level 2. Any other name is traced at level 0 and rethrown, leaving the properties
          // partly rewritten; iProduce then wraps the error as a GatewayException.
          boolean discardProp = false;
          if (propName.startsWith("JMS_"))
          {
            discardProp = true;
          }
          StringBuffer buf = new StringBuffer(400);
          buf.append("JmsProducer.makePropertiesWriteable: ");
          if (discardProp) buf.append("discarding property, ");
          buf.append("unable to set JMSProperty name: ").append(propName).
             append("; value class: ").append(propValue.getClass().getName());
          if (discardProp)
          {
            // print info about class, and print stack trace ...for debug
            tr.trace(buf.toString(), e, 2);
          }
          else
          {
            tr.trace(buf.toString(), 0);
            throw e;
          }
        }
      }
    }
    // Headers are put back after the properties, and null headers are left unset.
    if (!onSpec)
    {
      // restore message headers
      if (null != msgId) msg.setJMSMessageID(msgId);
      if (null != correlId) msg.setJMSCorrelationID(correlId);
      if (null != jmsType) msg.setJMSType(jmsType);
      if (null != replyTo) msg.setJMSReplyTo(replyTo);
    }
    if (tr.isEventLevel(4, JMSPROPS_EVENT))
    {
      StringBuffer buf = new StringBuffer(300);
      buf.append("makePropertiesWriteable: final JMSProperty names: \n");
      buf.append(JmsUtil.buildJMSPropertyNamesString(msg));
      buf.append("\nJMSMessageID: " + msg.getJMSMessageID());
      buf.append("\nJMSCorrelationID: " + msg.getJMSCorrelationID());
      buf.append("\nJMSType: " + msg.getJMSType());
      buf.append("\nJMSReplyTo: " + String.valueOf(msg.getJMSReplyTo()));
      tr.trace(buf.toString(), 4, JMSPROPS_EVENT);
    }
  } // makePropertiesWriteable...

  /**
   * The tracer passed to the constructor; every trace call in this class goes through here.
   */
  protected Trace getTracer()
  {
    return m_tracer;
  }

  /**
   * Returns the tracer's facility
   */
  protected String getFacility()
  {
    // This and the next two accessors return values from the tracer, not from fields of this
    // producer.
    return m_tracer.getFacility();
  }

  protected int getComponent()
  {
    return m_tracer.getComponent();
  }

  protected Log getLogger()
  {
    return m_tracer.getLogger();
  }
}
