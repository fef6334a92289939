/*
 * Wraps one JMS session whose int type selects queue, topic or unified behaviour, and builds
 * driver producers and consumers on it. Each factory resolves the destination through JmsDestData
 * with this session and type, calls the JMS factory that fits the type, and wraps the result in a
 * JmsProducer or JmsConsumer. JMSException is turned into a GatewayException with a numeric code.
 * The producers and consumers held in the inherited m_producers and m_consumers maps are closed by
 * close() before the JMS session itself. closeTopicSubscribers closes only the topic subscribers
 * among the consumers.
 */
package oracle.mgw.drivers;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicSession;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.Trace;

/**
 * Wraps around JMS QueueSession and TopicSession.
 *
 */
public class JmsSession extends BaseOPHandle
{    
  /** JMS session */ 
  private Session m_session;
  /**
   * Compared against JmsConnection.JMS_QUEUE_TYPE, JMS_TOPIC_TYPE and JMS_UNIFIED_TYPE to pick
   * which session interface the session is cast to and which factory method runs.
   */
  private int m_sessionType;

  /**
   * Gives the base class the tracer, the tracer's message prefix and the owning pool, then traces
   * its own creation only when event level (0, 4) is enabled.
   */
  public JmsSession(Session session, int sessionType, Trace tracer, OPHandlePool parent)
  {
    super(tracer, tracer.getMsgPrefix(), parent);
    m_session = session;
    m_sessionType = sessionType;
    
    if(this.getTracer().isEventLevel(0, 4))
      this.getTracer().trace("Creating JmsSession: " + this.toString(), 0);
  }
  
  /**
   * Each topic subscriber is removed from the consumer map before it is closed, so it is gone from
   * the map even if close fails. A failed close sets the result to false and is logged, but the
   * loop goes on, so the remaining subscribers are still closed.
   */
  public boolean closeTopicSubscribers()
  {
    boolean success = true;
    Iterator iter = m_consumers.entrySet().iterator();
    Map.Entry mapEntry;
    JmsConsumer consumer;
    while(iter.hasNext())
    {
      mapEntry = (Map.Entry)iter.next();
      consumer = (JmsConsumer)mapEntry.getValue();
      if(consumer.isTopicSubscriber())
      {
        // If the iterator does not support remove, the entry is removed by key from the map
        // directly.
        try { iter.remove(); }
        catch (UnsupportedOperationException e)
        {
          getTracer().trace(e.toString(), 4);
          m_consumers.remove(mapEntry.getKey()); 
        }
        try{consumer.close();}
        catch (GatewayException e){
          success = false;
          if(null != getLogger())
            getLogger().exception(getFacility(), e);
        }
      }
    }
    return success;
  }

  /**
   * Hook for the base class to release a consumer; the cast expects every consumer held by this
   * handle to be a JmsConsumer.
   */
  @Override
  protected void destroyConsumer(MsgConsumer consumer) throws GatewayException
  {
    ((JmsConsumer)consumer).close();
  }

  @Override
  protected void destroyProducer(MsgProducer producer) throws GatewayException
  {
    ((JmsProducer)producer).close();
  }
  
  /**
   * A queue session needs a Queue destination and a topic session needs a Topic; otherwise error
   * 204 names the actual and expected classes. A unified session accepts either kind through
   * Session.createProducer. A JMSException becomes error 1001 carrying the session type name.
   */
  public JmsProducer createProducer(JmsProducerParams producerParams) throws GatewayException
  {
    JmsProducer mgwProducer = null;

    String destName = producerParams.getDestination().getDestParams().getNativeName();
  
    Object producer = null;
    Destination jmsDestination = ((JmsDestData)producerParams.getDestination()).getJmsDestination(m_session, getSessionType());
    String producerTypeName = null;
    try
    {
      if (getSessionType() == JmsConnection.JMS_QUEUE_TYPE)
      {
        if(!(jmsDestination instanceof Queue))
          throw MgwUtil.GatewayException(null, 204, jmsDestination.getClass().getName(), Queue.class.getName());
        producerTypeName = "QueueSender";
        producer = ((QueueSession)m_session).createSender((Queue)jmsDestination);
      }
     else if (getSessionType() == JmsConnection.JMS_TOPIC_TYPE)
      {
        if(!(jmsDestination instanceof Topic))
          throw MgwUtil.GatewayException(null, 204, jmsDestination.getClass().getName(), Topic.class.getName());
        producerTypeName = "TopicPublisher";
        producer = ((TopicSession)m_session).createPublisher((Topic)jmsDestination);
      }
     else if (getSessionType() == JmsConnection.JMS_UNIFIED_TYPE)
     {
       producerTypeName = "MessageProducer";
       producer = m_session.createProducer(jmsDestination);
     }
    }
    catch (JMSException jmsException)
    {
      if(getTracer().isLevel(2))
      {
        String logMsg = MgwUtil.format("failed to create {0}\n{1}", 
                                       producerTypeName, producerParams.toTraceString());
        getTracer().trace(logMsg, 2);
      }
      throw MgwUtil.GatewayException(jmsException, 1001, getSessionTypeStr());
    }
    // Wrapping runs outside the try, so a GatewayException from the wrapper propagates as is
    // instead of being recast as 1001.
    mgwProducer = createMgwJmsProducer((MessageProducer)producer, jmsDestination, destName, producerParams);
    // Level 2 traces the JMS producer's toString; level 3 appends the full parameter trace to it.
    if(getTracer().isLevel(2))
    {
      String propsLogString = producer.toString();
      if(getTracer().isLevel(3))
      {
        propsLogString = propsLogString + "\n" + producerParams.toTraceString();
      }
      String logMsg = MgwUtil.format("created {0}: {1}", producerTypeName, propsLogString);
      getTracer().trace(logMsg, 2);
    }
    return mgwProducer;
  }

