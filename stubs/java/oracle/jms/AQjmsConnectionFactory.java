// Part of the stand-in for oracle.jms: the connection factory that AQjmsFactory hands out, queue,
// topic and unified at once. It keeps the database's data source and the JDBC properties it was
// given; a connection goes to the ActiveMQ broker named by the system property
// oracle.jms.standin.broker (default tcp://localhost:61616), and its sessions open the database
// with the same user and password. Without a user, the properties' user and password are used.
// As with an AQ dequeue, each receive on a queue or durable subscription takes from the broker
// (no prefetch), so a new consumer with a selector finds its message at once; a rolled-back
// message is there again at once and never moved aside by the broker. The JMS 2.0 contexts are
// not used by the agent and throw UnsupportedOperationException.
package oracle.jms;

import java.util.Properties;

import javax.jms.Connection;
import javax.jms.JMSContext;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.RedeliveryPolicy;

class AQjmsConnectionFactory implements QueueConnectionFactory, TopicConnectionFactory
{
  static final String BROKER_PROPERTY = "oracle.jms.standin.broker";
  static final String DEFAULT_BROKER = "tcp://localhost:61616";

  private final OracleDataSource m_dataSource;
  private final Properties m_info;

  AQjmsConnectionFactory(OracleDataSource dataSource, Properties info)
  {
    m_dataSource = dataSource;
    m_info = info;
  }

  public Connection createConnection() throws JMSException
  {
    return open(null, null);
  }

  public Connection createConnection(String userName, String password) throws JMSException
  {
    return open(userName, password);
  }

  public QueueConnection createQueueConnection() throws JMSException
  {
    return open(null, null);
  }

  public QueueConnection createQueueConnection(String userName, String password)
    throws JMSException
  {
    return open(userName, password);
  }

  public TopicConnection createTopicConnection() throws JMSException
  {
    return open(null, null);
  }

  public TopicConnection createTopicConnection(String userName, String password)
    throws JMSException
  {
    return open(userName, password);
  }

  private AQjmsConnection open(String userName, String password) throws JMSException
  {
    if (userName == null && m_info != null)
    {
      userName = m_info.getProperty("user");
      password = m_info.getProperty("password");
    }
    ActiveMQConnectionFactory broker =
      new ActiveMQConnectionFactory(System.getProperty(BROKER_PROPERTY, DEFAULT_BROKER));
    RedeliveryPolicy redelivery = broker.getRedeliveryPolicy();
    redelivery.setInitialRedeliveryDelay(0);
    redelivery.setRedeliveryDelay(0);
    redelivery.setMaximumRedeliveries(RedeliveryPolicy.NO_MAXIMUM_REDELIVERIES);
    broker.getPrefetchPolicy().setQueuePrefetch(0);
    broker.getPrefetchPolicy().setDurableTopicPrefetch(0);
    return new AQjmsConnection((ActiveMQConnection)broker.createConnection(userName, password),
                               m_dataSource, userName, password);
  }

  public JMSContext createContext()
  {
    throw notSupported();
  }

  public JMSContext createContext(int sessionMode)
  {
    throw notSupported();
  }

  public JMSContext createContext(String userName, String password)
  {
    throw notSupported();
  }

  public JMSContext createContext(String userName, String password, int sessionMode)
  {
    throw notSupported();
  }

  private static UnsupportedOperationException notSupported()
  {
    return new UnsupportedOperationException("stand-in for AQ JMS createContext: not supported");
  }
}
