package oracle.mgw.drivers.mq.jms;

import javax.jms.Connection;
import javax.jms.Session;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.JmsConnection;
import oracle.mgw.drivers.JmsSession;
import oracle.mgw.drivers.OPHandlePool;

/**
 * MQseries implementation of {@link JmsConnection}
 * <p>
 * This class implements the <code>createMgwJmsSession()</code> method
 * with an MQ-specific session class.
 */
public class MQJmsConnection extends JmsConnection
{
   /**
    * Create an MGW Wrapper around a native MQ JMS connections object.
    * @param jmsConnection - the JMS Connection
    * @param linkType - the type of link
    * @param tracer - the Tracer
    */
   public MQJmsConnection(Connection jmsConnection, int linkType, Trace tracer) 
      throws GatewayException
   {
      super(jmsConnection, linkType, tracer);
   }


   /**
    * Overridden so that sessions on MQ links are MQJmsSession, which enforce the per-subscriber
    * consumer limit.
    */
   @Override
   public JmsSession createMgwJmsSession(
      Session session,
      int sessionType,
      Trace tracer,
      OPHandlePool opHandlePool)
   {
      return new MQJmsSession(
         session, sessionType, tracer, opHandlePool);
   }
}
