// Stand-in for com.tibco.tibrv.TibrvListener: listens on a transport for messages sent to a
// subject (wildcards '*' and '>' allowed) and puts each, as an event, on its queue; polling or
// dispatching the queue hands the message to the callback. Destroying the listener stops it and
// drops its events still waiting on the queue. The closure is accepted and not kept.
package com.tibco.tibrv;

public class TibrvListener
{
  private final TibrvQueue m_queue;
  private final TibrvMsgCallback m_callback;
  private final TibrvTransport m_transport;
  private final String m_subject;
  private volatile boolean m_valid = true;

  public TibrvListener(TibrvQueue queue, TibrvMsgCallback callback, TibrvTransport transport,
                       String subject, Object closure)
    throws TibrvException
  {
    if (queue == null || callback == null || transport == null)
      throw new TibrvException("a listener needs a queue, a callback and a transport");
    Tibrv.checkOpen();
    TibrvTransport.checkSubject(subject, true);
    if (!queue.isValid())
      throw new TibrvException("the queue of the listener on " + subject + " is destroyed");
    m_queue = queue;
    m_callback = callback;
    m_transport = transport;
    m_subject = subject;
    transport.addListener(this);
  }

  public TibrvTransport getTransport()
  {
    return m_transport;
  }

  public void destroy()
  {
    synchronized (this)
    {
      if (!m_valid)
        return;
      m_valid = false;
    }
    m_transport.removeListener(this);
    m_queue.remove(this);
  }

  String getSubject()
  {
    return m_subject;
  }

  // Called by the transport for each message that reaches the subject.
  void deliver(TibrvMsg msg)
  {
    if (m_valid)
      m_queue.put(this, msg);
  }

  // Called by the queue when it dispatches the event; says whether the callback ran.
  boolean dispatch(TibrvMsg msg)
  {
    if (!m_valid)
      return false;
    m_callback.onMsg(this, msg);
    return true;
  }
}
