// Stand-in for com.tibco.tibrv.Tibrv: the process-wide Rendezvous machinery, opened and closed by
// the agent, with the default event queue and the intra-process transport. Transports, queues and
// listeners can be made only while it is open; close destroys the daemon transports (so their
// JMS connections to the ActiveMQ broker), drops the listeners of the intra-process transport and
// empties the default queue.
package com.tibco.tibrv;

import java.util.ArrayList;
import java.util.List;

public class Tibrv
{
  private static boolean s_open = false;
  private static TibrvQueue s_defaultQueue;
  private static TibrvProcessTransport s_processTransport;
  private static final List<TibrvRvdTransport> s_transports = new ArrayList<TibrvRvdTransport>();

  private Tibrv()
  {
  }

  /** Opens the machinery; the agent asks for implementation 2, which the stand-in accepts. */
  public static synchronized void open(int implementation) throws TibrvException
  {
    s_open = true;
  }

  public static void close() throws TibrvException
  {
    List<TibrvRvdTransport> transports;
    synchronized (Tibrv.class)
    {
      if (!s_open)
        return;
      s_open = false;
      transports = new ArrayList<TibrvRvdTransport>(s_transports);
    }
    for (TibrvRvdTransport transport : transports)
      transport.destroy();
    processTransport().destroyListeners();
    defaultQueue().clear();
  }

  public static synchronized boolean isValid()
  {
    return s_open;
  }

  public static synchronized TibrvQueue defaultQueue()
  {
    if (s_defaultQueue == null)
      s_defaultQueue = new TibrvQueue(true);
    return s_defaultQueue;
  }

  public static synchronized TibrvProcessTransport processTransport()
  {
    if (s_processTransport == null)
      s_processTransport = new TibrvProcessTransport();
    return s_processTransport;
  }

  static synchronized void checkOpen() throws TibrvException
  {
    if (!s_open)
      throw new TibrvException("Tibrv is not open");
  }

  static synchronized void register(TibrvRvdTransport transport) throws TibrvException
  {
    checkOpen();
    s_transports.add(transport);
  }

  static synchronized void unregister(TibrvRvdTransport transport)
  {
    s_transports.remove(transport);
  }
}
