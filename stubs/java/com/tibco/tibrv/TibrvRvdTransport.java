// Stand-in for com.tibco.tibrv.TibrvRvdTransport: a transport through a Rendezvous daemon, which
// the stand-in will make to the ActiveMQ broker named by the daemon parameter tcp:[host:]port.
// Not yet working: the constructor and send throw UnsupportedOperationException.
package com.tibco.tibrv;

public class TibrvRvdTransport extends TibrvTransport
{
  public TibrvRvdTransport(String service, String network, String daemon) throws TibrvException
  {
    throw new UnsupportedOperationException(
      "stand-in for TibrvRvdTransport connecting to the daemon " + daemon + ": not yet working");
  }

  public void send(TibrvMsg msg) throws TibrvException
  {
    throw new UnsupportedOperationException(
      "stand-in for TibrvRvdTransport send: not yet working");
  }
}
