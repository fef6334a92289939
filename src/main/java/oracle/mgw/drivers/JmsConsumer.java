/*
 * Reads messages from one JMS destination and converts them into gateway messages, using either a
 * MessageConsumer or a QueueBrowser depending on which constructor built the object. Both
 * constructors hand their settings to init, and receive then picks browse or jmsReceive based on
 * that choice. Each message read is turned into a LogMessage from a BytesMessage body for log
 * consumers, or into a JmsMessage otherwise, which can also be checked as a bad source message.
 * Browsing keeps one enumeration across calls until resetBrowser starts a new pass, and close
 * releases whichever handle is set.
 */
package oracle.mgw.drivers;

import java.util.Enumeration;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.QueueBrowser;
import javax.jms.Session;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.JmsMessage;
import oracle.mgw.common.Log;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.Trace;

public class JmsConsumer implements MsgConsumer
{
  public final static int   NO_BLOCK          = 0;

  /**
   * Trace event flag checked at level 0 in receive; when it is on, the JMS property names of each
   * non-log message received are traced.
   */
  private final static int JMSPROPS_EVENT = 65536;

  private String          m_destName;
  private MessageConsumer m_consumer;
  private QueueBrowser    m_browser;
  /**
   * Enumeration taken from the browser on the first browse after construction or resetBrowser,
   * then consumed one element per call.
   */
  private Enumeration     m_browserMsgs = null;
  private boolean         m_firstBrowse = true;
  /**
   * Holds one of the JmsConnection type constants; only JMS_TOPIC_TYPE changes behavior, picking
   * error 1021 instead of 224 when a read fails.
   */
  private int             m_consumerType;
  private boolean         m_isBrowser = false;
  private boolean         m_isTopic;
  private boolean         m_isLogConsumer;
  private boolean         m_testBadMsgs;
  private Session         m_session;
  private String          m_id;
  private Trace           m_tracer;
 
  public JmsConsumer (MessageConsumer consumer, int consumerType, 
    Trace tracer, Session session, JmsConsumerParams consumerParams) throws GatewayException
  {
    m_consumer = consumer;
    // init dereferences consumerParams.getDestination().getDestParams(), so the params must carry
    // a destination with its parameters.
    init(consumerType, tracer, session, consumerParams);
  }
    
  public JmsConsumer (QueueBrowser browser, int consumerType, 
    Trace tracer, Session session, JmsConsumerParams consumerParams)  throws GatewayException
  {
    // Set before init so receive routes to browse; m_consumer stays null here, which lets close
    // pick the browser branch.
    m_isBrowser = true;
    m_browser = browser;
    init(consumerType, tracer, session, consumerParams);
  }
  
  public void init(int consumerType, Trace tracer, Session session, 
    JmsConsumerParams consumerParams) throws GatewayException
  {
    m_consumerType = consumerType;
    m_id = consumerParams.getId();
    m_session = session;
    m_tracer = tracer;
    m_destName = consumerParams.getDestination().getDestParams().getNativeName();
    m_isLogConsumer = consumerParams.isLogConsumer();
    m_testBadMsgs = consumerParams.testBadMsgs();
    m_isTopic = consumerParams.getDestination().isTopic();
  }


  /**
   * Only the bad-message test flag is updated; the destination, consumer type and log flag set by
   * init stay as they were.
   */
  public void alter(JmsConsumerParams consumerParams) throws GatewayException
  {
    m_testBadMsgs = consumerParams.testBadMsgs();
    if (getTracer().isLevel(4))
      getTracer().trace(MgwUtil.format("JmsConsumer.alter: setting testBadMsgs = {0}", new Boolean(consumerParams.testBadMsgs())),4);

  }

