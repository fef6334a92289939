package oracle.mgw.drivers.mq.jms;

import java.util.HashMap;

import javax.jms.Destination;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.JmsConsumer;
import oracle.mgw.drivers.JmsConsumerParams;
import oracle.mgw.drivers.JmsSession;
import oracle.mgw.drivers.OPHandlePool;

/**
 * MQseries implementation of {@link JmsSession}
 * <p>
 * This class implements MQseries specific limit on the number of consumers it may
 * have on a given MQSeries DataProvider (QMgr and Host).
 * The default value of the limit on the number of consumers is set to 1 but this may
 * be overridden by a Java property, 'oracle.mgw.mqjms.max_consumer_instances'.
 */
public class MQJmsSession extends JmsSession 
{
   /**
    * Upper limit on consumers per subscriber name within this session. The default is 1.
    */
   protected int m_maxInstances;
   protected HashMap m_subNames = new HashMap();

   /**
    * Create an MGW Wrapper around an JMS Session object.
    * @param session - The Native MQSeries JMS Session object
    * @param sessionType - Type of Session
    * @param tracer - A Tracer
    * @param opHandlePool - the Data Provider connection pool
    */
   MQJmsSession( Session session, int sessionType, Trace tracer, OPHandlePool opHandlePool ) 
   {
      super( session, sessionType, tracer, opHandlePool );
      m_maxInstances =
         MgwUtil.getIntProperty("oracle.mgw.mqjms.max_consumer_instances", 1);
   }

   @Override
   protected JmsConsumer createMgwJmsConsumer(
      MessageConsumer consumer,
      Destination dest,
      String selector,
      JmsConsumerParams params ) throws GatewayException
   {
       // Exceeding the limit marks the session invalid, but the consumer is still created and
       // returned. With a limit of 1, the second consumer for the same name raises the count to 2,
       // which marks the session invalid.
       if( increment( params.getSubName() ) > m_maxInstances )
       {
          if (getTracer().isEventLevel(1, 4))
             getTracer().trace("Marking JmsSession invalid (consumer count): " + toString(),
                1);
          markInvalid();
       }
       return new JmsConsumer(consumer, getSessionType(), getTracer(), getJmsSession(), params);
   }

   /**
    * Counts consumers per subscriber name and returns the new count. Counts are never decremented.
    * A null name is counted like any other, since HashMap accepts a null key.
    */
   protected int increment(String subName)
   {
      int value = 0;
      if (m_subNames.containsKey(subName))
         value = ((Integer)m_subNames.get(subName)).intValue();
      value += 1;
      m_subNames.put(subName, new Integer(value));
      return value;
   }

}
