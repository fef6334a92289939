package oracle.mgw.drivers.aq.jms;

import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;

import oracle.jdbc.pool.OracleDataSource;
import oracle.jms.AQjmsFactory;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.JmsConnection;
import oracle.mgw.drivers.aq.AQConnectionMgr;
import oracle.mgw.drivers.aq.AQLinkParamsNFactory;

/**
 * AQJmsConnectionFactory builds JMS Connections to AQ database.
 */
public class AQJmsConnectionFactory
{
  // AQjmsFactory boolean parameter for J2EE compliance
  public final static boolean J2EE_COMPLIANT = true;

  private Trace m_tracer;
  private int   m_jmsConnType;  // queue, topic or unified
  private ConnectionFactory m_connFactory;

  private String m_username; // user login name for JMS Connection
  private String m_password;  // password for JMS Connection
  private boolean m_foreignAQ;
  private String  m_linkName;
  private String  m_jmsClientID;

  
  /**
   * Create JMSConnectionFactory based on user-supplied parameters.
   *
   * @param params   object to obtain user-supplied params
   * @param ods      user-supplied OracleDataSource, or null
   */
  public AQJmsConnectionFactory(AQLinkParamsNFactory params, OracleDataSource ods, Trace tracer)
    throws GatewayException
  {
    m_tracer = tracer;
    m_linkName = params.getName();
    m_username = params.getUser();
    m_password = params.getPassword();

    // createConnectionFactory derives the same type from params, so the factory kind and the casts
    // in getConnection stay in step.
    m_jmsConnType = getJmsConnectionType(params);
    m_foreignAQ = params.isForeignLink();
    if (m_foreignAQ) { // for foreign AQ use "MGW_Client_" + linkName
      // E.g. link "L1" gives client ID "MGW_Client_L1".
      m_jmsClientID = "MGW_Client_" + m_linkName;
    }  
    else { // for local AQ use default client ID or "MGW_JMSID_" + agentName
      String agentName = params.getAgentName();
      if (MgwUtil.isDefaultAgentName(agentName)){
        m_jmsClientID = "MGW_JMS_CLIENT";
      }
      else { 
        // E.g. agent "A1" gives "MGW_JMSID_A1"; the default agent always shares the fixed ID
        // above.
        m_jmsClientID = "MGW_JMSID_" + params.getAgentName();
      }
    }
    // Must run last: it reads params directly, but the fields above must be ready before any
    // connection is made.
    m_connFactory = createConnectionFactory(params, ods);
  }
    
  /**
   * create the native JMS Connection: Queue, Topic or Unified.
   * @throws GatewayException
   */
  public JmsConnection createConnection()
    throws GatewayException
  {
    try {
      if (m_tracer.isLevel(1)) m_tracer.trace("creating JMS Connection", 1);
      // The cast inside getConnection relies on m_connFactory having been built for the same
      // m_jmsConnType.
      Connection conn = getConnection(m_jmsConnType, m_connFactory, m_username, m_password);
      if (m_tracer.isLevel(3)) m_tracer.trace("created JMS Connection: "+conn, 3);
      // The client ID must be set right after creation; JMS rejects setClientID once the
      // connection has been used.
      initConnection(conn);
      return new JmsConnection(conn, m_jmsConnType, m_tracer);
    } catch (JMSException jmsex) {
      // Only getConnection throws JMSException here; GatewayExceptions from initConnection pass
      // through unchanged.
      throw MgwUtil.GatewayException(jmsex, 1005, m_linkName);
    }
  }

  /**
   * Initialize the new JMS Connection settings.
   */
  protected void initConnection(Connection conn)
    throws GatewayException
  {
    // A null connection is rejected with error 201 before setClientID is attempted.
    if (null == conn) throw MgwUtil.GatewayException(null, 201, "JMS Connection is NULL");
    try {
      m_tracer.trace("setting JMS ClientID: "+m_jmsClientID, 3);
      conn.setClientID(m_jmsClientID);
    } catch (JMSException jmsex) {
      try { conn.close(); } catch (JMSException closeEx) { }
      throw MgwUtil.GatewayException(jmsex, 1000, jmsex.getErrorCode());
    }
  }

