/*
 * Wraps a Trace so that method entries, method exits and general messages are written only when
 * the Trace reports the matching level (and, for entry, exit and the four-argument trace, event)
 * enabled. Each instance holds its own message prefix plus an entry level/event and an exit
 * level/event that the entry and exit methods check and then write with. Every tracing method
 * tests the level before building the message string, so formatting costs nothing while tracing is
 * off. The static build methods produce the text, and clone gives a copy that can be retuned
 * without touching the original.
 */
package oracle.mgw.common;

/**
 * Implements method entry/exit and message tracing on top of a Trace.
 */
public class ApiTrace implements Cloneable
{
    /**
     * Entry defaults to a lower level than exit (0 against 1), while both use event 1, so with
     * defaults an entry check asks isEventLevel(0, 1) and an exit check asks isEventLevel(1, 1).
     */
    public static final int DEFAULT_ENTRY_LEVEL = 0;
    public static final int DEFAULT_ENTRY_EVENT = 1;
    public static final int DEFAULT_EXIT_LEVEL = 1;
    public static final int DEFAULT_EXIT_EVENT = 1;

    private Trace  m_tracer;
    private String m_msgPrefix;
    private int    m_entryLevel;
    private int    m_entryEvent;
    private int    m_exitLevel;
    private int    m_exitEvent;

    /**
     * The prefix is read from the tracer once, here, so the tracer must be non-null, and later
     * prefix changes on the Trace are not picked up.
     */
    public ApiTrace(Trace tracer)
    {
        this(tracer, tracer.getMsgPrefix(), DEFAULT_ENTRY_LEVEL,
             DEFAULT_ENTRY_EVENT, DEFAULT_EXIT_LEVEL, DEFAULT_EXIT_EVENT);
    }

    public ApiTrace(Trace tracer, String msgPrefix)
    {
        this(tracer, msgPrefix, DEFAULT_ENTRY_LEVEL,
             DEFAULT_ENTRY_EVENT, DEFAULT_EXIT_LEVEL, DEFAULT_EXIT_EVENT);
    }

    public ApiTrace(Trace tracer,
                    int entryLevel, int entryEvent,
                    int exitLevel, int exitEvent)
    {
        this(tracer, tracer.getMsgPrefix(),
             entryLevel, entryEvent, exitLevel, exitEvent);
    }

    /**
     * Every other constructor delegates here; no value is checked, but a null tracer fails on the
     * first trace or is-check call.
     */
    public ApiTrace(Trace tracer, String msgPrefix,
                    int entryLevel, int entryEvent,
                    int exitLevel, int exitEvent)
    {
        m_tracer     = tracer;
        m_msgPrefix  = msgPrefix;
        m_entryLevel = entryLevel;
        m_entryEvent = entryEvent;
        m_exitLevel  = exitLevel;
        m_exitEvent  = exitEvent;
    }

    public Trace getTracer()
    { return m_tracer; }

    public String getMsgPrefix()
    { return m_msgPrefix; }

    public int getEntryLevel()
    { return m_entryLevel; }

    public int getEntryEvent()
    { return m_entryEvent; }

    public int getExitLevel()
    { return m_exitLevel; }

    public int getExitEvent()
    { return m_exitEvent; }

    /**
     * Replacing the tracer leaves m_msgPrefix as it was, so call setMsgPrefix as well if the new
     * tracer's prefix is wanted.
     */
    public void setTracer(Trace tracer)
    { m_tracer = tracer; }

    public void setMsgPrefix(String prefix)
    { m_msgPrefix = prefix; }

    public void setEntryLevel(int entryLevel)
    { m_entryLevel = entryLevel; }

    public void setEntryEvent(int entryEvent)
    { m_entryEvent = entryEvent; }

    public void setExitLevel(int exitLevel)
    { m_exitLevel = exitLevel; }

    public void setExitEvent(int exitEvent)
    { m_exitEvent = exitEvent; }

    public boolean isTraceEntry()
    { return m_tracer.isEventLevel(m_entryLevel, m_entryEvent); }

