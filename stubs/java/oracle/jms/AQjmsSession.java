// Stand-in for oracle.jms.AQjmsSession: a JMS session of the database's queue provider, which
// passes each call to an ActiveMQ session; queue and topic names such as OWNER.NAME are ActiveMQ
// destination names as they are. It adds getDBConnection, which opens the stand-in database
// (through the data source of the session's factory, with the connection's user) on first use
// and keeps it until the session closes, and unsubscribe by topic, which reports a missing
// subscriber as ORA-24035. Its consumers are AQjmsConsumer, which a rollback makes give their
// rolled-back messages back to the queue, as an AQ dequeue does.
package oracle.jms;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.activemq.ActiveMQSession;

public class AQjmsSession implements QueueSession, TopicSession
{
  private final ActiveMQSession m_session;
  private final OracleDataSource m_dataSource;
  private final String m_userName;
  private final String m_password;
  private Connection m_dbConnection;
  private final List<AQjmsConsumer> m_consumers = new ArrayList<AQjmsConsumer>();

  AQjmsSession(ActiveMQSession session, OracleDataSource dataSource, String userName,
               String password)
  {
    m_session = session;
    m_dataSource = dataSource;
    m_userName = userName;
    m_password = password;
  }

  public Connection getDBConnection() throws JMSException
  {
    if (m_dbConnection == null)
    {
      try
      {
        m_dbConnection = m_userName == null ? m_dataSource.getConnection()
                                            : m_dataSource.getConnection(m_userName, m_password);
      }
      catch (SQLException e)
      {
        throw new AQjmsException(e);
      }
    }
    return m_dbConnection;
  }

  public void unsubscribe(Topic topic, String subscriptionName) throws JMSException
  {
    try
    {
      m_session.unsubscribe(subscriptionName);
    }
    catch (InvalidDestinationException e)
    {
      String reason = "ORA-24035: AQ agent " + subscriptionName + " is not a subscriber for queue "
                      + topic;
      throw new AQjmsException(new SQLException(reason, "99999", 24035));
    }
  }

  public Queue createQueue(String queueName) throws JMSException
  {
    return m_session.createQueue(queueName);
  }

  public Topic createTopic(String topicName) throws JMSException
  {
    return m_session.createTopic(topicName);
  }

  public BytesMessage createBytesMessage() throws JMSException
  {
    return m_session.createBytesMessage();
  }

  public MapMessage createMapMessage() throws JMSException
  {
    return m_session.createMapMessage();
  }

  public Message createMessage() throws JMSException
  {
    return m_session.createMessage();
  }

  public ObjectMessage createObjectMessage() throws JMSException
  {
    return m_session.createObjectMessage();
  }

  public ObjectMessage createObjectMessage(Serializable object) throws JMSException
  {
    return m_session.createObjectMessage(object);
  }

  public StreamMessage createStreamMessage() throws JMSException
  {
    return m_session.createStreamMessage();
  }

  public TextMessage createTextMessage() throws JMSException
  {
    return m_session.createTextMessage();
  }

  public TextMessage createTextMessage(String text) throws JMSException
  {
    return m_session.createTextMessage(text);
  }

  public boolean getTransacted() throws JMSException
  {
    return m_session.getTransacted();
  }

  public int getAcknowledgeMode() throws JMSException
  {
    return m_session.getAcknowledgeMode();
  }

  public void commit() throws JMSException
  {
    m_session.commit();
  }

  public void rollback() throws JMSException
  {
    m_session.rollback();
    for (AQjmsConsumer consumer : new ArrayList<AQjmsConsumer>(m_consumers))
      consumer.afterRollback();
  }

  private AQjmsConsumer track(Destination destination, boolean noLocal,
                              AQjmsConsumer.Opener opener)
    throws JMSException
  {
    AQjmsConsumer consumer = new AQjmsConsumer(this, destination, noLocal, opener);
    m_consumers.add(consumer);
    return consumer;
  }

  void forget(AQjmsConsumer consumer)
  {
    m_consumers.remove(consumer);
  }

  public void close() throws JMSException
  {
    try
    {
      m_session.close();
    }
    finally
    {
      closeDBConnection();
    }
  }

  private void closeDBConnection() throws JMSException
  {
    if (m_dbConnection != null)
    {
      try
      {
        m_dbConnection.close();
      }
      catch (SQLException e)
      {
        throw new AQjmsException(e);
      }
      finally
      {
        m_dbConnection = null;
      }
    }
  }

