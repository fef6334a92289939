// Stand-in for com.tibco.tibrv.TibrvDispatcher: a daemon thread, started by the constructor and
// named by it, that dispatches the events of a queue one by one until the dispatcher is destroyed
// or the queue is. A callback that throws is reported on standard error and dispatching goes on.
package com.tibco.tibrv;

public class TibrvDispatcher
{
  private final TibrvQueue m_queue;
  private volatile boolean m_destroyed = false;

  public TibrvDispatcher(String name, TibrvQueue queue)
  {
    if (queue == null)
      throw new IllegalArgumentException("TibrvDispatcher: the queue is null");
    m_queue = queue;
    Thread thread = new Thread(this::run, (name == null) ? "TibrvDispatcher" : name);
    thread.setDaemon(true);
    thread.start();
  }

  /** Stops the thread after the event it is dispatching, if any; does not wait for it. */
  public void destroy()
  {
    m_destroyed = true;
    m_queue.wake();
  }

  private void run()
  {
    while (!m_destroyed)
    {
      try
      {
        m_queue.dispatch(1000);
      }
      catch (TibrvException | InterruptedException e)
      {
        return;
      }
      catch (RuntimeException e)
      {
        System.err.println("TibrvDispatcher " + Thread.currentThread().getName()
                           + ": a callback failed: " + e);
        e.printStackTrace();
      }
    }
  }
}
