/*
 * Connects the gateway's generic link operations to WebSphere MQ on top of BaseLink. Register
 * calls only store consumer and producer parameters in the base class registries. The get calls
 * build MQMsgConsumer and MQMsgProducer objects from those parameters on first use and cache them
 * on the OPHandle they were asked for. A handle from startOperation or startLogOperation carries
 * the work and is returned to its pool by commit or rollback. Admin work (message counts,
 * destination checks, closing consumers) holds m_adminLock and uses the admin pool.
 * initHandlesFactories gives the three pools one shared MQ handle factory, and
 * closeResetHandlesFactories destroys their handles and removes it again.
 */
package oracle.mgw.drivers.mq;

import com.ibm.mq.MQMessage;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.Event;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogIdSet;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;
import oracle.mgw.drivers.BaseLink;
import oracle.mgw.drivers.ConsumerParams;
import oracle.mgw.drivers.PooledOPHandle;
import oracle.mgw.drivers.PooledOPHandleFactory;
import oracle.mgw.drivers.ProducerParams;

/**
 * WebSphere MQ messaging provider connection for MGW.
 * <p>
 * The constructor receives an MQLinkParamsNFactory object and passes it on to
 * {@link BaseLink BaseLink}. One OPHandle factory is shared by the messaging,
 * logging and admin OPHandle pools of the link.
 */
final public class MQLink extends BaseLink {

  /**
   * Built in initHandlesFactories and shared by the messaging, logging and admin pools; set to
   * null again by closeResetHandlesFactories.
   */
  private PooledOPHandleFactory m_handleFactory;

  /**
   * Connection properties from MQOPHandle.setConnectionProps, computed from the link parameters
   * and the messaging pool and handed to the handle factory.
   */
  private Hashtable m_connProps;

  /**
   * Facility tag given to BaseLink and used when unregisterDestination logs a swallowed exception.
   */
  public static final String FACILITY = "MQD";

  public static final int COMPONENT = 512;

  protected MQLink(MQLinkParamsNFactory linkParams, int maxThreads) 
    {
      super(linkParams, maxThreads, true, MQLink.COMPONENT, MQLink.FACILITY);
    }

  /**
   * Alter parameters for this link.
   * Only the superclass parameters are processed.
   * 
   * @param linkParams The object containing the new parameters.
   */
  public void alterLinkParams(MsgLinkParamsNFactory linkParams)
  {
    m_apiTracer.methodEntry("MQLink.alterLinkParams");
    super.alterLinkParams(linkParams);
    m_apiTracer.methodExit("MQLink.alterLinkParams");
  }

  

  /**
   * Test if the messaging provider supports logging.
   * @return 1, this provider can write log messages to a queue.
   */
  public int loggingSupport()
  {
    return 1;
  }

  /**
   * Get the log destination to the specified log queue.
   * @param queueName The name of the log queue
   * @return DestData object for the log queue   
   * @throws GatewayException 
   */
  protected DestData getLogQDest(String queueName) throws GatewayException
  { 
    // Example: queue LOGQ gives the first argument MQ_LOGQ; the plain queue name fills three
    // further positions, with the link name between.
    DestParams destParms = new DestParams("MQ_"+ queueName, queueName, m_linkName, queueName, null, null);
    // Same argument order as the DestData built in registerDestination, so the log destination is
    // marked transacted and its log flag is false.
    return(new DestData(destParms, this, true, false));
  }

