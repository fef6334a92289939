package oracle.mgw.drivers;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.common.MgwUtil;

/**
 * Base class for consumer and producer parameters.
 * This class supports holding parameters for a particular
 * producer or consumer instance and implementation
 * of alter parameter changes detection for cached instances.
 */
public abstract class ConsumerProducerParams
{
  /**
   * These codes are ordered by severity. Only NO_CHANGE and CACHE_CHANGE are produced by the shown
   * checks.
   */
  public static int NO_CHANGE = 0;
  public static int PARAM_CHANGE = 1;
  public static int CACHE_CHANGE = 2;
  public static int CACHE_INVALIDATE = 3;
  
  /* default values for common attributes */
  protected static boolean DEF_TEST_BAD_MESSAGES = false;
  protected static boolean DEF_CHECK_BAD_MESSAGES = false;
  protected static boolean DEF_PRESERVE_MSGID = false;
  
  /**
   * The unique producer or consumer identifier.
   */
  protected String m_id;
  
  /**
   * The queue or topic to consume from, or produce to.
   */
  protected DestData m_destination;

  /**
   * The transformation to apply to the consumed or produced message.
   */
  protected String m_transformation;

  /**
   * The reference count allowing for sharing.
   */
  protected int m_refCount;

  /** flag to indicate whether messages should be tested
   * for being bad.
   */
  protected boolean m_testBadMsgs;

  /** flag to indicate whether bad messages should be checked.
   */
  protected boolean m_checkBadMsgs;
  
  /**
   * Preservation of messageID on enqueue.
   */
  protected boolean m_preserveMsgID;

  /**
   * Flag that indicates whether this consumer or producer
   * instance represents an exception message handler for
   * an undeliverable message.
   */
  protected boolean m_isExceptionMsgHandler;
  
  /**
   * Constructs a consumer or producer parameter instance.
   * The destination is added to this instance so the object
   * owns the reference.
   */
  protected ConsumerProducerParams(String id, DestData dd,
                               String transformation, Hashtable alterParams,
                               int refCount)
  {
    m_id = id;
    m_destination = dd;
    m_transformation = transformation;
    // Reference counting starts at the given value; ConsumerParams passes 0.
    m_refCount = refCount;
    m_isExceptionMsgHandler = false;
    
    // Runs last, after the identity fields are set, so an override in a subclass sees m_id and
    // m_destination already filled in.
    setCommonOptions(alterParams);
  }
  
  /**
   * Sets the common driver options from the property hashtable.
   * @param alterParams collection with possibly altered parameter values
   */
  protected void setCommonOptions(Hashtable alterParams)
  {
    // Option keys must match those used in alterParamsCheck exactly. The DEF_* value is passed as
    // the fallback for an absent key.
    m_testBadMsgs =
      MgwUtil.str2boolean(
          MgwUtil.getString(alterParams, "TEST_BAD_MESSAGES", null),
          DEF_TEST_BAD_MESSAGES);

    m_checkBadMsgs =
        MgwUtil.str2boolean(
            MgwUtil.getString(alterParams, "CHECK_BAD_MESSAGES", null),
            DEF_CHECK_BAD_MESSAGES);
        
    m_preserveMsgID =
        MgwUtil.str2boolean(
            MgwUtil.getString(alterParams, "PRESERVEMESSAGEID", null),
            DEF_PRESERVE_MSGID);
  }

  /**
   * Returns the identifier of the consumer
   * or producer instance.
   * @return unique identifier
   */
  public String getId()
  {
    return m_id;
  }

  /**
   * Returns the destination of the
   * consumer or producer instance.
   * @return destination consumed or produced to
   */
  public DestData getDestination()
  {
    return m_destination;
  }

  /**
   * Returns the message transformation attribute.
   * @return transformation name specification
   */
  public String getTransformation()
  {
    return m_transformation;
  }
  
  /**
   * Returns the destination's native name.
   * @return null if the destination instance hasn't been set.
   */
  public String getDestNativeName()
  {
    DestData dd = getDestination();
    // Null-safe on the destination, but a destination without DestParams is not guarded.
    return null == dd ? null : dd.getDestParams().getNativeName();
  }

