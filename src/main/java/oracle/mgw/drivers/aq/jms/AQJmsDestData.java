/*
 * Adds lazy creation of the native JMS Destination to AQ destination data. The first
 * getJmsDestination call builds a Queue or Topic from the session kind and the native destination
 * name and caches it. Every later call returns that cached object whatever session or type is
 * passed.
 */
package oracle.mgw.drivers.aq.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TopicSession;

import oracle.mgw.common.DestParams;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.JmsConnection;
import oracle.mgw.drivers.JmsDestData;
import oracle.mgw.drivers.aq.AQDestData;

/**
 * AQJmsDestData extends AQDestData and implements the JmsDestData interface.
 */
public class AQJmsDestData extends AQDestData implements JmsDestData
{
  private Trace m_tracer;
  private Destination m_destination;
    
  public AQJmsDestData(DestParams params, MsgLink msgLink, String queueName, String owner, 
                       String queueTable, String payloadType, boolean isTx, boolean isTopic, Trace tracer) 
  {
    super(params, msgLink, queueName, owner, queueTable, payloadType, isTx, isTopic);
    m_tracer = tracer;
    // Null marks that no destination has been built yet; getJmsDestination checks it before
    // creating one.
    m_destination = null;
  }

  /**
   * get the native JMS Destination object for JMS.
   */
  @Override
  public Destination getJmsDestination(Session jmsSession, int destType) 
    throws GatewayException  
  { 
    if (null == m_destination) {
      String destName = getDestParams().getNativeName();
      String destObjName = (isTopic() ? "Topic" : "Queue");
      if (m_tracer.isLevel(1)) m_tracer.trace(MgwUtil.format("creating JMS Destination {0}: {1}", destObjName, destName), 1);
      String destTypeString = null;
      JMSException jmsex = null;
      try {
        // For queue and topic sessions the session kind, not isTopic, picks the create call. A
        // destType that matches no case leaves m_destination null, so null is returned and
        // creation is tried again on the next call.
        switch (destType) {
          case JmsConnection.JMS_QUEUE_TYPE: { 
            destTypeString = "Queue";
            m_destination = ((QueueSession)jmsSession).createQueue(destName); 
            break;
          }
          case JmsConnection.JMS_TOPIC_TYPE: {
            destTypeString = "Topic";
            m_destination = ((TopicSession)jmsSession).createTopic(destName);  
            break;
          }
          case JmsConnection.JMS_UNIFIED_TYPE: {// UnifiedSession
            destTypeString = "Unified";
            if (isTopic()) { m_destination = jmsSession.createTopic(destName); }
            else {           m_destination = jmsSession.createQueue(destName); }  
            break; 
          }
        }
      } catch (JMSException e) { jmsex = e; }
      // A JMSException from creation is rethrown as gateway error 1003 naming the object kind and
      // the destination name. Only JMSException is caught, so a session that fails the cast raises
      // ClassCastException as is.
      if (null != jmsex) {
        throw MgwUtil.GatewayException(jmsex, 1003, destObjName, destName);
      }
      else {
        if (m_tracer.isLevel(3)) m_tracer.trace(MgwUtil.format("created JMS Destination {0}: {1}, for {2} session", destObjName, destName, destTypeString), 3);
      }
    }
    return m_destination;
  }

}