  /**
   * Register the log resources (producer, consumer and browser) for a log queue.
   * Already registered log sets are taken from the cache.
   * 
   * @param whichLog     specify source (other values) or destination (2) log
   * @param subName      subscription name of the job (not used by this link)
   * @param jobId        id of the job (not used by this link)
   * @return Log resources for this link, or null if there is no log destination
   * @throws GatewayException
   */
  public LogIdSet registerLogSet(int whichLog, String subName, String jobId) throws GatewayException
  {
    // Stays null when getLogDest finds no log destination, and that null is what the caller
    // receives.
    LogIdSet logSet = null;
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry("MQLink.registerLogSet", 
          new StringBuffer(150).append("whichLog=").append(whichLog).toString());
    checkValidLink();
    // Lookup and registration both happen under m_syncLogQ, so two callers of this method cannot
    // both miss the cache for one suffix and register it twice.
    synchronized(m_syncLogQ)
    {
      DestData logDest = getLogDest(whichLog);
      if(null != logDest)
      {
        int inc  = getLogSetSequence(whichLog);
        // Example: whichLog 2 with sequence 3 gives "_dest3" and the ids "log_producer_dest3",
        // "log_consumer_dest3" and "log_browser_dest3". Any other whichLog gives "_src3" and the
        // same pattern.
        String id_suffix = (whichLog == 2) ? 
            "_dest" + inc : "_src" + inc;
        // A cached set for this suffix is returned as it is; new producer and consumer parameters
        // are built only on a miss.
        logSet = logSetCache_get(id_suffix, true);
        if(null == logSet)
        {
          String logProducerId = "log_producer" + id_suffix;
          String logConsumerId = "log_consumer" + id_suffix;
          String logBrowserId = "log_browser" + id_suffix;
          // The fourth argument is the log-producer flag, the position where registerProducer
          // passes false.
          ProducerParams logProducer = new ProducerParams(logProducerId,
              logDest, null, true, null);
          // In ConsumerParams the sixth argument is the browse flag and the seventh the
          // log-consumer flag. The consumer takes messages (false, true) and the browser only
          // reads them (true, true).
          ConsumerParams logConsumer = new ConsumerParams(logConsumerId,
              logDest, null, null, null, false, true, null);
          ConsumerParams logBrowser = new ConsumerParams(logBrowserId,
              logDest, null, null, null, true, true, null);
          // Stores the three parameter sets under the suffix, so the next call with the same
          // whichLog and sequence finds them in the cache.
          logSet = logSetCache_register(id_suffix, logProducer, logConsumer, logBrowser, true); 
        }
      }
    }
    if (m_apiTracer.isTraceExit())
      m_apiTracer.methodExit("MQLink.registerLogSet", new StringBuffer(150)
          .append("whichLog=").append(whichLog)
          .append(", setId=").append(null == logSet ? "null" : logSet.getId())
          .toString());
    return logSet;
  }

  /**
   * Unregister a log queue destination.
   * @param logSet The log set to unregister.
   */

  public void unregisterLogSet(LogIdSet logSet)
  {
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry("MQLink.unregisterLogSet", "setId=" + logSet.getId());

    isValidLink();
    // The returned flag only tells whether the cache removed the set; it is used only in the exit
    // trace.
    boolean logSetRemoved = logSetCache_unregister(logSet, true);
    if (m_apiTracer.isTraceExit())
      m_apiTracer.methodExit("MQLink.unregisterLogSet", new StringBuffer(150)
          .append("setId=").append(logSet.getId())
          .append(", removed=").append(logSetRemoved)
          .toString());
  }

  /**
   * Close this messaging provider's connection object.
   */
  public void close()
  {
    m_apiTracer.methodEntry("MQLink.close");
    super.close();
    m_apiTracer.methodExit("MQLink.close");
  }

  public MessageID makeMessageID(byte[] id) throws GatewayException
  {
    // Wraps the raw id bytes in MQMessageID, the type that castMQ(MessageID) accepts in removeMsg,
    // receive and moveToExceptionQueue.
    return new MQMessageID(id);
  }

  public int getMsgCount(String consumerId) throws GatewayException
  {
    m_apiTracer.methodEntry("MQLink.getMsgCount");
    checkValidLink();
    // Called before a handle is taken; its boolean result is not checked here, while
    // startOperation uses it to decide whether to hand out a handle.
    resetHandles();
    int msgCount = 0;
    // Admin handles are used one at a time under m_adminLock, the same lock as registerDestination
    // and unregisterDestination.
    synchronized(m_adminLock)
    {
      MQOPHandle oph = (MQOPHandle) m_adminOphPool.getHandle();
      boolean save = true;
      try 
      {
        // Goes through getConsumer, so the consumer is created and cached on the admin handle if
        // it is not there yet.
        MQMsgConsumer consumer = (MQMsgConsumer) getConsumer(consumerId, oph);
        msgCount = consumer.getMsgCount();
        // Reached only if the count succeeds; on an exception the finally block still returns the
        // handle to the pool, with no commit.
        commitOph(oph);
      }
      finally
      {
        oph.checkin(save);
      }
    }
    m_apiTracer.methodExit("MQLink.getMsgCount");
    return(msgCount);
  }