  /**
   * Returns the reference count for this instance.
   * @return reference count
   */
  public int getRefCount()
  {
    return m_refCount;
  }

  /**
   * Sets the reference count for this instance.
   * @param refCount the reference count
   */
  public void setRefCount(int refCount)
  {
    m_refCount = refCount;
  }
  
  /**
   * Increments the reference count for this instance.
   * The incrementation is performed within a synchronized block.
   * @return incremented reference count
   */
  public synchronized int incRefCount()
  {
    // Synchronized on this instance; setRefCount is not, so mixed use can lose updates.
    m_refCount = m_refCount + 1;
    return m_refCount;
  }
  
  /**
   * Decrements the reference count for this instance and returns
   * the value after decrement. The decrementation is performed
   * within a synchronized block.
   * @return decremented reference count
   */
  public synchronized int decRefCount()
  {
    // Floors at 0: decrementing an unshared instance leaves 0 rather than going negative. Example:
    // 1 becomes 0, and a second call still returns 0.
    if (m_refCount > 0)
    {
      m_refCount = m_refCount - 1;
    }
    
    return m_refCount;
  }
  
  /**
   * Checks whether consumer or producer parameters vary from
   * alter parameters in the specified hashtable. Only the
   * common options (test bad messages, check bad messages,
   * preserve message ID) are checked; a change in any of them
   * returns CACHE_CHANGE, otherwise NO_CHANGE is returned.
   * Derived classes may override this method.
   * 
   * @param alterParams the hashtable with optional alter since last call
   * @return NO_CHANGE if no changes,
   *         CACHE_CHANGE if a common option has changed.
   */
  public int alterParamsCheck(Hashtable alterParams)
  {
    // The stored options are only compared, never updated. setCommonOptions must be called to
    // adopt new values.
    int alterChange = NO_CHANGE;
    
    // The first differing option decides the result and the later ones are not evaluated. The keys
    // and defaults must stay identical to those in setCommonOptions, or an unchanged option would
    // be reported as changed.
    if (MgwUtil.str2boolean(
          MgwUtil.getString(alterParams, "TEST_BAD_MESSAGES", null),
          DEF_TEST_BAD_MESSAGES) != m_testBadMsgs)
    {
      alterChange = CACHE_CHANGE;
    }
    else if (MgwUtil.str2boolean(
          MgwUtil.getString(alterParams, "CHECK_BAD_MESSAGES", null),
          DEF_CHECK_BAD_MESSAGES) != m_checkBadMsgs)
    {
      alterChange = CACHE_CHANGE;
    }
    else if (MgwUtil.str2boolean(
        MgwUtil.getString(alterParams, "PRESERVEMESSAGEID", null),
        DEF_PRESERVE_MSGID) != m_preserveMsgID)
    {
      alterChange = CACHE_CHANGE;
    }
    
    return alterChange;
  }

  /**
   * Returns whether the consumer or producer tests messages
   * for being bad.
   * @return true for testing messages for being bad
   */
  public boolean testBadMsgs()
  {
    return m_testBadMsgs;
  }
  
  /**
   * Returns whether the consumer or producer checks bad messages.
   * @return true for checking bad messages
   */
  public boolean checkBadMsgs()
  {
    return m_checkBadMsgs;
  }

  /**
   * Returns whether preserve messageID with enqueue attribute is set.
   * @return true if preservemessageid option is specified
   */
  public boolean isPreserveMsgID()
  {
    return m_preserveMsgID;
  }
  
  
  /**
   * Returns whether this instance represents an exception
   * message handler.
   * @return true if this instance represents an exception
   *  message handler
   */
  public boolean isExceptionMsgHandler()
  {
    return m_isExceptionMsgHandler;
  }
  
  /**
   * Sets whether this consumer or producer instance represents
   * an exception message handler.
   * @param isExceptionMsgHandler specifies the state
   *   for instance flag
   */
  public void setExceptionMsgHandler(boolean isExceptionMsgHandler)
  {
    m_isExceptionMsgHandler = isExceptionMsgHandler;
  }
  
}
