package oracle.mgw.common;

import java.sql.Timestamp;

/** Class that implements a Message Header. Contains additional message attributes.<br>
 *
 */
public class MsgHeader
{
  /** unspecified = defaults to 1 (normal).
   */
  private int m_priority;
  
  /** time in seconds, possible values are:<br>
   * EXPIRATION_NEVER = never expire<br>
   * EXPIRATION_EXPIRED = expire on arrival<br>
   * unspecified = defaults to never expire (-1)
   */   
  private int m_expiration;
  
  /** optional correlation ID assigned by the producer
   */
  private String m_correlationId;
  
  /** time in seconds (0 = no delay)
   */
  private int m_delay;
  
  /** name of an exception queue for storing undeliverable messages
   */
  private String m_exceptionQueue;
  
  /** timestamp when a message has been queued
   */
  private Timestamp m_enqueueTime;
  
  /** MessageID of the first message in the chain of retries
   * for an undeliverable message.
   * The messageID of the first delivery try is left null.
   */
  private MessageID m_originalMsgId;
  
  /** never expires
   *
   *  Value for the expiration option of a message link.
   *  @see MsgHeader#m_expiration
   */
  public static final int EXPIRATION_NEVER   = -1;

  /** expires immediately
   *
   *  Value for the expiration option of a message link.
   *  @see MsgHeader#m_expiration
   */
  public static final int EXPIRATION_EXPIRED = 0;
  
  /** Default expiration value.
   *  @see MsgHeader#m_expiration
   */
  public static final int DEFAULT_EXPIRATION = EXPIRATION_NEVER;

  /** normal priority.
   */
  public static final int DEFAULT_PRIORITY = 1;

  /** no delay, deliver immediately.
   */
  public static final int DEFAULT_DELAY = 0;                 
  
  
  /**
   * Creates a new MsgHeader object.
   */
  public MsgHeader()
  {
    m_priority = DEFAULT_PRIORITY;
    m_expiration = DEFAULT_EXPIRATION;
  }
  
  /**
   * Constructor taking message header values.
   * @param priority priority assigned to the message
   * @param expiration expiration set on the message
   * @param corrId correlation ID for the message
   * @param delay message delay
   * @param excQ exception queue
   * @param enqTime enqueue time
   * @param originalMsgId MessageID of first message in a retry chain
   */
  public MsgHeader(int priority, int expiration, String corrId, int delay, String excQ,
                   Timestamp enqTime,MessageID originalMsgId)
  {
    // Values are stored exactly as passed, with no range check. An expiration of EXPIRATION_NEVER
    // (-1) or EXPIRATION_EXPIRED (0) keeps its special meaning, and any other value is a number of
    // seconds.
    m_priority = priority;
    m_expiration = expiration;
    m_correlationId = corrId;
    m_delay = delay;
    m_exceptionQueue = excQ;
    // The Timestamp is kept by reference, not copied. Timestamp is mutable, so a caller that later
    // changes its own instance also changes this header's enqueue time.
    m_enqueueTime = enqTime;
    // Null on the first delivery try. It is set only for later entries in a retry chain, so
    // callers must handle null.
    m_originalMsgId = originalMsgId;
  }
  
  /**
   * Returns the assigned message priority.
   * @return priority assigned to the message
   */
  public int getPriority()
  {
    return m_priority;
  }
  
  /**
   * Returns the assigned message expiration.
   * @return expiration assigned to the message
   */
  public int getExpiration()
  {
    return m_expiration;
  }
  
  /**
   * Returns the assigned correlation ID.
   * @return correlation ID assigned to the message
   */
  public String getCorrelationId()
  {
    return m_correlationId;
  }
  
  /**
   * Returns the assigned message delay.
   * @return delay assigned to the message
   */
  public int getDelay()
  {
    return m_delay;
  }
  
  /**
   * Returns the assigned exception queue.
   * @return exception queue assigned to the message
   */
  public String getExceptionQueue()
  {
    return m_exceptionQueue;
  }
  
  /**
   * Returns the enqueue time of the message.
   * The enqueue time will be only set for messages
   * that are consumed from a message queue.
   * @return enqueue time of the message
   */
  public Timestamp getEnqueueTime()
  {
    // Null unless the message was consumed from a message queue.
    return m_enqueueTime;
  }
  
  /**
   * Returns the original message ID of a message.
   * This is the ID of the first delivery try
   * of a message from an inbound queue.
   * @return MessageID of the first message in the retry chain
   */
  public MessageID getOriginalMsgID()
  {
    return m_originalMsgId;
  }
  
  /**
   * Sets the priority
   * @param  priority the priority to set
   */
  public void setPriority(int priority)
  {
    m_priority = priority;
  }

  /**
   * Sets the expiration
   * @param  expiration the expiration to set
   */
  public void setExpiration(int expiration)
  {
    // Accepts any int. Only -1 (never) and 0 (expired on arrival) have special meanings; other
    // values are read as seconds.
    m_expiration = expiration;
  }

  /**
   * Sets the correlationID
   * @param  correlationId the correlationId to set
   */
  public void setCorrelationId(String correlationId)
  {
    m_correlationId = correlationId;
  }

  /**
   * Sets the delay
   * @param  delay the delay to set
   */
  public void setDelay(int delay)
  {
    m_delay = delay;
  }

  /**
   * Sets the exceptionQueue
   * @param  exceptionQueue the exceptionQueue to set
   */
  public void setExceptionQueue(String exceptionQueue)
  {
    m_exceptionQueue = exceptionQueue;
  }

  /**
   * Sets the enqueueTime
   * @param  enqueueTime the enqueueTime to set
   */
  public void setEnqueueTime(Timestamp enqueueTime)
  {
    m_enqueueTime = enqueueTime;
  }

  /**
   * Sets the originalMsgId
   * @param  originalMsgId the originalMsgId to set
   */
  public void setOriginalMsgId(MessageID originalMsgId)
  {
    m_originalMsgId = originalMsgId;
  }

}