  public DestData registerDestination(DestParams destParams)
    throws GatewayException
  {
    m_apiTracer.methodEntry("MQLink.registerDestination");

    boolean isTransacted = true;
    boolean log = false;
    DestData destination = null;
    checkValidLink();

    // The destination is validated by opening a producer, or a consumer if that fails.
    synchronized(m_adminLock)
    {
      resetHandles();
      MQOPHandle oph = (MQOPHandle) m_adminOphPool.getHandle();
      String nativeDestName =  destParams.getNativeName();
      try
      {
        // The producer exists only to prove the queue can be opened; the third argument is the
        // transactional flag, and the options position holds the fixed value 32768.
        MQMsgProducer qpr = new MQMsgProducer(
            nativeDestName, oph, true, 32768,  
            m_linkName + ".registerDest", false, false, false);
        m_apiTracer.trace("MQLink.registerDestination", 
            "Destination " + nativeDestName + " validated using MQMsgProducer", 1);
        qpr.destroy();
      } 
      catch (GatewayException mgwe)
      {
        // Fallback when opening a producer failed. If this constructor also throws, the exception
        // leaves the method, finally checks in the handle, and no DestData is created.
        MQMsgConsumer qcr = new MQMsgConsumer(
            nativeDestName, oph, false, true, 
            destParams.getOptions(),
            m_linkName + ".registerDest", false, false, false);
        m_apiTracer.trace("MQLink.registerDestination", 
            "Destination " + nativeDestName + " validated using MQMsgConsumer", 1);
        qcr.destroy();
      }
      finally
      {
        oph.checkin(true);
      }
      // Built only after one of the two checks succeeded; it is transacted and not a log
      // destination.
      destination = new DestData(destParams, this, isTransacted, log);
    }
    m_apiTracer.methodExit("MQLink.registerDestination");
    return destination;
  }

  public void unregisterDestination(DestData destData)
  {
    m_apiTracer.methodEntry("MQLink.unregisterDestination");
    isValidLink();
    synchronized(m_adminLock)
    {
      MQOPHandle oph = null;
      try
      {
        // oph stays null if resetHandles or getHandle throws, which the null check in finally
        // relies on.
        resetHandles();
        oph = (MQOPHandle) m_adminOphPool.getHandle();
        // Closes the consumer keyed by the destination's GUID on the admin handle. A failure is
        // only logged, so unregistering never throws to the caller.
        oph.closeConsumer(destData.getDestParams().getGuid());
      }
      catch(GatewayException mgwe)
      {
        m_logger.exception(FACILITY, mgwe);
      }
      finally
      {
        if(null != oph) oph.checkin(true);
      }
    }
    m_apiTracer.methodExit("MQLink.unregisterDestination");
  }

  public OPHandle startOperation() throws GatewayException
  {
    m_apiTracer.methodEntry("MQLink.startOperation");
    checkValidLink();
    PooledOPHandle oph = null;
    // Returns null when resetHandles reports false, so callers must check for a null handle. A
    // handle that is handed out is later checked in by commit or rollback.
    if(resetHandles()) oph = m_msgOphPool.getHandle(); 
    m_apiTracer.methodExit("MQLink.startOperation");
    return(oph);
  }

  public OPHandle startLogOperation() throws GatewayException
  {
    m_apiTracer.methodEntry("MQLink.startLogOperation");
    checkValidLink();
    resetHandles();
    // The log pool can return null when its handle is already taken; that null is passed back to
    // the caller.
    PooledOPHandle lh = m_logOphPool.getHandle();
    if (lh == null) m_apiTracer.trace("MQLink.startLogOperation",
                                      "log OPHandle already in use", 0);
    m_apiTracer.methodExit("MQLink.startLogOperation");
    return(lh);
  }

