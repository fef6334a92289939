// Stand-in for com.tibco.tibrv.TibrvRvdTransport: a transport through a Rendezvous daemon, made
// here as a JMS connection to the ActiveMQ broker that the daemon parameter names: tcp:[host:]port
// (the "tcp:" may be left out; the host defaults to localhost; no daemon means tcp:7500) picks
// tcp://host:port. Service and network are accepted and not used. A subject is the ActiveMQ topic
// of the same name (ActiveMQ topics use the same '.', '*' and '>' wildcards); a message crosses
// as a non-persistent BytesMessage holding TibrvMsg's own encoding. Each listener has its own
// session and consumer, whose messages go to the listener's queue. A broken connection makes the
// transport invalid.
package com.tibco.tibrv;

import java.util.HashMap;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

public class TibrvRvdTransport extends TibrvTransport
{
  private final Connection m_connection;
  private final Session m_session;
  private final MessageProducer m_producer;
  private final Map<TibrvListener, Session> m_sessions = new HashMap<TibrvListener, Session>();

  public TibrvRvdTransport(String service, String network, String daemon) throws TibrvException
  {
    Tibrv.checkOpen();
    String url = brokerUrl(daemon);
    Connection connection = null;
    try
    {
      ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(url);
      factory.setWatchTopicAdvisories(false);
      connection = factory.createConnection();
      connection.setExceptionListener(e -> invalidate());
      connection.start();
      m_session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
      m_producer = m_session.createProducer(null);
      m_producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
      m_connection = connection;
      Tibrv.register(this);
    }
    catch (JMSException | RuntimeException e)
    {
      close(connection);
      throw new TibrvException("cannot reach the daemon " + daemon + " (the broker at " + url + ")",
                               e);
    }
    catch (TibrvException e)
    {
      close(connection);
      throw e;
    }
  }

  public synchronized void send(TibrvMsg msg) throws TibrvException
  {
    if (!isValid())
      throw new TibrvException("the transport is not valid");
    String subject = msg.getSendSubject();
    checkSubject(subject, false);
    try
    {
      BytesMessage message = m_session.createBytesMessage();
      message.writeBytes(msg.toBytes());
      m_producer.send(m_session.createTopic(subject), message);
    }
    catch (JMSException e)
    {
      throw new TibrvException("cannot send to subject " + subject, e);
    }
  }

  public void destroy()
  {
    super.destroy();
    Tibrv.unregister(this);
    close(m_connection);
  }

  void listen(TibrvListener listener) throws TibrvException
  {
    Session session = null;
    try
    {
      session = m_connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
      MessageConsumer consumer = session.createConsumer(session.createTopic(listener.getSubject()));
      consumer.setMessageListener(message -> receive(listener, message));
      synchronized (m_sessions)
      {
        m_sessions.put(listener, session);
      }
    }
    catch (JMSException e)
    {
      close(session);
      throw new TibrvException("cannot listen on subject " + listener.getSubject(), e);
    }
  }

  void unlisten(TibrvListener listener)
  {
    Session session;
    synchronized (m_sessions)
    {
      session = m_sessions.remove(listener);
    }
    close(session);
  }

  // Messages that are not in the stand-in's encoding (for example another client's) are skipped.
  private static void receive(TibrvListener listener, Message message)
  {
    try
    {
      if (!(message instanceof BytesMessage))
        return;
      BytesMessage bytesMessage = (BytesMessage)message;
      byte[] bytes = new byte[(int)bytesMessage.getBodyLength()];
      bytesMessage.readBytes(bytes);
      TibrvMsg msg = TibrvMsg.fromBytes(bytes);
      if (msg != null)
        listener.deliver(msg);
    }
    catch (JMSException | TibrvException e)
    {
      System.err.println("TibrvRvdTransport: dropped a message on subject "
                         + listener.getSubject() + ": " + e);
    }
  }

  /** tcp:[host:]port, or [host:]port, to tcp://host:port. */
  static String brokerUrl(String daemon) throws TibrvException
  {
    String text = (daemon == null || daemon.trim().isEmpty()) ? "tcp:7500" : daemon.trim();
    if (text.startsWith("tcp:"))
      text = text.substring(4);
    int colon = text.lastIndexOf(':');
    String host = (colon < 0) ? "" : text.substring(0, colon);
    String port = text.substring(colon + 1);
    int number;
    try
    {
      number = Integer.parseInt(port);
    }
    catch (NumberFormatException e)
    {
      number = -1;
    }
    if (number < 1 || number > 65535 || host.contains(":") || host.contains("/"))
      throw new TibrvException("the daemon " + daemon + " is not tcp:[host:]port");
    return "tcp://" + (host.isEmpty() ? "localhost" : host) + ":" + number;
  }

  private static void close(AutoCloseable closeable)
  {
    if (closeable == null)
      return;
    try
    {
      closeable.close();
    }
    catch (Exception e)
    {
      // already closed or broken: nothing left to release
    }
  }
}