  /**
   * Receive a JMS message.  
   * @param timeout Will block until the next message arrives or until 
   *  timeout is reached.  A value of JmsConsumer.NO_BLOCK (0)
   *  will return immediately, even if no message is available.
   * @return The JMS Message.
   */
  public Message receive(long timeout)
    throws GatewayException, MessageException 
  {
    Message msg = null;
    javax.jms.Message jmsMsg = null;
    if (isBrowser())
    {
      jmsMsg = browse();
    }
    else
    {
      jmsMsg = jmsReceive(timeout);
    }
    if (jmsMsg != null) 
    {
      // Log consumers skip the property tracing and the bad-message test, and their messages must
      // be BytesMessage (see jmsToLog).
      if (isLogConsumer())
      {
        //Process MLOG$ message.
        msg = jmsToLog(jmsMsg);
      }
      else
      {
        if (getTracer().isEventLevel(0, JMSPROPS_EVENT))
        {
          StringBuffer stringBuffer = new StringBuffer(300);
          stringBuffer.append("JMSProperty names for received message: ").append(JmsUtil.JMSMessageID(jmsMsg)).append("\n");
          stringBuffer.append(JmsUtil.buildJMSPropertyNamesString(jmsMsg));
          getTracer().trace(stringBuffer.toString(), 0, JMSPROPS_EVENT);
        }
        msg = new JmsMessage(jmsMsg);
        // msg is always a JmsMessage on this branch, so the cast in the next call cannot fail.
        if (m_testBadMsgs)
        {
          //Verify that the message isn't a bad message.
          testBadMessage((JmsMessage)msg);
        }
      }
    }
    return msg;
  }
  
  public javax.jms.Message jmsReceive(long timeout)
    throws GatewayException 
  {
    javax.jms.Message jmsMsg = null;
    try 
    {
      // A timeout of 0 (NO_BLOCK) is sent to receiveNoWait, because a JMS receive(0) would instead
      // block with no time limit.
      if (timeout == NO_BLOCK)
      {
        jmsMsg = m_consumer.receiveNoWait();
      }
      else
      {
        jmsMsg = m_consumer.receive(timeout);
      }
    }
    catch (JMSException e) 
    {
      // A failed read on a topic consumer reports error 1021, and any other type reports 224; both
      // name the destination.
      if (m_consumerType == JmsConnection.JMS_TOPIC_TYPE)
      {
        throw MgwUtil.GatewayException(e, 1021, m_destName);
      }
      throw MgwUtil.GatewayException(e, 224, m_destName);
    }
    
       
    if ((null !=jmsMsg)&&(getTracer().isLevel(3)))
    {
      StringBuffer stringBuffer = new StringBuffer(300);
      stringBuffer.append("message received by JMS Consumer: ");
      stringBuffer.append(m_consumer.toString());
      stringBuffer.append(" (msgID=").append(JmsUtil.JMSMessageID(jmsMsg)).append(")");
      if (getTracer().isLevel(4))
      {
        // At level 4 the original message ID property is added when present; a JMSException while
        // reading it is ignored so tracing cannot fail the receive.
        String msgIdProp = null;
        try
        {
          msgIdProp = jmsMsg.getStringProperty("OracleMGW_OriginalMessageID");
        }
        catch (JMSException je){}
        if (null != msgIdProp)
        {
          stringBuffer.append("\n").append("OracleMGW_OriginalMessageID").append("=").append(msgIdProp);
        }
      }
      getTracer().trace(stringBuffer.toString(), 3);
    }
    return jmsMsg;
  }

  /**
   * Close the consumer or browser.  
   */
  public void close()
    throws GatewayException 
  {
    // The constructors set at most one of m_consumer and m_browser, so only one branch runs.
    if (m_consumer != null)
    {
      if (getTracer().isLevel(2))
        getTracer().trace("closing JMS Consumer: "+m_consumer.toString(), 2);
      try 
      {
        m_consumer.close();
      }  
      catch (JMSException e) 
      {
        throw MgwUtil.GatewayException(e, 1006, "Consumer");
      }
    }
    else if (m_browser != null)
    {
      if (getTracer().isLevel(2))
        getTracer().trace("closing JMS Browser: "+m_browser.toString(), 2);
      try 
      {
        m_browser.close();
      } 
      catch (JMSException e) 
      {
        throw MgwUtil.GatewayException(e, 1006, "Browser");
      }
    }
    // Reached only when the close did not throw; a later close then finds both handles null and
    // does nothing.
    m_consumer = null;
    m_browser = null;
  }