  public void commit(OPHandle oph) throws GatewayException, FatalException
  {
    m_apiTracer.methodEntry("MQLink.commit");
    if (oph == null)
    {
      // Error 203 names the missing OPHandle; commit and rollback reject null before any cast.
      throw MgwUtil.GatewayException(null, 203, "OPHandle");
    }
    MQOPHandle mqoph = castMQ(oph);
    mqoph.commit();
    // Returns the handle to its pool once the commit is done, which ends the operation begun by
    // startOperation.
    mqoph.checkin(true);
    m_apiTracer.methodExit("MQLink.commit");
  }

  public void rollback(OPHandle oph) throws GatewayException, FatalException
  {
    m_apiTracer.methodEntry("MQLink.rollback");
    if (oph == null)
    {
      throw MgwUtil.GatewayException(null, 203, "OPHandle");
    }
    MQOPHandle mqoph = castMQ(oph);
    try
    {
      // If the rollback fails, the handle is closed and the same exception is thrown again.
      // finally still checks the handle in on both paths, after the close.
      mqoph.rollback();
    }
    catch(GatewayException mgwe)
    {
      mqoph.close();
      throw(mgwe);
    }
    finally
    {
      mqoph.checkin(true);
    }
    m_apiTracer.methodExit("MQLink.rollback");
  }

  public void registerConsumer(String consumerID, DestData destData,
      String subName, String selector, String transformation, boolean browseOnly,
      Hashtable extendedProps)
  {
    m_apiTracer.methodEntry("MQLink.registerConsumer");
    if(isValidLink())
    {
      // The log-consumer flag is false here; only registerLogSet creates log consumers.
      ConsumerParams consumerP = new ConsumerParams(consumerID, destData,
          subName, selector, transformation, browseOnly, false, extendedProps);
      if (m_tracer.isLevel(3))
        m_tracer.trace("Register Consumer:\n"
            + consumerP.toTraceString(),
            3);
      // A duplicate id is not replaced: registerConsumerP returns false and the error is only
      // traced. An invalid link skips registration without any message.
      if(!registerConsumerP(consumerP, false))
        m_tracer.log("MQLink.registerConsumer:" 
            + " Error: consumer ID already registered: "
            + consumerID); 
    }
    m_apiTracer.methodExit("MQLink.registerConsumer");
  }

  public void alterConsumer(String consumerID, String selector,
      String transformation, Hashtable updateOptions)
  {
    m_apiTracer.methodEntry("MQLink.alterConsumer");
    if(isValidLink())
    {
      try
      {
        ConsumerParams existing = (ConsumerParams)getConsumerP(consumerID);
        // The status decides the work. NO_CHANGE does nothing. Otherwise the stored parameters are
        // replaced, and the status picks between closing the cached consumers for this id and
        // altering them with the new parameters.
        int updateStatus = existing.alterParamsCheck(updateOptions);
        if(updateStatus != ConsumerParams.NO_CHANGE)
        {
          // The new params keep the existing destination, browse flag and log flag, and take the
          // caller's selector and transformation.
          ConsumerParams consumerP = new ConsumerParams(consumerID,
              existing.getDestination(), existing.getSubName(),
              selector, transformation, existing.isBrowser(), 
              existing.isLogConsumer(),
              updateOptions);
          putConsumerP(consumerP, true);
          if(updateStatus == ConsumerParams.CACHE_INVALIDATE)
            closeAllConsumers(consumerID);
          if(updateStatus == ConsumerParams.CACHE_CHANGE)
            alterAllConsumers(consumerID, consumerP);
        }
      }
      catch(GatewayException mgwe)
      {
        // Failures such as an unknown id are traced and not thrown.
        m_tracer.exception(mgwe);
      }
    }
    m_apiTracer.methodExit("MQLink.alterConsumer");
  }

