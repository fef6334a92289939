// Part of the stand-in for com.ibm.mq.jms: an MQ JMS connection, which passes each call to an
// ActiveMQ connection and wraps its sessions in MQSession, so that they hand out MQQueue and
// MQTopic destinations.
package com.ibm.mq.jms;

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

class MQConnection implements QueueConnection, TopicConnection
{
  private final ActiveMQConnection m_connection;

  MQConnection(ActiveMQConnection connection)
  {
    m_connection = connection;
  }

  public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException
  {
    return new MQSession((ActiveMQSession)m_connection.createSession(transacted, acknowledgeMode));
  }

  public Session createSession(int sessionMode) throws JMSException
  {
    return new MQSession((ActiveMQSession)m_connection.createSession(sessionMode));
  }

  public Session createSession() throws JMSException
  {
    return new MQSession((ActiveMQSession)m_connection.createSession());
  }

  public QueueSession createQueueSession(boolean transacted, int acknowledgeMode)
    throws JMSException
  {
    return new MQSession((ActiveMQSession)m_connection.createSession(transacted, acknowledgeMode));
  }

  public TopicSession createTopicSession(boolean transacted, int acknowledgeMode)
    throws JMSException
  {
    return new MQSession((ActiveMQSession)m_connection.createSession(transacted, acknowledgeMode));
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
    return m_connection.createConnectionConsumer(MQSession.toBroker(destination), selector, pool,
                                                 maxMessages);
  }

  public ConnectionConsumer createConnectionConsumer(Queue queue, String selector,
                                                     ServerSessionPool pool, int maxMessages)
    throws JMSException
  {
    return m_connection.createConnectionConsumer(MQSession.toBroker(queue), selector, pool,
                                                 maxMessages);
  }

  public ConnectionConsumer createConnectionConsumer(Topic topic, String selector,
                                                     ServerSessionPool pool, int maxMessages)
    throws JMSException
  {
    return m_connection.createConnectionConsumer(MQSession.toBroker(topic), selector, pool,
                                                 maxMessages);
  }

  public ConnectionConsumer createSharedConnectionConsumer(Topic topic, String name,
                                                           String selector,
                                                           ServerSessionPool pool, int maxMessages)
    throws JMSException
  {
    return m_connection.createSharedConnectionConsumer(MQSession.toBroker(topic), name, selector,
                                                       pool, maxMessages);
  }

  public ConnectionConsumer createDurableConnectionConsumer(Topic topic, String name,
                                                            String selector,
                                                            ServerSessionPool pool,
                                                            int maxMessages)
    throws JMSException
  {
    return m_connection.createDurableConnectionConsumer(MQSession.toBroker(topic), name, selector,
                                                        pool, maxMessages);
  }

  public ConnectionConsumer createSharedDurableConnectionConsumer(Topic topic, String name,
                                                                  String selector,
                                                                  ServerSessionPool pool,
                                                                  int maxMessages)
    throws JMSException
  {
    return m_connection.createSharedDurableConnectionConsumer(MQSession.toBroker(topic), name,
                                                              selector, pool, maxMessages);
  }

  public String toString()
  {
    return "MQConnection(" + m_connection + ")";
  }
}
