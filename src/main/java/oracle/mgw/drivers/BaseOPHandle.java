package oracle.mgw.drivers;

import java.util.Hashtable;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Log;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.Trace;

/** Abstract Base class that provides common functionality for an operation handle.
 * Implements the callback interface {@link oracle.mgw.drivers.PooledOPHandle}
 * for interacting with a handle pool.<br>
 * @see PooledOPHandle
 */
public abstract class BaseOPHandle implements PooledOPHandle
{
  /**
   * caches producers.
   */
  protected Hashtable m_producers;

  /**
   * caches consumers.
   */
  protected Hashtable m_consumers;

  /**
   * timestamp of last checkin.
   */
  private long m_timeLastUsed;

  /**
   * idle timeout in ms
   * -1 = no timeout
   */
  private long m_idleTimeout;

  /**
   * indicates whether the opHandle is currently checked out.
   */
  private boolean m_checkedOut;

  /** indicates whether the opHandle has been marked idle,
   * implies the it has to be closed
   */
  private boolean m_idle;

  /** indicates whether the opHandle has been marked invalid,
   * implies it has to be closed
   */
  private boolean m_invalid;

  /** indicates whether the opHandle has been closed
   */
  private boolean m_closed;

  /** reference to the tracer
   */
  private Trace m_tracer;
  
  /** reference to the pool 
   */
  private OPHandlePool m_pool;
  
  /**
   * identifier of the operation handle
   */
  private String m_id;

  /**
   * Initializing Constructor.
   *
   * @param logger   The logger.
   * @param component The logging component set for facility.
   * @param facility The logger facility to use with this handle.
   * @param id      The identifier associated with this handle for tracing
   */
  protected BaseOPHandle(String facility, int component, Log logger, String id)
  {
    m_producers = new Hashtable();
    m_consumers = new Hashtable();
    // A value of -1 means no idle timeout. checkIdle never marks such a handle idle.
    m_idleTimeout = -1;
    m_checkedOut = false;
    m_idle = false;
    m_invalid = false;
    m_closed = false;

    // This constructor never sets a pool, so checkin(true) takes the unsynchronized path until
    // setOPHandlePool is called.
    m_tracer = new Trace(logger, component, facility, id);
    m_id = id;
  }

  /**
   * Initializing Constructor.
   *
   * @param parentTracer Reference to the trace that specifies the logger and 
   *                     component to use with this handle.
   * @param id      The identifier associated with this handle, used for a prefix 
   *                if tracing and for identifying the operation handle.
   */
  protected BaseOPHandle(Trace parentTracer, String id)
  {
    this(parentTracer, id, null);
  }

  /**
   * Initializing Constructor.
   *
   * @param parentTracer Reference to the trace that specifies the logger and component to use with this handle.
   * @param id      The identifier associated with this handle, used for a prefix if tracing and for identifying the operation handle.
   * @param pool    The OPHandlePool associated with this handle.
   */
  protected BaseOPHandle(Trace parentTracer, String id, OPHandlePool pool)
  {
    m_producers = new Hashtable();
    m_consumers = new Hashtable();
    m_idleTimeout = -1;
    m_checkedOut = false;
    m_idle = false;
    m_invalid = false;
    m_closed = false;
    m_pool = pool;
    m_id = id;

    // With an id, the handle gets its own Trace carrying the id as message prefix.
    if (id != null)
    {
      m_tracer = new Trace(parentTracer, id);
    }
    else
    {
      // Without an id, the parent's Trace instance is shared. A setMsgPrefix on it would change
      // the parent's tracing too, and a null parentTracer leaves this handle with no tracer.
      m_tracer = parentTracer;
    }
  }

  /** Checks a handle back into the pool.
   * @param sync if true, synchronization is performed on the pool
   */
  public void checkin(boolean sync)
  {
    // Locks on the pool object itself, so the state change here is serialized with other code that
    // synchronizes on the same pool. Without a pool there is nothing to lock.
    if (sync && m_pool != null)
    {
      synchronized (m_pool)
      {
        // Time is recorded at check-in. checkIdle measures idleness from this moment.
        setLastUsedTime(System.currentTimeMillis());
        m_checkedOut = false;
      }
    }
    else
    {
      setLastUsedTime(System.currentTimeMillis());
      m_checkedOut = false;
    }

    // Tracing happens after the lock is released, so trace output never holds the pool lock. Level
    // 1 with event 4 gates all handle-state traces in this class.
    if (getTracer().isEventLevel(OPHandlePool.TRACE_LEVEL, OPHandlePool.TRACE_EVENT))
    {
      getTracer().trace(MgwUtil.format("OPHandle has been checked in: {0}", toString()), 1);
    }

  }