    /**
     * The level argument overrides only the stored entry level; the stored entry event is still
     * used.
     */
    public boolean isTraceEntry(int level)
    { return m_tracer.isEventLevel(level, m_entryEvent); }

    public boolean isTraceExit()
    { return m_tracer.isEventLevel(m_exitLevel, m_exitEvent); }

    public boolean isTraceExit(int level)
    { return m_tracer.isEventLevel(level, m_exitEvent); }

    public boolean isLevel(int level)
    { return m_tracer.isLevel(level); }

    public boolean isEventLevel(int level, int event) 
    { return m_tracer.isEventLevel(level, event); }

    /**
     * The check comes before buildEntryMsg so no string is built when entry tracing is off.
     */
    public void methodEntry(String methodName)
    {
        if (isTraceEntry())
        {
            m_tracer.trace(buildEntryMsg(methodName, null), m_msgPrefix,
                           m_entryLevel);
        }
    }

    public void methodEntry(String methodName, String details)
    {
        if (isTraceEntry())
        {
            m_tracer.trace(buildEntryMsg(methodName, details), m_msgPrefix,
                           m_entryLevel);
        }
    }

    /**
     * The given level is used both for the check and as the level passed to the Trace, so a caller
     * can raise or lower the verbosity of one call site.
     */
    public void methodEntry(String methodName, String details, int level)
    {
        if (isTraceEntry(level))
        {
            m_tracer.trace(buildEntryMsg(methodName, details), m_msgPrefix,
                           level);
        }
    }

    public void methodExit(String methodName)
    {
        if (isTraceExit())
        {
            m_tracer.trace(buildExitMsg(methodName, null), m_msgPrefix,
                           m_exitLevel);
        }
    }

    public void methodExit(String methodName, String details)
    {
        if (isTraceExit())
        {
            m_tracer.trace(buildExitMsg(methodName, details), m_msgPrefix,
                           m_exitLevel);
        }
    }

    public void methodExit(String methodName, String details, int level)
    {
        if (isTraceExit(level))
        {
            m_tracer.trace(buildExitMsg(methodName, details), m_msgPrefix,
                           level);
        }
    }

    /**
     * This variant checks the level alone, with no event, yet writes at that same level.
     */
    public void trace(String message, String details, int level)
    {
        if (m_tracer.isLevel(level))
        {
            m_tracer.trace(buildMsg(message, details), m_msgPrefix, level);
        }
    }

    /**
     * Same output as the three-argument form, but gated on an event as well as a level.
     */
    public void trace(String message, String details, int level, int event)
    {
        if (m_tracer.isEventLevel(level, event))
        {
            m_tracer.trace(buildMsg(message, details), m_msgPrefix, level);
        }
    }

    /**
     * The copy is shallow: it shares the same Trace object, while its prefix, levels and events
     * can then be set independently.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException ce)
        {
            // Can never happen as we already are a "cloneable".
            throw new InternalError();
        }
    }

    /**
     * For example, ("open", "q1") gives "[mE] open: q1" and ("open", null) gives "[mE] open".
     */
    public static String buildEntryMsg(String methodName, String details)
    {
        StringBuffer msgBuf = (new StringBuffer(100)).append("[mE] ").append(methodName);

        if (null != details)
            msgBuf.append(": ").append(details);

        return msgBuf.toString();
    }

    public static String buildExitMsg(String methodName, String details)
    {
        StringBuffer msgBuf = (new StringBuffer(100)).append("[mX] ").append(methodName);

        if (null != details)
            msgBuf.append(": ").append(details);

        return msgBuf.toString();
    }

    /**
     * Both non-null gives "message: details", exactly one non-null gives that one unchanged, and
     * both null gives an empty string rather than null.
     */
    public static String buildMsg(String message, String details)
    {
        if (null != message)
        {
            if (null == details)
                return message;
            else
                return (new StringBuffer(100)).append(message).append(": ").append(details).toString();
        }
        else
        {
            if (null != details)
                return details;
            else
                return "";
        }
    }
}
