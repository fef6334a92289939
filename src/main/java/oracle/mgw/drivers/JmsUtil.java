/*
 * Static helpers for the JMS driver. One group builds message selector strings that match the
 * job-id property or the JMS message ID. Another group downcasts common gateway interfaces to the
 * JMS driver classes, passing null through and reporting a wrong class as error 204. The last two
 * read a message's ID or property names, swallowing JMSException.
 */
package oracle.mgw.drivers;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Message;

import oracle.mgw.common.DestData;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;

/**
 * Static utility methods for the JMS driver.
 */
public class JmsUtil
{
//############################# STATIC UTIL METHODS ################################

 public static String buildSelector_JobId(String jobId)
  {
    // A null job id yields a null selector. Otherwise each single quote is doubled, e.g. jobId a'b
    // gives MGW_PROP_JOBID = 'a''b'.
    String selectorStr = null;
    if(null != jobId)
    {
      // single quotes are doubled so the value stays a selector string literal
      selectorStr = new StringBuffer(200)
                            .append("MGW_PROP_JOBID")
                            .append(" = '")
                            .append(jobId.replace("'", "''"))
                            .append("'")
                            .toString();
    }
    return selectorStr;
  }

  /**
   * Builds the same kind of literal comparison on JMSMessageID, e.g. ID:12 gives JMSMessageID =
   * 'ID:12'; a null id gives null.
   */
  public static String buildSelector_MessageID(String selectorId)
  {
    String selectorStr = null;
    if(null != selectorId)
    {
      // single quotes are doubled so the value stays a selector string literal
      selectorStr = new StringBuffer(200)
                            .append("JMSMessageID")
                            .append(" = '")
                            .append(selectorId.replace("'", "''"))
                            .append("'")
                            .toString();
    }
    return selectorStr;
  }

  /**
   * A null MessageID returns null before getIDAsString is called.
   */
  public static String buildSelector_MessageID(MessageID messageId)
  {
    if(null == messageId) return null;
    return buildSelector_MessageID(messageId.getIDAsString());
  }

  /**
   * Each castJms overload returns null for null input. A non-null object of another class raises
   * error 204, naming the common interface and the expected JMS class.
   */
  public static JmsSession castJms(OPHandle oHandle) throws GatewayException
  {
    if(null == oHandle) return null;
    
    if(!(oHandle instanceof JmsSession))
      throw MgwUtil.GatewayException(null, 204, 
                      "OPHandle", "JmsSession");
    return (JmsSession)oHandle;
  }

  public static JmsDestData castJms(DestData destData) throws GatewayException
  {
    if(null == destData) return null;
    
    if(!(destData instanceof JmsDestData))
      throw MgwUtil.GatewayException(null, 204, 
                      "DestData", "JmsDestData");
    return (JmsDestData)destData;
  }

  public static JmsProducer castJms(MsgProducer msgProducer) throws GatewayException
  {
    if(null == msgProducer) return null;
    
    if(!(msgProducer instanceof JmsProducer))
      throw MgwUtil.GatewayException(null, 204, 
                      "MsgProducer", "JmsProducer");
    return (JmsProducer)msgProducer;
  }

  public static JmsConsumer castJms(MsgConsumer msgConsumer) throws GatewayException
  {
    if(null == msgConsumer) return null;
    
    if(!(msgConsumer instanceof JmsConsumer))
      throw MgwUtil.GatewayException(null, 204, 
                      "MsgConsumer", "JmsConsumer");
    return (JmsConsumer)msgConsumer;
  }

  /**
   * A JMSException yields null, so a failed read looks the same to callers as a message with no
   * ID.
   */
  public static String JMSMessageID(Message jmsMessage)
  {
    String jmsMessageId = null;
    try { jmsMessageId = jmsMessage.getJMSMessageID(); }
    catch(JMSException e) { jmsMessageId = null; }
    return jmsMessageId;
  }

  /**
   * Joins the property names with ", ", e.g. names A and B give "A, B". A message with no
   * properties gives an empty string. If the enumeration throws partway, the names collected so
   * far are returned.
   */
  public static String buildJMSPropertyNamesString(Message jmsMessage)
  {
    if(null == jmsMessage) return null;
    
    StringBuffer buffer = new StringBuffer(500);
    try
    {
      boolean firstProp = true;
      Enumeration propEnum = jmsMessage.getPropertyNames();
      while(propEnum.hasMoreElements())
      {
        if(!firstProp)
          buffer.append(", ");
        buffer.append(propEnum.nextElement());
        firstProp = false;
      }
    }
    catch(JMSException e) { }
    return buffer.toString();
  }

}