  /** Checks a handle out of the pool.
   */
  public void checkout()
  {
    // Unsynchronized. The caller is expected to hold whatever lock guards the pool during
    // check-out.
    m_checkedOut = true;

    if (getTracer().isEventLevel(OPHandlePool.TRACE_LEVEL, OPHandlePool.TRACE_EVENT))
    {
      getTracer().trace(MgwUtil.format("OPHandle has been checked out: {0}", toString()), 1);
    }

  }

  /** Queries the checked out flag.
   *
   * @return boolean indicating whether the operation handle is currently checked out.
   */
  public boolean isCheckedOut()
  {
    return m_checkedOut;
  }

  /** Marks the operation handle as invalid. This indicates it may be invalid (closed ...) and not usable
   * for any requests. Any handle marked invalid will be closed  and will not be pooled.
   */
  public void markInvalid()
  {
    m_invalid = true;

    if (getTracer().isEventLevel(OPHandlePool.TRACE_LEVEL, OPHandlePool.TRACE_EVENT))
    {
      getTracer().trace(MgwUtil.format("OPHandle has been marked invalid: {0}",
                                       toString()), 1);
    }

  }

  /**
   * Checks if the operation handle has been closed.
   *
   * @return boolean indicating whether the op handle has been closed.
   */
  public boolean isClosed()
  {
    return m_closed;
  }

  /**
   * Queries whether the operation handle is in a state usable for requests.
   *
   * @return true if the handle is valid for requests else false.
   */
  public boolean isViable()
  {
    boolean viable = true;

    // Invalid, closed and idle are one-way marks in this class, so once any one is set the handle
    // stays non-viable. isConnected is true unless a subclass overrides it.
    if (m_invalid || m_closed || m_idle || !isConnected())
    {
      viable = false;
    }

    return viable;
  }

  /** Sets the OPHandlePool pool. The pool is used for checkin synchronization.
   *
   * @param pool The OPHandlePool associated with this handle.
   */
  public void setOPHandlePool(OPHandlePool pool)
  {
    m_pool = pool;
  }

  /** Gets the OPHandlePool associated with this handle. The pool is used for checkin synchronization.
   *
   * @return The OPHandlePool associated with this handle.
   */
  public OPHandlePool getOPHandlePool()
  {
    return m_pool;
  }

  /** Marks the handle idle if its timeout has expired
   * and it is not checked out.
   *
   * @param now current time in milliseconds, compared with the time of last use.
   * @return true if the handle is marked idle.
   */
  public boolean checkIdle(long now)
  {
    // A checked-out handle never times out. Example: timeout 60000, last used 1000, now 62000
    // gives 61000 > 60000, so the handle is marked idle. m_timeLastUsed starts at 0, so a handle
    // with a timeout that was never checked in goes idle on its first check.
    if (!isCheckedOut() && m_idleTimeout != -1 && (now - m_timeLastUsed) > m_idleTimeout)
    {
      // Sticky: nothing in this class clears m_idle. Later calls keep returning true and isViable
      // stays false.
      m_idle = true;

      if (getTracer().isEventLevel(OPHandlePool.TRACE_LEVEL, OPHandlePool.TRACE_EVENT))
      {
        getTracer().trace(MgwUtil.format("OPHandle has timed out: {0}", toString()), 1);
      }

    }

    // Also returns true for a handle marked idle by an earlier call, even if no new timeout
    // occurred.
    return m_idle;
  }

  /** Sets the timestamp of the time when the operation handle was last checked in.
   * @param lastUsed  timestamp of last usage as milliseconds since epoch
   */
  public void setLastUsedTime(long lastUsed)
  {
    m_timeLastUsed = lastUsed;
  }

  /** Gets the timestamp of the time when the operation handle was last checked in.
   *  @return timestamp of last usage as milliseconds since epoch
   */
  public long getTimeLastUsed()
  {
    return m_timeLastUsed;
  }

  /** Sets the period after which an idle operation handle times out.
   *  @param idleTimeout idle timeout period in milliseconds, -1 for no timeout
   */
  public void setIdleTimeout(long idleTimeout)
  {
    // Any value other than -1 enables the check. A negative value other than -1 makes every
    // non-checked-out handle idle at once, because now minus last use is always larger.
    m_idleTimeout = idleTimeout;

    if (getTracer().isEventLevel(OPHandlePool.TRACE_LEVEL, OPHandlePool.TRACE_EVENT))
    {
      if (idleTimeout == -1)
      {
        getTracer().trace(MgwUtil.format("OPHandle has no idle timeout set: {0}", toString()), 1);
      }
      else
      {
        getTracer().trace(MgwUtil.format("OPHandle has idle timeout set to {0}: {1}", String.valueOf(idleTimeout), toString()), 1);
      }
    }
  }

