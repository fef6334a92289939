// Stand-in for com.ibm.mq.MQQueueManager: a connection to a queue manager. The queue manager is
// the ActiveMQ broker at tcp://hostname:port from the connection properties (localhost and 1414
// when they are missing, as for a bindings connection). The queue manager name, channel, channel
// table, CCSID, exits and SSL settings are not used; userID and password go to the broker. Work
// under syncpoint goes through one transacted session, whose commit and rollback are the queue
// manager's commit and backout; other work goes through an auto-acknowledge session.
package com.ibm.mq;

import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.RedeliveryPolicy;

public class MQQueueManager
{
  // Message ids: 16 bytes fixed for this process, then an 8-byte counter.
  private static final byte[] ID_PREFIX = uuidBytes();
  private static final AtomicLong ID_COUNTER = new AtomicLong(System.currentTimeMillis() << 16);

  private ActiveMQConnection m_connection;
  Session m_txSession;      // work under syncpoint
  Session m_autoSession;    // work outside syncpoint, browsing

  public MQQueueManager(String queueManagerName, Hashtable properties) throws MQException
  {
    Hashtable props = (properties == null) ? new Hashtable() : properties;
    Object host = props.getOrDefault("hostname", "localhost");
    Object port = props.getOrDefault("port", Integer.valueOf(1414));
    ActiveMQConnectionFactory factory =
      new ActiveMQConnectionFactory("tcp://" + host + ":" + port);
    // A put returns when the broker has the message; a get pulls one message at a time, so no
    // message waits in this client where other connections cannot see it.
    factory.setAlwaysSyncSend(true);
    factory.getPrefetchPolicy().setQueuePrefetch(0);
    // Like a queue with no backout threshold: a message backed out stays on the queue.
    RedeliveryPolicy redelivery = factory.getRedeliveryPolicy();
    redelivery.setMaximumRedeliveries(-1);
    redelivery.setInitialRedeliveryDelay(0);
    redelivery.setRedeliveryDelay(0);
    try
    {
      m_connection = (ActiveMQConnection)factory.createConnection((String)props.get("userID"),
                                                                  (String)props.get("password"));
      m_connection.start();
      m_txSession = m_connection.createSession(true, Session.SESSION_TRANSACTED);
      m_autoSession = m_connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    }
    catch (JMSException e)
    {
      disconnectQuietly();
      throw new MQException(2, 2538, e);     // MQRC_HOST_NOT_AVAILABLE
    }
  }

  public MQQueueManager(String queueManagerName, Hashtable properties, URL ccdtURL)
    throws MQException
  {
    this(queueManagerName, properties);
  }

  /** Opens the broker queue of that name; the broker makes it when it does not exist yet. */
  public MQQueue accessQueue(String queueName, int openOptions, String queueManagerName,
                             String dynamicQueueName, String alternateUserId)
    throws MQException
  {
    try
    {
      return new MQQueue(this, queueName, m_autoSession.createQueue(queueName));
    }
    catch (JMSException e)
    {
      throw failed(e);
    }
  }

  public void commit() throws MQException
  {
    try
    {
      m_txSession.commit();
    }
    catch (JMSException e)
    {
      throw failed(e);
    }
  }

  public void backout() throws MQException
  {
    try
    {
      m_txSession.rollback();
    }
    catch (JMSException e)
    {
      throw failed(e);
    }
  }

  /** Closes the connection; work not committed is backed out. */
  public void disconnect() throws MQException
  {
    try
    {
      m_connection.close();
    }
    catch (JMSException e)
    {
      throw failed(e);
    }
  }

  public boolean isConnected()
  {
    return !m_connection.isClosed() && !m_connection.isTransportFailed();
  }

  /**
   * The MQException for a broker call that failed: 2009 when the connection is broken (it is then
   * closed, so that nothing of it is left behind), otherwise 2195.
   */
  MQException failed(Exception e)
  {
    if (isConnected())
      return new MQException(2, 2195, e);   // MQRC_UNEXPECTED_ERROR
    disconnectQuietly();
    return new MQException(2, 2009, e);     // MQRC_CONNECTION_BROKEN
  }

  /** A new message id or correlation id: 24 bytes, unique in this process and across processes. */
  static byte[] newId()
  {
    return ByteBuffer.allocate(24).put(ID_PREFIX).putLong(ID_COUNTER.incrementAndGet()).array();
  }

  private void disconnectQuietly()
  {
    try
    {
      if (m_connection != null)
        m_connection.close();
    }
    catch (JMSException e)
    {
      // nothing more to do with a connection that is gone
    }
  }

  private static byte[] uuidBytes()
  {
    UUID uuid = UUID.randomUUID();
    return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
      .putLong(uuid.getLeastSignificantBits()).array();
  }
}