  /**
   * Alter a cached MsgConsumer using a ConsumerParams object that contains the
   * changed attributes.
   * @param consumer A cached MsgConsumer.
   * @param updateParams The changed ConsumerParams.
   */
  protected void alterCachedConsumer(MsgConsumer consumer, ConsumerParams updateParams) 
    throws GatewayException 
  {
    // A null consumer is ignored. Any other type than MQMsgConsumer makes the cast throw
    // ClassCastException.
    if(null != consumer) 
      ((MQMsgConsumer) consumer).alter(updateParams);
    return;
  }
  
  /**
   * Alter a cached MsgProducer using a ProducerParams object that contains the
   * changed attributes.
   * @param producer A cached MsgProducer.
   * @param updateParams The changed ProducerParams.
   */
  protected void alterCachedProducer(MsgProducer producer, ProducerParams updateParams)
    throws GatewayException 
  {
    // Same rule as alterCachedConsumer: null is ignored and only MQMsgProducer instances can be
    // altered.
    if(null != producer)
      ((MQMsgProducer) producer).alter(updateParams);
    return;
  }

  public void unregisterConsumer(String consumerID)
  {
    m_apiTracer.methodEntry("MQLink.unregisterConsumer");
    unregisterConsumerP(consumerID, false);
    m_apiTracer.methodExit("MQLink.unregisterConsumer");
  }

  public void registerProducer(String producerID, DestData destData,
      String transformation, Hashtable extendedProps)
  {
    m_apiTracer.methodEntry("MQLink.registerProducer");

    if (isValidLink())
    {
      // The log-producer flag is false; duplicate ids are only traced, as in registerConsumer.
      ProducerParams producerP = new ProducerParams(producerID, destData,
          transformation, false, extendedProps);
      if (m_tracer.isLevel(3))
        m_tracer.trace("Register Producer:\n"
            + producerP.toTraceString(),
            3);
      if(!registerProducerP(producerP, false))
        m_tracer.log("MQLink.registerProducer:"
            + " Error: producer ID already registered: "
            + producerID);
    }
    m_apiTracer.methodExit("MQLink.registerProducer");
  }

  public void alterProducer(String producerID, String transformation,
      Hashtable updateOptions)
  {
    m_apiTracer.methodEntry("MQLink.alterProducer");
    try
    {
      ProducerParams existing = (ProducerParams)getProducerP(producerID);
      // Same status handling as alterConsumer. The rebuilt params keep the destination and log
      // flag and take the new transformation and options.
      int updateStatus = existing.alterParamsCheck(updateOptions);
      if(updateStatus != ProducerParams.NO_CHANGE)
      {
        ProducerParams producerP = new ProducerParams(producerID,
            existing.getDestination(), transformation, existing.isLogProducer(),
            updateOptions);
        putProducerP(producerP, true);
        if(updateStatus == ProducerParams.CACHE_INVALIDATE)
          closeAllProducers(producerID);
        if(updateStatus == ProducerParams.CACHE_CHANGE)
          alterAllProducers(producerID, producerP);
      }
    }
    catch(GatewayException mgwe)
    {
      m_tracer.exception(mgwe);
    }
    m_apiTracer.methodExit("MQLink.alterProducer");
  }

  public void unregisterProducer(String producerID)
  {
    m_apiTracer.methodEntry("MQLink.unregisterProducer");
    unregisterProducerP(producerID, false);
    m_apiTracer.methodExit("MQLink.unregisterProducer");
  }

  public MsgConsumer getConsumer(String consumerId, OPHandle handle)
    throws GatewayException
  {
    m_apiTracer.methodEntry("MQLink.getConsumer");
    checkValidLink();
    if (handle == null)
    {
      throw MgwUtil.GatewayException(null, 203, "OPHandle");
    }
    MQOPHandle oph = castMQ(handle);
    // Consumers are cached per OPHandle under their id, so each handle builds its own consumer on
    // first use and reuses it afterwards. A reused one gets resetBrowser before it is returned.
    MQMsgConsumer consumer = (MQMsgConsumer)oph.getConsumer(consumerId);
    if(null == consumer)
    {
      consumer = createConsumer(consumerId, oph);
      oph.addConsumer(consumerId, consumer);
    }
    else consumer.resetBrowser();
    m_apiTracer.methodExit("MQLink.getConsumer");
    return(consumer);
  }

