// Shared code of the JMS stand-ins over the ActiveMQ broker: a session of MQ JMS (MQSession) or AQ
// JMS (AQjmsSession), which passes each call to an ActiveMQ session. createQueue and createTopic
// hand out the broker's own destinations unless the vendor's session hands out its own; where a
// BrokerDestination comes back, it is turned into the broker's queue or topic of the same name.
// Its consumers are BrokerConsumer, which a rollback makes give their rolled-back messages back
// to the queue; newConsumer makes them under the vendor's name.
package standin.jms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.jms.BytesMessage;
import javax.jms.Destination;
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

import org.apache.activemq.ActiveMQSession;

/**
 * Forwards each session call to one ActiveMQ session and records every consumer it makes in a list
 * that those consumers also reach. Consumers come from track, which asks the subclass's
 * newConsumer for the object and gives it an opener lambda; a consumer's close removes it again
 * through forget. Producers, senders, publishers and browsers are forwarded directly and are not
 * recorded.
 */
public abstract class BrokerSession implements QueueSession, TopicSession
{
  private final ActiveMQSession m_session;
  private final List<BrokerConsumer> m_consumers = new ArrayList<BrokerConsumer>();

  protected BrokerSession(ActiveMQSession session)
  {
    m_session = session;
  }

  /** The vendor's consumer for a destination of this session. */
  protected abstract BrokerConsumer newConsumer(Destination destination, boolean noLocal,
                                                BrokerConsumer.Opener opener)
    throws JMSException;

  static Queue toBroker(Queue queue) throws JMSException
  {
    return queue instanceof BrokerDestination ? (Queue)((BrokerDestination)queue).toBroker()
                                              : queue;
  }

  static Topic toBroker(Topic topic) throws JMSException
  {
    return topic instanceof BrokerDestination ? (Topic)((BrokerDestination)topic).toBroker()
                                              : topic;
  }

  static Destination toBroker(Destination destination) throws JMSException
  {
    return destination instanceof BrokerDestination
           ? ((BrokerDestination)destination).toBroker() : destination;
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
    // The ActiveMQ rollback runs first. Then each recorded consumer closes its ActiveMQ consumer,
    // and its next receive or listener call opens a new one through its opener.
    m_session.rollback();
    for (BrokerConsumer consumer : new ArrayList<BrokerConsumer>(m_consumers))
      consumer.afterRollback();
  }

  private BrokerConsumer track(Destination destination, boolean noLocal,
                               BrokerConsumer.Opener opener)
    throws JMSException
  {
    BrokerConsumer consumer = newConsumer(destination, noLocal, opener);
    m_consumers.add(consumer);
    return consumer;
  }

  void forget(BrokerConsumer consumer)
  {
    m_consumers.remove(consumer);
  }

  public void close() throws JMSException
  {
    m_session.close();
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
    return m_session.createProducer(toBroker(destination));
  }

  public QueueSender createSender(Queue queue) throws JMSException
  {
    return m_session.createSender(toBroker(queue));
  }

  public TopicPublisher createPublisher(Topic topic) throws JMSException
  {
    return m_session.createPublisher(toBroker(topic));
  }

  public MessageConsumer createConsumer(Destination destination) throws JMSException
  {
    // The lambda calls toBroker each time it runs, so a consumer reopened after a rollback again
    // gets the broker's destination, while the wrapper keeps the caller's original destination.
    return track(destination, false, () -> m_session.createConsumer(toBroker(destination)));
  }

  public MessageConsumer createConsumer(Destination destination, String selector)
    throws JMSException
  {
    return track(destination, false, () -> m_session.createConsumer(toBroker(destination), selector));
  }

  public MessageConsumer createConsumer(Destination destination, String selector,
                                        boolean noLocal)
    throws JMSException
  {
    return track(destination, noLocal, () -> m_session.createConsumer(toBroker(destination), selector, noLocal));
  }

  public QueueReceiver createReceiver(Queue queue) throws JMSException
  {
    return track(queue, false, () -> m_session.createReceiver(toBroker(queue)));
  }

  public QueueReceiver createReceiver(Queue queue, String selector) throws JMSException
  {
    return track(queue, false, () -> m_session.createReceiver(toBroker(queue), selector));
  }

  public QueueBrowser createBrowser(Queue queue) throws JMSException
  {
    return m_session.createBrowser(toBroker(queue));
  }

  public QueueBrowser createBrowser(Queue queue, String selector) throws JMSException
  {
    return m_session.createBrowser(toBroker(queue), selector);
  }

  public TopicSubscriber createSubscriber(Topic topic) throws JMSException
  {
    return track(topic, false, () -> m_session.createSubscriber(toBroker(topic)));
  }

  public TopicSubscriber createSubscriber(Topic topic, String selector, boolean noLocal)
    throws JMSException
  {
    return track(topic, noLocal, () -> m_session.createSubscriber(toBroker(topic), selector, noLocal));
  }

  public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException
  {
    return track(topic, false, () -> m_session.createDurableSubscriber(toBroker(topic), name));
  }

  public TopicSubscriber createDurableSubscriber(Topic topic, String name, String selector,
                                                 boolean noLocal)
    throws JMSException
  {
    return track(topic, noLocal, () -> m_session.createDurableSubscriber(toBroker(topic), name, selector, noLocal));
  }

  public MessageConsumer createDurableConsumer(Topic topic, String name) throws JMSException
  {
    return track(topic, false, () -> m_session.createDurableConsumer(toBroker(topic), name));
  }

  public MessageConsumer createDurableConsumer(Topic topic, String name, String selector,
                                               boolean noLocal)
    throws JMSException
  {
    return track(topic, noLocal, () -> m_session.createDurableConsumer(toBroker(topic), name, selector, noLocal));
  }

  public MessageConsumer createSharedConsumer(Topic topic, String name) throws JMSException
  {
    return track(topic, false, () -> m_session.createSharedConsumer(toBroker(topic), name));
  }

  public MessageConsumer createSharedConsumer(Topic topic, String name, String selector)
    throws JMSException
  {
    return track(topic, false, () -> m_session.createSharedConsumer(toBroker(topic), name, selector));
  }

  public MessageConsumer createSharedDurableConsumer(Topic topic, String name)
    throws JMSException
  {
    return track(topic, false, () -> m_session.createSharedDurableConsumer(toBroker(topic), name));
  }

  public MessageConsumer createSharedDurableConsumer(Topic topic, String name, String selector)
    throws JMSException
  {
    return track(topic, false, () -> m_session.createSharedDurableConsumer(toBroker(topic), name, selector));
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
    return getClass().getSimpleName() + "(" + m_session + ")";
  }
}
