package oracle.mgw.drivers.aq;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import oracle.jdbc.pool.OracleOCIConnectionPool;
import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.Event;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogIdSet;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;
import oracle.mgw.drivers.ConsumerParams;
import oracle.mgw.drivers.PooledOPHandle;
import oracle.mgw.drivers.ProducerParams;

/**
 * The AQ link class provides the Oracle AQ implementation of an individual messaging system link.
 *
 * @see oracle.mgw.drivers.aq.AQLinkMgr
 */
public class AQLink extends AQBaseLink {

  // trace related
  public static final String CLASS_PREFIX = "AQLink.";
  /**
   * Facility passed to the base class and to every m_logger.logMsg call in this class.
   */
  public static final String FACILITY = "AQN";
  public static final int COMPONENT = 256;

  /**
   * Gates the extra level-4 trace blocks in the count, send, receive and moveToExceptionQueue
   * methods. Those blocks still check the trace level themselves.
   */
  private boolean DEBUG = true;

  /**
   * Created by initHandlesFactories and closed and cleared by closeResetHandlesFactories. While
   * non-null it is reused rather than replaced.
   */
  private JdbcConnFactory m_jdbcConnFactory = null;

  /**
   * AQLink constructor
   *
   * @param manager parent link manager
   * @param params initial link parameters
   * @param maxThreads upper bound for the size of the message handle pool
   */
  protected AQLink(AQLinkMgr manager, AQLinkParamsNFactory params, int maxThreads) {
    super(manager, params, maxThreads, COMPONENT, FACILITY);
  }

  /**
   * Return a new instance of AQMessageID.
   *
   * @param id an array of bytes containing an AQ MsgId
   */
  public MessageID makeMessageID(byte[] id) throws GatewayException {
    // Wraps the raw AQ message id bytes. Only the exit is traced, at level 3.
    final String METHOD = "makeMessageID";

    AQMessageID msgId = new AQMessageID(id);

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD, AQUtil.trcString(msgId), 3);