  private MQMsgConsumer createConsumer(String consumerId, MQOPHandle oph)
    throws GatewayException
  {
    // The parameters come from the registry filled by registerConsumer or registerLogSet. A
    // registered consumer without a destination is rejected with error 203.
    ConsumerParams cp = (ConsumerParams) getConsumerP(consumerId);
    DestData destData = cp.getDestination();
    if (destData == null)
    {
      throw MgwUtil.GatewayException(null, 203, "DestData");
    }
    destData.getDestParams().getNativeName();
    return(new MQMsgConsumer(cp, oph, m_linkName));
  }

  public MsgProducer getProducer(String producerId, OPHandle handle)
    throws GatewayException
  {
    m_apiTracer.methodEntry("MQLink.getProducer");
    checkValidLink();
    if (handle == null)
    {
      throw MgwUtil.GatewayException(null, 203, "OPHandle");
    }
    MQOPHandle oph = castMQ(handle);
    // Producers are cached per handle the same way as consumers. A producer without a destination
    // gives error 201 instead of 203.
    MQMsgProducer producer = (MQMsgProducer)oph.getProducer(producerId);
    if (producer == null)
    {
      ProducerParams pp = (ProducerParams) getProducerP(producerId);
      DestData destData = pp.getDestination();
      if (destData == null)
      {
        throw MgwUtil.GatewayException(null, 201, "DestData is null");
      }
      producer = new MQMsgProducer(pp, oph, m_linkName);
      oph.addProducer(producerId, producer);
    }
    m_apiTracer.methodExit("MQLink.getProducer");
    return(producer);
  }

  public MessageID send(Message msg, MsgProducer producer)
    throws MessageException, GatewayException
  {
    m_apiTracer.methodEntry("MQLink.send");
    MQMsgProducer oqp = castMQ(producer);
    // The MQ message id returned by the producer's send is the MessageID handed back to the
    // caller.
    MQMessageID mid = oqp.send(msg);
    m_apiTracer.methodExit("MQLink.send");
    return(mid);
  }

  public boolean removeMsg(OPHandle handle, String consumerId, MessageID msgID)
    throws GatewayException, FatalException
  {
    m_apiTracer.methodEntry("MQLink.removeMsg");
    MQOPHandle oph = castMQ(handle);
    MQMessageID mid = castMQ(msgID);
    MQMsgConsumer consumer = (MQMsgConsumer) getConsumer(consumerId, oph);
    // Removing means a receive of that exact message id with NO_BLOCK. It returns true if a
    // message was taken and false if nothing matched.
    MQMessage msg = consumer.mqReceive(MQMsgConsumer.NO_BLOCK, mid);
    m_apiTracer.methodExit("MQLink.removeMsg");
    if(msg == null) return(false);
    else return(true);
  }

  public boolean removeMsg(MsgConsumer consumer, MessageID msgID)
    throws GatewayException, FatalException
  {
    m_apiTracer.methodEntry("MQLink.removeMsg");
    MQMsgConsumer mqconsumer = castMQ(consumer);
    MQMessageID mid = castMQ(msgID);
    // Same removal as the handle-based overload, on a consumer the caller already holds.
    MQMessage msg = mqconsumer.mqReceive(MQMsgConsumer.NO_BLOCK, mid);
    m_apiTracer.methodExit("MQLink.removeMsg");
    if(msg == null) return(false);
    else return(true);
  }

  public Message receive(MsgConsumer consumer)
    throws MessageException, GatewayException, FatalException
  {
    m_apiTracer.methodEntry("MQLink.receive");
    MQMsgConsumer qc = castMQ(consumer);
    // Does not wait for a message, because NO_BLOCK is passed.
    Message msg = qc.receive(MQMsgConsumer.NO_BLOCK);
    m_apiTracer.methodExit("MQLink.receive");
    return(msg);
  }

