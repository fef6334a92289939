// Stand-in for com.tibco.tibrv.TibrvQueue: a queue of message events, which listeners fill and
// the code polls (poll dispatches at most one event, without waiting) or a dispatcher empties.
// Its limit policy (0 discard none, 1 discard new, 2 discard first, 3 discard last; the most
// events kept; how many to discard) applies when an event arrives at a full queue: policy 1 drops
// the arriving event, 2 drops the oldest events and 3 the newest ones, as many as the discard
// amount, before the arriving event is added. The callback runs on the thread that polls or
// dispatches, outside the queue's lock.
package com.tibco.tibrv;

import java.util.ArrayDeque;
import java.util.Iterator;

public class TibrvQueue
{
  private int m_policy = 0;
  private int m_maxEvents = 0;
  private int m_discardAmount = 0;
  private boolean m_destroyed = false;
  private final boolean m_isDefault;
  private final ArrayDeque<Event> m_events = new ArrayDeque<Event>();

  private static class Event
  {
    final TibrvListener listener;
    final TibrvMsg msg;

    Event(TibrvListener listener, TibrvMsg msg)
    {
      this.listener = listener;
      this.msg = msg;
    }
  }

  public TibrvQueue() throws TibrvException
  {
    Tibrv.checkOpen();
    m_isDefault = false;
  }

  // For Tibrv.defaultQueue, whose queue lives as long as the process.
  TibrvQueue(boolean isDefault)
  {
    m_isDefault = isDefault;
  }

  /** Policy 0 needs nothing more; 1 needs maxEvents > 0; 2 and 3 also discardAmount > 0. */
  public synchronized void setLimitPolicy(int policy, int maxEvents, int discardAmount)
    throws TibrvException
  {
    if (policy < 0 || policy > 3)
      throw new TibrvException("no such limit policy: " + policy);
    if (policy != 0 && maxEvents <= 0)
      throw new TibrvException("limit policy " + policy + " needs a positive maximum of events");
    if ((policy == 2 || policy == 3) && discardAmount <= 0)
      throw new TibrvException("limit policy " + policy + " needs a positive discard amount");
    m_policy = policy;
    m_maxEvents = maxEvents;
    m_discardAmount = discardAmount;
  }

  /** Dispatches one waiting event, if any; says whether it did. */
  public boolean poll() throws TibrvException, InterruptedException
  {
    return dispatch(-1);
  }

  /** The number of events waiting. */
  public synchronized int getCount() throws TibrvException
  {
    checkValid();
    return m_events.size();
  }

  public void destroy()
  {
    if (!m_isDefault)
    {
      synchronized (this)
      {
        m_destroyed = true;
        m_events.clear();
        notifyAll();
      }
    }
  }

  synchronized boolean isValid()
  {
    return !m_destroyed;
  }

  /**
   * Dispatches one event, waiting up to timeout ms for one to arrive (not at all when negative);
   * says whether it did. Returns early, without dispatching, when wake is called.
   */
  boolean dispatch(long timeout) throws TibrvException, InterruptedException
  {
    Event event;
    synchronized (this)
    {
      checkValid();
      if (m_events.isEmpty() && timeout >= 0)
        wait(Math.max(timeout, 1));
      checkValid();
      event = m_events.poll();
    }
    return (event != null) && event.listener.dispatch(event.msg);
  }

  synchronized void put(TibrvListener listener, TibrvMsg msg)
  {
    if (m_destroyed)
      return;
    if (m_policy != 0 && m_events.size() >= m_maxEvents)
    {
      if (m_policy == 1)
        return;
      for (int i = 0; i < m_discardAmount && !m_events.isEmpty(); i++)
      {
        if (m_policy == 2)
          m_events.pollFirst();
        else
          m_events.pollLast();
      }
    }
    m_events.addLast(new Event(listener, msg));
    notifyAll();
  }

  // Drops the events of a destroyed listener.
  synchronized void remove(TibrvListener listener)
  {
    Iterator<Event> events = m_events.iterator();
    while (events.hasNext())
    {
      if (events.next().listener == listener)
        events.remove();
    }
  }

  synchronized void clear()
  {
    m_events.clear();
  }

  synchronized void wake()
  {
    notifyAll();
  }

  private void checkValid() throws TibrvException
  {
    if (m_destroyed)
      throw new TibrvException("the queue is destroyed");
  }
}