  /**
   * Overridable factory; this implementation hands the JMS producer, session type, tracer, session
   * and params to JmsProducer.
   */
  protected JmsProducer createMgwJmsProducer(MessageProducer jmsProducer,
                                             Destination destination,
                                             String destName, 
                                             JmsProducerParams params) throws GatewayException
  {
    return new JmsProducer(jmsProducer, getSessionType(), getTracer(), m_session, params);
  }
  
  /**
   * Creates a JMS MessageConsumer for the passed in session and consumerParams.  
   */
  public JmsConsumer createConsumer(JmsConsumerParams consumerParams) throws GatewayException
  {
    // Creates a JMS consumer or queue browser for the given params; after a successful create,
    // exactly one of consumer and browser is set. A queue session makes a browser or a receiver. A
    // topic session always makes a durable subscriber with the params' subscription name, filter
    // and noLocal. A unified session makes a durable subscriber for a topic, otherwise a browser
    // or a plain consumer.
    JmsConsumer mgwConsumer = null;
    Object consumer = null;
    QueueBrowser browser = null;
    String nativeDestName = consumerParams.getDestination().getDestParams().getNativeName();
  
    Destination jmsDestination = ((JmsDestData)consumerParams.getDestination())
                                    .getJmsDestination(m_session, getSessionType());
    String consumerTypeName = null;
    try
    {
      if(getSessionType() == JmsConnection.JMS_QUEUE_TYPE)
      {
        if(consumerParams.isBrowser())
        {
          consumerTypeName = "QueueBrowser";
          browser = ((QueueSession)m_session).createBrowser((Queue)jmsDestination, consumerParams.getFilter());
        }
        else
        {
          consumerTypeName = "QueueReceiver";
          consumer = ((QueueSession)m_session).createReceiver((Queue)jmsDestination,
                                                              consumerParams.getFilter());
        }
      }
      else if(getSessionType() == JmsConnection.JMS_TOPIC_TYPE)
      {
        consumerTypeName = "TopicSubscriber";
        consumer = ((TopicSession)m_session).createDurableSubscriber((Topic)jmsDestination, 
                                                                     consumerParams.getSubName(),
                                                                     consumerParams.getFilter(),
                                                                     consumerParams.getNoLocal());
      } 
     else if (getSessionType() == JmsConnection.JMS_UNIFIED_TYPE)
      {
        consumerTypeName = "MessageConsumer";
        // The topic test comes first, so in a unified session the browser flag is ignored for
        // topic destinations.
        if(consumerParams.getDestination().isTopic())
        {
          consumer  = m_session.createDurableSubscriber((Topic)jmsDestination,
                                                        consumerParams.getSubName(),
                                                        consumerParams.getFilter(), 
                                                        consumerParams.getNoLocal());
        }
        else if (consumerParams.isBrowser())
        {
          browser = m_session.createBrowser((Queue)jmsDestination,
                                              consumerParams.getFilter());
        }
        else
        {
          consumer  = m_session.createConsumer(jmsDestination, 
                                         consumerParams.getFilter(), consumerParams.getNoLocal());          
        }
      }
      else
      {
        // This GatewayException is not a JMSException, so the catch below lets it through with
        // code 201 unchanged.
        throw MgwUtil.GatewayException(null, 201, "JMS Session type is invalid: " + getSessionType());
      }
    }
    catch (JMSException jmsException)
    {
      if(getTracer().isLevel(2))
      {
        String logMsg = MgwUtil.format("failed to create {0}\n{1}", 
                                       consumerTypeName, consumerParams.toTraceString());
        getTracer().trace(logMsg, 2);
      }
      // Any JMS creation failure is reported as error 1002 with the session type name.
      throw MgwUtil.GatewayException(jmsException, 1002, getSessionTypeStr());
    }
    
    // The browser overload is chosen only when no MessageConsumer was created.
    if(consumer != null)
      mgwConsumer = createMgwJmsConsumer((MessageConsumer)consumer, jmsDestination, 
                                         nativeDestName, consumerParams);
    else if (browser != null)
      mgwConsumer = createMgwJmsConsumer(browser, jmsDestination, 
                                         nativeDestName, consumerParams);

    if(getTracer().isLevel(2))
    {
      // When no consumer exists, the browser's string is traced instead.
      String propsLogString = null == consumer ? browser.toString() : consumer.toString();
      if(getTracer().isLevel(3))
      {
        propsLogString = propsLogString + "\n" + consumerParams.toTraceString();
      }
      String logMsg = MgwUtil.format("created {0}: {1}", consumerTypeName, propsLogString);
      getTracer().trace(logMsg, 2);
    }
    return mgwConsumer;
  }