  public Message receive(MsgConsumer consumer, MessageID msgID) 
    throws MessageException, GatewayException, FatalException
  {
    m_apiTracer.methodEntry("MQLink.receive.messageID");
    MQMsgConsumer qc = castMQ(consumer);
    MQMessageID mid = castMQ(msgID);
    // Non-blocking receive limited to the message with the given id.
    Message msg = qc.receive(MQMsgConsumer.NO_BLOCK, mid);
    m_apiTracer.methodExit("MQLink.receive.messageID");
    return(msg);
  }

  public MessageID moveToExceptionQueue(OPHandle handle, String consumerId, DestData destination,
      MessageID messageID)
    throws GatewayException, FatalException
  {
    m_apiTracer.methodEntry("MQLink.moveToExceptionQueue");
    MQMessageID mqOpID = null;
    MQMessageID mqMsgID = castMQ(messageID);
    // getConsumer has already checked that handle is an MQOPHandle, so the direct cast when the
    // exception-queue producer is built below cannot fail on type.
    MQMsgConsumer q1receiver = (MQMsgConsumer)getConsumer(consumerId, handle);
    MQMessage msg = q1receiver.mqReceive(MQMsgConsumer.NO_BLOCK, mqMsgID);
    if (msg != null)
    {
      String nativeDestName =  destination.getDestParams().getNativeName();
      // A short-lived producer on the same handle, using the exception destination's transactional
      // flag and options; it is destroyed in finally after the send, whether it succeeds or fails.
      MQMsgProducer q2sender = new MQMsgProducer(nativeDestName, 
          (MQOPHandle) handle, destination.isTransactional(), 
           destination.getDestParams().getOptions(),
           m_linkName + ".exq_only", false, false, false);
      // The message is converted before it is sent, and the send passes the original message id.
      q1receiver.convertForExceptionQueue(msg);
      try
      {
        mqOpID = q2sender.mqSend(msg, null, mqMsgID);
      }
      catch(oracle.mgw.common.MessageException me)
      {
        // A MessageException from the send becomes GatewayException 200 with the same reason,
        // which matches the throws clause.
        throw new oracle.mgw.common.GatewayException(200, me.getReason(), me);
      }
      finally
      {
        q2sender.destroy();
      }
    }
    m_apiTracer.methodExit("MQLink.moveToExceptionQueue");
    // Null when no message with that id was found; then nothing was sent.
    return(mqOpID);
  }

  public MessageID sendToExceptionQueue(OPHandle handle, DestData destination,
      Message msg) throws GatewayException, FatalException
  {
    // Always throws 201, so callers can only use moveToExceptionQueue.
    throw MgwUtil.GatewayException(null, 201, "not implemented");
  }

  public void subscribe(String consumerId) throws GatewayException
  {
    // Every subscription operation on this link throws error 211 with the provider name.
    throw MgwUtil.GatewayException(null, 211, "MQSeries");
  }

  public void unsubscribe(String consumerId) throws GatewayException
  {
    throw MgwUtil.GatewayException(null, 211, "MQSeries");
  }

  public void updateSub(String consumerId) throws GatewayException
  {
    throw MgwUtil.GatewayException(null, 211, "MQSeries");
  }

  public void handleEvent(Event e)
  {
    m_apiTracer.methodEntry("MQLink.handleEvent");
    super.handleEvent(e);
    m_apiTracer.methodExit("MQLink.handleEvent");
  }

