// Stand-in for com.ibm.mq.jms.MQConnectionFactory: an MQ JMS connection factory. The setters keep
// their values; a connection goes to the ActiveMQ broker at tcp://hostName:port (defaults
// localhost and 1414), carries the client ID and hands out sessions whose destinations are
// MQQueue and MQTopic. Only the host, the port and the client ID change what the broker does.
// As with an MQ get, each receive on a queue or durable subscription takes from the broker (no
// prefetch), so a new consumer with a selector finds its message at once; a rolled-back message
// is there again at once and never moved aside, as on a queue manager without a backout
// threshold. The JMS 2.0 contexts are not used by the agent and throw
// UnsupportedOperationException.
package com.ibm.mq.jms;

import java.net.URL;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSContext;
import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.RedeliveryPolicy;

public class MQConnectionFactory implements ConnectionFactory
{
  private String m_clientId;
  private int m_transportType;              // 0 bindings, 1 client
  private String m_hostName = "localhost";
  private int m_port = 1414;
  private String m_channel;
  private URL m_ccdtURL;
  private int m_ccsid = 819;
  private String m_queueManager;
  private String m_receiveExit;
  private String m_receiveExitInit;
  private String m_securityExit;
  private String m_securityExitInit;
  private String m_sendExit;
  private String m_sendExitInit;
  private String m_sslCipherSuite;
  private String m_sslPeerName;
  private int m_sslResetCount;
  private boolean m_sslFipsRequired;
  private String m_sslCertStores;
  private String m_brokerControlQueue;
  private String m_brokerPubQueue;
  private String m_brokerSubQueue;
  private String m_brokerQueueManager;
  private int m_brokerVersion;
  private int m_pubAckInterval;
  private int m_subscriptionStore;

  public MQConnectionFactory()
  {
  }

  public void setClientId(String clientId)
  {
    m_clientId = clientId;
  }

  public void setTransportType(int transportType) throws JMSException
  {
    m_transportType = transportType;
  }

  public void setHostName(String hostName)
  {
    m_hostName = hostName;
  }

  public void setPort(int port) throws JMSException
  {
    m_port = port;
  }

  public void setChannel(String channel) throws JMSException
  {
    m_channel = channel;
  }

  public void setCCDTURL(URL ccdtURL)
  {
    m_ccdtURL = ccdtURL;
  }

  public void setCCSID(int ccsid) throws JMSException
  {
    m_ccsid = ccsid;
  }

  public void setQueueManager(String queueManager) throws JMSException
  {
    m_queueManager = queueManager;
  }

  public void setReceiveExit(String receiveExit)
  {
    m_receiveExit = receiveExit;
  }

  public void setReceiveExitInit(String receiveExitInit)
  {
    m_receiveExitInit = receiveExitInit;
  }

  public void setSecurityExit(String securityExit)
  {
    m_securityExit = securityExit;
  }

  public void setSecurityExitInit(String securityExitInit)
  {
    m_securityExitInit = securityExitInit;
  }

  public void setSendExit(String sendExit)
  {
    m_sendExit = sendExit;
  }

  public void setSendExitInit(String sendExitInit)
  {
    m_sendExitInit = sendExitInit;
  }

  public void setSSLCipherSuite(String sslCipherSuite)
  {
    m_sslCipherSuite = sslCipherSuite;
  }

  public void setSSLPeerName(String sslPeerName) throws JMSException
  {
    m_sslPeerName = sslPeerName;
  }

  public void setSSLResetCount(int sslResetCount) throws JMSException
  {
    m_sslResetCount = sslResetCount;
  }

  public void setSSLFipsRequired(boolean sslFipsRequired)
  {
    m_sslFipsRequired = sslFipsRequired;
  }

  public void setSSLCertStores(String sslCertStores) throws JMSException
  {
    m_sslCertStores = sslCertStores;
  }

  public void setBrokerControlQueue(String brokerControlQueue) throws JMSException
  {
    m_brokerControlQueue = brokerControlQueue;
  }

  public void setBrokerPubQueue(String brokerPubQueue) throws JMSException
  {
    m_brokerPubQueue = brokerPubQueue;
  }

  public void setBrokerSubQueue(String brokerSubQueue) throws JMSException
  {
    m_brokerSubQueue = brokerSubQueue;
  }

  public void setBrokerQueueManager(String brokerQueueManager) throws JMSException
  {
    m_brokerQueueManager = brokerQueueManager;
  }

  public void setBrokerVersion(int brokerVersion) throws JMSException
  {
    m_brokerVersion = brokerVersion;
  }

  public void setPubAckInterval(int pubAckInterval) throws JMSException
  {
    m_pubAckInterval = pubAckInterval;
  }

  public void setSubscriptionStore(int subscriptionStore) throws JMSException
  {
    m_subscriptionStore = subscriptionStore;
  }

  public Connection createConnection() throws JMSException
  {
    return createConnection(null, null);
  }

  public Connection createConnection(String userName, String password) throws JMSException
  {
    return new MQConnection(openBroker(userName, password));
  }

  /** A connection to the broker at tcp://hostName:port with this factory's client ID. */
  ActiveMQConnection openBroker(String userName, String password) throws JMSException
  {
    ActiveMQConnectionFactory broker =
      new ActiveMQConnectionFactory("tcp://" + m_hostName + ":" + m_port);
    if (m_clientId != null)
    {
      broker.setClientID(m_clientId);
    }
    RedeliveryPolicy redelivery = broker.getRedeliveryPolicy();
    redelivery.setInitialRedeliveryDelay(0);
    redelivery.setRedeliveryDelay(0);
    redelivery.setMaximumRedeliveries(RedeliveryPolicy.NO_MAXIMUM_REDELIVERIES);
    broker.getPrefetchPolicy().setQueuePrefetch(0);
    broker.getPrefetchPolicy().setDurableTopicPrefetch(0);
    return (ActiveMQConnection)broker.createConnection(userName, password);
  }

  public JMSContext createContext()
  {
    throw notSupported("createContext");
  }

  public JMSContext createContext(int sessionMode)
  {
    throw notSupported("createContext");
  }

  public JMSContext createContext(String userName, String password)
  {
    throw notSupported("createContext");
  }

  public JMSContext createContext(String userName, String password, int sessionMode)
  {
    throw notSupported("createContext");
  }

  private static UnsupportedOperationException notSupported(String what)
  {
    return new UnsupportedOperationException("stand-in for MQ JMS " + what
                                             + ": not supported");
  }
}
