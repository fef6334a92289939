package oracle.mgw.common;

/**
 * Class for tracing with a Log implementation.
 * The additional component and optionally facility
 * is specified for trace level checks and tracing.
 * A message prefix can be set and will be used
 * implicitely for all trace messages until it
 * is changed with <code>setMsgPrefix</code>.
 */
public class Trace implements Cloneable
{
  /**
   * Must be non-null before any check or trace call. Every delegating method calls into it without
   * a null check.
   */
  private Log m_logger;
  private int m_component;
  private String m_facility;
  
  private String m_msgPrefix;

  public Trace(Log logger,
               int component, String facility, String msgPrefix)
  {
    m_logger = logger;
    m_component = component;
    m_facility = facility;
    
    m_msgPrefix = msgPrefix;
  }

  /**
   * Copy constructor with reused trace interface parameters.
   */
  public Trace(Trace old, String msgPrefix)
  {
    // The old instance must be non-null. Only logger, component and facility are reused; the
    // prefix is replaced by msgPrefix.
    this(old.getLogger(), old.getComponent(), old.getFacility(), msgPrefix);
  }

  public Log getLogger()
  {
    return m_logger;
  }

  public int getComponent()
  {
    return m_component;
  }

  public String getFacility()
  {
    return m_facility;
  }

  public String getMsgPrefix()
  {
    return m_msgPrefix;
  }
  
  public void setLogger(Log logger)
  {
    m_logger = logger;
  }

  public void setComponent(int component)
  {
    m_component = component;
  }

  public void setFacility(String facility)
  {
    m_facility = facility;
  }

  public void setMsgPrefix(String prefix)
  {
    m_msgPrefix = prefix;
  }

  /**
   * Checks whether the specified message level
   * is traceable given the component as
   * specified in the constructor.
   * @param msgLevel message level of a log/trace message
   * @return true if level is traceable, false otherwise
   */
  public boolean isLevel(int msgLevel)
  {
    // Uses the component held by this instance, which setComponent may have changed since
    // construction.
    return m_logger.isLevel(msgLevel, m_component);
  }
  
  /**
   * Checks whether the specified message level and event
   * are traceable given the component
   * as specified in the constructor.
   * @param msgLevel message level of a log/trace message
   * @param event event for log/trace message
   * @return true if level and event are traceable, false otherwise
   */
  public boolean isEventLevel(int msgLevel, int event)
  {
    return m_logger.isEventLevel(msgLevel, m_component, event);
  }
  
  /**
   * Outputs an exception to the logger.
   * @param t The throwable causing the exception.
   */
  public void exception(Throwable t)
  {
    m_logger.exception(m_facility, t);
  }

  /** 
   * Logs a message for informational purposes.
   * @param msg message to be logged
   */
  public void log(String msg)
  {
    m_logger.log(m_facility, msg);
  }

  /** 
   * Logs a message for informational purposes.
   * @param msg message to be logged
   * @param t The throwable causing the reported error
   */
  public void log(String msg, Throwable t)
  {
    m_logger.log(m_facility, msg, t);
  }

 /**
   * Traces an informational message with specified message
   * level and the message prefix interface parameter
   * and the component interface parameter, if the level
   * is traceable.
   * @param message string message to trace
   * @param level message level
   */
  public void trace(String message, int level)
  {
    // Uses the current prefix, so a later setMsgPrefix changes every trace made after that point.
    // The level check is left to the logger.
    m_logger.trace(m_facility, message, m_msgPrefix, level, m_component);
  }

  /**
   * Traces an informational message with specified message
   * level and message prefix and the component interface parameter
   * if the level is traceable.
   * @param message string message to trace
   * @param msgPrefix message prefix
   * @param level message level
   */
  public void trace(String message, String msgPrefix, int level)
  {
    m_logger.trace(m_facility, message, msgPrefix, level, m_component);
  }

  /**
   * Traces an informational message with specified message
   * level and the message prefix interface parameter
   * and the component interface parameter, if level is traceable.
   * @param message string message to trace
   * @param exception the exception causing this trace statement
   * @param level message level
   */
  public void trace(String message, Throwable exception, int level)
  {
    m_logger.trace(m_facility, message, m_msgPrefix, exception, level, m_component);
  }

  /**
   * Traces an informational message with specified message
   * level and message prefix and the component interface parameter
   * if level is traceable.
   * @param message string message to trace
   * @param msgPrefix message prefix
   * @param exception the exception causing this trace statement
   * @param level message level
   */
  public void trace(String message, String msgPrefix, Throwable exception, int level)
  {
    m_logger.trace(m_facility, message, msgPrefix, exception, level, m_component);
  }

  /**
   * Traces an informational message with specified message
   * level and the message prefix interface parameter and the
   * component interface parameter if level and event are traceable.
   * @param message string message to trace
   * @param level message level
   * @param event message level event
   */
  public void trace(String message, int level, int event)
  {
    // Unlike the overloads without an event, this one filters on level and event before building
    // the trace call.
    if (isEventLevel(level, event))
    {
      m_logger.trace(m_facility, message, m_msgPrefix, level, m_component);
    }
  }
 
  
  /**
   * Traces an informational message with specified message
   * level and message prefix and the component interface parameter
   * if level and event are traceable.
   * @param message string message to trace
   * @param msgPrefix message prefix
   * @param level message level
   * @param event message level event
   */
  public void trace(String message, String msgPrefix, int level, int event)
  {
    if (isEventLevel(level, event))
    {
      m_logger.trace(m_facility, message, msgPrefix, level, m_component);
    }
  }

  /**
   * Shallow copy: the clone shares the same Log instance. Its own prefix, facility and component
   * can then be changed without affecting the original.
   */
  public Object clone()
  {
    try
    {
      // Cannot fail, because this class implements Cloneable. The catch exists only to satisfy the
      // checked exception.
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      // should never happen
      throw new InternalError();
    }
  }
}
