package oracle.mgw.drivers.mq.jms;

import com.ibm.mq.jms.MQDestination;
import com.ibm.mq.jms.MQTopic;

import java.util.Hashtable;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TopicSession;

import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;
import oracle.mgw.drivers.JmsDestData;

/**
 * This is a class representing - MQSeries implementation of {@link JmsDestData}
 * 
 */
   public class MQJmsDestData extends DestData implements JmsDestData
   {

   /**
    * Defaults apply when destination options are absent. The destination is built lazily and
    * cached.
    */
   private boolean m_isJmsTarget = true;
   private String m_durSubQueue = null;
   private int m_characterSet = 1208; // UTF-8
   private Destination m_destination;
   private MgwLog m_logger;
   private int m_component;
   private String m_facility;

   /**
    * Create an instance of MQJmsDestData
    * @param destParams - The destination params
    * @param isTopic - True if link is a topic link
    * @param link - the message link for which this destination applies
    * @param component - the component
    * @param facility - the trace facility
    */
   public MQJmsDestData(
        DestParams destParams,
        boolean isTopic,
        MsgLink link,
        int component,
        String facility)
       {
       super(destParams, link, true, isTopic);

       Hashtable options = destParams.getOptions();
       if (options != null)
       {
         // Only the case-insensitive value "false" turns JMS target off. Any other value, or a
         // missing option, keeps it on.
         if( "false".equalsIgnoreCase( (String)options.get(MgwConstants.FQ_OPT_MQ_JMS_TARGET_CLIENT)))
         {
            m_isJmsTarget = false;
         }
         m_durSubQueue = (String)options.get(MgwConstants.FQ_OPT_MQ_JMS_DURABLE_SUBSCRIBER_QUEUE);

         String characSetOpt = (String)options.get(MgwConstants.FQ_OPT_MQ_JMS_CHARACTER_SET);
         if( characSetOpt != null )
         {
            try
            {
               // A non-numeric option is ignored and leaves the default 1208. For example, "abc"
               // results in 1208 and "819" results in 819.
               m_characterSet = (new Integer( characSetOpt )).intValue();
            }
            catch(NumberFormatException nfe)
            {
               ;
            }
         }
      }
      m_logger = MgwLog.getMgwLogger();
      m_component = component;
      m_facility = facility;

   }

/**
 * Get the JMS Destination object for the session
 * @param session - JMS Session for which the JMS Destination is required
 * @param type - JMS Session type
 * @return the JMS Destination
 * @throws GatewayException - JMS Error
 */
   @Override
   public Destination getJmsDestination( Session session, int type ) throws GatewayException
   {
       // The destination is created on the first call and reused afterwards. Later calls ignore
       // their session and type arguments.
       if( null == m_destination )
       {
          String destName = this.getDestParams().getNativeName();
          if(m_logger.isTRACE_LITE(m_component) )
          {
             m_logger.trace( m_facility,
                MgwUtil.format("creating JMSDestination {0}: {1}",
                isTopic() ? "topic" : "queue", destName),
                1,
                m_component);
          }
          try
          {
            // Type 1 requires a TopicSession and type 0 a QueueSession, otherwise the cast throws.
            // A generic link (type 2) uses isTopic() to choose.
            if( type == 1 ) // topic
            {
               m_destination = ((TopicSession)session).createTopic( destName );
               // The durable subscriber queue is applied only on topic sessions (type 1), not on
               // generic ones.
               if( m_durSubQueue != null )
               {
                  ( (MQTopic)m_destination ).setBrokerDurSubQueue( m_durSubQueue );
               }
            }
            else
            if( type == 0 ) // queue
            {
               m_destination = ((QueueSession)session).createQueue( destName );
            }
            else if( type == 2 ) // link is generic
            {
               if( isTopic() )
                  m_destination = session.createTopic( destName );
               else
                  m_destination = session.createQueue( destName );
            }
            // The target-client and CCSID changes apply to every destination kind.
            if( !m_isJmsTarget )
            {
               ( (MQDestination)m_destination ).setTargetClient( 1 );
            }
            // Set only when it differs from the default, so the destination's own default is
            // otherwise left in place.
            if( m_characterSet != 1208 )
            {
                ( (MQDestination)m_destination ).setCCSID( m_characterSet );
            }
          }
          catch(JMSException e)
          {
             throw MgwUtil.GatewayException(e, 1003, isTopic() ? "topic" : "queue", destName );
          }
       }
       return m_destination;
   }
}
