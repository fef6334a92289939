// Stand-in for com.tibco.tibrv.TibrvProcessTransport: the transport within this process, on which
// the agent listens for intra-process advisories. Nothing crosses the broker: send hands a copy of
// the message to each listener of this transport whose subject (wildcards included) matches.
package com.tibco.tibrv;

public class TibrvProcessTransport extends TibrvTransport
{
  TibrvProcessTransport()
  {
  }

  public void send(TibrvMsg msg) throws TibrvException
  {
    Tibrv.checkOpen();
    if (!isValid())
      throw new TibrvException("the intra-process transport is not valid");
    String subject = msg.getSendSubject();
    checkSubject(subject, false);
    byte[] bytes = msg.toBytes();
    for (TibrvListener listener : listeners())
    {
      if (matches(listener.getSubject(), subject))
        listener.deliver(TibrvMsg.fromBytes(bytes));
    }
  }

  void listen(TibrvListener listener)
  {
  }

  void unlisten(TibrvListener listener)
  {
  }
}