  /**
   * Indicates if the consumer is for a MLOG$ message.
   */
  public boolean isLogConsumer()
  {
    return m_isLogConsumer;
  }
  
  /**
   * Indicates if the consumer is a topic subscriber.
   */
  public boolean isTopicSubscriber()
  {
    return m_isTopic;
  }
  
  public String getId()
  {
    return m_id;
  }
  
  
  public void resetBrowser()
  {
    m_firstBrowse = true;
  }

  protected javax.jms.Message browse()
    throws GatewayException
  {
    javax.jms.Message  msg = null;
    // The enumeration is fetched once per pass; after it is exhausted, browse keeps returning null
    // until resetBrowser is called.
    if (m_firstBrowse)
    {
      try 
      {
        m_browserMsgs = m_browser.getEnumeration();
      }
      catch (JMSException e) 
      {
        throw MgwUtil.GatewayException(e, 224, m_destName);
      }
      m_firstBrowse = false;
    }
    // A null enumeration or one with no more elements gives a null result, which receive returns
    // as no message.
    if ((m_browserMsgs != null) && (m_browserMsgs.hasMoreElements())) 
    {
      msg = (javax.jms.Message)m_browserMsgs.nextElement();
    }
    if ((msg != null)&&(getTracer().isLevel(3)))
    {
      getTracer().trace("message received by JMS QueueBrowser: "+m_browser.toString(), 3);
    }
    return msg;
  }

  /**
   * Converts a JMS BytesMessage into a LogMessage.
   */
  protected LogMessage jmsToLog(javax.jms.Message jmsMsg)
    throws GatewayException
  {
    // Any other message type raises error 204, naming the actual class and the expected
    // BytesMessage.
    if (!(jmsMsg instanceof BytesMessage)) 
    {
      throw MgwUtil.GatewayException(null, 204, 
         jmsMsg.getClass().getName(), "BytesMessage");
    }
    JmsMessageID jmsMsgID = null;
    byte[] msgData = null;
    
    try
    {
      // the message size property gives the number of bytes to read
      int msgSize = jmsMsg.getIntProperty("MGW_PROP_MSG_SIZE");
      long bodyLength = ((BytesMessage) jmsMsg).getBodyLength();
      // The size property must fit within the body: a size of 100 with an 80-byte body is
      // rejected. A size of 0 gives an empty array, and any bytes past msgSize are left unread.
      if (msgSize < 0 || msgSize > bodyLength)
      {
        throw MgwUtil.GatewayException(null, 200, "Invalid message size: " + msgSize);
      }
      msgData = new byte[msgSize];
      ((BytesMessage) jmsMsg).readBytes(msgData);
      jmsMsgID = new JmsMessageID(jmsMsg.getJMSMessageID());
    }
    catch (JMSException e)
    {
      if (m_consumerType == JmsConnection.JMS_TOPIC_TYPE)
      {
        throw MgwUtil.GatewayException(e, 1021, m_destName);
      }
      throw MgwUtil.GatewayException(e, 224, m_destName);
    }
    // The third LogMessage argument is left null.
    return new LogMessage(jmsMsgID, msgData, null);
  }
  
  /**
   * Throw a message exception if the message is a bad source message;  used for testing
   * purposes.
   */
  protected void testBadMessage(JmsMessage jmsMessage) throws MessageException
  {
    // Called only when m_testBadMsgs is set, so that a flagged source message surfaces as a
    // MessageException carrying its ID.
    if (jmsMessage.isBadSourceMessage())
    {
      throw MgwUtil.MessageException(jmsMessage.getMsgId(), null, 200, "Testing Exception: bad source message");
    }
  }
    
  /**
   * Gets the Tracer.
   */
  protected Trace getTracer()
  {
    return m_tracer;
  }

  /**
   * Gets the Tracer's facility.
   */
  protected String getFacility()
  {
    return m_tracer.getFacility();
  }

  /**
   * Gets the Tracer's component enum.
   */
  protected int getComponent()
  {
    return m_tracer.getComponent();
  }
    
  /**
   * Gets the Logger
   */
  protected Log getLogger()
  {
    return m_tracer.getLogger();
  }
  
  protected boolean isBrowser()
  {
    return m_isBrowser;
  }


}
