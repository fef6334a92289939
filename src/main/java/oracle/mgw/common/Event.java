/*
 * Carries one gateway event as a numeric type, a name and an untyped payload, all settable after
 * construction. Names are matched without regard to case, and trcString renders the type and name
 * for tracing but leaves out the payload.
 */
package oracle.mgw.common;

/**
 * Internal class for representing Java Gateway events.
 */
public class Event
{
    private int m_eventType;
    private String m_eventName;
    private Object m_eventData;

    public Event()
    { }

    public Event(int eventType, String eventName, Object eventData)
    {
        m_eventType = eventType;
        m_eventName = eventName;
        m_eventData = eventData;
    }

    /**
     * A null stored name matches only a null argument; otherwise the match ignores case, so "Stop"
     * matches "STOP", and a null argument gives false.
     */
    public boolean isEventName(String eventName)
    {
        if (null == m_eventName)
            return (null == eventName);
        else
            return m_eventName.equalsIgnoreCase(eventName);
    }

    public int getEventType()
    { return m_eventType; }

    public void setEventType(int eventType)
    { m_eventType = eventType; }

    public String getEventName()
    { return m_eventName; }

    public void setEventName(String eventName)
    { m_eventName = eventName; }

    public Object getEventData()
    { return m_eventData; }

    public void setEventData(Object eventData)
    { m_eventData = eventData; }

    public String trcString()
    {
        return (new StringBuffer(100)).append("eventType=").append(m_eventType)
                          .append(", eventName=").append(m_eventName).toString();
    }
}
