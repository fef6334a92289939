/*
 * Holds one MQ JMS connection factory per link, configured once from the link parameters, and
 * produces wrapped connections from it. The constructor maps the interface type to a queue, topic
 * or unified link type and creates the matching factory subclass. It then keeps the user and
 * password and applies host, channel, CCDT, exits, SSL and broker settings through
 * setConnectionInfo. createConnection calls the creation method for that link type with the stored
 * credentials and wraps the result in MQJmsConnection. changeParams replaces only the credentials.
 */
package oracle.mgw.drivers.mq.jms;

import com.ibm.mq.jms.MQConnectionFactory;
import com.ibm.mq.jms.MQQueueConnectionFactory;
import com.ibm.mq.jms.MQTopicConnectionFactory;

import java.net.MalformedURLException;
import java.net.URL;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.JmsConnection;
import oracle.mgw.drivers.mq.MQLinkParamsNFactory;

public class MQJmsConnectionFactory
{
   private int m_linkType;
   private MQConnectionFactory m_factory;
   private String m_username;
   private String m_password;
   private String m_linkName;
   private Trace m_tracer;

/**
 * Construct an instance of an MQJmsConnectionFactory
 * @param linkParams - A MQLinkParamsNFactory object
 * @param tracer - A trace
 * @throws GatewayException - JMS Error
 */
   MQJmsConnectionFactory( MQLinkParamsNFactory linkParams, Trace tracer ) throws GatewayException 
   {
      // Any interface type other than queue or topic, including unknown values, falls to the
      // unified type.
      int type = linkParams.getInterfaceType();

      m_linkName = linkParams.getName();
      m_tracer = tracer;
      // link types: 0 = queue, 1 = topic, 2 = generic
      if( type == MQLinkParamsNFactory.MQ_JMS_QUEUE_INTERFACE )
         m_linkType = JmsConnection.JMS_QUEUE_TYPE;
      else if( type == MQLinkParamsNFactory.MQ_JMS_TOPIC_INTERFACE )
         m_linkType = JmsConnection.JMS_TOPIC_TYPE;
      else
         m_linkType = JmsConnection.JMS_UNIFIED_TYPE;

      // The factory subclass always matches m_linkType, which is what makes the casts in the topic
      // branch of setConnectionInfo and in createConnection hold.
      if( m_linkType == JmsConnection.JMS_TOPIC_TYPE )
         m_factory = new MQTopicConnectionFactory();
      else if( m_linkType == JmsConnection.JMS_QUEUE_TYPE )
         m_factory = new MQQueueConnectionFactory();
      else
         m_factory = new MQConnectionFactory();

      m_username = linkParams.getUser();
      m_password = linkParams.getPassword();
      setConnectionInfo( m_factory, linkParams );
   }

/**
 * Set the connection info
 * @param factory - the MQConnectionFactory
 * @param linkParams - a MQLinkParamsNFactory object
 */