    return msgId;
  }

  /**
   * Always reports 1; the exit trace shows it as "0x1".
   */
  public int loggingSupport() {
    final String METHOD = "loggingSupport";

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD);

    int supportOptions = 1;

    if (m_apiTracer.isTraceExit()) {
      m_apiTracer.methodExit(CLASS_PREFIX + METHOD, "0x" + Integer.toHexString(supportOptions));
    }

    return supportOptions;
  }

  // Override the base class method to add tracing.
  public void alterLinkParams(MsgLinkParamsNFactory params) {
    final String METHOD = "alterLinkParams";

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD);

    super.alterLinkParams(params);

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD);
  }

  /**
   * Same as the one-argument form, with alterOptions passed through to the base class.
   */
  public void alterLinkParams(MsgLinkParamsNFactory params, int alterOptions) {
    final String METHOD = "alterLinkParams";

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD);

    super.alterLinkParams(params, alterOptions);

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD);
  }

  //----------------------------------------------------------------------------
  // Logging support
  //----------------------------------------------------------------------------
  public LogIdSet registerLogSet(int whichLog, String subName, String jobId)
      throws GatewayException {
    // Returns the log id set for whichLog, creating and caching it on first use. Value 1 maps to a
    // "_src" suffix and 2 to "_dest". subName appears only in the traces.
    final String METHOD = "registerLogSet";

    if (m_apiTracer.isTraceEntry()) {
      m_apiTracer.methodEntry(CLASS_PREFIX + METHOD,
         new StringBuffer(150).append("whichLog=").append(whichLog)
                              .append(", subName=").append(subName)
                              .toString());
    }

    checkValidLink();

    LogIdSet logSet = null;

    // sync so that a log set is registered only once
    synchronized (m_syncLogQ) {
      DestData logDest = getLogDest(whichLog);
      // With no log destination for whichLog, no set is built and the method returns null.
      if (null != logDest) {
        Object logQ = null;

        // get or assign a unique suffix for the log set
        String logSuffix = null;
        verifyLogDestType(logDest);
        int seqNum = getLogSetSequence(whichLog);

        // Example: whichLog 1 with sequence 3 gives suffix "_src3" and the ids log_producer_src3,
        // log_consumer_src3 and log_browser_src3. Any other whichLog leaves the suffix null.
        if (1 == whichLog) {
          logSuffix = "_src" + seqNum;
        }
        else if (2 == whichLog) {
          logSuffix = "_dest" + seqNum;
        }

        // An existing set under this suffix is returned as is. New producer and consumer params
        // are built only on a cache miss.
        logSet = logSetCache_get(logSuffix, true);

        if (null == logSet) {
          String setSuffix = logSuffix;
          String logProdId = "log_producer" + setSuffix;
          String logConsM = "log_consumer" + setSuffix;
          String logConsB = "log_browser" + setSuffix;

          // The unlabelled true marks these as log params. Producers and consumers registered
          // through registerProducer and registerConsumer pass false there.
          AQProducerParams logP = new AQProducerParams(logProdId, // id
              logDest, // dest
              null, // transform Id
              true,
              null, // JMS properties
              isForeignLink(), m_tracer);

          // log consumer #1, to be used for removing messages off the queue
          //
          AQConsumerParams logConsP_m = new AQConsumerParams(logConsM, // id
              logDest, // dest
              null, // subName
              null, // selector
              null, // transform Id
              false, // no browsing
              true,
              null, // JMS properties
              isForeignLink(), m_tracer);

          // log consumer #2, to be used for browsing messages
          //
          AQConsumerParams logConsP_b = new AQConsumerParams(logConsB, // id
              logDest, // dest
              null, // subName
              null, // selector
              null, // transform Id
              true, // browse
              true,
              null, // JMS properties
              isForeignLink(), m_tracer);

          // create log id set and cache it
          logSet = logSetCache_register(setSuffix, logP, logConsP_m, logConsP_b, true);
        }
      }
    }

    if (m_apiTracer.isTraceExit()) {
      m_apiTracer.methodExit(CLASS_PREFIX + METHOD,
                             new StringBuffer(150).append("whichLog=").append(whichLog)
                                                  .append(", subName=").append(subName)
                                                  .append(", setId=").append(null==logSet ? "null" : logSet.getId())
                                                  .toString());
    }

    return logSet;
  }

  public void unregisterLogSet(LogIdSet logSet) {
    final String METHOD = "unregisterLogSet";

    if (m_apiTracer.isTraceEntry()) {
      m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, "setId=" + logSet.getId());
    }

    boolean removed = false;
    // Failures, an invalid link included, are traced and not thrown. removed then stays false in
    // the exit trace.
    try {
      checkValidLink();
      removed = logSetCache_unregister(logSet, true);
    }
    catch (Exception e) {
      m_tracer.exception(e);
    }

    if (m_apiTracer.isTraceExit()) {
      m_apiTracer.methodExit(CLASS_PREFIX + METHOD,
                             new StringBuffer(150).append("setId=").append(logSet.getId())
                                                  .append(", removed=").append(removed)
                                                  .toString());
    }
  }

  /**
   * Tracing around the base class cleanup, which does the actual work.
   */
  public void close() {
    final String METHOD = "close";

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD);

    // common cleanup
    super.close();

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD);
  }

  /**
   * Return the number of messages in the destination of the specified consumer.
   *
   * <p>For a topic the count is specific to the consumer's subscriber, otherwise it is the count for
   * the queue.
   *
   * @param consumerId a unique client identifier associated with the data channel that was
   * specified when the consumer was first registered
   * @return number of messages associated with the specified consumer.
   * @throws GatewayException if a general driver error occurs
   */
  public int getMsgCount(String consumerId) throws GatewayException {
    final String METHOD = "getMsgCount";
    if (m_apiTracer.isTraceEntry()) {
      m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, "consId=" + consumerId);
    }

    checkValidLink();

    int msgCount = 0;
    AQConsumerParams consumerP = (AQConsumerParams) getConsumerP(consumerId);
    AQDestData aqDest = AQUtil.castAQ(consumerP.getDestination());

    // Topics count per subscriber of the consumer; any other destination counts the whole queue.
    if (aqDest.isTopic()) {
      msgCount = getCountForSubscriber(aqDest, consumerP.getSubName());
    }
    else {
      msgCount = getCountForQueue(aqDest);
    }

    if (m_apiTracer.isTraceExit()) {
      m_apiTracer.methodExit(CLASS_PREFIX + METHOD,
                       new StringBuffer(150).append("consId=").append(consumerId)
                                            .append(", count=").append(msgCount)
                                            .toString());
    }
    return msgCount;
  }

  /**
   * Get the message count applicable to the specified AQ subscriber and queue.
   *
   * @param aqQueue a destination of type AQDestData
   * @param subName the AQ subscriber name
   * @return number of messages associated with the specified subscriber
   * @throws GatewayException if a general driver error occurs
   */
  private int getCountForSubscriber(DestData aqQueue, String subName)
      throws GatewayException {

    AQDestData aqDest = AQUtil.castAQ(aqQueue);

    // Only topics have subscribers, so a queue destination fails with 707 before any database
    // work.
    if (!aqDest.isTopic()) {
      throw MgwUtil.GatewayException(null, 707, aqDest.getFullName());
    }

    int count = 0;
    String schema = aqDest.getSchema();
    String qTable = aqDest.getQueueTable();
    String qName = aqDest.getQueueName();

    SubscriberData subData = null;

    // Every admin operation in this class runs under m_adminLock. Threads of this link therefore
    // wait for the admin handle instead of getting the "already in use" exception that
    // startAdminOperation throws when the pool returns null.
    synchronized (m_adminLock) {
      AQOPHandle aqOPH = startAdminOperation();
      try {
        Connection conn = aqOPH.getConnection();

        // the subscriber must exist, check cache first
        subData = getSubscriberData(conn, aqDest, subName);
        if (null != subData) {
          count = AQAdminMgr.getCountForSubscriber(conn, schema, qTable, qName, subName);
        }
        else {
          throw MgwUtil.GatewayException(null, 235, subName, aqDest.getFullName());
        }
      }
      catch (SQLException e) {
        throw MgwUtil.GatewayException(e, 228,
            MgwUtil.format("{0}@{1})", subName, aqDest.getFullName()));
      }
      finally {
        // The finally block returns the admin handle to its pool on every path, including the 235
        // and 228 exceptions. Without it, later admin calls on this link would fail as "already in
        // use".
        aqOPH.checkin(true);
      }
    }

    // subData is non-null here, since a missing subscriber already threw 235 above.
    if (DEBUG) {
      if (m_apiTracer.isLevel(4)) {
        String traceMsg = MgwUtil.format("count={0}, queue={1}, subName={2}, hasRule={3}",
                                         String.valueOf(count), aqDest.getFullName(), subName,
                                         String.valueOf(subData.hasRule()));
        m_apiTracer.trace(CLASS_PREFIX + "getCountForSubscriber", traceMsg, 4);
      }
    }

    return count;
  }

  /**
   * Get the message count for the specified AQ queue.
   *
   * @param dest a non-topic destination of type AQDestData
   * @return number of messages in queue
   */
  private int getCountForQueue(DestData dest) throws GatewayException {

    AQDestData aqDest = AQUtil.castAQ(dest);

    // A topic destination fails with 708; topic counts go through getCountForSubscriber.
    if (aqDest.isTopic()) {
      throw MgwUtil.GatewayException(null, 708, aqDest.getFullName());
    }

    int count = 0;
    String schema = aqDest.getSchema();
    String qTable = aqDest.getQueueTable();
    String qName = aqDest.getQueueName();

    synchronized (m_adminLock) {
      AQOPHandle aqOPH = startAdminOperation();
      try {
        Connection conn = aqOPH.getConnection();
        count = AQAdminMgr.getCountForQueue(conn, schema, qTable, qName);
      }
      catch (SQLException e) {
        throw MgwUtil.GatewayException(e, 228, aqDest.getFullName());
      }
      finally {
        aqOPH.checkin(true);
      }
    }

    if (DEBUG) {
      if (m_apiTracer.isLevel(4)) {
        String traceMsg = MgwUtil.format("count={0}, queue={1}",
                                         String.valueOf(count), aqDest.getFullName());
        m_apiTracer.trace(CLASS_PREFIX + "getCountForQueue", traceMsg, 4);
      }
    }
    return count;
  }

  /**
   * Register the specified destination as a source or destination for messaging operations using
   * this link.
   *
   * @param destParams the destination parameters
   * @throws GatewayException an error occurred registering the destination
   */
  public DestData registerDestination(DestParams destParams) throws GatewayException {
    final String METHOD = "registerDestination";

    String nativeName = destParams.getNativeName();

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, nativeName);

    DestData destData = null;

    checkValidLink();

    destData = getAQDest(destParams);
    // getAQDest returns null when the queue or its queue table is not found, and that becomes
    // error 221 for "AQ".
    if (null == destData) {
      throw MgwUtil.GatewayException(null, 221, "AQ", nativeName);
    }

    if (m_tracer.isLevel(3)) {
      m_tracer.trace(((AQDestData) destData).toTraceString(), 3);
    }

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD, nativeName);

    return destData;
  }

  // Remove any cached subscriber data of the destination
  public void unregisterDestination(DestData dest) {
    final String METHOD = "unregisterDestination";
    String nativeName = dest.getDestParams().getNativeName();

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, nativeName);

    // Failures are traced and not thrown, so unregistering always completes.
    try {
      checkValidLink();

      // remove any cached subscribers from the destination
      AQUtil.castAQ(dest).clearSubData();
      if (m_tracer.isLevel(4)) {
        m_tracer.trace("removed cached subscribers; queue: " + nativeName, 3);
      }
    }
    catch (Exception e) {
      m_tracer.exception(e);
    }

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD, nativeName);
  }

  /**
   * Failures are traced through m_tracer and not rethrown, including the duplicate-id error raised
   * below. The method always returns normally.
   */
  public void registerConsumer(String consumerId, DestData dest, String subscriber,
                               String selector, String transformId, boolean browse,
                               Hashtable jmsProps) {
    final String METHOD = "registerConsumer";

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, consumerId);

    try {
      checkValidLink();
      AQDestData aqDest = AQUtil.castAQ(dest);

      String subName = null;

      // A subscriber name is derived only for topics. For a queue the subscriber argument is
      // ignored and subName stays null.
      if (aqDest.isTopic()) {
        subName = subscriberIdToName(subscriber);
      }

      AQConsumerParams consumerP = new AQConsumerParams(consumerId, dest, subName, selector,
                                                        transformId, browse, false, jmsProps,
                                                        isForeignLink(), m_tracer);

      if (m_tracer.isLevel(3)) {
        m_tracer.trace("Register Consumer:\n" + consumerP.toTraceString(), 3);
      }

      if (!registerConsumerP(consumerP, false)) {
        throw MgwUtil.GatewayException(null, 201, "consumer ID already registered: " + consumerId);
      }
    }
    catch (Exception e) {
      m_tracer.exception(e);
    }

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD, consumerId);
  }

  public void alterConsumer(String consumerId, String newSelector, String newTransformId,
                             Hashtable newJMSProps) {
    final String METHOD = "alterConsumer";

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, consumerId);

    try {
      checkValidLink();
      AQConsumerParams consumerP = (AQConsumerParams) getConsumerP(consumerId);;

      int changesCheck = consumerP.alterParamsCheck(newSelector, newTransformId, newJMSProps);
      // NO_CHANGE leaves both the stored params and the cached consumers untouched. Any other
      // result stores the new params first, so consumers that getConsumer rebuilds after the cache
      // is closed pick up the new values.
      if (ConsumerParams.NO_CHANGE != changesCheck) {
        // change selector, transform id and jms props
        AQConsumerParams alteredP = new AQConsumerParams(consumerP, newSelector,
                                   newTransformId, newJMSProps);

        // put altered params into store
        putConsumerP(alteredP, true);
        if (m_tracer.isLevel(3)) {
          m_tracer.trace("Altered Consumer:\n" + alteredP.toTraceString(), 3);
        }

        // CACHE_INVALIDATE closes the cached consumers so the next getConsumer builds fresh ones.
        // CACHE_CHANGE alters them in place. Any other changed result only replaces the stored
        // params.
        if (ConsumerParams.CACHE_INVALIDATE == changesCheck) {
          // close all cached consumers
          closeAllConsumers(consumerId);
        }
        else if (ConsumerParams.CACHE_CHANGE == changesCheck) {
          // alter all cached consumers
          alterAllConsumers(consumerId, alteredP);
        }
      }
    }
    catch (Exception e) {
      m_tracer.exception(e);
    }

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD, consumerId);
  }

  /**
   * Failures, an invalid link included, are traced and not rethrown.
   */
  public void unregisterConsumer(String consumerId) {
    final String METHOD = "unregisterConsumer";

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, consumerId);

    try {
      checkValidLink();

      // remove consumer information from cache
      unregisterConsumerP(consumerId, false);
    }
    catch (Exception e) {
      m_tracer.exception(e);
    }

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD, consumerId);
  }

  /**
   * Failures, the duplicate-id error included, are traced and not rethrown.
   */
  public void registerProducer(String producerId, DestData dest, String transformId,
                               Hashtable jmsProps) {
    final String METHOD = "registerProducer";
    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, producerId);

    try {
      checkValidLink();

      // throws exception if not a valid data bean
      AQUtil.castAQ(dest);

      // false marks a data producer; log producers built in registerLogSet pass true.
      AQProducerParams aqProdData = new AQProducerParams(producerId, dest, transformId, false,
                                                         jmsProps, isForeignLink(), m_tracer);

      if (m_tracer.isLevel(3)) {
        String traceInfo = "Register Producer:\n" + aqProdData.toTraceString();
        m_tracer.trace(traceInfo, 3);
      }

      // register and add data bean to cache
      if (!registerProducerP(aqProdData, false)) {
         throw MgwUtil.GatewayException(null, 201, "producer ID already registered: " + producerId);
       }
    }
    catch (Exception e) {
      m_tracer.exception(e);
    }

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD, producerId);
  }

  public void alterProducer(String producerId, String newTransformId, Hashtable newJMSProps) {
    final String METHOD  = "alterProducer";

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, producerId);

    try {
      checkValidLink();

      AQProducerParams prodData = (AQProducerParams) getProducerP(producerId);

      int changesCheck = prodData.alterParamsCheck(newTransformId, newJMSProps);
      // NO_CHANGE leaves the stored params and cached producers untouched. Otherwise the new
      // params are stored before the cache is closed or altered, so rebuilt producers see them.
      if (ProducerParams.NO_CHANGE != changesCheck) {
        // change transform id and jms props
        AQProducerParams alteredProdData = new AQProducerParams(prodData, newTransformId, newJMSProps);

        // put altered params into store
        putProducerP(alteredProdData, true);
        if (m_tracer.isLevel(3)) {
          m_tracer.trace("Altered Producer:\n" + alteredProdData.toTraceString(), 3);
        }

        // CACHE_INVALIDATE closes cached producers so getProducer rebuilds them. CACHE_CHANGE
        // alters them in place. Any other changed result only updates the stored params.
        if (ProducerParams.CACHE_INVALIDATE == changesCheck) {
          // close all cached producers
          closeAllProducers(producerId);
        }
        else if (ProducerParams.CACHE_CHANGE == changesCheck) {
          // alter all cached producers
          alterAllProducers(producerId, alteredProdData);
        }
      }
    }
    catch (Exception e) {
      m_tracer.exception(e);
    }

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD, producerId);
  }

  /**
   * Failures, an invalid link included, are traced and not rethrown.
   */
  public void unregisterProducer(String producerId) {
    final String METHOD  = "unregisterProducer";

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, producerId);

    try {
      checkValidLink();

      // remove producer information from cache
      unregisterProducerP(producerId, false);
    }
    catch (Exception e) {
      m_tracer.exception(e);
    }

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD, producerId);
  }

  // -------------------------------------------------------------------------
  // operation handles and transactions
  //--------------------------------------------------------------------------

  /**
   * Request a msg operation handle for messaging calls.
   *
   * @see oracle.mgw.common.OPHandle
   */
  public OPHandle startOperation() throws GatewayException {
    final String METHOD  = "startOperation";

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD);

    checkValidLink();

    PooledOPHandle opHandle = null;

    // a handle is only obtained if resetHandles() succeeds
    if (resetHandles()) {
      opHandle = m_msgOphPool.getHandle();
    }

    // only print the returned operation handle's toString value if tracing at
    // level 4 or more detailed.
    m_apiTracer.methodExit(CLASS_PREFIX + METHOD,
                           m_apiTracer.isTraceExit(4)?MgwUtil.nvl_null(opHandle):null);

    // Null is returned, not thrown, when resetHandles() fails, so callers must test the result
    // before use.
    return opHandle;
  }

  /**
   * Request a log operation handle for making log entries.
   *
   * <p>The handle is taken from a dedicated log pool; the caller commits or rolls back the
   * database operation(s).
   *
   * @see oracle.mgw.common.OPHandle
   */
  public OPHandle startLogOperation() throws GatewayException {
    final String METHOD  = "startLogOperation";

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD);

    checkValidLink();

    PooledOPHandle opHandle = null;

    // Unlike startOperation, the resetHandles() result is ignored and a log handle is requested
    // regardless.
    resetHandles();

    opHandle = m_logOphPool.getHandle();

    // A log handle that is already in use is traced at level 0 and returned as null rather than
    // thrown. Callers must test the result before making log entries.
    if (null == opHandle) {
      m_apiTracer.trace(CLASS_PREFIX + METHOD,
                        "log OPHandle already in use",
                        0);
    }

    // only print the returned operation handle's toString value if tracing at
    // level 4 or more detailed.
    m_apiTracer.methodExit(CLASS_PREFIX + METHOD,
                           m_apiTracer.isTraceExit(4)?MgwUtil.nvl_null(opHandle):null);

    return opHandle;
  }

  /** Commit the current transaction. */
  public void commit(OPHandle opHandle) throws GatewayException, FatalException {
    // Commits the handle's transaction and then checks the handle back into its pool. A null
    // handle fails with 203 before anything else happens.
    final String METHOD  = "commit";

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD,
                           m_apiTracer.isTraceExit(4)?MgwUtil.nvl_null(opHandle):null);

    if (null == opHandle) {
      throw MgwUtil.GatewayException(null, 203, "OPHandle");
    }
    AQOPHandle aqHandle = AQUtil.castAQ(opHandle);

    aqHandle.commit();
    aqHandle.checkin(true);
    m_apiTracer.methodExit(CLASS_PREFIX + METHOD);
  }

  /** Rollback the current transaction. */
  public void rollback(OPHandle opHandle) throws GatewayException, FatalException {
    // Rolls back and checks the handle in. A null handle fails with 203.
    final String METHOD  = "rollback";

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD,
                            m_apiTracer.isTraceExit(4)?MgwUtil.nvl_null(opHandle):null);

    if (null == opHandle) {
      throw MgwUtil.GatewayException(null, 203, "OPHandle");
    }

    AQOPHandle aqHandle = AQUtil.castAQ(opHandle);

    try {
      aqHandle.rollback();
    }
    catch (GatewayException e) {
      // A failed rollback closes the handle, so its connection is not handed out again in an
      // unknown state. A close failure is only traced, and the original rollback exception is the
      // one rethrown.
      try {
        aqHandle.close();
      }
      catch (GatewayException eclose) {
        m_tracer.exception(eclose);
      }
      throw e;
    }
    finally {
      // Check-in runs on every path, including after close, so the handle always goes back to its
      // pool.
      aqHandle.checkin(true);
    }
    m_apiTracer.methodExit(CLASS_PREFIX + METHOD);
  }


  /**
   * @see oracle.mgw.common.OPHandle
   */
  public MsgConsumer getConsumer(String consumerId, OPHandle opHandle) throws GatewayException {
    final String METHOD  = "getConsumer";

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, consumerId);

    checkValidLink();

    AQOPHandle aqHandle = AQUtil.castAQ(opHandle);
    AQMsgConsumer msgConsumer = null;

    msgConsumer = (AQMsgConsumer) aqHandle.getConsumer(consumerId);

    // Consumers are cached per operation handle under the consumer id. Each handle builds a
    // consumer once from the registered params and reuses it afterwards.
    if (null == msgConsumer) {
      // create a new consumer with the registered consumer params
      AQConsumerParams consumerP = (AQConsumerParams) getConsumerP(consumerId);

      TransformData transformData = null;

      // transformations are only looked up for non-foreign links
      //
      if (!isForeignLink()) {
        String transformId = consumerP.getTransformation();
        if (null != transformId) {
          // getTransformation takes m_adminLock and the admin handle while this call still holds
          // the caller's message handle.
          transformData = getTransformation(transformId);
          // A named transformation that cannot be found fails with 703 instead of the consumer
          // running without it.
          if (null == transformData) {
            throw MgwUtil.GatewayException(null, 703, transformId);
          }
        }
      }
      msgConsumer = new AQMsgConsumer(consumerP, aqHandle, transformData, m_tracer);

      // cache the message consumer
      aqHandle.addConsumer(consumerId, msgConsumer);
    }
    else {
      // reset msg browser in case it was used previously w/ the same handle
      msgConsumer.resetBrowser();
    }

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD, consumerId);

    return msgConsumer;
  }

  /**
   * @see oracle.mgw.common.OPHandle
   */
  public MsgProducer getProducer(String producerId, OPHandle opHandle) throws GatewayException {
    final String METHOD  = "getProducer";

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, producerId);

    checkValidLink();

    AQOPHandle aqHandle = AQUtil.castAQ(opHandle);
    AQMsgProducer msgProducer = null;

    msgProducer = (AQMsgProducer) aqHandle.getProducer(producerId);

    // Producers are cached per operation handle under the producer id. Unlike consumers, a cached
    // producer is returned without any reset.
    if (null == msgProducer) {
      // create producer with the registered producer params

      AQProducerParams producerP = (AQProducerParams) getProducerP(producerId);

      TransformData transformData = null;

      // transformations are only looked up for non-foreign links
      //
      if (!isForeignLink()) {
        String transformId = producerP.getTransformation();
        if (null != transformId) {
          transformData = getTransformation(transformId);
          // A named transformation that cannot be found fails with 703.
          if (null == transformData) {
            throw MgwUtil.GatewayException(null, 703, transformId);
          }
        }
      }

      msgProducer = new AQMsgProducer(producerP, aqHandle, transformData, m_tracer);

      // cache the message producer
      aqHandle.addProducer(producerId, msgProducer);
    }

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD, producerId);

    return msgProducer;
  }

  // ----------------------------------------------------------------------
  // Message operation methods
  //-----------------------------------------------------------------------

  public MessageID send(Message msg, MsgProducer msgProducer)
      throws MessageException, GatewayException {
    final String METHOD  = "send";

    AQMsgProducer producer = AQUtil.castAQ(msgProducer);
    String prodId = producer.getId();

    if (m_apiTracer.isTraceEntry()) {
      m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, "prodId=" + prodId);
    }

    // The params lookup here exists only to trace them at level 4; the enqueue below uses the
    // producer as passed in.
    if (DEBUG) {
      if (m_tracer.isLevel(4)) {
        AQProducerParams producerP = (AQProducerParams) getProducerP(prodId);
        m_apiTracer.trace(CLASS_PREFIX + METHOD, trcString(producerP), 4);
      }
    }

    // send message via named producer
    MessageID msgId = producer.enqueue(msg);

    if (m_apiTracer.isTraceExit()) {
      m_apiTracer.methodExit(CLASS_PREFIX + METHOD,
                       new StringBuffer(150).append("prodId=").append(prodId)
                                            .append(", msgId=").append(AQUtil.trcString(msgId))
                                            .toString());
    }
  // return the message ID
  return msgId;
  }

  public Message receive(MsgConsumer msgConsumer)
      throws MessageException, GatewayException, FatalException {
    final String METHOD  = "receive";

    AQMsgConsumer consumer = AQUtil.castAQ(msgConsumer);
    String consId = consumer.getId();

    if (m_apiTracer.isTraceEntry()) {
      m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, "consId=" + consId);
    }

    if (DEBUG) {
      if (m_tracer.isLevel(4)) {
        AQConsumerParams consumerP = (AQConsumerParams) getConsumerP(consId);
        m_apiTracer.trace(CLASS_PREFIX + METHOD, trcString(consumerP), 4);
      }
    }

    Message msg = consumer.dequeue();

    if (m_apiTracer.isTraceExit()) {
      m_apiTracer.methodExit(CLASS_PREFIX + METHOD,
                             new StringBuffer(150).append("consId=").append(consId)
                                                  .append(", msgId=").append(AQUtil.trcString(msg))
                                                  .toString());
    }
    return msg;
  }

  public Message receive(MsgConsumer msgConsumer, MessageID msgId)
      throws MessageException, GatewayException, FatalException {

    final String METHOD  = "receive(mid)";
    AQMsgConsumer consumer = AQUtil.castAQ(msgConsumer);
    String consId = consumer.getId();

    if (m_apiTracer.isTraceEntry()) {
      m_apiTracer.methodEntry(CLASS_PREFIX + METHOD,
                       new StringBuffer(150).append("consId=").append(consId)
                                            .append(", msgId=").append(AQUtil.trcString(msgId))
                                            .toString());
    }

    // verify the message ID type up front
    AQUtil.castAQ(msgId);

    if (DEBUG) {
      if (m_apiTracer.isLevel(4)) {
        AQConsumerParams consumerP = (AQConsumerParams) getConsumerP(consId);
        m_apiTracer.trace(CLASS_PREFIX + METHOD,
                          trcString(consumerP),
                          4);
      }
    }

    // The cast above has already thrown for a non-AQ id before any dequeue. A null result is
    // traced as found=false.
    Message msg = consumer.dequeue(msgId);

    if (m_apiTracer.isTraceExit()) {
      m_apiTracer.methodExit(CLASS_PREFIX + METHOD,
                             new StringBuffer(150).append("consId=").append(consId)
                                                  .append(", msgId=").append(AQUtil.trcString(msgId))
                                                  .append(", found=").append(null != msg)
                                                  .toString());
    }
    return msg;
  }

  /**
   * Remove the specified message from the AQ queue for the specified consumer.
   *
   * @param opHandle an instance implementing the oracle.mgw.common.OPHandle interface
   * @param consumerId a unique client identifier associated with the data channel to be used for
   * this operation
   * @param messageId an instance implementing the oracle.mgw.common.MessageID interface identifying
   * the message to be removed
   * @return true if the message was found and removed
   * @throws FatalException
   * @throws GatewayException if a general driver or OPHandle specific error occurred when
   * attempting to remove the specified message from the AQ queue.
   */
  public boolean removeMsg(OPHandle opHandle, String consumerId, MessageID messageId)
      throws GatewayException, FatalException {
    final String METHOD  = "removeMsg";
    if (m_apiTracer.isTraceEntry()) {
      m_apiTracer.methodEntry(CLASS_PREFIX + METHOD,
                       new StringBuffer(150).append("consId=").append(consumerId)
                                            .append(", msgId=").append(AQUtil.trcString(messageId))
                                            .toString());
    }
    // The null check on the id comes before the consumer lookup and before any cast.
    if (null == messageId) {
      throw MgwUtil.GatewayException(null, 203, "MessageID");
    }

    // verify consumer presence
    AQConsumerParams consumerP = (AQConsumerParams) getConsumerP(consumerId);

    if (DEBUG) {
      if (m_apiTracer.isLevel(4)) {
        m_apiTracer.trace(CLASS_PREFIX + METHOD,
                          trcString(consumerP),
                          4);
      }
    }

    // gather the parameters of the remove call
    AQOPHandle aqHandle = AQUtil.castAQ(opHandle);
    String qName = AQUtil.castAQ(consumerP.getDestination()).getFullName();
    String consName = consumerP.getSubName();
    // The removal runs on the caller's operation handle, not an admin handle, so it is not under
    // m_adminLock. consName is null for queue consumers, and the traces show it as empty.
    Connection conn = aqHandle.getConnection();
    boolean found = false;

    try {
      found = AQAdminMgr.removeMessage(conn, qName, consName, AQUtil.castAQ(messageId));
    }
    catch (SQLException e) {
      throw MgwUtil.GatewayException(e, 243, String.valueOf(e.getErrorCode()));
    }

    // A message that does not exist is not an error: it is traced at level 1 and the method
    // returns false.
    if (!found) {
      if (m_tracer.isLevel(1)) {
        String traceMsg = MgwUtil.format("removeMsg: message to be removed does not exist\n" +
                                         "msgId: {0}, consId: {1}, queue: {2}, subName: {3}",
                                         AQUtil.trcString(messageId), consumerId,  qName,
                                         MgwUtil.nvl_empty(consName));
        m_tracer.trace(traceMsg, 1);
      }
    }

    if (m_apiTracer.isTraceExit()) {
      m_apiTracer.methodExit(CLASS_PREFIX + METHOD,
                             new StringBuffer(150).append("consId=").append(consumerId)
                                                  .append(", msgId=").append(AQUtil.trcString(messageId))
                                                  .append(", found=").append(found)
                                                  .toString());
    }

    return found;
  }

  /**
   * Move message from source queue to specified AQ exception queue for the specified consumer.
   *
   * @param opHandle an operation handle
   * @param consumerId the source of the message to be moved to the exception queue
   * @param exceptionDest an instance implementing the oracle.mgw.common.DestData interface
   * representing the exception queue
   * @param messageId an instance implementing the oracle.mgw.common.MessageID interface
   * identifying the message to be moved
   * @return the message ID in the exception queue, or null if the message was not found
   * @throws FatalException
   * @throws GatewayException if a general driver or OPHandle specific error occurred when
   * attempting to move the message.
   */
  public MessageID moveToExceptionQueue(OPHandle opHandle,  String consumerId,
                                        DestData exceptionDest, MessageID messageId)
      throws GatewayException, FatalException {
    final String METHOD  = "moveToExceptionQueue";

    if (m_apiTracer.isTraceEntry()) {
      m_apiTracer.methodEntry(CLASS_PREFIX + METHOD,
                              new StringBuffer(150).append("consId=").append(consumerId)
                                                   .append(", msgId=").append(AQUtil.trcString(messageId))
                                                   .toString());
    }
    checkValidLink();

    if (null == messageId) {
      throw MgwUtil.GatewayException(null, 203, "MessageID");
    }
    if (null == exceptionDest) {
      throw MgwUtil.GatewayException(null, 203, "destination queue");
    }
    AQMessageID excMsgId = null;

    // verify/cast input parameters
    AQConsumerParams consumerP = (AQConsumerParams) getConsumerP(consumerId);
    // These casts throw for non-AQ ids, destinations or handles before any database call is made.
    AQMessageID srcMsgId = AQUtil.castAQ(messageId);
    AQDestData excDest = AQUtil.castAQ(exceptionDest);
    AQDestData srcDest = AQUtil.castAQ(consumerP.getDestination());

    String subName = consumerP.getSubName();
    // gather the parameters of the move call
    Connection conn = AQUtil.castAQ(opHandle).getConnection();

    String qName = srcDest.getFullName();

    String excQName = excDest.getFullName();

    if (DEBUG & m_apiTracer.isLevel(4)) {
      String traceMsg = MgwUtil.format("msgId: {0}, srcQ: {1}, subName: {2}, excQ: {3}",
                                       AQUtil.trcString(srcMsgId),
                                       qName,  MgwUtil.nvl_empty(subName), excQName);
      m_apiTracer.trace(CLASS_PREFIX + METHOD, traceMsg, 4);
    }

    try {
      excMsgId = AQAdminMgr.moveMessage(conn, qName, srcMsgId, subName, excQName);
    }
    catch (SQLException e) {
      switch(e.getErrorCode()) {
        case 25263:  // message not found
          if (m_tracer.isLevel(1)) {
            String traceMsg =
                MgwUtil.format("moveToExceptionQueue: message to be moved does not exist\n" +
                               "msgId: {0}, srcQueue: {1}, subName: {2}",
                               AQUtil.trcString(srcMsgId),  qName, MgwUtil.nvl_empty(subName));
            m_tracer.trace(traceMsg, 1);
          }
          // A missing source message is not an error here: excMsgId stays null and the method
          // returns null. Every other SQL error code aborts with 243.
          break;
        default:
          throw MgwUtil.GatewayException(e, 243, String.valueOf(e.getErrorCode()));
      }
    }

    if (m_apiTracer.isTraceExit()) {
      m_apiTracer.methodExit(CLASS_PREFIX + METHOD,
                             new StringBuffer(150).append("msgId=").append(AQUtil.trcString(messageId))
                                                  .append(", excMsgId=").append(AQUtil.trcString(excMsgId))
                                                  .toString());
    }
    return excMsgId;
  }

  /**
   * Not implemented by the AQ driver.
   *
   * @throws GatewayException always
   */
  public MessageID sendToExceptionQueue(OPHandle opHandle, DestData destData, Message msg)
                               throws GatewayException, FatalException {
    throw MgwUtil.GatewayException(null, 201, "not implemented");
  }



  //--------------------------------------------------------------------------
  // subscribe and unsubscribe methods
  //---------------------------------------------------------------------------

  /**
   * Register the subscriber of the specified consumer.
   *
   * <p>For foreign links the subscriber is added to the AQ queue with the consumer's filter as
   * rule; in all cases the subscriber must exist afterwards.
   *
   * @param consumerId
   */
  public void subscribe(String consumerId) throws GatewayException {
    final String METHOD  = "subscribe";

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, consumerId);

    // test link validity
    checkValidLink();

    // retrieve the consumer params set up during registration
    AQConsumerParams consumerP = (AQConsumerParams) getConsumerP(consumerId);

    // might throw exception if wrong data type
    AQDestData aqDest = AQUtil.castAQ(consumerP.getDestination());

    String subName = consumerP.getSubName();

    synchronized (m_adminLock) {
      AQOPHandle aqOPH = startAdminOperation();
      try {
        Connection conn = aqOPH.getConnection();

        // register subscriber and include the destination filter in the
        // subscriber registration.
        //
        if (isForeignLink()) {
          String subRule = consumerP.getFilter();
          String qName = aqDest.getFullName();

          try {
            AQAdminMgr.addQueueSubscriber(conn, qName, subName, subRule);
            m_logger.logMsg(FACILITY, 41, subName, qName, m_linkName);
          }
          catch (SQLException e) {
            // Error 24034 only logs warning 42 and carries on, so subscribing the same consumer
            // twice succeeds. Any other SQL error aborts with 236, and the cached subscriber data
            // is left as it was.
            if (24034 == e.getErrorCode()) {
              // warn: subscriber already registered
              m_logger.logMsg(FACILITY, 42, subName, qName, m_linkName);
            }
            else {
              throw MgwUtil.GatewayException(e, 236, subName, qName);
            }
          }
        }

        // Clear cached subscriber data, then test existence
        // of the subscriber for the given queue
        aqDest.removeSubData(subName);
        // Because the cached entry was just dropped, this reads the subscriber and its current
        // rule from the database and caches the result. For non-foreign links nothing was created
        // above, so the subscriber must already exist or 235 is thrown.
        SubscriberData subData = getSubscriberData(conn, aqDest, subName);
        if (null == subData) {
          throw MgwUtil.GatewayException(null, 235, subName, aqDest.getFullName());
        }
      }
      finally {
        aqOPH.checkin(true);
      }
    }

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD, consumerId);
  }

  /**
   * Remove the subscriber of the specified consumer from the AQ queue.
   *
   * @param consumerId
   */
  public void unsubscribe(String consumerId) throws GatewayException {
    final String METHOD  = "unsubscribe";

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, consumerId);
    checkValidLink();

    // retrieve the consumer params set up during registration
    AQConsumerParams consumerP = (AQConsumerParams) getConsumerP(consumerId);

    // might throw exception if wrong data type
    AQDestData aqDest = AQUtil.castAQ(consumerP.getDestination());

    String subName = consumerP.getSubName();

    // close any cached consumers of this consumer ID
    closeAllConsumers(consumerId);

    synchronized (m_adminLock) {
      AQOPHandle aqOPH = startAdminOperation();
      try {
        Connection conn = aqOPH.getConnection();

        String qName = aqDest.getFullName();

        try {
          // Unlike subscribe and updateSub, which touch the database only for foreign links, the
          // removal runs for foreign and non-foreign links alike.
          AQAdminMgr.removeQueueSubscriber(conn, qName, subName);
          m_logger.logMsg(FACILITY, 43, subName, qName, m_linkName);
        }
        catch (SQLException e) {
          // warn if subscriber already removed from queue
          if (24035 == e.getErrorCode()) {
            m_logger.logMsg(FACILITY, 44, subName, qName, m_linkName);
          }
          else {
            throw MgwUtil.GatewayException(e, 237, subName, qName);
          }
        }

        // remove subscriber from destination bean
        aqDest.removeSubData(subName);
      }
      finally {
        aqOPH.checkin(true);
      }
    }

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD, consumerId);
  }

  /**
   * Update the specified consumer's subscriber.
   *
   * <p>For foreign links the subscriber's rule is altered to the consumer's filter; in all cases the
   * subscriber must exist afterwards.
   *
   * @param consumerId
   */
  public void updateSub(String consumerId) throws GatewayException {
    final String METHOD  = "updateSub";

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, consumerId);
    checkValidLink();

    // retrieve the consumer params set up during registration
    AQConsumerParams consumerP = (AQConsumerParams) getConsumerP(consumerId);

    // might throw exception if wrong data type
    AQDestData aqDest = AQUtil.castAQ(consumerP.getDestination());

    String subName = consumerP.getSubName();

    synchronized (m_adminLock) {
      AQOPHandle aqOPH = startAdminOperation();
      try {
        Connection conn = aqOPH.getConnection();

        // Update the rule of the subscriber
        if (isForeignLink()) {
          String subRule = consumerP.getFilter();
          String qName = aqDest.getFullName();
          try {
            AQAdminMgr.alterSubscriberRule(conn, qName, subName, subRule);
            m_logger.logMsg(FACILITY, 45, subName, qName, m_linkName);

            if (DEBUG) {
              if (m_tracer.isLevel(3)) {
                String traceMsg = MgwUtil.format("altered subscriber rule; " +
                                                 "queue: {0}, subName: {1}\nrule: [{2}]",
                                                 qName, subName, subRule);
                m_tracer.trace(traceMsg, 3);
              }
            }
          }
          catch (SQLException e) {
            // A null filter shows as an empty string in the error text only; alterSubscriberRule
            // received the null rule as is.
            throw MgwUtil.GatewayException(e, 238, subName, qName, (String) MgwUtil.nvl(subRule, ""));
          }
        }

        // remove subscriber from destination bean
        aqDest.removeSubData(subName);
        // The re-read caches the rule altered above. A missing subscriber still fails with 235,
        // even though the rule change has already run.
        SubscriberData subData = getSubscriberData(conn, aqDest, subName);
        if (null == subData) {
          throw MgwUtil.GatewayException(null, 235, subName, aqDest.getFullName());
        }
      }
      finally {
        aqOPH.checkin(true);
      }
    }

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD, consumerId);
  }

  /**
   * Process notification events received; delegates to the base class.
   */
  public void handleEvent(Event event) {
    final String METHOD  = "handleEvent";

    if (m_apiTracer.isTraceEntry()) {
      m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, event.trcString());
    }

    // use default implementation
    super.handleEvent(event);

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD);
  }



  //----------------------------------------------------------------------------
  // other methods
  //----------------------------------------------------------------------------

  // initialize the JDBC connection factory and the OPHandle factories of the pools
  protected void initHandlesFactories() throws GatewayException {
    final String METHOD  = "initHandlesFactories";
    int level = 3; // default level for this method
    int event = m_apiTracer.getEntryEvent();

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, null, level);

    // Get an OracleOCIConnectionPool reference, if any
    m_apiTracer.trace(CLASS_PREFIX + METHOD, "request OCI conn pool", level, event);

    OracleOCIConnectionPool ocipool = requestOCIPool();

    // An existing factory is kept and only traced. The field is cleared only by
    // closeResetHandlesFactories, which lets the next call build a new one.
    if (null == m_jdbcConnFactory) {
      // initialize JDBC connection factory w/ OciPool or rdbms credentials.
      m_apiTracer.trace(CLASS_PREFIX + METHOD,
                        "initialize JdbcConnFactory: use ociPool? " + (null != ocipool),
                        level, event);

      // A granted OCI pool takes precedence over the link's connection type, database, user and
      // password.
      if (null != ocipool) {
        m_jdbcConnFactory = new JdbcConnFactory(ocipool, m_tracer);
      }
      else {
        AQLinkParamsNFactory aqParams = aqLinkParams();
        m_jdbcConnFactory = new JdbcConnFactory(aqParams.getConnType(), aqParams.getDatabase(),
                                                aqParams.getUser(), aqParams.getPassword(),
                                                m_tracer);
      }
    }
    else {
      m_apiTracer.trace(CLASS_PREFIX + METHOD,
                        "JdbcConnFactory is already non-NULL",
                        1);
    }

    if (null == m_jdbcConnFactory) {
      throw MgwUtil.GatewayException(null, 201, "JdbcConnFactory is NULL");
    }

    // prepare cache size of implicitly cached statements for factories
    int statementCacheSize = AQOPHandleFactory.NO_IMPLICIT_STMT_CACHE;
    if (MgwConstants.isStatementCaching()) {
      statementCacheSize = MgwConstants.msgStatementCacheSize();
    }
    m_apiTracer.trace(CLASS_PREFIX + METHOD,
                      "implicit statment cache size: " + statementCacheSize,
                      level, event);

    m_apiTracer.trace(CLASS_PREFIX + METHOD,
                      "initialize OPHandle factories",
                      level, event);

    // instantiate the factories and assign to the OPHandlePool instances
    AQOPHandleFactory msgFactory =
        new AQOPHandleFactory(m_jdbcConnFactory, statementCacheSize, m_linkName, m_tracer);

    // admin factory does not use the implicit statement cache
    AQOPHandleFactory adminFactory =
        new AQOPHandleFactory(m_jdbcConnFactory, AQOPHandleFactory.NO_IMPLICIT_STMT_CACHE, m_linkName, m_tracer);

    m_apiTracer.trace(CLASS_PREFIX + METHOD,
                      "assign OPHandle factories to pools",
                      level, event);

    // set the handles factory for each of the pools, also including the log ops handle
    //
    m_msgOphPool.setOPHandleFactory(msgFactory, true);
    // The log pool shares the message factory, so log handles get the same statement cache size as
    // message handles.
    m_logOphPool.setOPHandleFactory(msgFactory, true);
    m_adminOphPool.setOPHandleFactory(adminFactory, true);

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD, null, level);
  }

  // close pooled handles, reset the pools' factories, close the JDBC
  // connection factory and release the OCI pool
  protected void closeResetHandlesFactories() {
    final String METHOD  = "closeResetHandlesFactories";
    int level = 3; // default level for this method
    int event = m_apiTracer.getEntryEvent();

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, null, level);

    m_apiTracer.trace(CLASS_PREFIX + METHOD, "close pooled OPHandles", level, event);

    // Handles are destroyed and factories detached before the JDBC factory is closed, and the OCI
    // pool is released last. This is the reverse of the setup order in initHandlesFactories.
    if (null != m_msgOphPool) {
      m_msgOphPool.destroyHandles();
      m_msgOphPool.setOPHandleFactory(null, false);
    }

    if (null != m_logOphPool) {
      m_logOphPool.destroyHandles();
      m_logOphPool.setOPHandleFactory(null, false);
    }

    if (null != m_adminOphPool) {
      m_adminOphPool.destroyHandles();
      m_adminOphPool.setOPHandleFactory(null, false);
    }

    if (null != m_jdbcConnFactory) {
      m_apiTracer.trace(CLASS_PREFIX + METHOD, "close JdbcConnFactory", level, event);
      try {
        m_jdbcConnFactory.close();
      }
      catch (Exception e) {
        m_tracer.exception(e);
      }
      // The field is cleared even when close failed, so the next initHandlesFactories creates a
      // new factory instead of reusing this one.
      m_jdbcConnFactory = null;
    }

    m_apiTracer.trace(CLASS_PREFIX + METHOD, "release OCI conn pool", level, event);
    releaseOCIPool();

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD, null, level);
  }

  /**
   * Apply changed consumer params to a cached consumer.
   *
   * @param msgConsumer the consumer instance to alter
   * @param params an instance with changed consumer params
   */
  protected void alterCachedConsumer(MsgConsumer msgConsumer, ConsumerParams params)
      throws GatewayException {

    // A null consumer is skipped. Any type other than AQMsgConsumer fails the cast with a
    // ClassCastException.
    if (null != msgConsumer) {
      AQMsgConsumer aqConsumer = (AQMsgConsumer) msgConsumer;

      aqConsumer.alter(params);
    }
  }

  /**
   * Apply changed producer params to a cached producer.
   *
   * @param msgProducer the producer instance to alter
   * @param params an instance with changed producer params
   */
  protected void alterCachedProducer(MsgProducer msgProducer, ProducerParams params)
      throws GatewayException {
    // A null producer is skipped. Any type other than AQMsgProducer fails the cast with a
    // ClassCastException.
    if (null != msgProducer) {
      AQMsgProducer aqProducer = (AQMsgProducer) msgProducer;
      aqProducer.alter(params);
    }
  }

  /**
   * Start a driver specific administrative operation.
   *
   * Invoke to obtain an administrative operation handle used when performing administrative
   * functions.
   *
   * <p><b>Important</b>
   *
   * <p>Remember to check in the returned operation handle after use.
   *
   * @return an implementation of the <i>OPHandle</i> interface for the driver
   */
  private AQOPHandle startAdminOperation() throws GatewayException {
    final String METHOD  = "startAdminOperation";
    int level = 3; // default level for this method

    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, null, level);

    AQOPHandle aqOPH = null;

    // The boolean from resetHandles() is ignored here, unlike in startOperation. A null handle
    // from the admin pool is turned into a GatewayException instead of being returned, so callers
    // always get a usable handle or an exception.
    resetHandles();

    aqOPH = (AQOPHandle) m_adminOphPool.getHandle();

    if (null == aqOPH) {
      m_apiTracer.methodExit(CLASS_PREFIX + METHOD, "null handle!", level);
      throw MgwUtil.GatewayException(null, 201,
          "startAdminOperation: admin OPHandle already in use; link: " + m_linkName);
    }

    m_apiTracer.methodExit(CLASS_PREFIX + METHOD, null, level);
    return aqOPH;
  }

  /**
   * Get an AQ destination for the specified destination parameters.
   *
   * @param destParams an instance of DestParams representing an Oracle destination queue
   *
   * @return the AQ destination, or NULL if the queue and its queue table were not found
   *
   * @throws GatewayException if an error occurred when trying to retrieve queue or queue table
   * metadata.
   */
  protected DestData getAQDest(DestParams destParams) throws GatewayException {
    final String METHOD  = "getAQDest";
    int level = 3; // default level for this method

    // A null argument fails with 203 before the entry trace is written.
    if (null == destParams) {
      throw MgwUtil.GatewayException(null, 203, "DestParams");
    }
    AQDestData destData = null;
    String nativeName = destParams.getNativeName();
    m_apiTracer.methodEntry(CLASS_PREFIX + METHOD, nativeName, level);

    synchronized (m_adminLock) {
      AQOPHandle aqOPH = startAdminOperation();
      try {
        // get queue and queue table info
        Connection conn = aqOPH.getConnection();
        // The result holds the queue data at index 0 and the queue table data at index 1, or is
        // null when nothing was found.
        Object[] qAndT = retrieveQueueNTableData(conn, nativeName);
        if (null != qAndT) {
          QueueData qData = (QueueData) qAndT[0];
          QTableData tData = (QTableData) qAndT[1];
          destData = new AQDestData(destParams, this,
                                    qData.getQueueName(), qData.getOwner(),
                                    qData.getQueueTable(), tData.getPayloadObjectType(),
                                    true, tData.isMultipleConsumers());
        }
      }
      finally {
        aqOPH.checkin(true);
        // The exit trace sits in finally, so it is written even when the lookup throws.
        m_apiTracer.methodExit(CLASS_PREFIX + METHOD, nativeName, level);
      }
    }

    return destData;
  }

  /**
   * Get an instance of <i>TransformData</i> representing the named transformation.
   *
   * @param transformName name of the transformation
   *
   * @return an instance of <i>TransformData</i> or NULL
   */
  private TransformData getTransformation(String transformName) throws GatewayException {
    TransformData transformData = null;

    synchronized (m_adminLock) {
      AQOPHandle aqOPH = startAdminOperation();

      try {
        // Null when the transformation does not exist; the callers turn that into error 703.
        transformData = retrieveTransformData(aqOPH.getConnection(), transformName);
      }
      finally {
        aqOPH.checkin(true);
      }
    }
    return transformData;
  }

  /**
   * Get destination subscriber information from the destination's cache or the db.
   *
   * <p>Subscriber data retrieved from the db is cached in the destination.
   *
   * @param conn a fully functional JDBC connection
   * @param destData a valid AQ specific destination
   * @param subName subscriber name
   *
   * @return subscriber data valid for the respective destination or NULL in case the subscriber was
   * not found
   */
  private SubscriberData getSubscriberData(Connection conn, AQDestData destData, String subName)
     throws GatewayException {

    // conn must belong to a handle the caller already holds; this method never takes or checks in
    // a handle itself.
    SubscriberData subData = null;

    // subscribers are cached on a per queue basis.
    //
    if (null == destData) {
      throw MgwUtil.GatewayException(null, 203, "DestData");
    }

    subData = destData.getSubData(subName);

    if (null == subData) {
      // describe subscriber from the db
      try {
        subData = AQAdminMgr.describeSubscriber(conn,
                                                destData.getSchema(),
                                                destData.getQueueTable(),
                                                destData.getQueueName(),
                                                subName);
      }
      catch (SQLException e) {
        throw MgwUtil.GatewayException(e, 243, String.valueOf(e.getErrorCode()));
      }

      // add to destination cache if found
      if (null != subData) {
        destData.putSubData(subData);
        if (m_tracer.isLevel(4)) {
          m_tracer.trace("caching subscriber data; " + subData.toTraceString(), 4);
        }
      }
    }

    return subData;
  }

  /**
   * Derive an AQ subscriber name from the specified subscriber (identifier) String.
   *
   * @param subscriberId subscriber name or id
   *
   * @return an AQ subscriber name or NULL if the subscriber Id is null
   */
  private String subscriberIdToName(String subscriberId) {
    String subName = null;

    // prepend MGW_ to subscriber Id
    if (null != subscriberId) {
      // The whole name is upper-cased, e.g. "sub1" becomes "MGW_SUB1". Ids that differ only in
      // case therefore map to the same AQ subscriber.
      subName = ("MGW_" + subscriberId).toUpperCase();
    }
    return subName;
  }

}