  public void recover() throws JMSException
  {
    m_session.recover();
  }

  public MessageListener getMessageListener() throws JMSException
  {
    return m_session.getMessageListener();
  }

  public void setMessageListener(MessageListener listener) throws JMSException
  {
    m_session.setMessageListener(listener);
  }

  public void run()
  {
    m_session.run();
  }

  public MessageProducer createProducer(Destination destination) throws JMSException
  {
    return m_session.createProducer(destination);
  }

  public QueueSender createSender(Queue queue) throws JMSException
  {
    return m_session.createSender(queue);
  }

  public TopicPublisher createPublisher(Topic topic) throws JMSException
  {
    return m_session.createPublisher(topic);
  }

  public MessageConsumer createConsumer(Destination destination) throws JMSException
  {
    return track(destination, false, () -> m_session.createConsumer(destination));
  }

  public MessageConsumer createConsumer(Destination destination, String selector)
    throws JMSException
  {
    return track(destination, false, () -> m_session.createConsumer(destination, selector));
  }

  public MessageConsumer createConsumer(Destination destination, String selector,
                                        boolean noLocal)
    throws JMSException
  {
    return track(destination, noLocal, () -> m_session.createConsumer(destination, selector, noLocal));
  }

  public QueueReceiver createReceiver(Queue queue) throws JMSException
  {
    return track(queue, false, () -> m_session.createReceiver(queue));
  }

  public QueueReceiver createReceiver(Queue queue, String selector) throws JMSException
  {
    return track(queue, false, () -> m_session.createReceiver(queue, selector));
  }

  public QueueBrowser createBrowser(Queue queue) throws JMSException
  {
    return m_session.createBrowser(queue);
  }

  public QueueBrowser createBrowser(Queue queue, String selector) throws JMSException
  {
    return m_session.createBrowser(queue, selector);
  }

  public TopicSubscriber createSubscriber(Topic topic) throws JMSException
  {
    return track(topic, false, () -> m_session.createSubscriber(topic));
  }

  public TopicSubscriber createSubscriber(Topic topic, String selector, boolean noLocal)
    throws JMSException
  {
    return track(topic, noLocal, () -> m_session.createSubscriber(topic, selector, noLocal));
  }

  public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException
  {
    return track(topic, false, () -> m_session.createDurableSubscriber(topic, name));
  }

  public TopicSubscriber createDurableSubscriber(Topic topic, String name, String selector,
                                                 boolean noLocal)
    throws JMSException
  {
    return track(topic, noLocal, () -> m_session.createDurableSubscriber(topic, name, selector, noLocal));
  }

  public MessageConsumer createDurableConsumer(Topic topic, String name) throws JMSException
  {
    return track(topic, false, () -> m_session.createDurableConsumer(topic, name));
  }

  public MessageConsumer createDurableConsumer(Topic topic, String name, String selector,
                                               boolean noLocal)
    throws JMSException
  {
    return track(topic, noLocal, () -> m_session.createDurableConsumer(topic, name, selector, noLocal));
  }

  public MessageConsumer createSharedConsumer(Topic topic, String name) throws JMSException
  {
    return track(topic, false, () -> m_session.createSharedConsumer(topic, name));
  }

  public MessageConsumer createSharedConsumer(Topic topic, String name, String selector)
    throws JMSException
  {
    return track(topic, false, () -> m_session.createSharedConsumer(topic, name, selector));
  }

  public MessageConsumer createSharedDurableConsumer(Topic topic, String name)
    throws JMSException
  {
    return track(topic, false, () -> m_session.createSharedDurableConsumer(topic, name));
  }

  public MessageConsumer createSharedDurableConsumer(Topic topic, String name, String selector)
    throws JMSException
  {
    return track(topic, false, () -> m_session.createSharedDurableConsumer(topic, name, selector));
  }

  public TemporaryQueue createTemporaryQueue() throws JMSException
  {
    return m_session.createTemporaryQueue();
  }

  public TemporaryTopic createTemporaryTopic() throws JMSException
  {
    return m_session.createTemporaryTopic();
  }

  public void unsubscribe(String name) throws JMSException
  {
    m_session.unsubscribe(name);
  }

  public String toString()
  {
    return "AQjmsSession(" + m_session + ")";
  }
}
