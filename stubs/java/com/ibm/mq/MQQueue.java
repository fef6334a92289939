// Stand-in for com.ibm.mq.MQQueue: a queue opened on the stand-in queue manager, that is a queue of
// the ActiveMQ broker. A get receives with a consumer made for that get (in the transacted session
// under syncpoint), selecting on the correlation id when the message passed in has one; a get by
// message id finds the message by browsing (messages of other JMS clients included) and takes it
// by its JMS id. Browse-first and browse-next walk a queue browser. The depth is a count by
// browsing. Open options are not checked; every queue is a local queue (type 1).
package com.ibm.mq;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;

public class MQQueue
{
  private static final int BROWSE_POLL_MS = 100;

  private final MQQueueManager m_qmgr;
  private final String m_name;
  private final Queue m_queue;
  // The browse cursor: the JMS ids of the messages it has passed (null before browse-first), and
  // the browser of the current pass over the queue (null between passes).
  private Set<String> m_browsed;
  private QueueBrowser m_browser;
  private Enumeration m_pass;

  MQQueue(MQQueueManager qmgr, String name, Queue queue)
  {
    m_qmgr = qmgr;
    m_name = name;
    m_queue = queue;
  }

  /**
   * Gets or browses a message into the one passed in. Options used: 1 wait (waitInterval ms, -1
   * for ever), 2 syncpoint, 0x10 browse first, 0x20 browse next. 2033 when there is none.
   */
  public void get(MQMessage message, MQGetMessageOptions getMessageOptions) throws MQException
  {
    int options = getMessageOptions.options;
    long wait = ((options & 1) == 0) ? 0 : getMessageOptions.waitInterval;
    Message got;
    try
    {
      if ((options & 0x30) != 0)
        got = browse((options & 0x10) != 0, message, wait);
      else
        got = receive((options & 2) != 0, message, wait);
      if (got != null)
        message.fromJms(got);
    }
    catch (JMSException e)
    {
      throw m_qmgr.failed(e);
    }
    if (got == null)
    {
      // A consumer of a broken connection gives nothing rather than failing.
      if (!m_qmgr.isConnected())
        throw m_qmgr.failed(null);
      throw new MQException(2, 2033);       // MQRC_NO_MSG_AVAILABLE
    }
  }

  /**
   * Puts the message. Options used: 2 syncpoint, 0x40 new message id, 0x80 new correlation id. A
   * message id of zeros is replaced by a new one. Sets the message's messageId, correlationId and
   * putDateTime.
   */
  public void put(MQMessage message, MQPutMessageOptions putMessageOptions) throws MQException
  {
    int options = putMessageOptions.options;
    if (message.priority < -1)
      throw new MQException(2, 2050);       // MQRC_PRIORITY_ERROR
    if (message.expiry != -1 && message.expiry <= 0)
      throw new MQException(2, 2013);       // MQRC_EXPIRY_ERROR
    byte[] messageId = message.messageId;
    if ((options & 0x40) != 0 || MQMessage.isNone(messageId))
      messageId = MQQueueManager.newId();
    byte[] correlationId = message.correlationId;
    if ((options & 0x80) != 0)
      correlationId = MQQueueManager.newId();
    Session session = ((options & 2) != 0) ? m_qmgr.m_txSession : m_qmgr.m_autoSession;
    long putTime = System.currentTimeMillis();
    try
    {
      MessageProducer producer = session.createProducer(m_queue);
      try
      {
        producer.send(message.toJms(session, messageId, correlationId, putTime),
                      message.deliveryMode(), message.jmsPriority(), message.timeToLive());
      }
      finally
      {
        producer.close();
      }
    }
    catch (JMSException e)
    {
      throw m_qmgr.failed(e);
    }
    message.messageId = MQMessage.fixed(messageId, 24);
    message.correlationId = MQMessage.fixed(correlationId, 24);
    message.putDateTime = MQMessage.calendar(putTime);
    if (message.priority > 9)
      throw new MQException(1, 2049);       // warning MQRC_PRIORITY_EXCEEDS_MAXIMUM, put as 9
  }

