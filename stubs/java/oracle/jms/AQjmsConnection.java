// Part of the stand-in for oracle.jms: a connection of the database's queue provider, which
// passes each call to an ActiveMQ connection and wraps its sessions in AQjmsSession, with the
// database and the user that the sessions' getDBConnection opens.
package oracle.jms;

import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQSession;

class AQjmsConnection implements QueueConnection, TopicConnection
{
  private final ActiveMQConnection m_connection;
  private final OracleDataSource m_dataSource;
  private final String m_userName;
  private final String m_password;

  AQjmsConnection(ActiveMQConnection connection, OracleDataSource dataSource, String userName,
                  String password)
  {
    m_connection = connection;
    m_dataSource = dataSource;
    m_userName = userName;
    m_password = password;
  }

  private AQjmsSession wrap(Session session)
  {
    return new AQjmsSession((ActiveMQSession)session, m_dataSource, m_userName, m_password);
  }

  public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException
  {
    return wrap(m_connection.createSession(transacted, acknowledgeMode));
  }

  public Session createSession(int sessionMode) throws JMSException
  {
    return wrap(m_connection.createSession(sessionMode));
  }

  public Session createSession() throws JMSException
  {
    return wrap(m_connection.createSession());
  }

  public QueueSession createQueueSession(boolean transacted, int acknowledgeMode)
    throws JMSException
  {
    return wrap(m_connection.createSession(transacted, acknowledgeMode));
  }

  public TopicSession createTopicSession(boolean transacted, int acknowledgeMode)
    throws JMSException
  {
    return wrap(m_connection.createSession(transacted, acknowledgeMode));
  }

  public String getClientID() throws JMSException
  {
    return m_connection.getClientID();
  }

  public void setClientID(String clientID) throws JMSException
  {
    m_connection.setClientID(clientID);
  }

  public ConnectionMetaData getMetaData() throws JMSException
  {
    return m_connection.getMetaData();
  }

  public ExceptionListener getExceptionListener() throws JMSException
  {
    return m_connection.getExceptionListener();
  }

  public void setExceptionListener(ExceptionListener listener) throws JMSException
  {
    m_connection.setExceptionListener(listener);
  }

  public void start() throws JMSException
  {
    m_connection.start();
  }

  public void stop() throws JMSException
  {
    m_connection.stop();
  }

  public void close() throws JMSException
  {
    m_connection.close();
  }

  public ConnectionConsumer createConnectionConsumer(Destination destination, String selector,
                                                     ServerSessionPool pool, int maxMessages)
    throws JMSException
  {
    return m_connection.createConnectionConsumer(destination, selector, pool, maxMessages);
  }

  public ConnectionConsumer createConnectionConsumer(Queue queue, String selector,
                                                     ServerSessionPool pool, int maxMessages)
    throws JMSException
  {
    return m_connection.createConnectionConsumer(queue, selector, pool, maxMessages);
  }

  public ConnectionConsumer createConnectionConsumer(Topic topic, String selector,
                                                     ServerSessionPool pool, int maxMessages)
    throws JMSException
  {
    return m_connection.createConnectionConsumer(topic, selector, pool, maxMessages);
  }

  public ConnectionConsumer createSharedConnectionConsumer(Topic topic, String name,
                                                           String selector,
                                                           ServerSessionPool pool, int maxMessages)
    throws JMSException
  {
    return m_connection.createSharedConnectionConsumer(topic, name, selector, pool, maxMessages);
  }

  public ConnectionConsumer createDurableConnectionConsumer(Topic topic, String name,
                                                            String selector,
                                                            ServerSessionPool pool,
                                                            int maxMessages)
    throws JMSException
  {
    return m_connection.createDurableConnectionConsumer(topic, name, selector, pool,
                                                        maxMessages);
  }

  public ConnectionConsumer createSharedDurableConnectionConsumer(Topic topic, String name,
                                                                  String selector,
                                                                  ServerSessionPool pool,
                                                                  int maxMessages)
    throws JMSException
  {
    return m_connection.createSharedDurableConnectionConsumer(topic, name, selector, pool,
                                                              maxMessages);
  }

  public String toString()
  {
    return "AQjmsConnection(" + m_connection + ")";
  }
}