   void setConnectionInfo( MQConnectionFactory factory, MQLinkParamsNFactory linkParams )
         throws GatewayException
   {
      try
      {
         // The client ID is fixed per link; for example, link ORDERS gives MGW_Client_ORDERS. It
         // is set before the transport checks, so it is already applied if a later check throws.
         factory.setClientId("MGW_Client_" + linkParams.getName());
         if( linkParams.getHost() != null ) // if we are to use a client connection
         {
            factory.setTransportType( 1 );
            factory.setHostName( linkParams.getHost() );
            String ccdtUrl = linkParams.getCcdtUrl();

            // If connecting to QMgr via MQ JMS client channel, the connection channel is required
            // unless ccdtUrl is specified
            if( linkParams.getChannel() != null )
              factory.setChannel( linkParams.getChannel() );
            else if( null == ccdtUrl )  
              throw MgwUtil.GatewayException(null, 802);

            // Both a channel and a CCDT URL may be set. A malformed URL string fails with
            // GatewayException 806 carrying the string, and the JMSException handler below does
            // not catch it.
            if( ccdtUrl != null )
            {
               try
               {
                 factory.setCCDTURL( new URL( ccdtUrl ) );
               }
               catch( MalformedURLException e )
               {
                 // an error occurred constructing a URL for ccdt
                 throw MgwUtil.GatewayException(e, 806, ccdtUrl);
               }
            }
            // Unlike MQOPHandle.setConnectionProps, no port or CCSID defaults are supplied here,
            // so unset values keep whatever the factory already has.
            if (null != linkParams.getCcsid())
               factory.setCCSID( linkParams.getCcsid() );
            if (null != linkParams.getQMgr())
               factory.setQueueManager( linkParams.getQMgr() );
            if (null != linkParams.getPort())
               factory.setPort( linkParams.getPort() );
            if (null != linkParams.getReceiveExit())
               factory.setReceiveExit( linkParams.getReceiveExit() );
            // Each exit init string is applied only together with its exit, so an init string
            // given without an exit is ignored.
            if (null != linkParams.getReceiveExitInit() && null != linkParams.getReceiveExit())
               factory.setReceiveExitInit( linkParams.getReceiveExitInit() );
            if (null != linkParams.getSecurityExit())
               factory.setSecurityExit( linkParams.getSecurityExit() );
            if (null != linkParams.getSecurityExitInit() && null != linkParams.getSecurityExit())
               factory.setSecurityExitInit( linkParams.getSecurityExitInit() );
            if (null != linkParams.getSendExit())
               factory.setSendExit( linkParams.getSendExit() );
            if (null != linkParams.getSendExitInit() && null != linkParams.getSendExit())
               factory.setSendExitInit( linkParams.getSendExitInit() );
            if (null != linkParams.getSslCipherSuite())
               factory.setSSLCipherSuite( linkParams.getSslCipherSuite() );
            if (null != linkParams.getSslPeerName())
               factory.setSSLPeerName( linkParams.getSslPeerName() );
            if (null != linkParams.getSslResetCount())
               factory.setSSLResetCount( linkParams.getSslResetCount() );
            if (null != linkParams.getSslFipsRequired())
               factory.setSSLFipsRequired( linkParams.getSslFipsRequired() );
            if (null != linkParams.getSslCRL())
               factory.setSSLCertStores( linkParams.getSslCRL() );
         }
         else // - no host, therefore use a server (binding) connection
         {
            // Bindings connections take only the queue manager and SSL settings; host, channel,
            // port, CCSID and exits are not applied.
            factory.setTransportType( 0 );
            if (null != linkParams.getQMgr())
               factory.setQueueManager( linkParams.getQMgr() );

            // The SSL params are set on bindings connections as well, when given

            if (null != linkParams.getSslCipherSuite())
               factory.setSSLCipherSuite( linkParams.getSslCipherSuite() );
            if (null != linkParams.getSslPeerName())
               factory.setSSLPeerName( linkParams.getSslPeerName() );
            if (null != linkParams.getSslResetCount())
               factory.setSSLResetCount( linkParams.getSslResetCount() );
            if (null != linkParams.getSslFipsRequired())
               factory.setSSLFipsRequired( linkParams.getSslFipsRequired() );
            if (null != linkParams.getSslCRL())
               factory.setSSLCertStores( linkParams.getSslCRL() );
         }
         // Broker settings apply to topic and unified links only, and queue links get none. Only
         // the topic branch sets the subscription store, and its cast relies on the constructor
         // having created an MQTopicConnectionFactory for this link type.
         if (m_linkType == JmsConnection.JMS_TOPIC_TYPE)
         {
            MQTopicConnectionFactory topicFactory = (MQTopicConnectionFactory)factory;
            topicFactory.setSubscriptionStore(2);
            if (null != linkParams.getBrokerControlQueue())
               topicFactory.setBrokerControlQueue(linkParams.getBrokerControlQueue() );
            if (null != linkParams.getBrokerPubQueue())
               topicFactory.setBrokerPubQueue(linkParams.getBrokerPubQueue() );
            if (null != linkParams.getBrokerSubQueue())
               topicFactory.setBrokerSubQueue(linkParams.getBrokerSubQueue() );
            if (null != linkParams.getBrokerQueueManager())
               topicFactory.setBrokerQueueManager(linkParams.getBrokerQueueManager() );
            if (null != linkParams.getBrokerVersion())
               topicFactory.setBrokerVersion(linkParams.getBrokerVersion() );
            if (null != linkParams.getPubAckInterval())
               topicFactory.setPubAckInterval(linkParams.getPubAckInterval() );
         }
         else if (m_linkType == JmsConnection.JMS_UNIFIED_TYPE)
         {
            if (null != linkParams.getBrokerControlQueue())
               factory.setBrokerControlQueue(linkParams.getBrokerControlQueue() );
            if (null != linkParams.getBrokerPubQueue())
               factory.setBrokerPubQueue(linkParams.getBrokerPubQueue() );
            if (null != linkParams.getBrokerSubQueue())
               factory.setBrokerSubQueue(linkParams.getBrokerSubQueue() );
            if (null != linkParams.getBrokerQueueManager())
               factory.setBrokerQueueManager(linkParams.getBrokerQueueManager() );
            if (null != linkParams.getBrokerVersion())
               factory.setBrokerVersion(linkParams.getBrokerVersion() );
            if (null != linkParams.getPubAckInterval())
               factory.setPubAckInterval(linkParams.getPubAckInterval() );
         }
      }
      catch( JMSException e )
      {
         // Any JMSException from a setter becomes GatewayException 219 with the link name, while
         // the 802 and 806 GatewayExceptions thrown above pass through unchanged.
         throw MgwUtil.GatewayException(e, 219, linkParams.getName());
      }
   }

/**
 * Create a JMS connection wrapper
 * @return the JmsConnection
 * @throws GatewayException - JMS Error
 */
   public JmsConnection createConnection() throws GatewayException
   {
      try
      {
         Object connection = null;
         // Topic and queue links use the type-specific creation call on the matching factory
         // subclass, and unified links use the generic createConnection. Every call passes the
         // currently stored credentials, so a changeParams call affects the next connection
         // created.
         if( m_linkType == JmsConnection.JMS_TOPIC_TYPE )
            connection = ( (TopicConnectionFactory)m_factory).createTopicConnection( m_username, m_password );
         else if( m_linkType == JmsConnection.JMS_QUEUE_TYPE )
            connection = ( (QueueConnectionFactory)m_factory).createQueueConnection( m_username, m_password );
         else
            connection = m_factory.createConnection( m_username, m_password );

         return new MQJmsConnection( (Connection)connection, m_linkType, m_tracer );
      }
      catch(JMSException e)
      {
         // A failed connection attempt becomes GatewayException 1005 with the link name.
         throw MgwUtil.GatewayException(e, 1005, m_linkName );
      }
   }

/**
 * Change the connection parameters
 * @param linkParams - The new link params
 */

   void changeParams( MQLinkParamsNFactory linkParams )
   {
      // Only the user and password are refreshed. Changes to host, channel, SSL or broker
      // parameters are not picked up by this instance, since those are applied only in the
      // constructor.
      m_username = linkParams.getUser();
      m_password = linkParams.getPassword();
   }


}