  /**
   * Create the OPHandle factory from the link parameters and assign it to the
   * messaging, logging and admin OPHandle pools.
   * @throws GatewayException 
   */
  protected void initHandlesFactories() throws GatewayException
  {
    int apiLogEvent = m_apiTracer.getEntryEvent();
    m_apiTracer.methodEntry("MQLink.initHandlesFactories", null, 3); 
    m_apiTracer.trace("MQLink.initHandlesFactories", "initialize OPHandle factories", 3, apiLogEvent);
    MQLinkParamsNFactory linkP = (MQLinkParamsNFactory) m_linkParams;
    // Must run before the factory is built, because the factory takes these properties.
    m_connProps = MQOPHandle.setConnectionProps(linkP, m_msgOphPool);
    m_handleFactory = new MQOPHandleFactory(linkP.getQMgr(), m_connProps, linkP.getCcdtUrl(), m_linkName);
    m_apiTracer.trace("MQLink.initHandlesFactories", "assign OPHandle factories to pools", 3, apiLogEvent);
    // All three pools get the same factory instance, so messaging, logging and admin handles are
    // created the same way.
    m_msgOphPool.setOPHandleFactory(m_handleFactory, true);
    m_logOphPool.setOPHandleFactory(m_handleFactory, true);
    m_adminOphPool.setOPHandleFactory(m_handleFactory, true);
    m_apiTracer.methodExit("MQLink.initHandlesFactories", null, 3); 
  }
  
  /**
   * Destroy the handles of all of the link's OPHandle pools, set the OPHandle
   * factories in the pools to null and drop the link's OPHandle factory.
   */
  protected void closeResetHandlesFactories()
  {
    int apiLogEvent = m_apiTracer.getEntryEvent();
    m_apiTracer.methodEntry("MQLink.closeResetHandlesFactories", null, 3);
    m_apiTracer.trace("MQLink.closeResetHandlesFactories", "close pooled OPHandles", 1,
        apiLogEvent);
    // Each pool is checked for null. Its handles are destroyed before its factory is cleared, and
    // the link's factory is dropped last.
    if (null != m_msgOphPool)
    {
      m_msgOphPool.destroyHandles();
      m_msgOphPool.setOPHandleFactory(null, false);
    }
    m_apiTracer.trace("MQLink.closeResetHandlesFactories", "closed messaging connections", 3,
        apiLogEvent);
    if (null != m_logOphPool)
    {
      m_logOphPool.destroyHandles();
      m_logOphPool.setOPHandleFactory(null, false);
    }
    m_apiTracer.trace("MQLink.closeResetHandlesFactories", "closed logging connection", 3,
        apiLogEvent);
    if (null != m_adminOphPool)
    {
      m_adminOphPool.destroyHandles();
      m_adminOphPool.setOPHandleFactory(null, false);
    }
    m_apiTracer.trace("MQLink.closeResetHandlesFactories", "admin connection closed", 3,
        apiLogEvent);
    m_handleFactory = null;
    m_apiTracer.methodExit("MQLink.closeResetHandlesFactories", null, 3);
  }
  
  private MQOPHandle castMQ(OPHandle handle) throws GatewayException
  {
    // All castMQ overloads return null for null and throw error 204, naming the generic and MQ
    // types, when the object is of another type.
    if(null == handle) return null;
    if(!(handle instanceof MQOPHandle))
    {
      throw MgwUtil.GatewayException(null, 204, "OPHandle", "MQOPHandle");
    }
    return(MQOPHandle) handle;
  }

  private MQMsgProducer castMQ(MsgProducer producer) throws GatewayException
  {
    if(null == producer) return null;
    if(!(producer instanceof MQMsgProducer))
    {
      throw MgwUtil.GatewayException(null, 204, "MsgProducer", "MQMsgProducer");
    }
    return(MQMsgProducer) producer;
  }

  private MQMsgConsumer castMQ(MsgConsumer consumer) throws GatewayException
  {
    if(null == consumer) return null;
    if(!(consumer instanceof MQMsgConsumer))
    {
      throw MgwUtil.GatewayException(null, 204, "MsgConsumer", "MQMsgConsumer");
    }
    return(MQMsgConsumer) consumer;
  }

  private MQMessageID castMQ(MessageID msgID) throws GatewayException
  {
    if(null == msgID) return null;
    if(!(msgID instanceof MQMessageID))
    {
      throw MgwUtil.GatewayException(null, 204, "MessageID", "MQMessageID");
    }
    return(MQMessageID) msgID;
  }

}
