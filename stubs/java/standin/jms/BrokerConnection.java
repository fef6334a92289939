// Shared code of the JMS stand-ins over the ActiveMQ broker: a connection of MQ JMS
// (MQConnection) or AQ JMS (AQjmsConnection), which passes each call to an ActiveMQ connection
// and has the vendor's connection wrap its sessions in the vendor's BrokerSession. Where a
// BrokerDestination comes back, it is turned into the broker's queue or topic of the same name.
package standin.jms;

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

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQSession;

/**
 * Forwards every connection call to one ActiveMQ connection held for the object's lifetime, so one
 * instance serves both the queue and the topic API. All five session factories go through the
 * subclass's wrap, so sessions reach callers only as the vendor's BrokerSession. Connection
 * consumers go straight to ActiveMQ with the destination converted by BrokerSession.toBroker, so
 * their sessions are ActiveMQ's own and are not tracked for rollback.
 */
public abstract class BrokerConnection implements QueueConnection, TopicConnection
{
  private final ActiveMQConnection m_connection;

  protected BrokerConnection(ActiveMQConnection connection)
  {
    m_connection = connection;
  }

  /** The vendor's session over an ActiveMQ session of this connection. */
  protected abstract BrokerSession wrap(ActiveMQSession session);

  public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException
  {
    // The cast holds because ActiveMQConnection.createSession returns an ActiveMQSession.
    return wrap((ActiveMQSession)m_connection.createSession(transacted, acknowledgeMode));
  }

  public Session createSession(int sessionMode) throws JMSException
  {
    return wrap((ActiveMQSession)m_connection.createSession(sessionMode));
  }

  public Session createSession() throws JMSException
  {
    return wrap((ActiveMQSession)m_connection.createSession());
  }

  public QueueSession createQueueSession(boolean transacted, int acknowledgeMode)
    throws JMSException
  {
    return wrap((ActiveMQSession)m_connection.createSession(transacted, acknowledgeMode));
  }

  public TopicSession createTopicSession(boolean transacted, int acknowledgeMode)
    throws JMSException
  {
    return wrap((ActiveMQSession)m_connection.createSession(transacted, acknowledgeMode));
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
    return m_connection.createConnectionConsumer(BrokerSession.toBroker(destination), selector,
                                                 pool, maxMessages);
  }

  public ConnectionConsumer createConnectionConsumer(Queue queue, String selector,
                                                     ServerSessionPool pool, int maxMessages)
    throws JMSException
  {
    return m_connection.createConnectionConsumer(BrokerSession.toBroker(queue), selector, pool,
                                                 maxMessages);
  }

  public ConnectionConsumer createConnectionConsumer(Topic topic, String selector,
                                                     ServerSessionPool pool, int maxMessages)
    throws JMSException
  {
    return m_connection.createConnectionConsumer(BrokerSession.toBroker(topic), selector, pool,
                                                 maxMessages);
  }

  public ConnectionConsumer createSharedConnectionConsumer(Topic topic, String name,
                                                           String selector,
                                                           ServerSessionPool pool, int maxMessages)
    throws JMSException
  {
    return m_connection.createSharedConnectionConsumer(BrokerSession.toBroker(topic), name,
                                                       selector, pool, maxMessages);
  }

  public ConnectionConsumer createDurableConnectionConsumer(Topic topic, String name,
                                                            String selector,
                                                            ServerSessionPool pool,
                                                            int maxMessages)
    throws JMSException
  {
    return m_connection.createDurableConnectionConsumer(BrokerSession.toBroker(topic), name,
                                                        selector, pool, maxMessages);
  }

  public ConnectionConsumer createSharedDurableConnectionConsumer(Topic topic, String name,
                                                                  String selector,
                                                                  ServerSessionPool pool,
                                                                  int maxMessages)
    throws JMSException
  {
    return m_connection.createSharedDurableConnectionConsumer(BrokerSession.toBroker(topic), name,
                                                              selector, pool, maxMessages);
  }

  public String toString()
  {
    return getClass().getSimpleName() + "(" + m_connection + ")";
  }
}
