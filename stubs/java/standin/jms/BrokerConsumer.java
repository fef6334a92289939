// Shared code of the JMS stand-ins over the ActiveMQ broker: a message consumer of a
// BrokerSession (queue receiver and topic subscriber at once), which passes each call to an
// ActiveMQ consumer. In MQ and AQ a rolled-back get or dequeue leaves the message on the queue for
// every consumer, whereas ActiveMQ keeps it in the consumer that received it; so after its
// session's rollback the consumer closes its ActiveMQ consumer (the broker then hands the message
// to any consumer) and opens a like one on next use. MQMessageConsumer and AQjmsConsumer are it
// under their vendors' names.
package standin.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

public class BrokerConsumer implements QueueReceiver, TopicSubscriber
{
  /** Opens the ActiveMQ consumer, the first time and again after a rollback. */
  public interface Opener
  {
    MessageConsumer open() throws JMSException;
  }

  private final BrokerSession m_session;
  private final Destination m_destination;
  private final boolean m_noLocal;
  private final Opener m_opener;
  private MessageConsumer m_consumer;

  protected BrokerConsumer(BrokerSession session, Destination destination, boolean noLocal,
                           Opener opener)
    throws JMSException
  {
    m_session = session;
    m_destination = destination;
    m_noLocal = noLocal;
    m_opener = opener;
    m_consumer = opener.open();
  }

  private MessageConsumer consumer() throws JMSException
  {
    if (m_consumer == null)
      m_consumer = m_opener.open();
    return m_consumer;
  }

  /** Called by the session after its rollback: gives the rolled-back messages back to the broker. */
  void afterRollback() throws JMSException
  {
    closeConsumer();
  }

  private void closeConsumer() throws JMSException
  {
    if (m_consumer != null)
    {
      m_consumer.close();
      m_consumer = null;
    }
  }

  public Message receive() throws JMSException
  {
    return consumer().receive();
  }

  public Message receive(long timeout) throws JMSException
  {
    return consumer().receive(timeout);
  }

  public Message receiveNoWait() throws JMSException
  {
    return consumer().receiveNoWait();
  }

  public String getMessageSelector() throws JMSException
  {
    return consumer().getMessageSelector();
  }

  public MessageListener getMessageListener() throws JMSException
  {
    return consumer().getMessageListener();
  }

  public void setMessageListener(MessageListener listener) throws JMSException
  {
    consumer().setMessageListener(listener);
  }

  public Queue getQueue() throws JMSException
  {
    return (Queue)m_destination;
  }

  public Topic getTopic() throws JMSException
  {
    return (Topic)m_destination;
  }

  public boolean getNoLocal() throws JMSException
  {
    return m_noLocal;
  }

  public void close() throws JMSException
  {
    m_session.forget(this);
    closeConsumer();
  }

  public String toString()
  {
    return getClass().getSimpleName() + "(" + m_destination + ")";
  }
}
