package oracle.mgw.drivers;

import java.util.HashMap;

import oracle.mgw.common.ApiTrace;
import oracle.mgw.common.DestData;
import oracle.mgw.common.Event;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogIdSet;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.Trace;

/**
 * BaseLink is an abstract class which implements common operations for
 * concrete links.
 */
public abstract class BaseLink
  implements MsgLink
{
  public static final String CLASS_PREFIX = "BaseLink.";

  /**
   * These are distinct bits that alterLinkCompare ORs into one change mask.
   */
  public static final int ALTER_USERNAME = 0x1;
  public static final int ALTER_PASSWORD= 0x2;
  public static final int ALTER_INBOUND_LOGQ = 0x4;
  public static final int ALTER_OUTBOUND_LOGQ = 0x8;
  public static final int ALTER_MAX_CONNS = 0x10;

  protected MgwLog               m_logger;
  protected Trace                m_tracer;
  protected ApiTrace             m_apiTracer;

  protected MsgLinkParamsNFactory  m_linkParams;
  protected String                 m_linkName;

  /** upper bound for the size of the message handle pool */
  protected int                 m_maxThreads;

  /**
   * Reset all opHandle pools - set initially and when the username or password
   * in the link params change.
   */
  protected boolean               m_resetHandles;

  /** m_msgOphPool - pool of processing handles for message producers/consumers */
  protected OPHandlePool           m_msgOphPool;

  /** m_logOphPool - pool of processing handles for producers/consumers of object-log destinations */
  protected OPHandlePool           m_logOphPool;

  /**
   * m_adminOphPool - pool of processing handles for administrative (non-messaging) functions.
   */
  protected OPHandlePool           m_adminOphPool;

  protected byte[]                 m_adminLock;

  /** m_syncLogQ - synchronize access to various object-log resources */
  protected Object                 m_syncLogQ;


  /**
   * m_valid - validity flag for the link.  If invalid, no operations should be allowed on this link.
   */
   private boolean     m_valid = false;


  /**
   * m_foreignLink is true if the foreign queue manager logs <b>to</b> inboundLogQ and <b>copies</b>
   * from outboundLogQ.
   */
  private boolean        m_foreignLink;

  /**
   * m_logDests - map containing log queue destination data by log queue name.
   * entries removed in alterLink, cleared out in close
   */
  private HashMap m_logDests;

  /**
   * map logSetId -> LogIdSet
   */
  private HashMap   m_logSetCache;

  /**
   * inboundLogQSeq and outboundLogQSeq are incremented in alterLink
   * when the respective log queue changes.
   */
  private int        m_inboundLogQSeq;
  private int        m_outboundLogQSeq;


  /**  m_consumerInfoCache cache of message/log consumer params and ref counts
   * map, consumerId -> ConsumerParams
   */
  private HashMap m_consumerInfoCache;
  /**  m_producerInfoCache cache of message/log producer params and ref counts
   * map, producerId -> ProducerParams
   */
  private HashMap m_producerInfoCache;


  protected BaseLink(MsgLinkParamsNFactory linkParams,
                     int maxThreads,
                     boolean foreignLink, int component, String facility)
  {
    m_linkParams = linkParams;
    m_maxThreads = maxThreads;
    m_foreignLink = foreignLink;
    m_linkName = linkParams.getName();

    m_logger = MgwLog.getMgwLogger();
    m_tracer = new Trace(m_logger, component, facility, m_linkName);
    m_apiTracer = new ApiTrace( m_tracer, 0, 3, 1, 3);

    m_logSetCache = new HashMap();
    m_inboundLogQSeq = 0;
    m_outboundLogQSeq = 0;

    m_consumerInfoCache = new HashMap();
    m_producerInfoCache = new HashMap();

    m_logDests = new HashMap();

    // These zero-length arrays are used only as lock objects.
    m_syncLogQ = new byte[0];
    m_adminLock = new byte[0];

    // handles are (re)created on the next resetHandles
    m_resetHandles = true;

    // create m_msgOphPool with a pool size that matches the number of connections
    m_msgOphPool = new OPHandlePool( m_linkName+".MsgOphPool", linkParams.getConns(), m_tracer);
    // post-create: set the initial pool_size
    setMsgPoolSize();

    // The log and admin pools hold one handle each, and alterLink never resizes them; only the
    // message pool follows conns.
    m_logOphPool = new OPHandlePool( m_linkName+".LogOphPool", 1, m_tracer);
    m_adminOphPool = new OPHandlePool( m_linkName+".AdmOphPool", 1, m_tracer);

    // The link becomes valid only after all three pools exist, so this isValidLink call returns
    // true and traces nothing.
    m_valid = true;
    // check isValidLink with tracing
    isValidLink();
  }


  @Override
  public MsgLinkParamsNFactory getLinkParamsNFactory()
  {
    return m_linkParams;
  }
  public boolean isForeignLink()
  {
    return  m_foreignLink;
  }
  public Trace getTracer()
  {
    return m_tracer;
  }

  /**
   * called by subclass when link errors occur that may require closing
   * the native connection (and restarting the link).
   */
  protected void markLinkInvalid()
  {
    m_valid = false;
  }

  public void checkValidLink()
    throws GatewayException
  {
    if ( ! m_valid )
      throw MgwUtil.GatewayException( null, 218, m_linkName);
  }
  public boolean isValidLink()
  {
    if ( m_valid )
      return true;

    try
    {
      // The exception is created only so the tracer records the invalid-link error; it never
      // leaves this method.
      throw MgwUtil.GatewayException( null, 218, m_linkName);
    }
    catch ( GatewayException ge )
    {
      m_tracer.exception( ge);
    }
    return false;
  }
  /** isValid No-Trace version of isValidLink. */
  public boolean isValid()
  {
    return m_valid;
  }



  /**
   * close
   */
  @Override
  public void close()
  {
    m_apiTracer.methodEntry( CLASS_PREFIX+"close");

    m_tracer.trace( "Link closing: "+m_linkName, 1 );
    // synchronized to allow use of checkValidLink
    synchronized (this)
    {
      markLinkInvalid();
    }
    closeLink();
    if ( null != m_logDests )
    {
      m_logDests.clear();
      m_logDests = null;
    }
    m_tracer.log( "Link closed: "+m_linkName);
    m_apiTracer.methodExit( CLASS_PREFIX+"close");
  }


  /**
   * closeLink - standard implementation may be overridden by subclass.
   */
  protected void closeLink()
  {
    m_apiTracer.methodEntry( CLASS_PREFIX+"closeLink");

    closeResetHandlesFactories();

    // release the handle pools
    m_msgOphPool = null;
    m_logOphPool = null;
    m_adminOphPool = null;

    m_apiTracer.methodExit( CLASS_PREFIX+"closeLink");
  }


   /**
    * handleEvent - EventListener method for link handling of async events,
    * e.g. 'periodic' used for idle-thread-checking.
    */
   @Override
   public void handleEvent( Event event)
   {
     if (m_apiTracer.isTraceEntry())
       m_apiTracer.methodEntry( CLASS_PREFIX+"handleEvent", event.trcString());

     synchronized (this)
     {
       try
       {
         // On an invalid link this throws, so the event is dropped and only traced. No exception
         // escapes handleEvent.
         checkValidLink();
         processEvent( event);
       }
       catch (Exception ex)
       {
         m_tracer.exception( ex);
       }
     }
     m_apiTracer.methodExit( CLASS_PREFIX+"handleEvent");
   }


   /**
    * processEvent - see handleEvent.
    */
   protected void processEvent( Event event)
     throws GatewayException
   {
     if (m_apiTracer.isTraceEntry())
       m_apiTracer.methodEntry( CLASS_PREFIX+"processEvent", event.trcString(), 3);

     // Event names other than "periodic" and "idleCheck" are ignored.
     if ( event.isEventName( "periodic") )
     {
       // default processing is to do an idle-check
       periodicEvent();
     }
     else if ( event.isEventName( "idleCheck") )
     {
       idleCheckEvent();
     }
     m_apiTracer.methodExit( CLASS_PREFIX+"processEvent", null, 3);
   }


   /**
    * periodicEvent - override in subclasses for specific periodic tasks.
    * default method performs an idleCheckEvent.
    */
   protected void periodicEvent()
     throws GatewayException
   {
     m_apiTracer.methodEntry( CLASS_PREFIX+"periodicEvent", null, 3);
     idleCheckEvent();
     m_apiTracer.methodExit( CLASS_PREFIX+"periodicEvent", null, 3);
   }


  /**
   * idleCheckEvent - check all handle pools for idle handles.
   */
  protected void idleCheckEvent()
    throws GatewayException
  {
    m_apiTracer.methodEntry( CLASS_PREFIX+"idleCheckEvent", null, 3);

    // All three pools are checked against one timestamp.
    long now = System.currentTimeMillis();
    m_msgOphPool.checkHandles( now);
    m_logOphPool.checkHandles( now);
    m_adminOphPool.checkHandles( now);

    m_apiTracer.methodExit( CLASS_PREFIX+"idleCheckEvent", null, 3);
  }



  /** message-log cache methods for efficient transfer of object-message. */

  /**
   * logSetCache_register creates  and registers a log-set.
   *
   * @param logSetId - unique ID for the log set.
   * @param prodP - producer params for accessing the log queue
   * @param consP - consumer params for getting the default reply message
   * @param browseP - consumer params for getting the reply msgID to be used for browsing the reply
   * @param registerPeers - also register the log peers (producer/consumer) coincident with
   *                        registering the new log-set.
   */
  protected LogIdSet logSetCache_register( String logSetId,
                                           ProducerParams prodP,
                                           ConsumerParams consP,
                                           ConsumerParams browseP,
                                           boolean registerPeers)
  {
    LogIdSet logSet = null;
    synchronized (m_syncLogQ)
    {
      // A set already cached under logSetId is replaced by this new instance, not shared with it.
      logSet = new LogIdSet( logSetId,
                             (null == prodP ? null : prodP.getId()),
                             (null == consP ? null : consP.getId()),
                             (null == browseP ? null : browseP.getId()));
      logSet.incRefCount();
      // log sets must be unregistered
      m_logSetCache.put( logSetId, logSet );
      if ( registerPeers )
      {
        // The producer is registered with newEntry true, so its ref count grows with every log set
        // that uses it. Consumers use false, so they are added only if absent and their ref count
        // is left unchanged. logSetCache_unregister mirrors this.
        if ( null != prodP )
          registerProducerP( prodP, true);
        if ( null != consP )
          registerConsumerP( consP, false);
        if ( null != browseP )
          registerConsumerP( browseP, false);
      }
    }
    // logSet is never null at this point.
    if ( m_apiTracer.isTraceExit( 3))
      m_apiTracer.methodExit( CLASS_PREFIX+"logSetCache_register", logSet.toTraceString(), 3);

    return logSet;
  }


  /**
   * logSetCache_unregister removes / frees a log-set.
   *
   * @param unregisterPeers - free the log peers (producer/consumer) coincident with
   *                          freeing the new log-set.
   *                          Only do so if the refCount became 0, meaning, set is unused
   *                          and unregistered.
   */
  protected boolean logSetCache_unregister( LogIdSet logSet, boolean unregisterPeers)
  {
    boolean unregistered = false;
    synchronized (m_syncLogQ)
    {
      // The set leaves the cache once its count drops to zero or below. Each register, and each
      // get with registered true, needs one matching unregister.
      if ( 0 >= logSet.decRefCount())
      {
        m_logSetCache.remove( logSet.getId() );
        unregistered = true;
        if ( unregisterPeers )
        {
          // The producer uses decrRef true and the consumers false. A shared producer therefore
          // stays cached until its count reaches zero, while the consumers are removed outright.
          // Every removal also closes that ID on all msg and log handles.
          unregisterProducerP(logSet.getProducerId(), true);
          unregisterConsumerP(logSet.getConsumerId(), false);
          unregisterConsumerP(logSet.getBrowserId(), false);
        }
      }
    }
    return unregistered;
  }


  /**
   * logSetCache_get returns the logSet object, to allow the interface
   * for specifying all properties without splitting apart a logSetId string.
   * If registered is set, the ref count of the found set is incremented.
   */
  protected LogIdSet logSetCache_get( String logSetId, boolean registered)
  {
    LogIdSet log_id = null;
    synchronized (m_syncLogQ)
    {
      log_id = (LogIdSet) m_logSetCache.get( logSetId);
      // With registered true the caller takes a reference and must release it through
      // logSetCache_unregister.
      if ( registered && (null != log_id) )
        log_id.incRefCount();
    }
    return log_id;
  }



  /**
   * getConsumerP returns the registered consumer info
   * instance for the named consumerId.
   */
  protected Object getConsumerP( String consumerId)
    throws GatewayException
  {
    Object consumerInfo = null;
    synchronized ( m_consumerInfoCache)
    {
      consumerInfo = m_consumerInfoCache.get( consumerId);
      // An unknown ID throws error 201 rather than returning null.
      if ( null == consumerInfo)
        throw MgwUtil.GatewayException( null, 201, "consumer ID not registered: "
                                          +consumerId);
    }
    return consumerInfo;
  }

  /**
   * registerConsumerP registers the consumerId-> cpParams mapping.
   * This method does <b>NOT</b> ask the driver (=subclass) to commit/close the consumer object.
   *
   * @return true if entry added to cache or its ref count incremented.
   */
  protected boolean registerConsumerP( ConsumerProducerParams cpParams, boolean newEntry )
  {
    return registerCPCache( m_consumerInfoCache, cpParams, newEntry, CLASS_PREFIX+"registerConsumerP");
  }

  /**
   * unregisterConsumerP unregisters the ConsumerId from the CPCache
   * closes this consumer connection from all OPHandles in msg/log pool.
   */
  protected boolean unregisterConsumerP( String consumerID, boolean decrRef )
  {
    // The consumer is closed on the handles only when the entry is actually removed. A decrement
    // that leaves references keeps the open consumers.
    boolean entryRemoved = unregisterCPCache( m_consumerInfoCache, consumerID, decrRef, CLASS_PREFIX+"unregisterConsumerP");
    if (entryRemoved)
      closeAllConsumers(consumerID);
    return entryRemoved;
  }

  /**
   * putConsumerP - (replacing map.put) put a consumer entry in the consumer cache,
   * optionally preserving the reference count of the old entry.
   */
  protected Object putConsumerP(ConsumerProducerParams cpParams, boolean preserveRef)
  {
    return putCPCache( m_consumerInfoCache, cpParams, preserveRef, CLASS_PREFIX+"putConsumerP");
  }



  /**
   * getProducerP - gives the registered producer info for the named prodId.
   */
  protected Object getProducerP( String prodId)
    throws GatewayException
  {
    Object producerInfo = null;
    synchronized ( m_producerInfoCache)
    {
      producerInfo = m_producerInfoCache.get( prodId);
      if ( null == producerInfo)
        throw MgwUtil.GatewayException( null, 201, "producer ID not registered: "
                                          +prodId);
    }
    return producerInfo;
  }

  /**
   * registerProducerP registers the prodId-> cpParams mapping.
   * This method does <b>NOT</b> ask the driver (=subclass) to commit/close the producer object.
   *
   * @return true if entry added to cache or its ref count incremented.
   */
  protected boolean registerProducerP( ConsumerProducerParams cpParams, boolean newEntry )
  {
    return registerCPCache( m_producerInfoCache, cpParams, newEntry, CLASS_PREFIX+"registerProducerP");
  }

  /**
   * unregisterProducerP unregisters the ProducerId from the CPCache
   * closes this producer from all OPHandles in msg/log pool.
   */
  protected boolean unregisterProducerP( String producerID, boolean decrRef )
  {
    // The producer is closed on the handles only when the entry is actually removed.
    boolean entryRemoved = unregisterCPCache( m_producerInfoCache, producerID, decrRef, CLASS_PREFIX+"unregisterProducerP");
    if (entryRemoved)
      closeAllProducers(producerID);
    return entryRemoved;
  }

  /**
   * putProducerP - put a new params instance in the prodCache
   * overwriting an old instance, optionally preserving the reference count.
   */
  protected Object putProducerP(ConsumerProducerParams cpParams, boolean preserveRef)
  {
    return putCPCache( m_producerInfoCache, cpParams, preserveRef, CLASS_PREFIX+"putProducerP");
  }


  /**
   * CPCache registration - used for producer/consumer cache registration.
   */
  private boolean registerCPCache( HashMap cache, ConsumerProducerParams cpParams, boolean newEntry,
                                 String method)
  {
    String id = cpParams.getId();

    if ( m_apiTracer.isTraceEntry(3))
      m_apiTracer.methodEntry( method,
                               new StringBuffer(150)
                                 .append("id=").append(id)
                                 .append(", incrRef=").append(newEntry).toString(),
                               3);

    boolean entryOK = true;
    ConsumerProducerParams oldCPParams = null;
    int refCnt = 0;

    synchronized (cache)
    {
      // This returns false only when the ID is already cached and newEntry is false. In that case
      // the cached entry is kept and cpParams is not stored.
      oldCPParams = (ConsumerProducerParams) cache.get( id);
      if ( null == oldCPParams )
      {
        cache.put( id, cpParams);
        // A new entry registered with newEntry false is stored without touching its ref count.
        if ( newEntry )
          refCnt = cpParams.incRefCount();
      }
      else
      {
        if ( newEntry )
          refCnt = oldCPParams.incRefCount();
        else
        {
          entryOK = false;
          refCnt = oldCPParams.getRefCount();
          m_apiTracer.trace(method,
                            "Entry already exists in cache for "+id,
                            2);
        }
      }
    }

    if ( m_apiTracer.isTraceExit(3))
      m_apiTracer.methodExit( method,
                              new StringBuffer(150)
                                .append("id=").append(id)
                                .append(", success=").append(entryOK)
                                .append(", refCount=").append(refCnt).toString(),
                              3);
    return entryOK;
  }



  /**
   * CPCache registration - used for producer/consumer cache de-registration.
   */
  protected boolean unregisterCPCache(HashMap cache, String id, boolean decrRef,
                                    String method)
  {
    if ( m_apiTracer.isTraceEntry(3))
      m_apiTracer.methodEntry( method,
                               new StringBuffer(150)
                                 .append("id=").append(id)
                                 .append(", decrRef=").append(decrRef).toString(),
                               3);
    boolean entryRemoved = true;
    ConsumerProducerParams cpParams = null;
    int cpRefCnt = 0;

    synchronized (cache)
    {
      // check if the ref-count is going to decrement to 0 and allow removal.
      if ( decrRef )
      {
        cpParams = (ConsumerProducerParams)cache.get( id);
        if ( null == cpParams )
          entryRemoved = false; // could not find entry for the id
        else
        {
          cpRefCnt = cpParams.decRefCount();
          entryRemoved = ( cpRefCnt <= 0 );
        }
      }

      // When decrRef is false and the ID is absent, entryRemoved stays true. Callers then still
      // run the close over all handles for that ID.
      if ( entryRemoved )
        cpParams = (ConsumerProducerParams) cache.remove( id);
    }
    if ( (null == cpParams) )
      m_apiTracer.trace(method,
                        "No entry found in cache for "+id,
                        2);

    if ( m_apiTracer.isTraceExit(3))
      m_apiTracer.methodExit( method,
                              new StringBuffer(100)
                                .append("id=").append(id)
                                .append(", removed=").append(entryRemoved)
                                .append(", refCount=").append(cpRefCnt).toString(),
                              3);
    return entryRemoved;
  }


  /**
   * CPCache put -- used to put a new consumer or producer entry in the cache.
   */
  private Object putCPCache(HashMap cache, ConsumerProducerParams cpParams,
                          boolean preserveRef, String method)
  {
    String id = cpParams.getId();

    if ( m_apiTracer.isTraceEntry(3))
      m_apiTracer.methodEntry( method,
                               new StringBuffer(150)
                                 .append("id=").append(id)
                                 .append(", preserveRef=").append(preserveRef).toString(),
                               3);

    Object oldParams = null;
    synchronized (cache)
    {
      // overwriting old entry, keep its reference count
      if ( preserveRef )
      {
        Object oldCPParams = cache.get( id);
        if ( null != oldCPParams )
          cpParams.setRefCount( ((ConsumerProducerParams)oldCPParams).getRefCount());
      }

      // This returns the replaced entry, or null if the ID was new.
      oldParams = cache.put( id, cpParams);
    }

    if ( m_apiTracer.isTraceExit(3))
      m_apiTracer.methodExit( method, "id="+id, 3);
    return oldParams;
  }




  /**
   * getLogDest returns the static log-queue destination which is also
   * cached.
   */
  protected DestData getLogDest( int whichLog)
    throws GatewayException
  {
    if ( m_apiTracer.isTraceEntry(3))
      m_apiTracer.methodEntry( CLASS_PREFIX+"getLogDest",
                               "whichLog="+whichLog, 3);
    DestData d = null;
    synchronized ( m_syncLogQ)
    {
      // A whichLog other than 1 or 2 selects no queue, so null is returned.
      String queue = getLogQueue( whichLog);
      // null when no log queue is configured for whichLog
      if ( null != queue)
      {
        // Each queue name is resolved through getLogQDest once. After that it is served from
        // m_logDests until alterLink removes that name.
        d = (DestData) m_logDests.get( queue);
        if ( null == d)
        {
          d = getLogQDest( queue);
          m_logDests.put( queue, d);
        }
      }
    }
    if ( m_apiTracer.isTraceExit(3))
    {
      String tstr = new StringBuffer(150)
                    .append( "whichLog=").append(whichLog)
                    .append( ", queue=").append( null == d ? "" : d.getDestParams().getNativeName())
                    .toString();
      m_apiTracer.methodExit( CLASS_PREFIX+"getLogDest", tstr, 3);
    }
    return d;
  }

  /** getLogQDest - returns the DestData for a queue name of inbound/outbound log-queues. */
  protected abstract DestData getLogQDest( String queueName)
    throws GatewayException;

  /**
   * verifyLogDestType - throws if the logging destination type does not match the
   * type expected by loggingSupport().
   */
  protected void verifyLogDestType( DestData ld)
    throws GatewayException
  {
    // Bit mask 2 of loggingSupport() selects the expected kind: set means a topic is required,
    // clear means a queue.
    if ( MgwUtil.isBitSet( loggingSupport(), 2) )
    {
      if ( !ld.isTopic() )
        throw MgwUtil.GatewayException( null, 200,
                                          "log destination is a Queue but a Topic was expected");
    }
    else
    {
      if ( ld.isTopic() )
        throw MgwUtil.GatewayException( null, 200,
                                          "log destination is a Topic but a Queue was expected");
    }
  }


  /**
   * getLogQueue returns the native log-queue name for the foreign link
   * depending on local queueManager/foreign queueManager
   */
  protected String getLogQueue( int whichLog)
  {
    String q = null;
    // whichLog 1 is the inbound log queue for a foreign link and the outbound one otherwise;
    // whichLog 2 is the reverse. getLogSetSequence uses the same mapping.
    if ( 1 == whichLog )
      q = (m_foreignLink ? m_linkParams.getInboundLogQ()
           : m_linkParams.getOutboundLogQ());
    else if ( 2 == whichLog )
      q = (m_foreignLink ? m_linkParams.getOutboundLogQ()
           : m_linkParams.getInboundLogQ());
    return q;
  }


  /**
   * getLogSetSequence returns the change sequence of the log queue selected by whichLog.
   */
  protected int getLogSetSequence( int whichLog)
  {
    int seq = 0;

    // This uses the same mapping as getLogQueue, so the sequence belongs to the queue returned
    // there and changes whenever alterLink sees that queue's name change. Other whichLog values
    // give 0.
    if ( 1 == whichLog )
      seq = (m_foreignLink ? m_inboundLogQSeq
           : m_outboundLogQSeq);
    else if ( 2 == whichLog )
      seq = (m_foreignLink ? m_outboundLogQSeq
           : m_inboundLogQSeq);
    return seq;
  }


  /**
   * alterLinkParams notifies the driver that the link parameters have been changed.
   * Link-reconfiguration events are restricted from overlapping message/logging processing.
   */
  @Override
  public void alterLinkParams( MsgLinkParamsNFactory linkParams)
  {
    m_apiTracer.methodEntry( CLASS_PREFIX+"alterLinkParams");

    try
    {
      checkValidLink();

      // A null argument or an invalid link is only traced as a GatewayException. The call returns
      // with nothing changed, and no exception reaches the caller.
      if ( null == linkParams )
        throw MgwUtil.GatewayException( null, 203, "MsgLinkParamsNFactory");
      // The lock order is m_syncLogQ, then m_msgOphPool. This matches the path
      // logSetCache_unregister takes, which goes from m_syncLogQ through unregisterProducerP to
      // closeAllProducers and the pool locks. Keep this order when adding locks.
      synchronized ( m_syncLogQ )
      {
        synchronized ( m_msgOphPool )
        {
          // set m_reset-modes and reset log objects accordingly
          MsgLinkParamsNFactory oldLinkParams = m_linkParams;
          // generate the mask of parameter changes
          int alterLink = alterLinkCompare( linkParams, oldLinkParams);
          alterLink( linkParams, oldLinkParams, alterLink);
        }
      }
    }
    catch ( GatewayException ge )
    {
      m_tracer.exception( ge);
    }

    m_apiTracer.methodExit( CLASS_PREFIX+"alterLinkParams");
  }


  /** compare new/old link-parameters to set alterLink modes. */
  protected int alterLinkCompare( MsgLinkParamsNFactory lp, MsgLinkParamsNFactory oldlp)
  {
    // Each differing parameter sets its ALTER_* bit. For example, a new password and a new conns
    // count give 0x2 | 0x10 = 0x12.
    int alterLink = 0;

    if ( ! MgwUtil.isEqual(  oldlp.getUser(), lp.getUser(), true) )
    {
      alterLink |= ALTER_USERNAME;
    }
    if ( ! MgwUtil.isEqual(  oldlp.getPassword(), lp.getPassword(), true) )
    {
      alterLink |= ALTER_PASSWORD;
    }
    if ( oldlp.getConns() != lp.getConns() )
    {
      alterLink |= ALTER_MAX_CONNS;
    }
    if ( ! MgwUtil.isEqual( oldlp.getInboundLogQ(), lp.getInboundLogQ(), false) )
    {
      alterLink |= ALTER_INBOUND_LOGQ;
    }
    if ( ! MgwUtil.isEqual(  oldlp.getOutboundLogQ(), lp.getOutboundLogQ(), false) )
    {
      alterLink |= ALTER_OUTBOUND_LOGQ;
    }
    return alterLink;
  }


  /**
   * alterLink - trace link properties on alter-link events
   *           - perform appropriate actions based on the delta of settings.
   */
  protected void alterLink( MsgLinkParamsNFactory lp, MsgLinkParamsNFactory oldlp, int alterLink)
    throws GatewayException
  {
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry( CLASS_PREFIX+"alterLink",
                               "alter=0x"+Integer.toHexString(alterLink),
                               3);

    m_linkParams = lp;

    m_tracer.log( lp.msgLinkDescription(true));

    // This only marks the reset. The factories are replaced by resetHandles once every handle is
    // checked in.
    if ( isAlter_resetHandles(alterLink) )
      m_resetHandles = true;

    if ( isAlter_msgPoolSize( alterLink) )
      setMsgPoolSize();

    // if the log queue changed, clear the cache entry so it will refresh in getLogDest
    if ( isAlter_inboundLogQ( alterLink) )
    {
      m_inboundLogQSeq++;
      // The old name is the cache key; the new queue is resolved on the next getLogDest.
      String q = oldlp.getInboundLogQ();
      if ( null != q )
        m_logDests.remove(q);
    }
    if ( isAlter_outboundLogQ( alterLink) )
    {
      m_outboundLogQSeq++;
      String q = oldlp.getOutboundLogQ();
      if ( null != q )
        m_logDests.remove(q);
    }

    m_apiTracer.methodExit( CLASS_PREFIX+"alterLink", null, 3);
  }


  /**
   * isAlter_resetHandles
   * Needed if alter_username or alter_password.
   */
  protected boolean isAlter_resetHandles( int alterLink)
  {
    return MgwUtil.isBitSet( alterLink, ALTER_USERNAME | ALTER_PASSWORD);
  }

  /**
   * isAlter_msgPoolSize
   * Resize the message handle pool when this mode set.
   */
  protected boolean isAlter_msgPoolSize( int alterLink)
  {
    return MgwUtil.isBitSet( alterLink, ALTER_MAX_CONNS);
  }

  /**
   * isAlter_inboundLogQ
   * Flush the dest-cache when this mode set.
   */
  protected boolean isAlter_inboundLogQ( int alterLink)
  {
    return MgwUtil.isBitSet( alterLink, ALTER_INBOUND_LOGQ);
  }
  /**
   * isAlter_outboundLogQ
   * Flush the dest-cache when this mode set.
   */
  protected boolean isAlter_outboundLogQ( int alterLink)
  {
    return MgwUtil.isBitSet( alterLink, ALTER_OUTBOUND_LOGQ);
  }



  protected void setMsgPoolSize()
  {
    // The message pool never exceeds either the thread bound or the configured connections. With
    // maxThreads 8, conns 3 gives a pool size of 3 and conns 20 gives 8.
    int poolSize = Math.min( m_maxThreads, m_linkParams.getConns());
    m_msgOphPool.setMaxPoolSize( poolSize);
  }


  /**
   * ophPool-resetHandles
   * When a reset is pending and all handles of the 3 handle-pools are checked in,
   * closes and recreates the handle factories.
   * success - true if no reset was pending or the reset was done
   *           false means one or more handles are still in use.
   */
  protected boolean resetHandles()
    throws GatewayException
  {
    boolean success = true;

    if ( m_resetHandles )
    {
      m_apiTracer.methodEntry( CLASS_PREFIX+"resetHandles");

      success = false;
      try
      {
        // synchronize while checking alloc'd opHandles, else it's possible to check that all free,
        // but before resetting are alloc'd and then released.
        synchronized ( m_msgOphPool )
        {
          synchronized ( m_logOphPool )
          {
            synchronized ( m_adminOphPool )
            {
              // If any handle is still checked out, nothing is reset and m_resetHandles stays
              // true. The method returns false, so a later call retries.
              if ( m_msgOphPool.allCheckedIn()
                   && m_logOphPool.allCheckedIn()
                   && m_adminOphPool.allCheckedIn() )
              {
                m_tracer.trace( "resetting OPHandles", 1 );
                // The old factories are closed before the new ones are created.
                closeResetHandlesFactories();
                initHandlesFactories();

                m_resetHandles = false;
                success = true;
              }
            }
          }
        }
      }
      catch (GatewayException ge)
      {
        if (m_tracer.isLevel(3))
          m_tracer.exception( ge);
        throw ge;
      }
      finally
      {
        m_apiTracer.methodExit( CLASS_PREFIX+"resetHandles", String.valueOf(success));
      }
    }
    return success;
  }

  /**
   * initHandleFactories -- create/recreate appropriate admin / message handle factories
   */
  protected abstract void initHandlesFactories()
    throws GatewayException;

  /** closeAllFactories etc - see initHandlesFactories */
  protected abstract void closeResetHandlesFactories();


  /**
   * closeAllConsumers closes the consumer with the given ID on all handles
   * of the msg/log handle pools.
   */
  protected void closeAllConsumers( String consumerId)
  {
    closeAllConsumers( consumerId, m_msgOphPool);
    closeAllConsumers( consumerId, m_logOphPool);
  }

  /** the factored functional unit for above. */
  protected void closeAllConsumers( String consumerId, OPHandlePool ophPool)
  {
    // The pools are null after closeLink, so these calls do nothing then.
    if ( null == ophPool)
      return;

    synchronized ( ophPool)
    {
      // Null slots in the handle array are skipped.
      PooledOPHandle[] handles = ophPool.getAllHandles();
      for ( int i = 0; i < handles.length; i++)
      {
        if ( null != handles[i])
        {
          try
          {
            ((BaseOPHandle)handles[i]).closeConsumer( consumerId);
          }
          catch (GatewayException ge)
          {
            // An error on one handle is traced, and the loop continues with the remaining handles.
            m_tracer.exception( ge);
          }
        }
      }
    }
  }


  /**
   * closeAllProducers closes the producer with the given ID on all handles
   * of the msg/log handle pools.
   */
  protected void closeAllProducers( String producerId)
  {
    closeAllProducers( producerId, m_msgOphPool);
    closeAllProducers( producerId, m_logOphPool);
  }


    /** the factored functional unit for above. */
  protected void closeAllProducers( String producerId, OPHandlePool ophPool)
  {
    if ( null == ophPool)
      return;

    synchronized ( ophPool )
    {
      PooledOPHandle[] handles = ophPool.getAllHandles();
      for ( int i = 0; i < handles.length; i++)
      {
        if ( null != handles[i])
        {
          try
          {
            ((BaseOPHandle)handles[i]).closeProducer( producerId);
          }
          catch (GatewayException ge)
          {
            m_tracer.exception( ge);
          }
        }
      }
    }
  }



  /**
   * alterAllConsumers calls alterCachedConsumer for the consumer with the given ID
   * cached on any handle of the msg/log handle pools.
   */
  protected void alterAllConsumers( String consumerId, ConsumerParams alterConsumer)
  {
    alterAllConsumers( consumerId, alterConsumer, m_msgOphPool);
    alterAllConsumers( consumerId, alterConsumer, m_logOphPool);
  }


  /** the isolated unit of work from above method. */
  protected void alterAllConsumers( String consumerId, ConsumerParams alterConsumer,
                                    OPHandlePool ophPool)
  {
    if ( null == ophPool)
      return;

    // get all handles in the pool, indpt of the pool-type.
    synchronized ( ophPool )
    {
      PooledOPHandle[] handles = ophPool.getAllHandles();
      for ( int i = 0; i < handles.length; i++)
      {
        if ( null != handles[i])
        {
          // the alterCachedConsumer operations work on this opHandle
          MsgConsumer consumer = ((BaseOPHandle)handles[i]).getConsumer( consumerId);
          if ( null != consumer)
          {
            try
            {
              // If altering fails, the consumer is closed on that handle only. An error from that
              // close is ignored, and the other handles are still processed.
              alterCachedConsumer( consumer, alterConsumer);
            }
            catch (GatewayException ge)
            {
              // on failure, close this consumer
              try {
                ((BaseOPHandle)handles[i]).closeConsumer( consumerId);
              }
              catch (GatewayException ge1) {}
              m_tracer.exception( ge);
            }
          }
        }
      }
    }
  }

  /**
   * alterCachedConsumer does <b>subclass-specific logic</b> to attempt
   * to update the consumer-params passed in for the consumer instance
   * passed in.
   */
  protected abstract void alterCachedConsumer( MsgConsumer good_consumer, ConsumerParams alterConsumer)
    throws GatewayException;


  /**
   * alterAllProducers calls alterCachedProducer for the producer with the given ID
   * cached on any handle of the msg/log handle pools.
   */
  protected void alterAllProducers( String prodId, ProducerParams alterProducer)
  {
    alterAllProducers( prodId, alterProducer, m_msgOphPool);
    alterAllProducers( prodId, alterProducer, m_logOphPool);
  }


  protected void alterAllProducers( String prodId, ProducerParams alterProducer,
                                    OPHandlePool ophPool)
  {
    if ( null == ophPool)
      return;

    synchronized ( ophPool )
    {
      PooledOPHandle[] handles = ophPool.getAllHandles();
      for ( int i = 0; i < handles.length; i++)
      {
        if ( null != handles[i])
        {
          // the alterCachedProducer operations work on this opHandle
          MsgProducer producer = ((BaseOPHandle)handles[i]).getProducer( prodId);
          if ( null != producer)
          {
            try
            {
              // If altering fails, the producer is closed on that handle only. An error from that
              // close is ignored, and the other handles are still processed.
              alterCachedProducer( producer, alterProducer);
            }
            catch (GatewayException ge)
            {
              try {
                ((BaseOPHandle)handles[i]).closeProducer( prodId);
              }
              catch (GatewayException ge1) {}

              m_tracer.exception( ge);
            }
          }
        }
      }
    }
  }


  /**
   * alterCachedProducer does <b>implementation-specific logic</b> to attempt
   * to update the producer-params passed in for the producer instance
   * passed in.
   */
  protected abstract void alterCachedProducer( MsgProducer good_producer, ProducerParams alterProducer)
    throws GatewayException;



  /**
   * commitOph commits the handle; on a commit error it rolls back (closing the
   * handle if the rollback fails) and rethrows the commit error.
   */
  protected void commitOph( BaseOPHandle oph)
    throws GatewayException
  {
    if ( m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry( CLASS_PREFIX+"commitOph",
                               m_apiTracer.isTraceExit(4) ?
                               MgwUtil.nvl_null( oph) : null );

    // set while the rollback handling has not completed; the commit error is then traced
    boolean needRollback = false;

    try
    {
      oph.commit();
    }
    catch (GatewayException ge)
    {
      try
      {
        // needRollback stays true only if rollback throws something other than a GatewayException.
        // The finally block then traces the commit error, which would otherwise be lost because
        // that other exception propagates instead of the rethrow below.
        needRollback = true;
        oph.rollback();
        needRollback = false;
      }
      catch (GatewayException ge1)
      {
        // A failed rollback closes the handle and also traces any close error. The original commit
        // error is still rethrown afterwards.
        m_tracer.exception( ge1);
        try
        {
          oph.close();
        }
        catch (GatewayException ge2)
        {
          m_tracer.exception( ge2);
        }
        needRollback = false;
      }
      finally
      {
        if ( m_apiTracer.isTraceExit())
          m_apiTracer.methodExit( CLASS_PREFIX+"commitOph",
                                  "commit error! "+ (m_apiTracer.isTraceExit(4) ?
                                                     MgwUtil.nvl_null( oph) : null));
        if ( needRollback )
          m_tracer.exception( ge);
      }
      // forward the commit error
      throw ge;
    }


    if ( m_apiTracer.isTraceExit())
      m_apiTracer.methodExit( CLASS_PREFIX+"commitOph",
                              m_apiTracer.isTraceExit(4) ?
                              MgwUtil.nvl_null( oph) : null );
  }

  /**
   * trcString prints useful instance information.
   */
  public String trcString( ConsumerParams cp)
  {
    return new StringBuffer(300)
           .append( "consId: ").append(cp.getId())
           .append( ", dest: ").append(cp.getDestNativeName())
           .append( ", subName: ").append(cp.getSubName())
           .append( ", isLog: ").append(cp.isLogConsumer())
           .append( ", isBrowser: ").append(cp.isBrowser()).toString();
  }
  /**
   * trcString prints useful instance information.
   */
  public String trcString( ProducerParams prodp)
  {
    return new StringBuffer(300)
           .append( "prodId: ").append(prodp.getId())
           .append( ", dest: ").append(prodp.getDestNativeName())
           .append( ", isLog: ").append(prodp.isLogProducer()).toString();
  }

}
