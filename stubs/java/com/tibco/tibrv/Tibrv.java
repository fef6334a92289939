// Stand-in for com.tibco.tibrv.Tibrv: the process-wide Rendezvous machinery, opened and closed by
// the agent, with the default event queue and the intra-process transport.
package com.tibco.tibrv;

public class Tibrv
{
  private static boolean s_open = false;
  private static TibrvQueue s_defaultQueue;
  private static TibrvProcessTransport s_processTransport;

  private Tibrv()
  {
  }

  /** Opens the machinery; the agent asks for implementation 2, which the stand-in accepts. */
  public static synchronized void open(int implementation) throws TibrvException
  {
    s_open = true;
  }

  public static synchronized void close() throws TibrvException
  {
    s_open = false;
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
}
