// Stand-in for com.tibco.tibrv.TibrvDispatcher: a thread, started by the constructor, that
// dispatches the events of a queue until destroyed. Not yet working: the constructor throws
// UnsupportedOperationException.
package com.tibco.tibrv;

public class TibrvDispatcher
{
  public TibrvDispatcher(String name, TibrvQueue queue)
  {
    throw new UnsupportedOperationException(
      "stand-in for TibrvDispatcher " + name + ": not yet working");
  }

  public void destroy()
  {
    throw new UnsupportedOperationException(
      "stand-in for TibrvDispatcher destroy: not yet working");
  }
}
