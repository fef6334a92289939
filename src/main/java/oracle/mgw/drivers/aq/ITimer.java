/*
 * Records wall-clock millisecond timestamps from start, stop and mark into fixed-capacity event
 * arrays. The latest start, stop and mark times are also kept in separate fields so elapsed times
 * can be read. eventsToString then reports each recorded event's offset from the first and from
 * the previous event.
 */
package oracle.mgw.drivers.aq;

/**
 * Simple timer utility. Not thread-safe.
 */
public class ITimer
{
  public static int DEFAULT_MAX_EVENTS = 15;
  
  private long m_startTime;
  private long m_stopTime;
  private long m_lastMark;
  private int m_eventCount;
  private int m_maxEvents;
  private long m_eventTime[];
  private String m_eventComment[];
  
  public ITimer()
  {
    this(DEFAULT_MAX_EVENTS);
  }

  public ITimer(int maxEvents)
  {
    initEvents(maxEvents);
  }

  public void start(String comment)
  {
    m_startTime = System.currentTimeMillis();
    markIt(m_startTime, comment);
  }
  
  public void stop(String comment)
  {
    m_stopTime = System.currentTimeMillis();
    markIt(m_stopTime, comment);
  }
  
  public void mark(String comment)
  {
    m_lastMark = System.currentTimeMillis();
    markIt(m_lastMark, comment);
  }
  
  public long getStartTime()
  {
    return m_startTime;
  }
  
  public long getStopTime()
  {
    return m_stopTime;
  }

  public long getLastMarkTime()
  {
    return m_lastMark;
  }

  public long[] getEventTimes()
  {
    return m_eventTime;
  }
  
  public long totalTime()
  {
    return (m_stopTime - m_startTime);
  }
  
  public long sinceStart()
  {
    return (System.currentTimeMillis() - m_startTime);
  }
  
  public long sinceMark()
  {
    return (System.currentTimeMillis() - m_lastMark);
  }
  
  /**
   * A capacity of 0 leaves both arrays null, and markIt never indexes them then, because
   * m_eventCount < 0 is false.
   */
  protected void initEvents(int maxEvents)
  {
    if (maxEvents < 0)
      throw new IllegalArgumentException();
  
    // don't allocate array unless events are enabled
    m_eventTime = null;
    m_eventComment = null;
    if (maxEvents > 0)
    {
      m_eventTime = new long[maxEvents];
      m_eventComment = new String[maxEvents];
    }
    m_maxEvents = maxEvents;
    m_eventCount = 0;
  }

  /**
   * Only the event log is reset; the start, stop and mark times keep their values.
   */
  public void clearEvents()
  {
    initEvents(m_maxEvents);
  }
  
  protected void markIt(long now, String comment)
  {
    // Events past capacity are dropped silently, although the caller's time field has already been
    // updated.
    if (m_eventCount < m_maxEvents)
    {
      m_eventTime[m_eventCount] = now;
      m_eventComment[m_eventCount] = comment;
      m_eventCount++;
    }
  }
  
  public String eventsToString()
  {
    // Returns null only when events are disabled; with capacity but no recorded events, an empty
    // string comes back.
    if (0 == m_maxEvents)
      return null;
    
    long firstTime = 0, prevTime = 0, lastTime = 0;
    StringBuffer sb = new StringBuffer(500);
    long now;
    for (int idx = 0; idx < m_eventCount; idx++)
    {
      now = m_eventTime[idx];
      // Example: events at 1000, 1040 and 1100 print sinceFirst 0, 40, 100 and sincePrev 0, 40,
      // 60.
      if (0 == idx)
      {
        firstTime = now;
        prevTime = now;
      }
      sb.append(idx+": ");
      sb.append("sinceFirst: "+(now-firstTime));
      sb.append(", sincePrev: "+(now-prevTime));
      if (null != m_eventComment[idx])
        sb.append(" :: "+m_eventComment[idx]);
      sb.append("\n");
      prevTime = now;
    }
    return sb.toString();
  }
}
