// Stand-in for com.tibco.tibrv.TibrvProcessTransport: the transport within this process, on which
// the agent listens for intra-process advisories. Not yet working: send throws
// UnsupportedOperationException.
package com.tibco.tibrv;

public class TibrvProcessTransport extends TibrvTransport
{
  TibrvProcessTransport()
  {
  }

  public void send(TibrvMsg msg) throws TibrvException
  {
    throw new UnsupportedOperationException(
      "stand-in for TibrvProcessTransport send: not yet working");
  }
}