  /**
   * Create the native AQjms ConnectionFactory instance.
   */
  protected ConnectionFactory createConnectionFactory(AQLinkParamsNFactory linkParams, OracleDataSource ods)
    throws GatewayException
  {
    ConnectionFactory cf = null;
    int connType = AQJmsConnectionFactory.getJmsConnectionType(linkParams);
    try {
      // A supplied OracleDataSource takes precedence; the JDBC URL is built only when none is
      // given.
      if (null == ods) { // using JDBC URL
        Properties jdbcProps = null;
        // Null properties pass no extra JDBC settings.
        cf = getConnectionFactory(connType, AQConnectionMgr.getConnectionURL(linkParams.getConnType(), linkParams.getDatabase()), jdbcProps, J2EE_COMPLIANT);
      } 
      else { // use OracleDataSource
        cf = getConnectionFactory(connType, ods, J2EE_COMPLIANT);
      }
    } catch (JMSException jmsex) {
        throw MgwUtil.GatewayException(jmsex, 1000, jmsex.getErrorCode());
    }      
    return cf;
  }

  /**
   * Get the JMS connection type from the LinkParams LinkType.
   */
  public static int getJmsConnectionType(AQLinkParamsNFactory linkParams) {
    // -1 is never returned, since every branch assigns. Link type 3 gives 0 (queue), 4 gives 1
    // (topic), anything else gives 2 (unified); these codes must match the switches below and in
    // AQJmsDestData.
    int connType = -1;
    int linkType = linkParams.getLinkType();
    if (AQLinkParamsNFactory.JMS_QUEUE_LINK == linkType) {
      connType = JmsConnection.JMS_QUEUE_TYPE;
    }
    else if (AQLinkParamsNFactory.JMS_TOPIC_LINK == linkType) {
      connType = JmsConnection.JMS_TOPIC_TYPE;
    }
    else { // unified
      connType = JmsConnection.JMS_UNIFIED_TYPE;
    }
    return connType;
  }

  
  /**
   * Get the JMS ConnectionFactory via AQJmsFactory methods. 
   * @param connType connection type: queue, topic or unified.
   * @param jdbcURL  JDBC URL as String.
   * @param props    JDBC properties, may be null
   * @param j2eeCompliant - should be set to true
   */
  public static ConnectionFactory getConnectionFactory(int connType, String jdbcURL, Properties props, boolean j2eeCompliant) 
    throws JMSException
  {
    ConnectionFactory jmsCf=null;
    // Any code other than 0 or 1, including -1, gets a unified factory.
    switch (connType) {
      case JmsConnection.JMS_QUEUE_TYPE : jmsCf = AQjmsFactory.getQueueConnectionFactory(jdbcURL,props,j2eeCompliant); break;
      case JmsConnection.JMS_TOPIC_TYPE : jmsCf = AQjmsFactory.getTopicConnectionFactory(jdbcURL,props,j2eeCompliant); break;
      default: jmsCf = AQjmsFactory.getConnectionFactory(jdbcURL,props,j2eeCompliant);      break;
    }
    return jmsCf;
  }
  
  /**
   * Get the JMS ConnectionFactory via AQJmsFactory methods. 
   * @param connType connection type: queue, topic or unified.
   * @param ods OracleDataSource instance.
   * @param j2eeCompliant - should be set to true
   * @throws JMSException
   */
  public static ConnectionFactory getConnectionFactory(int connType, OracleDataSource ods, boolean j2eeCompliant) 
    throws JMSException
  {
    ConnectionFactory jmsCf=null;
    switch (connType) {
      case JmsConnection.JMS_QUEUE_TYPE : jmsCf = AQjmsFactory.getQueueConnectionFactory(ods,j2eeCompliant); break;
      case JmsConnection.JMS_TOPIC_TYPE : jmsCf = AQjmsFactory.getTopicConnectionFactory(ods,j2eeCompliant); break;
      default: jmsCf = AQjmsFactory.getConnectionFactory(ods,j2eeCompliant);      break;
    }
    return jmsCf;
  }

  /**
   * get the JMS Connection: either Queue-, Topic- or UnifiedConnection.
   * @param connType  queue, topic or unified
   * @param cf        JMS ConnectionFactory used to create Connection.
   * @param username
   * @param password
   * @return JMS Connection
   */
  public static Connection getConnection(int connType, ConnectionFactory cf, String username, String password) 
    throws JMSException
  {
    Connection conn=null;
    switch (connType){
      // The casts require cf to implement the matching interface; a factory from
      // getConnectionFactory with the same connType meets this.
      case JmsConnection.JMS_QUEUE_TYPE : conn = ((QueueConnectionFactory)cf).createQueueConnection(username,password); break;
      case JmsConnection.JMS_TOPIC_TYPE : conn = ((TopicConnectionFactory)cf).createTopicConnection(username,password); break;
      default: conn = cf.createConnection(username,password); break;
    }
    return conn;
  }
  
}
