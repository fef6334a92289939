// Stand-in for com.tibco.tibrv.TibrvListener: listens on a transport for messages sent to a
// subject and puts them as events on a queue, whose dispatch hands them to the callback. Not yet
// working: the constructor throws UnsupportedOperationException.
package com.tibco.tibrv;

public class TibrvListener
{
  private final TibrvTransport m_transport;

  public TibrvListener(TibrvQueue queue, TibrvMsgCallback callback, TibrvTransport transport,
                       String subject, Object closure)
    throws TibrvException
  {
    m_transport = transport;
    throw new UnsupportedOperationException(
      "stand-in for TibrvListener on subject " + subject + ": not yet working");
  }

  public TibrvTransport getTransport()
  {
    return m_transport;
  }

  public void destroy()
  {
    throw new UnsupportedOperationException(
      "stand-in for TibrvListener destroy: not yet working");
  }
}