  protected JmsConsumer createMgwJmsConsumer(MessageConsumer consumer, Destination destination, 
                                             String destName, 
                                             JmsConsumerParams params) throws GatewayException
  {
    return new JmsConsumer(consumer, getSessionType(), getTracer(), m_session, params);
  }
  
  /**
   * Same wrapping as the MessageConsumer overload, but the JmsConsumer is built around a
   * QueueBrowser.
   */
  protected JmsConsumer createMgwJmsConsumer(QueueBrowser browser, Destination destination, 
                                             String destName, 
                                             JmsConsumerParams params) throws GatewayException
  {
    return new JmsConsumer(browser, getSessionType(), getTracer(), m_session, params);
  }
  
  /**
   * Commit failures become error 215; rollback failures become error 216.
   */
  @Override
  public void commit() throws GatewayException
  {
    try { m_session.commit(); }
    catch (JMSException e)
    {
      throw MgwUtil.GatewayException(e, 215);
    }
  }
  
  @Override
  public void rollback() throws GatewayException
  {
    if(getTracer().isLevel(2)) 
     getTracer().trace("rolling back JmsSession: " + m_session.toString(), 2);
    
    try { m_session.rollback(); }
    catch (JMSException e)
    {
      throw MgwUtil.GatewayException(e, 216);
    }
    
  }
    
  @Override
  public void close() throws GatewayException
  {
    // The open trace uses the pool's level and event constants and traces at level 1.
    if(this.getTracer().isEventLevel(OPHandlePool.TRACE_LEVEL, OPHandlePool.TRACE_EVENT))
      this.getTracer().trace("Closing JmsSession: " + this.toString(), 1);
    
    // Marked closed before any child or the session is closed, so the handle counts as closed even
    // if the final session close throws.
    this.setClosed();
    // Each producer and consumer close failure is only logged, so one bad child does not stop the
    // others or the session close.
    Enumeration producers = m_producers.elements();
    while(producers.hasMoreElements())
    {
      try { ((JmsProducer)producers.nextElement()).close(); }
      catch (GatewayException gatewayException)
      {
        if(null != getLogger())
          getLogger().exception(getFacility(), gatewayException);
      }
    }
    Enumeration consumers = m_consumers.elements();
    while(consumers.hasMoreElements())
    {
      try { ((JmsConsumer)consumers.nextElement()).close(); }
      catch (GatewayException gatewayException)
      {
        if(null != getLogger())
          getLogger().exception(getFacility(), gatewayException);
      }
    }
    
    // Only a failure of the session close itself is thrown, as error 1006 with "Session".
    try { m_session.close(); }
    catch (JMSException e)
    {
      throw MgwUtil.GatewayException(e, 1006, "Session");        
    }
  }
  
  /**
   * Unsubscribing is allowed only for topic and unified sessions; a queue session gets error 201.
   * A missing subscription (InvalidDestinationException) returns false with a level 1 trace
   * instead of throwing. Any other JMSException becomes error 1007 with the name. The catch order
   * matters because InvalidDestinationException is a JMSException.
   */
  public boolean unsubscribe(String name) throws GatewayException
  {
    boolean success = true;
    try
    {
      if(getSessionType() == JmsConnection.JMS_TOPIC_TYPE)
        ((TopicSession)m_session).unsubscribe(name);
      else if(getSessionType() == JmsConnection.JMS_UNIFIED_TYPE)
        m_session.unsubscribe(name);
      else
        throw MgwUtil.GatewayException(null, 
                                       201, 
                                       "Unsubscribe was attempted from javax.jms.QueueSession:" + name);
    }
    catch (InvalidDestinationException invalidDestExc) 
    { 
      success = false;
      if(getTracer().isLevel(1))
      {
        String logMsg = "JMS unsubscribe called for subscriber that does not exist: {0}";
        logMsg = MgwUtil.format(logMsg, name);
        getTracer().trace(logMsg, 1); 
      }
    }
    catch (JMSException e)
    {
      throw MgwUtil.GatewayException(e, 1007, name);        
    }
    return success;
  }
    
  public Session getJmsSession()
  {
    return m_session;
  }

  public int getSessionType()
  {
    return m_sessionType;
  }
  
  /**
   * Used in error messages; a unified session or any other type value maps to "Session".
   */
  private String getSessionTypeStr()
  {
    if(getSessionType() == JmsConnection.JMS_QUEUE_TYPE)
      return "QueueSession";
    else if(getSessionType() == JmsConnection.JMS_TOPIC_TYPE)
      return "TopicSession";
    else
      return "Session";
  }
  
}
