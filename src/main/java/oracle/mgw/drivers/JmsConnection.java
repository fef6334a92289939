package oracle.mgw.drivers;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.jms.TopicConnection;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.Trace;

/**
 * JmsConnection is a Generic JMS API Wrapper for a JMS Connection
 * object (QueueConnection for Queue JMS operations; TopicConnection
 * for Topic JMS operations; Connection for unified operations).
 */
public class JmsConnection implements PooledOPHandleFactory
{  
  
  /**
   * These type codes pick the session factory in createOPHandle. Any value other than 0 or 1 falls
   * through to the unified createSession call.
   */
  public static final int JMS_QUEUE_TYPE    = 0;
  public static final int JMS_TOPIC_TYPE    = 1;
  public static final int JMS_UNIFIED_TYPE  = 2;

  Connection     m_connection;
  int            m_connectionType;
  Trace          m_tracer;
    
  /**
   * Creates a JmsConnection with the specified JMS Connection object.
   */
  public JmsConnection(Connection con, int conType, Trace tracer) 
    throws GatewayException 
  {
    // con must match conType. Queue type needs a QueueConnection and topic type needs a
    // TopicConnection, or the casts in createOPHandle throw ClassCastException.
    m_connection = con;
    m_connectionType = conType;
    m_tracer = tracer;
    if (m_tracer.isLevel(1))
    {
      m_tracer.trace("created JmsConnection: "+this.toString(), 1);
    }
  }

  /** 
   * Close the connection.  After the Connection is 
   * closed, it can not be reused.  
   */
  public void close()
    throws GatewayException 
  {
    if (m_tracer.isLevel(1))
    {
      m_tracer.trace("closing JmsConnection: "+this.toString(), 1);
    }
    try 
    {
      m_connection.close();
    } 
    catch (JMSException e) 
    {
      throw MgwUtil.GatewayException(e, 1006, "Connection");
    }
    // The reference is cleared only after close succeeds. A failed close leaves it in place, so
    // close can be called again.
    m_connection = null;
  }
  
  /** 
   * Create a PooledOPHandle (a JMS session) for the JmsConnection
   * without an associated pool.
   *
   * @throws GatewayException
   */ 
  @Override
  public PooledOPHandle createOPHandle()
    throws GatewayException 
  {
    return createOPHandle(null);
  }

  /** 
   * Create a PooledOPHandle (a transacted JMS session) for the
   * JmsConnection and start the connection.
   *
   * @throws GatewayException
   */ 
  @Override
  public PooledOPHandle createOPHandle(OPHandlePool opHandlePool)
    throws GatewayException 
  {
    Session session;
    try 
    {
      if (m_connectionType == JMS_QUEUE_TYPE)
      {
        // Sessions are transacted, so JMS ignores the acknowledge mode and delivery is settled by
        // commit or rollback.
        session = ((QueueConnection)m_connection).createQueueSession(true, Session.AUTO_ACKNOWLEDGE);
      }
      else if (m_connectionType == JMS_TOPIC_TYPE)
      {
        session = ((TopicConnection)m_connection).createTopicSession(true, Session.AUTO_ACKNOWLEDGE);
      }
      else
      {
        session = m_connection.createSession(true, Session.AUTO_ACKNOWLEDGE);
      }
      // Runs on every handle creation. JMS ignores start on an already started connection, and
      // consumers get nothing until it has run.
      m_connection.start();
    } 
    catch (JMSException e) 
    {
      throw MgwUtil.GatewayException(e, 1004, String.valueOf(m_connectionType));
    }
    
    if (m_tracer.isLevel(1))
    {
      m_tracer.trace("created JmsSession: "+session.toString(), 1);
    }

    // Create runs before adjust, so the idle timeout is applied to whatever session an overriding
    // createMgwJmsSession returns.
    return adjustMgwJmsSession(createMgwJmsSession(session, m_connectionType, m_tracer, opHandlePool));
  }
  
  /** 
   * Create an instance of the MGW Jms Session
   *
   */
  protected JmsSession createMgwJmsSession(Session session, int connectionType, Trace tracer, OPHandlePool opHandlePool)
  {
    return new JmsSession(session, m_connectionType, m_tracer, opHandlePool);
  }
  
  /** 
   * Adjust appropriate property values for the MGW Jms Session
   *
   */
  protected JmsSession adjustMgwJmsSession(JmsSession jmsSession)
  {
    jmsSession.setIdleTimeout(MgwConstants.connIdleTimeout());
    return jmsSession;
  }

}