  /** Gets the period after which an idle operation handle times out.
   *
   * @return idle timeout period in milliseconds, -1 for no timeout
   */
  public long getIdleTimeout()
  {
    return m_idleTimeout;
  }

  /** Adds a producer to the operation handle under a given name.
   * @param name name for accessing the producer
   * @param producer producer to be added
   */
  public void addProducer(String name, MsgProducer producer)
  {
    // Replaces and drops any producer already registered under the name without closing it.
    // Hashtable rejects a null name or producer.
    m_producers.put(name, producer);
  }

  /** Adds a consumer to the operation handle under a given name.
   * @param name name for accessing the consumer
   * @param consumer consumer to be added
   */
  public void addConsumer(String name, MsgConsumer consumer)
  {
    // Replaces and drops any consumer already registered under the name without closing it.
    // Hashtable rejects a null name or consumer.
    m_consumers.put(name, consumer);
  }

  /** Gets a producer from the operation handle given a name it is registered under.
   * @param name name of the producer
   * @return producer implementing a MsgProducer
   */
  public MsgProducer getProducer(String name)
  {
    return (MsgProducer)m_producers.get(name);
  }

  /** Gets a consumer from the operation handle given a name it is registered under.
   * @param name name of the consumer
   * @return consumer implementing a MsgConsumer
   */
  public MsgConsumer getConsumer(String name)
  {
    return (MsgConsumer)m_consumers.get(name);
  }


  /** Closes a consumer which is registered under a given name.
   * @param name name of the consumer to be closed
   * @exception GatewayException
   */
  public void closeConsumer(String name) throws GatewayException
  {
    // The entry is removed before destroyConsumer runs. If destroying throws, the consumer is
    // already unregistered and will not be found again.
    MsgConsumer consumer = (MsgConsumer)m_consumers.remove(name);

    if (consumer != null)
    {
      // An unknown name is ignored, so a repeated close is a no-op.
      destroyConsumer(consumer);
    }
  }

  /** Closes a producer registered under a given name.
   * @param name name of the producer to be closed
   * @exception GatewayException
    */
  public void closeProducer(String name) throws GatewayException
  {
    // Removed before destroying, so a failing destroyProducer still leaves the name free for a new
    // producer.
    MsgProducer producer = (MsgProducer)m_producers.remove(name);

    if (producer != null)
    {
      destroyProducer(producer);
    }
  }


  /** Queries whether the operation handle is connected.
   * The default implementation always returns true.
   * @return true if the handle is connected
   */
  public boolean isConnected()
  {
    return true;
  }

  /** Closes the operation handle when removed from the pool either if it is
   * idle, invalid, or the pool is terminating. Should clean up any dangling
   * references and destroy any producers, consumers and/or queue objects.
   * @exception GatewayException
   */

  public abstract void close() throws GatewayException;

  /** Commits the transaction of the current operation handle.
   * @exception GatewayException
   */
  public abstract void commit() throws GatewayException;

  /** Rollback the transaction of the current operation handle.
   * @exception GatewayException
   */
  public abstract void rollback() throws GatewayException;

  /** Terminates a consumer.
   * @param consumer consumer to be terminated
   * @exception GatewayException
   */
  protected abstract void destroyConsumer(MsgConsumer consumer)
    throws GatewayException;

  /** Terminates a producer.
   * @param producer producer to be terminated
   * @exception GatewayException
   */
  protected abstract void destroyProducer(MsgProducer producer)
    throws GatewayException;

  /**
   * Marks the handle closed.
   */
  protected void setClosed()
  {
    m_closed = true;
  }

  /** Gets a string identifier for the operation handle to allow identification when being traced.
   *
   * @return string identifier.
   */
  protected String getId()
  {
    return m_id;
  }

  /**
   * Get the tracer.
   */
  protected Trace getTracer()
  {
    return m_tracer;
  }

  /**
   * Get the logger used by the tracer.
   */
  protected Log getLogger()
  {
    // The null checks cover a handle built with a null parent tracer and no id.
    return m_tracer != null ? m_tracer.getLogger() : null;
  }

  /**
   * Get the component used by the tracer.
   */
  protected int getComponent()
  {
    return m_tracer != null ? m_tracer.getComponent() : 0;
  }

  /**
   * Get the facility used by the tracer.
   */
  protected String getFacility()
  {
    return m_tracer != null ? m_tracer.getFacility() : null;
  }

}
