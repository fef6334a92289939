// Stand-in for com.tibco.tibrv.TibrvQueue: a queue of message events, which listeners fill and
// poll or a dispatcher empties, with its limit policy (0 discard none, 1 discard new, 2 discard
// first, 3 discard last; the most events kept; how many to discard), which the setter keeps.
// Not yet working: poll and getCount throw UnsupportedOperationException.
package com.tibco.tibrv;

public class TibrvQueue
{
  private int m_policy = 0;
  private int m_maxEvents = 0;
  private int m_discardAmount = 0;
  private boolean m_destroyed = false;
  private final boolean m_isDefault;

  public TibrvQueue() throws TibrvException
  {
    this(false);
  }

  // For Tibrv.defaultQueue, whose queue lives as long as the process.
  TibrvQueue(boolean isDefault)
  {
    m_isDefault = isDefault;
  }

  public void setLimitPolicy(int policy, int maxEvents, int discardAmount) throws TibrvException
  {
    if (policy < 0 || policy > 3)
      throw new TibrvException("no such limit policy: " + policy);
    m_policy = policy;
    m_maxEvents = maxEvents;
    m_discardAmount = discardAmount;
  }

  /** Dispatches one waiting event, if any; says whether it did. */
  public boolean poll() throws TibrvException, InterruptedException
  {
    throw new UnsupportedOperationException("stand-in for TibrvQueue poll: not yet working");
  }

  /** The number of events waiting. */
  public int getCount() throws TibrvException
  {
    throw new UnsupportedOperationException("stand-in for TibrvQueue getCount: not yet working");
  }

  public void destroy()
  {
    if (!m_isDefault)
      m_destroyed = true;
  }
}