  /** The number of messages that a browse of the queue sees. */
  public int getCurrentDepth() throws MQException
  {
    try
    {
      QueueBrowser browser = m_qmgr.m_autoSession.createBrowser(m_queue);
      try
      {
        int depth = 0;
        for (Enumeration e = browser.getEnumeration(); e.hasMoreElements(); e.nextElement())
          depth++;
        return depth;
      }
      finally
      {
        browser.close();
      }
    }
    catch (JMSException e)
    {
      throw m_qmgr.failed(e);
    }
  }

  public int getQueueType() throws MQException
  {
    if (!m_qmgr.isConnected())
      throw m_qmgr.failed(null);
    return 1;                               // MQQT_LOCAL
  }

  public void close() throws MQException
  {
    m_browsed = null;
    try
    {
      endPass();
    }
    catch (JMSException e)
    {
      throw m_qmgr.failed(e);
    }
    if (!m_qmgr.isConnected())
      throw m_qmgr.failed(null);
  }

  @Override
  public String toString()
  {
    return "MQQueue(" + m_name + ")";
  }

  /**
   * A get by message id finds the message by browsing (a message of another JMS client has its
   * message id only as a digest of its JMS id), then gets it by its JMS id; it does not wait.
   */
  private Message receive(boolean syncpoint, MQMessage wanted, long wait) throws JMSException
  {
    String selector = wanted.selector();
    if (!MQMessage.isNone(wanted.messageId))
    {
      Message found = null;
      QueueBrowser browser = m_qmgr.m_autoSession.createBrowser(m_queue, selector);
      try
      {
        for (Enumeration e = browser.getEnumeration(); found == null && e.hasMoreElements(); )
        {
          Message m = (Message)e.nextElement();
          if (wanted.hasMessageIdOf(m))
            found = m;
        }
      }
      finally
      {
        browser.close();
      }
      if (found == null)
        return null;
      selector = "JMSMessageID = '" + found.getJMSMessageID() + "'";
      wait = 0;
    }
    Session session = syncpoint ? m_qmgr.m_txSession : m_qmgr.m_autoSession;
    MessageConsumer consumer = session.createConsumer(m_queue, selector);
    try
    {
      if (wait < 0)
        return consumer.receive();
      if (wait > 0)
        return consumer.receive(wait);
      // With a new consumer the broker's "none" answer to a no-wait pull can come just ahead of
      // a message it is dispatching; a second pull gets that message.
      Message message = consumer.receiveNoWait();
      return (message != null) ? message : consumer.receiveNoWait();
    }
    finally
    {
      // Under syncpoint the broker keeps the message for this session until commit or backout.
      consumer.close();
    }
  }

  /**
   * The next message of the browse cursor that it has not passed yet. When a pass over the queue
   * ends, a new pass looks for messages that came later, every BROWSE_POLL_MS until the wait ends.
   */
  private Message browse(boolean first, MQMessage wanted, long wait) throws JMSException
  {
    String selector = wanted.selector();
    if (first || m_browsed == null)
    {
      endPass();
      m_browsed = new HashSet<>();
    }
    long deadline = System.currentTimeMillis() + wait;
    boolean passedAll = false;              // a pass opened by this call has been read through
    while (true)
    {
      if (m_pass == null)
      {
        m_browser = m_qmgr.m_autoSession.createBrowser(m_queue, selector);
        m_pass = m_browser.getEnumeration();
        passedAll = true;
      }
      while (m_pass.hasMoreElements())
      {
        Message message = (Message)m_pass.nextElement();
        if (wanted.hasMessageIdOf(message) && m_browsed.add(message.getJMSMessageID()))
          return message;
      }
      endPass();
      if (passedAll)
      {
        long left = deadline - System.currentTimeMillis();
        if (wait >= 0 && left <= 0)
          return null;
        try
        {
          Thread.sleep((wait < 0) ? BROWSE_POLL_MS : Math.min(left, BROWSE_POLL_MS));
        }
        catch (InterruptedException e)
        {
          Thread.currentThread().interrupt();
          return null;
        }
        if (!m_qmgr.isConnected())
          return null;
      }
    }
  }

  private void endPass() throws JMSException
  {
    QueueBrowser browser = m_browser;
    m_browser = null;
    m_pass = null;
    if (browser != null)
      browser.close();
  }
}
