package oracle.mgw.drivers.aq.jms;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Topic;

import oracle.jdbc.pool.OracleOCIConnectionPool;
import oracle.jms.AQjmsException;
import oracle.jms.AQjmsSession;
import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.Event;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LinkWrapperException;
import oracle.mgw.common.LogIdSet;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;
import oracle.mgw.drivers.ConsumerParams;
import oracle.mgw.drivers.JmsConnection;
import oracle.mgw.drivers.JmsConsumer;
import oracle.mgw.drivers.JmsConsumerParams;
import oracle.mgw.drivers.JmsDestData;
import oracle.mgw.drivers.JmsMessageID;
import oracle.mgw.drivers.JmsProducer;
import oracle.mgw.drivers.JmsProducerParams;
import oracle.mgw.drivers.JmsSession;
import oracle.mgw.drivers.JmsUtil;
import oracle.mgw.drivers.PooledOPHandle;
import oracle.mgw.drivers.ProducerParams;
import oracle.mgw.drivers.aq.AQBaseLink;
import oracle.mgw.drivers.aq.AQLinkMgr;
import oracle.mgw.drivers.aq.AQLinkParamsNFactory;
import oracle.mgw.drivers.aq.AQUtil;
import oracle.mgw.drivers.aq.QTableData;
import oracle.mgw.drivers.aq.QueueData;

/**
 * Driver extension implementation for connecting to AQ using the Oracle AQ JMS classes.
 */
public class AQJmsLink extends AQBaseLink
{
  /** Class prefix for tracing messages. Additional info should be added after this prefix. */
  public static final String CLASS_PREFIX = "AQJmsLink.";
  
  /** Facility for event filtering purposes. */
  public static final String FACILITY = "AQJMS";
  
  /** External component identifier. */
  public static final int COMPONENT = 4096;
  
  /** Prefix for durable subscriber ID's on topic-based queues for AQ JMS message consumers. */
  public static final String MSG_SUBID_PREFIX = "MGW_";
  
  
  /** Prefix for durable subscriber ID's on topic-based queues for AQ JMS log browsers. */
  public static final String LOG_SUBID_PREFIX = "MGL_";
  
  /** Debugging switch for tracing JMS objects built. */
  private boolean DEBUG = true;
  
  
  // disable printing Oracle JMS linked exceptions in stack traces, unless already configured
  static
  {
    // Runs once when the class loads. The property is set to false only when it is absent, so a
    // value given on the command line or set earlier in the JVM is left as is.
    String key = "oracle.jms.printLinkedException";
    String value = System.getProperty(key);
    
    if (null == value)
      System.setProperty(key, Boolean.FALSE.toString());
  }
  
  /** JMS connection. */
  private JmsConnection m_jmsConnection = null;

    
  /**
   * Constructor.
   * @param linkMgr             the link manager that created the contained non-Oracle link
   * @param adapterLinkParams   the link parameters required to create and build the link including
   *                            the link's non-Oracle properties.
   */
  public AQJmsLink(AQLinkMgr linkMgr, AQLinkParamsNFactory adapterLinkParams, int maxThreads)
  {
    super(linkMgr, adapterLinkParams, maxThreads, COMPONENT, FACILITY);
  }

    
  /**
   * @see oracle.mgw.drivers.aq.AQBaseLink#makeMessageID(byte[])
   */
  public MessageID makeMessageID(byte[] msgId) throws GatewayException
  {
    MessageID messageId = new JmsMessageID(msgId);
    
    m_apiTracer.methodExit(CLASS_PREFIX + "makeMessageID", messageId.getIDAsString(), 3);
    return messageId;
  }

  
  /**
   * @see oracle.mgw.drivers.aq.AQBaseLink#loggingSupport()
   */
  public int loggingSupport()
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "loggingSupport");
    
    // Bit 0x1 is always set and 0x2 is added for a topic log. A topic-logged link therefore
    // reports 0x3, and any other reports 0x1.
    int support = 1; // logging always supported

    if (aqLinkParams().isLogTopic())
      support |= 2; // topic log supported
    
    if (m_apiTracer.isTraceExit())
      m_apiTracer.methodExit(CLASS_PREFIX + "loggingSupport", "0x" + Integer.toHexString(support));
    return support;
  }

  
  /**
   * Alter the link based on the specified link parameters instance.
   * @param msgLinkParams the link parameters and their property factory.
   */
  public void alterLinkParams(MsgLinkParamsNFactory msgLinkParams)
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "alterLinkParams");

    super.alterLinkParams(msgLinkParams);
    
    m_apiTracer.methodExit(CLASS_PREFIX + "alterLinkParams");
  }
  
  
  /**
   * Alter the link based on the specified link parameters instance and property.
   * @param msgLinkParams  the instance of msgLinkParamsN used to get the next generation of 
   *                       link-param properties and it's property factory.
   * @param alterOptions  bit mask of the ALTER_* flags to be acted on.
   */
  public void alterLinkParams(MsgLinkParamsNFactory msgLinkParams, int alterOptions)
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "alterLinkParams");

    super.alterLinkParams(msgLinkParams, alterOptions);
    
    m_apiTracer.methodExit(CLASS_PREFIX + "alterLinkParams");
  }
      
  
  /**
   * Registers a message log destination (and consumers) for a job or application.
   * <br>If a job ID is specified, the consumers will filter incoming log messages by job ID. */
  public LogIdSet registerLogSet(int whichLog, String subName, String jobId) throws GatewayException
  {
    if (m_apiTracer.isTraceEntry())
    {
      String info = new StringBuffer(150).append("whichLog=").append(whichLog)
                                         .append(", subName=").append(subName).toString();
      m_apiTracer.methodEntry(CLASS_PREFIX + "registerLogSet", info);
    }
    checkValidLink();
    
    LogIdSet logSet = null;
    
    // The cache lookup and the registration happen together under m_syncLogQ, so two callers
    // building the same set ID cannot both register it here.
    synchronized (m_syncLogQ)
    {
      DestData logD = getLogDest(whichLog);
      
      if (null != logD)
      {
        JmsProducerParams prodP = null;
        JmsConsumerParams msgCsmrP = null;
        JmsConsumerParams logBroP = null;
        
        String jmsSubName = null;
        String seqBase = null;
        String consIdBase = null;
        String prodId = null;
        String msgCsmrId = null;
        String logBroId = null;
        
        verifyAQPayloadSupported(logD);
        verifyLogDestType(logD);
        
        int seq = getLogSetSequence(whichLog);
        
        // whichLog 1 gives a "_src" base and 2 a "_dest" base. For example, whichLog 1 with
        // sequence 3 gives "_src3".
        if (1 == whichLog)
          seqBase = "_src" + seq;
        else if (2 == whichLog)
          seqBase = "_dest" + seq;
        
        if (null == subName)
        {
          // A durable subscriber name is needed only when the log is a topic; on a queue
          // jmsSubName stays null. Without a subName, the link name is used after the "MGL_"
          // prefix.
          if (aqLinkParams().isLogTopic())
            jmsSubName = LOG_SUBID_PREFIX + m_linkName;
          consIdBase = seqBase;
        }
        else
        {
          if (aqLinkParams().isLogTopic())
            jmsSubName = LOG_SUBID_PREFIX + subName;
          // With subName "app" and base "_src3" the set ID is "_src3_app". Without a subName it is
          // just "_src3".
          consIdBase = seqBase + "_" + subName;
        }
        
        // An existing set with this ID is returned as is. New producer and consumer IDs are built
        // only when the lookup finds nothing.
        logSet = logSetCache_get(consIdBase, true);
        
        if (null == logSet)
        {
          // The producer ID uses seqBase alone, for example "log_producer_src3", so sets that
          // differ only by subName share one producer ID. Consumer and browser IDs include
          // subName, for example "log_consumer_src3_app".
          prodId = "log_producer" + seqBase;
          msgCsmrId = "log_consumer" + consIdBase;
          logBroId = "log_browser" + consIdBase;
          
          String jmsSel = null;
          
          // With no job ID the consumers have no selector and see every log message.
          if (null != jobId)
            jmsSel = JmsUtil.buildSelector_JobId(jobId);
          
          //producer params
          prodP = new JmsProducerParams(prodId, logD, null, true, null);
          
          //consumer params
          msgCsmrP = new JmsConsumerParams(msgCsmrId, logD, jmsSubName, jmsSel, 
                                           null, false, true, null);
          // This has the same destination, subscriber and selector as the consumer above and
          // differs only in having browsing enabled.
          logBroP = new JmsConsumerParams(logBroId, logD, jmsSubName, jmsSel, 
                                          null, true, true, null);
          
          logSet = logSetCache_register(consIdBase, prodP, msgCsmrP, logBroP, true);
         }
       }
    }
    
    if (m_apiTracer.isTraceExit())
    {
      String info = new StringBuffer(150).append("whichLog=").append(whichLog)
                                         .append(", subName=").append(subName)
                                         .append(", setId=").append(null == logSet ? "null" : logSet.getId())
                                         .toString();
      m_apiTracer.methodExit(CLASS_PREFIX + "registerLogSet", info);
    }
    return logSet;    
  }

  
  /** 
   * Unregisters a message log destination (and consumers) for a job or application.
   * @param logIdSet the object representing a set of log destination and consumer that was returned 
   *        from registerLogSet().
   * */
  public void unregisterLogSet(LogIdSet logIdSet)
  {
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry(CLASS_PREFIX + "unregisterLogSet", "setId=" + logIdSet.getId());
    
    boolean removed = false;
    
    try
    {
      checkValidLink();
      
      // On any failure removed stays false and the exception is only traced.
      removed = logSetCache_unregister(logIdSet, true);
    }
    catch(Exception e)
    {
      m_tracer.exception(e);
    }
    
    if (m_apiTracer.isTraceExit())
    {
      String info = new StringBuffer(150).append("setId=").append(logIdSet.getId())
                                         .append(", removed=").append(removed).toString();
      m_apiTracer.methodExit(CLASS_PREFIX + "unregisterLogSet", info);
    }
  }

  
  /**
   * Closes the JMS link.
   */
  public void close()
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "close");
    
    super.close();
    
    m_apiTracer.methodExit(CLASS_PREFIX + "close");
  }
  
  
  /**
   * Message count is not supported by this driver.
   *
   * @param consId   the externally assigned consumer ID of the consumer.
   * @return         always -1.
   */
  public int getMsgCount(String consId) throws GatewayException
  {
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry(CLASS_PREFIX + "getMsgCount", "consId=" + consId);

    // A constant: every consumer ID, known or not, gets -1.
    int count = -1;
    
    if (m_apiTracer.isTraceExit())
    {
      String info = new StringBuffer(150).append("consId=").append(consId)
                                         .append(", count=").append(count).toString();
      m_apiTracer.methodExit(CLASS_PREFIX + "getMsgCount", info);
    }
    return count;
  }

  
  /**
   * Registers a JMS destination associated with this JMS link, to be used in send (producer) and
   * receive (consumer) operations.
   * @param  destParams       the Oracle JMS-specific destination properties.
   * @return a DestData representing the destination in a JMS implementation-specific format.
   */
  public DestData registerDestination(DestParams destParams) throws GatewayException
  {
    String destName = destParams.getNativeName();
    m_apiTracer.methodEntry(CLASS_PREFIX + "registerDestination", destName);
    checkValidLink();
    DestData aqDest = getAQDest(destParams); // JmsDestData
    
    // getAQDest returns null when the queue is not found, and that becomes error 221 naming the
    // queue.
    if (null == aqDest)
      throw MgwUtil.GatewayException(null, 221, "AQ", destName);
    verifyAQPayloadSupported(aqDest);
    
    if (m_tracer.isLevel(3))
    {
      // The cast relies on getAQDest building an AQJmsDestData.
      m_tracer.trace(((AQJmsDestData)aqDest).toTraceString(), 3);
    }
    
    m_apiTracer.methodExit(CLASS_PREFIX + "registerDestination", destName);
    return aqDest;
  }
  
  
  /**
   * Unregisters a Oracle Advanced Queuing destination associated with this JMS link.
   * @param  destData the JMS destination data of the destination returned by registerDestination. 
   * @see    #registerDestination
   */
  public void unregisterDestination(DestData destData)
  {
    String destName = destData.getDestParams().getNativeName();
    m_apiTracer.methodEntry(CLASS_PREFIX + "unregisterDestination", destName);
    
    try
    {
      checkValidLink();
      // This only checks that destData is a JMS destination. Nothing is released, and failures are
      // traced rather than thrown.
      JmsUtil.castJms(destData); // verifies the destination is a JMS destination
    }
    catch(Exception e)
    {
      m_tracer.exception(e);
    }
    m_apiTracer.methodExit(CLASS_PREFIX + "unregisterDestination", destName);
  }

  
  /**
   * Registers a pre-defined JMS consumer.
   * @param consId   the ID of the consumer, unique to this driver.
   * @param destData the JMS destination data of the destination from which to consume messages.
   * @param subName  the name of the durable subscriber (used for topics).
   * @param msgSelector the JMS message selector.
   * @param transformation the transformation applied to the messages consumed.
   * @param canBrowse indicates whether the consumer should be configured to support browsing.
   * @param driverProps     the JMS-specific consumer properties.
   */
  public void registerConsumer(String consId, DestData destData, String subName,
                               String msgSelector, String transformation, boolean canBrowse,
                               Hashtable driverProps)
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "registerConsumer", consId);

    try
    {
      checkValidLink();
      JmsUtil.castJms(destData);
      
      String durableSubName = null;
      
      // Topic consumers get the "MGW_" prefix on the durable subscriber name, so subName "S1"
      // becomes "MGW_S1". Queue consumers keep no subscriber name.
      if (destData.isTopic())
        durableSubName = MSG_SUBID_PREFIX + subName;
      
      JmsConsumerParams cParams = new JmsConsumerParams(consId, destData, durableSubName, 
                                                        msgSelector, transformation, canBrowse, false, 
                                                        driverProps);
      
      if (m_tracer.isLevel(3))
        m_tracer.trace("Register Consumer:\n" + cParams.toTraceString(), 3);
      
      // A false result is turned into an error that is caught below and only traced, so the caller
      // is not told of a duplicate ID.
      if (!registerConsumerP(cParams, false)) 
        throw MgwUtil.GatewayException(null, 201, "consumer ID already registered: " 
                                       + consId);
    }
    catch(Exception ex)
    {
      // Every failure here, including an invalid link, is traced and not propagated.
      m_tracer.exception(ex);
    }
    m_apiTracer.methodExit(CLASS_PREFIX + "registerConsumer", consId);
  }

  
  /**
   * Alter an existing registered JMS consumer.
   * <br>
   * @param consId   the ID of the consumer to be altered.
   * @param driverProps     the JMS-specific consumer properties; ignored if null.
   */
  public void alterConsumer(String consId, String selector, String transformation, Hashtable driverProps)
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "alterConsumer", consId);
    
    try
    {
      checkValidLink();
      JmsConsumerParams cParams = (JmsConsumerParams)getConsumerP(consId);
      int paramsChg = cParams.alterParamsCheck(selector, transformation, driverProps);
      
      if (ConsumerParams.NO_CHANGE != paramsChg)
      {
        JmsConsumerParams newParams = new JmsConsumerParams(cParams, selector, transformation, driverProps);
        // The new parameters are stored before the cached consumers are touched, so a consumer
        // rebuilt after CACHE_INVALIDATE uses them.
        putConsumerP(newParams, true);
        
        if (m_tracer.isLevel(3))
          m_tracer.trace("Altered Consumer:\n" + newParams.toTraceString(), 3);
        
        // CACHE_INVALIDATE closes every cached consumer with this ID so each is rebuilt on next
        // use. CACHE_CHANGE keeps them and applies the new parameters through alterCachedConsumer.
        if (ConsumerParams.CACHE_INVALIDATE == paramsChg)
          closeAllConsumers(consId);
        else if (ConsumerParams.CACHE_CHANGE == paramsChg)
          alterAllConsumers(consId, newParams);
      }
    }
    catch(Exception ex) { m_tracer.exception(ex); }
    
    m_apiTracer.methodExit(CLASS_PREFIX + "alterConsumer", consId);
  }
  
  
  /**
   * Unregisters a pre-defined JMS consumer.
   * @param consId   the externally assigned name of the Oracle JMS consumer to be unregistered.
   */
  public void unregisterConsumer(String consId)
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "unregisterConsumer", consId);

    try
    {
      checkValidLink();
      unregisterConsumerP(consId, false);
    }
    catch(Exception ex) { m_tracer.exception(ex); }

    m_apiTracer.methodExit(CLASS_PREFIX + "unregisterConsumer", consId);
  }

  
  /**
   * Registers a pre-defined JMS producer.
   * @param prodId    the ID of the producer, unique to this driver.
   * @param destData  the Oracle JMS destination to be associated with that producer.<br>
   *                  The DestData object is expected to be in JMS-specific format.
   * @param transformation  the transformation applied to the messages produced.
   * @param driverProps  the Oracle JMS-specific producer properties.
   */
  public void registerProducer(String prodId, DestData destData, String transformation,
                               Hashtable driverProps)
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "registerProducer", prodId);

    try
    {
      checkValidLink();
      JmsUtil.castJms(destData);
      JmsProducerParams pParams = new JmsProducerParams(prodId, destData, transformation, false, 
                                                        driverProps);
      
      if (m_tracer.isLevel(3))
        m_tracer.trace("Register Producer:\n" + pParams.toTraceString(), 3);
      
      if (!registerProducerP(pParams, false))
        throw MgwUtil.GatewayException(null, 201, "producer ID already registered: " 
                                       + prodId);
    }
    catch(Exception ex)
    {
      m_tracer.exception(ex);
    }
    m_apiTracer.methodExit(CLASS_PREFIX + "registerProducer", prodId);
  }
  

  /**
   * Alter an existing registered JMS producer.
   * <br>
   * @param prodId   the ID of the producer to be altered.
   * @param transformation  the transformation applied to the messages produced.
   * @param driverProps     the JMS-specific producer properties; ignored if null.
   */
  public void alterProducer(String prodId, String transformation, Hashtable driverProps)
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "alterProducer", prodId);
    
    try
    {
      checkValidLink();
      JmsProducerParams pParams = (JmsProducerParams)getProducerP(prodId);
      int paramsChg = pParams.alterParamsCheck(transformation, driverProps);
      
      if (ProducerParams.NO_CHANGE != paramsChg)
      {
        JmsProducerParams newParams = new JmsProducerParams(pParams, transformation, driverProps);
        // The new parameters are stored before the cached producers are touched, so a producer
        // rebuilt after CACHE_INVALIDATE uses them.
        putProducerP(newParams, true);
        
        if (m_tracer.isLevel(3))
          m_tracer.trace("Altered Producer:\n" + newParams.toTraceString(), 3);
        
        // CACHE_INVALIDATE closes the cached producers with this ID. CACHE_CHANGE alters them in
        // place through alterCachedProducer.
        if (ProducerParams.CACHE_INVALIDATE == paramsChg)
          closeAllProducers(prodId);
        else if (ProducerParams.CACHE_CHANGE == paramsChg)
          alterAllProducers(prodId, newParams);
      }
    }
    catch(Exception ex) { m_tracer.exception(ex); }
    
    m_apiTracer.methodExit(CLASS_PREFIX + "alterProducer", prodId);
  }
  
  
  /**
   * Unregisters a pre-defined JMS producer.
   * @param prodId   the externally assigned name of the producer to be unregistered.
   */
  public void unregisterProducer(String prodId)
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "unregisterProducer", prodId);

    try
    {
      checkValidLink();
      unregisterProducerP(prodId, false);
    }
    catch(Exception ex) { m_tracer.exception(ex); }
    m_apiTracer.methodExit(CLASS_PREFIX + "unregisterProducer", prodId);
  }

  
  /**
   * Start the operation for the AQ link.
   * @return   the operation handle, or null if the handles could not be reset.
   */ 
  public OPHandle startOperation() throws GatewayException
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "startOperation");
    checkValidLink();
    
    PooledOPHandle handle = null;
    
    // When resetHandles returns false, no handle is taken and null is returned. traceSession
    // accepts null.
    if (resetHandles())
      handle = m_msgOphPool.getHandle();
    traceSession((JmsSession)handle);
    
    m_apiTracer.methodExit(CLASS_PREFIX + "startOperation", 
                           m_apiTracer.isTraceExit(4) ? 
                           MgwUtil.nvl_null(handle) : null);
    return handle;
  }
  
  
  /**
   * Start the log operation for the AQ link.
   * @return   the log operation handle, or null if it is already in use.
   */ 
  public OPHandle startLogOperation() throws GatewayException
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "startLogOperation");
    checkValidLink();
    
    // The result of resetHandles is not checked here. A null handle means the log handle is
    // already in use, and that null is returned to the caller.
    resetHandles();
    PooledOPHandle handle = m_logOphPool.getHandle();
    if (null == handle)
      m_tracer.trace("startLogOperation: log OPHandle already in use", 0);
    traceSession((JmsSession)handle);
    
    m_apiTracer.methodExit(CLASS_PREFIX + "startLogOperation", 
                           m_apiTracer.isTraceExit(4) ? 
                           MgwUtil.nvl_null(handle) : null);
    return handle;
  }

  
  /**
   * Commit the current operation for the JMS link.
   * Commits the JMS messaging operation using the JMS session associated with the OPHandle. 
   *
   * @param oph the OPHandle returned by the preceding startOperation() call. 
   */
  public void commit(OPHandle oph) throws GatewayException, FatalException
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "commit"
                  , m_apiTracer.isTraceExit(4) ? MgwUtil.nvl_null(oph) : null);
    
    // A null handle is rejected before any cast or commit.
    if (null == oph)
      throw MgwUtil.GatewayException(null, 203, "OPHandle");

    JmsSession handle = JmsUtil.castJms(oph); 
    // The commit comes first. Topic subscribers are closed afterwards, and the session is closed
    // only when that step fails.
    handle.commit();
    
    // close the session if its topic subscribers could not be closed
    if (!handle.closeTopicSubscribers())
    {
      try { handle.close(); }
      catch (GatewayException ge) { m_tracer.exception(ge); }
    }
    handle.checkin(true);
    
    m_apiTracer.methodExit(CLASS_PREFIX + "commit");
  }

  
  /**
   * Rollback the current operation for the JMS link.
   * Rollback the JMS messaging operation using the JMS session associated with the OPHandle. 
   *
   * @param oph the OPHandle returned by the preceding startOperation() call. 
   */
  public void rollback(OPHandle oph) throws GatewayException, FatalException
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "rollback"
                  , m_apiTracer.isTraceExit(4) ? MgwUtil.nvl_null(oph) : null);
    
    if (null == oph)
      throw MgwUtil.GatewayException(null, 203, "OPHandle");

    JmsSession handle = JmsUtil.castJms(oph);
    // Starts true and is cleared only once rollback returns, so a rollback that throws still
    // closes the session in the finally block before it goes back to the pool.
    boolean close = true;
    
    try
    {
      handle.rollback();
      close = false;
    }
    finally
    {
      // close the session if the rollback failed or its topic subscribers could not be closed
      if (!handle.closeTopicSubscribers())
        close = true;
      if (close)
      {
        try { handle.close(); }
        catch (GatewayException ge) { m_tracer.exception(ge); }
      }
      // Runs on every path, so the handle returns to its pool whether the rollback succeeded or
      // not.
      handle.checkin(true);
    }
    m_apiTracer.methodExit(CLASS_PREFIX + "rollback");
  }

  
  /**
   * Returns a message consumer for consuming from a specific destination.
   * @param consId  the externally assigned name of the consumer.
   * @param oph     the OPHandle returned by the preceding startOperation() call.
   * @return        a message consumer for consuming messages from a JMS provider-specific
   *                destination.
   */
  public MsgConsumer getConsumer(String consId, OPHandle oph) throws GatewayException
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "getConsumer", consId);
    checkValidLink(); // ensure non FATAL state
    
    JmsSession handle = JmsUtil.castJms(oph); 
    JmsConsumer consP = null;
    // Consumers are cached per session by ID. The first call builds one from the registered
    // parameters and caches it, and later calls on the same session reuse it.
    JmsConsumer cacheConsumer = (JmsConsumer)handle.getConsumer(consId);
    
    if (null == cacheConsumer)
    {
      consP = handle.createConsumer((JmsConsumerParams)getConsumerP(consId));
      handle.addConsumer(consId, consP);
    }
    else
    {
      // A reused consumer has its browser reset before it is handed out again.
      cacheConsumer.resetBrowser();
      consP = cacheConsumer;
    }
    m_apiTracer.methodExit(CLASS_PREFIX + "getConsumer", consId);
    return consP;
  }
  
  
  /**
   * Returns a message producer for a specific destination.
   * @param  prodId  the externally assigned name of the producer
   * @param  oph the OPHandle returned by the preceding startOperation() call.
   * @return      a message producer for producing messages to a JMS provider-specific destination.
   */
  public MsgProducer getProducer(String prodId, OPHandle oph) throws GatewayException
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "getProducer", prodId);
    checkValidLink(); // ensure non FATAL state
    
    JmsSession handle = JmsUtil.castJms(oph); 
    JmsProducer prodP = null;
    // Producers are cached per session by ID in the same way, with no reset on reuse.
    JmsProducer cacheProducer = (JmsProducer)handle.getProducer(prodId);

    if (null == cacheProducer)
    {
      prodP = handle.createProducer((JmsProducerParams)getProducerP(prodId)); 
      handle.addProducer(prodId, prodP);
    }
    else
      prodP = cacheProducer;
    m_apiTracer.methodExit(CLASS_PREFIX + "getProducer", prodId);
    return prodP;
  }

  
  /**
   * Sends a message to a destination.
   * @param message       the message to be sent.
   * @param msgProducer   the MsgProducer, previously retrieved by getProducer() call.
   * @return              the Message ID assigned by the JMS provider.
   */
  public MessageID send(Message message, MsgProducer msgProducer) throws MessageException,
                                                                         GatewayException
  {
    JmsProducer producer = JmsUtil.castJms(msgProducer);
    String prodId = producer.getId();
    
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry(CLASS_PREFIX + "send", "prodId=" + prodId);
    
    // debug
    if (DEBUG)
    {
      if (m_tracer.isLevel(4))
      {
        ProducerParams prodParams = (ProducerParams)getProducerP(prodId);
        m_apiTracer.trace(CLASS_PREFIX + "send", trcString(prodParams), 4);
      }
    }
    
    JmsMessageID msgId = null;
    
    try
    {
      msgId = producer.produce(message);
    }
    catch(GatewayException ge)
    {
      // An AQ JMS error number 108 becomes a MessageException carrying this message's ID and the
      // original code and reason. The error may be found directly or inside one
      // LinkWrapperException. Any other error is rethrown unchanged.
      if (isOJMSError(ge.getLinkedException(), 108))
        throw new MessageException(message.getMsgId(), ge.getCode(), ge.getReason(), 
                                   ge.getLinkedException());
      else
        throw ge;
    }
    
    if (m_apiTracer.isTraceExit())
    {
      String info = new StringBuffer(150).append("prodId=").append(prodId)
                                         .append(", msgId=").append(AQUtil.trcString(msgId)).toString();
      m_apiTracer.methodExit(CLASS_PREFIX + "send", info);
    }
    return msgId;
  }
  
  
  /**
   * Receives the next message from the destination in a first-in, first-out (FIFO) manner.
   * @param msgConsumer      the MsgConsumer, previously retrieved by getConsumer() call.
   * @return                 the received message.
   */
  public Message receive(MsgConsumer msgConsumer) throws MessageException, GatewayException,
                                                         FatalException
  {
    JmsConsumer consumer = JmsUtil.castJms(msgConsumer);
    
    // debug
    String consId = consumer.getId();
    
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry(CLASS_PREFIX + "receive", "consId=" + consId);
    
    if (DEBUG)
    {
      if (m_tracer.isLevel(4))
      {
        ConsumerParams csmrParams = (ConsumerParams)getConsumerP(consId);
        m_apiTracer.trace(CLASS_PREFIX + "receive", trcString(csmrParams), 4);
      }
    }
    
    // receive: don't wait; returns NULL if no message
    Message message = consumer.receive(JmsConsumer.NO_BLOCK);

    if (m_apiTracer.isTraceExit())
    {
      String info = new StringBuffer(150).append("consId=").append(consId)
                                         .append(", msgId=").append(AQUtil.trcString(message)).toString();
      m_apiTracer.methodExit(CLASS_PREFIX + "receive", info);
    }
    return message;
  }

  
  /**
   * Receiving a message by its ID is not supported by the JMS drivers.
   * @param msgConsumer      the MsgConsumer, previously retrieved by getConsumer() call.
   * @param msgId            the message ID of the message to be received.
   * @throws GatewayException always.
   */
  public Message receive(MsgConsumer msgConsumer, MessageID msgId) 
                                  throws MessageException, GatewayException, FatalException
  {
    // This always throws, and no lookup by ID is attempted.
    throw MgwUtil.GatewayException(null, 201, 
                                   "receive by message ID not supported by JMS drivers");
  }

  
  /**
   * Removes a message with a specific ID but without retrieving its contents.
   * <br>
   * <br>The message is consumed using the consumer's parameters with a message ID selector.
   *
   * @param oph                  the OPHandle for the operation.
   * @param consId               the ID of the consumer (message consumer), unique to this driver.
   * @param msgId the ID of the message to remove.
   * @return      whether the message was found and removed
   * @throws GatewayException   if any error occurs.
   */
  public boolean removeMsg(OPHandle oph, String consId, MessageID msgId) 
                                                      throws GatewayException, FatalException
  {
    boolean removed = false;
    
    if (m_apiTracer.isTraceEntry())
    {
      String info = new StringBuffer(150).append("consId=").append(consId)
                                         .append(", msgId=").append(AQUtil.trcString(msgId)).toString();
      m_apiTracer.methodEntry(CLASS_PREFIX + "removeMsg", info);
    }
    if (null == msgId)
      throw MgwUtil.GatewayException(null, 203, "MessageID");
    
    JmsConsumerParams oldCsmrP = (JmsConsumerParams)getConsumerP(consId);
    String msgSel = JmsUtil.buildSelector_MessageID(msgId);
    // This copies the registered consumer's parameters, adding a selector built from msgId, so the
    // receive below is limited to that message.
    JmsConsumerParams tempCsmrP = new JmsConsumerParams(oldCsmrP, msgSel, null, null);
    
    if (DEBUG && m_apiTracer.isLevel(4))
      m_apiTracer.trace(CLASS_PREFIX + "removeMsg", trcString(tempCsmrP), 4);
    
    JmsSession session = JmsUtil.castJms(oph); 
    // Created outside the try, so if creation throws there is nothing to close.
    JmsConsumer consumer = session.createConsumer(tempCsmrP);
    
    try
    {
      // This does not wait, and the message body is discarded because receiving it is what removes
      // it. A null result means no match, which is reported by returning false rather than by an
      // error.
      javax.jms.Message msg = consumer.jmsReceive(JmsConsumer.NO_BLOCK);
      if (null != msg)
        removed = true;
    }
    finally
    {
      if (null != consumer)
      {
        try { consumer.close(); }
        catch(Exception ex) { m_tracer.exception(ex); }
      }
    }

    if (!removed && m_tracer.isLevel(1))
    {
      String info = MgwUtil.format("removeMsg: message to be removed does not exist\nmsgId: {0}" +
                                   ", consId: {1}, queue: {2}, subName: {3}"
                                   , AQUtil.trcString(msgId)
                                   , consId, tempCsmrP.getDestNativeName()
                                   , MgwUtil.nvl_empty(tempCsmrP.getSubName()));
      m_tracer.trace(info, 1);
    }
    
    if (m_apiTracer.isTraceExit())
    {
      String info = new StringBuffer(150).append("consId=").append(consId)
                                         .append(", msgId=").append(AQUtil.trcString(msgId))
                                         .append(", found=").append(removed).toString();
      m_apiTracer.methodExit(CLASS_PREFIX + "removeMsg", info);
    }
    return removed;
  }

  
  /**
   * Moves a message from the source destination specified by the ID into the specified Exception 
   * queue destination.
   *
   * @param oph                  the OPHandle for the operation.
   * @param consId               the ID of the consumer (message consumer) unique to this driver.
   * @param excQdData  the JMS destination data representing the Exception queue destination.
   *                   <br>The instance should have a native name representing a queue type of
   *                   destination.
   * @param msgId                the unique ID of the message to move to the exception queue.
   * @return                     the message ID of the message on the exception queue.
   * @throws GatewayException   if any error occurs.
   */
  public MessageID moveToExceptionQueue(OPHandle oph, String consId, DestData excQdData, 
                                        MessageID msgId) throws GatewayException, FatalException
  {
    if (m_apiTracer.isTraceEntry())
    {
      String info = new StringBuffer(150).append("consId=").append(consId)
                                         .append(", msgId=").append(AQUtil.trcString(msgId))
                                         .append(", excQ=").append(excQdData.getDestParams().getNativeName()).toString();
      m_apiTracer.methodEntry(CLASS_PREFIX + "moveToExceptionQueue", info);
    }
    if (null == msgId)
      throw MgwUtil.GatewayException(null, 203, "MessageID");
    
    JmsSession session = JmsUtil.castJms(oph); 
    JmsConsumerParams oldCsmrP = (JmsConsumerParams)getConsumerP(consId);
    
    // Only queue sources are accepted. A topic source is rejected before any consumer or producer
    // is created.
    if (oldCsmrP.getDestination().isTopic())
      throw MgwUtil.GatewayException(null, 201, 
                                     "moveToExceptionQueue not supported for JMS Topic: " 
                                     + oldCsmrP.getDestNativeName());
    //csmr
    String msgSel = JmsUtil.buildSelector_MessageID(msgId);
    JmsConsumerParams tempCsmrP = new JmsConsumerParams(oldCsmrP, msgSel, null, null);
    
    if (DEBUG && m_apiTracer.isLevel(4))
      m_apiTracer.trace(CLASS_PREFIX + "moveToExceptionQueue", trcString(tempCsmrP), 4);
    
    //prod
    JmsProducerParams prodP = new JmsProducerParams("temp", excQdData, null, false, null);
    prodP.setExceptionMsgHandler(true);
    
    if (DEBUG && m_apiTracer.isLevel(4) )
      m_apiTracer.trace(CLASS_PREFIX + "moveToExceptionQueue", trcString(prodP), 4);

    JmsMessageID excMsgId = null;
    JmsConsumer consumer = null;
    JmsProducer producer = null;
    boolean moved = false;

    try
    {
      consumer = session.createConsumer(tempCsmrP);
      producer = session.createProducer(prodP);
      
      // A non-blocking receive of the matching message. The raw JMS message is passed straight to
      // the exception-queue producer. If nothing matches, nothing is produced and null is
      // returned.
      javax.jms.Message msg = consumer.jmsReceive(JmsConsumer.NO_BLOCK);
      if (null != msg)
      {
        moved = true;
        excMsgId = producer.produce(msg);
      }
    }
    catch(MessageException ae )
    {
      // Message-level failures are reported as GatewayException 1000 with the same reason.
      throw MgwUtil.GatewayException(ae, 1000, ae.getReason());
    }
    finally
    {
      if (null != consumer)
      {
        try { consumer.close(); }
        catch(GatewayException ge) { m_tracer.exception(ge); }
      }
      if (null != producer)
      {
        try { producer.close(); }
        catch(GatewayException ge) { m_tracer.exception(ge); }
      }
    }
    if (!moved && m_tracer.isLevel(1))
    {
      String info = MgwUtil.format("moveToExceptionQueue: message to be moved does not exist\nmsgId: {0}" +
                                   ", consId: {1}, queue: {2}, subName: {3}"
                                   , AQUtil.trcString(msgId)
                                   , consId, tempCsmrP.getDestNativeName()
                                   , MgwUtil.nvl_empty(tempCsmrP.getSubName()));
      m_tracer.trace(info, 1);
    }
    if (m_apiTracer.isTraceExit())
    {
      String info = new StringBuffer(150).append("mid=").append(AQUtil.trcString(msgId))
                                         .append(", excMsgId=").append(AQUtil.trcString(excMsgId)).toString();
      m_apiTracer.methodExit(CLASS_PREFIX + "moveToExceptionQueue", info);
    }
    return excMsgId;
  }
  
  
  /**
   * Send specified message to the specified exception queue.
   *
   * @param oph                  the OPHandle for the operation.
   * @param excQdData  the JMS destination data for the exception queue
   * @param msg                  the message to enqueue.
   * @return                     ID of the message enqueued in the exception queue.
   */
  public MessageID sendToExceptionQueue(OPHandle oph, DestData excQdData, Message msg)
                                  throws GatewayException, FatalException
  {
    if (m_apiTracer.isTraceEntry())
    {
      String info = new StringBuffer(150).append("msgId=").append(AQUtil.trcString(msg))
                                         .append(", excQ=").append(excQdData.getDestParams().getNativeName()).toString();
      m_apiTracer.methodEntry(CLASS_PREFIX + "sendToExceptionQueue", info);
    }
    JmsSession session = JmsUtil.castJms(oph);  
    JmsProducer producer = null;
    JmsMessageID excMsgId = null;
    JmsProducerParams prodP = new JmsProducerParams("temp", excQdData, null, false, null);
    prodP.setExceptionMsgHandler(true);
    
    // Created outside the try, so a failed creation leaves nothing to close.
    producer = session.createProducer(prodP);  

    try
    {
      excMsgId = producer.produce(msg);
    } 
    catch (MessageException ae)
    {
      // As in moveToExceptionQueue, a message-level failure becomes GatewayException 1000 with the
      // same reason.
      throw new GatewayException(1000, ae.getReason(), ae);
    }
    finally
    {
      try
      {
        if (null != producer) producer.close();
      }
      catch(Exception ex){ m_tracer.exception(ex); }
    }
    if (m_apiTracer.isTraceExit())
    {
      String info = new StringBuffer(150).append("msgId=").append(AQUtil.trcString(msg))
                                         .append(", excMsgId=").append(AQUtil.trcString(excMsgId)).toString();
      m_apiTracer.methodExit(CLASS_PREFIX + "sendToExceptionQueue", info);
    }
    return excMsgId;
  } // end sendToExceptionQueue
  
 
  /**
   * Administrative operation: Subscribe for the JMS durable subscriber consumer specified
   * by the consumer ID.
   * <br>The consumer's destination must be a topic.
   *
   * @param consId  the ID of the consumer (message consumer) unique to this driver.
   * @throws GatewayException   if any error occurs.
   */
  public void subscribe(String consId) throws GatewayException
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "subscribe", consId);
        
    checkValidLink();
    
    JmsConsumerParams cParams = (JmsConsumerParams)getConsumerP(consId);
    String qName = cParams.getDestNativeName();
    
    if (!cParams.getDestination().isTopic())
      throw MgwUtil.GatewayException(null, 201, qName + " is not a topic");
    
    // Admin operations in this class take m_adminLock before checking out the admin handle. A
    // second caller waits here instead of failing in startAdminOperation.
    synchronized (m_adminLock)
    {
      JmsConsumer tempC = null;
      JmsSession session = startAdminOperation();

      try
      {
        // The consumer is created for the durable subscriber named in cParams. commitOph makes
        // that subscription persist, and the consumer itself is closed right after.
        tempC = session.createConsumer(cParams);
        commitOph(session);
      }
      finally
      {
        if (null != tempC)
        {
          try { tempC.close(); }
          catch(GatewayException ge) { m_tracer.exception(ge); }
        }
        // Checked in even when creation or commit throws, after the temporary consumer has been
        // closed.
        session.checkin(true);
      }
    }
    
    if (m_tracer.isLevel(1))
    {
      String info = MgwUtil.format("created durable subscriber: {0}, queue: {1}"
                                    , cParams.getSubName(), qName);
      m_tracer.trace(info, 1);
    } 
    m_apiTracer.methodExit(CLASS_PREFIX + "subscribe", consId);
  }
  
  
  /**
   * Administrative operation: Unsubscribe (remove the durable subscriber) for the JMS consumer
   * specified by consumer ID.
   * <br>The consumer's destination must be a topic.
   *
   * @param consId  the ID of the consumer (message consumer) unique to this driver.
   * @throws GatewayException   if any error occurs.
   */
  public void unsubscribe(String consId) throws GatewayException
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "unsubscribe", consId);
    
    checkValidLink();
    JmsConsumerParams cParams = (JmsConsumerParams)getConsumerP(consId);
    String qName = cParams.getDestNativeName();
    
    if (!cParams.getDestination().isTopic())
      throw MgwUtil.GatewayException(null, 201, qName + " is not a topic");
    
    synchronized (m_adminLock)
    {
      JmsSession session = startAdminOperation();
      
      try
      {
        // When the session-level unsubscribe returns false, the subscriber is removed through the
        // Oracle JMS call that names the topic explicitly.
        if (!session.unsubscribe(cParams.getSubName()))
          unsubscribeOJMS(session, cParams);
        commitOph(session);
      }
      finally
      {
        session.checkin(true);
      }
    }
      
    if (m_tracer.isLevel(1))
    {
      String info = MgwUtil.format("removed durable subscriber: {0}, queue: {1}"
                                   , cParams.getSubName(), qName);
      m_tracer.trace(info, 1);
    }
    m_apiTracer.methodExit(CLASS_PREFIX + "unsubscribe", consId);
  }

  
  /**
   * Administrative operation: Unsubscribe (remove the durable subscriber) using Oracle JMS syntax,
   * identifying the subscriber by topic and subscriber name.
   * <br>A subscriber that does not exist (SQL error 24035) is not treated as an error.
   *
   * @param session   the current operational session.
   * @param cParams   the consumer parameters for the consumer being unsubscribed using OJMS syntax.
   * @throws GatewayException if the durable subscriber could not be unsubscribed by the provider.
   */
  private void unsubscribeOJMS(JmsSession session, JmsConsumerParams cParams)
                                                                    throws GatewayException
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "unsubscribeOJMS", cParams.getId());
    
    String topicName = cParams.getDestNativeName();
    String subscriber = cParams.getSubName();
    JmsDestData jmsD = (JmsDestData)cParams.getDestination();
    
    AQjmsSession aqSession = (AQjmsSession)session.getJmsSession();
    // The provider's unsubscribe needs a Topic rather than a name, so the topic is resolved
    // through the underlying AQ session using the session's type.
    Topic topic = (Topic)jmsD.getJmsDestination(aqSession, session.getSessionType());
    
    boolean unsubscribed = false;
    
    try
    {
      aqSession.unsubscribe(topic, subscriber);
      String info = MgwUtil.format("OJMS unsubscribe removed subscriber {0} on topic {1}",
                                    subscriber, topicName);
      m_tracer.trace(info, 1);
      unsubscribed = true;
    }
    catch (JMSException e)
    {
      Exception excpt = e.getLinkedException();
      
      if (null != excpt && excpt instanceof SQLException)
      {
        int sqlErr = ((SQLException)excpt).getErrorCode();
        // Treated as success, so unsubscribing twice, or a subscriber that was never created, does
        // not fail. Any other JMSException, including one without a linked SQLException, becomes
        // error 1007.
        if (24035 == sqlErr) // subscriber does not exist
        {
          String info = MgwUtil.format("OJMS subscriber {0} does not exist on topic {1}",
                                        subscriber, topicName);
          m_tracer.trace(info, 1);
          unsubscribed = true;
        }
      }
      if (!unsubscribed)
        throw MgwUtil.GatewayException(e, 1007, subscriber);
    }
    m_apiTracer.methodExit(CLASS_PREFIX + "unsubscribeOJMS", cParams.getId());
  }

  
  /**
   * Administrative operation: Update an existing durable subscription.
   * <br>No action is performed by this driver.
   *
   * @param consId  the ID of the consumer (message consumer) unique to this driver.
   */
  public void updateSub(String consId) throws GatewayException
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "updateSub", consId);
    // The durable subscription is left as it is; only entry and exit are traced.
    m_apiTracer.methodExit(CLASS_PREFIX + "updateSub", consId);
  }

  
  /**
   * Handles a defined Event by delegating to the base link.
   * @param event the event that has occurred
   */
  public void handleEvent(Event event)
  {
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry(CLASS_PREFIX + "handleEvent", event.trcString());
    
    super.handleEvent(event);
    
    m_apiTracer.methodExit(CLASS_PREFIX + "handleEvent");
  }
  
  
  /**
   * Create the JMS connection and assign it as the OPHandle factory of the pools.
   */
  protected void initHandlesFactories() throws GatewayException
  {
    int event = m_apiTracer.getEntryEvent();
    
    m_apiTracer.methodEntry(CLASS_PREFIX + "initHandlesFactories", null, 3);
    
    m_apiTracer.trace(CLASS_PREFIX + "initHandlesFactories", 
                      "request OCI conn pool", 3, event);
    // The OCI pool is requested on every call, even when the connection already exists. A null
    // pool is passed to the factory as is, as the trace below reports.
    OracleOCIConnectionPool ociPool = requestOCIPool();
    
    if (null == m_jmsConnection) // initialize only if link is not yet connected
    {
      m_apiTracer.trace(CLASS_PREFIX + "initHandlesFactories", 
                        "initialize AQJmsConnectionFactory: use ociPool? " + (null != ociPool),
                        3, event);
      AQJmsConnectionFactory connFctry = null;
      connFctry = new AQJmsConnectionFactory(aqLinkParams(), ociPool, m_tracer);
      m_jmsConnection = connFctry.createConnection();
    }
    else
    {
      m_apiTracer.trace(CLASS_PREFIX + "initHandlesFactories", "AQJmsConnectionFactory is already non-NULL", 1);
    }
    
    // Also catches a factory that returned null, not only an unset connection.
    if (null == m_jmsConnection)
      throw MgwUtil.GatewayException(null, 201, "JmsConnection is NULL");
    
    m_apiTracer.trace(CLASS_PREFIX + "initHandlesFactories", "assign OPHandle factories to pools",
                      3, event);
    // All three pools, message, log and admin, draw their sessions from this one connection.
    m_msgOphPool.setOPHandleFactory(m_jmsConnection, true);
    m_logOphPool.setOPHandleFactory(m_jmsConnection, true);
    m_adminOphPool.setOPHandleFactory(m_jmsConnection, true);
    
    m_apiTracer.methodExit(CLASS_PREFIX + "initHandlesFactories", null, 3);
  }
  
  
  /**
   * Close contained operation handles and reset handle factories.
   * <br>Close the JMS connection and release the OCI connection pool.
   */  
  protected void closeResetHandlesFactories()
  {
    int event = m_apiTracer.getEntryEvent();
    m_apiTracer.methodEntry(CLASS_PREFIX + "closeResetHandlesFactories", null, 3);
    
    m_apiTracer.trace(CLASS_PREFIX + "closeResetHandlesFactories", "close pooled OPHandles",
                      3, event);
    // Pooled handles are destroyed and their factories detached before the JMS connection they
    // were created from is closed. The OCI pool is released last, once nothing on the connection
    // remains open.
    if (null != m_msgOphPool)
    { 
      m_msgOphPool.destroyHandles();
      m_msgOphPool.setOPHandleFactory(null, false);
    }
    if (null != m_logOphPool)
    { 
      m_logOphPool.destroyHandles();
      m_logOphPool.setOPHandleFactory(null, false);
    }
    if (null != m_adminOphPool)
    { 
      m_adminOphPool.destroyHandles();
      m_adminOphPool.setOPHandleFactory(null, false);
    }
    
    // close JMS connection
    if (null != m_jmsConnection)
    {
      m_apiTracer.trace(CLASS_PREFIX + "closeResetHandlesFactories", "close JmsConnection",
                        3, event);
      try
      {
        m_jmsConnection.close();
      }
      catch(GatewayException ge) { m_tracer.exception(ge); }
      // Cleared even when close threw, so the next initHandlesFactories builds a new connection
      // instead of reusing this one.
      m_jmsConnection = null;
    }
    
    m_apiTracer.trace(CLASS_PREFIX + "closeResetHandlesFactories", "release OCI conn pool",
                      3, event);
    releaseOCIPool();
    
    m_apiTracer.methodExit(CLASS_PREFIX + "closeResetHandlesFactories", null, 3);
  }
  
  
  /** Performs link-specific actions when a cached consumer is altered. */
  protected void alterCachedConsumer(MsgConsumer msgConsumer, ConsumerParams consumerP)
                                                                        throws GatewayException
  {
    // A null consumer is ignored. Otherwise the casts require the JMS consumer and parameter
    // types.
    if (null != msgConsumer)
      ((JmsConsumer)msgConsumer).alter((JmsConsumerParams)consumerP);
  }
     
  
  /** Performs link-specific actions when a cached producer is altered. */
  protected void alterCachedProducer(MsgProducer msgProducer, ProducerParams producerP) 
                                                                        throws GatewayException
  {
    if (null != msgProducer)
      ((JmsProducer)msgProducer).alter((JmsProducerParams)producerP);
  }
  
  
  // **********************************************************************************************
  // private methods
  // **********************************************************************************************

  /** Obtain an Operation handle for use in Admin functions. */
  private JmsSession startAdminOperation() throws GatewayException
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "startAdminOperation", null, 3);

    JmsSession handle = null;
    
    resetHandles();
    
    handle = (JmsSession)m_adminOphPool.getHandle();
    
    // A null handle means the admin handle is already checked out. Here that is an error, whereas
    // startLogOperation returns null in the same case.
    if (null == handle)
    {
      String info = "startAdminOperation: admin OPHandle already in use; link: " + m_linkName;
      m_apiTracer.methodExit(CLASS_PREFIX + "startAdminOperation", "null handle!", 3);
      throw MgwUtil.GatewayException(null, 201, info);
    }
    traceSession(handle);
    
    m_apiTracer.methodExit(CLASS_PREFIX + "startAdminOperation", null, 3);
    return handle;
  }
  
  /** Retrieve AQ Destination data via native Q name. */
  protected DestData getAQDest(DestParams aqParams) throws GatewayException
  {
    if (null == aqParams)
      throw MgwUtil.GatewayException(null, 203, "DestParams");
    
    AQJmsDestData jmsDest = null;
    
    String qNativeName = aqParams.getNativeName();
    m_apiTracer.methodEntry(CLASS_PREFIX + "getAQDest", qNativeName, 3);
    
    synchronized (m_adminLock)
    {
      JmsSession session = startAdminOperation();
      
      try
      {
        Connection conn = ((AQjmsSession)session.getJmsSession()).getDBConnection();
        // Null when no queue with that native name is found, which leaves jmsDest null for the
        // caller to report. Otherwise element 0 is the QueueData and element 1 the QTableData.
        Object[] queueAndTable = retrieveQueueNTableData(conn, qNativeName); // QueueData and QTableData
        
        if (null != queueAndTable)
        {
          QueueData qData = (QueueData)queueAndTable[0];
          QTableData qTableData = (QTableData)queueAndTable[1];
          
          jmsDest = new AQJmsDestData(aqParams, this, qData.getQueueName(), qData.getOwner(),
                                      qData.getQueueTable(), qTableData.getPayloadObjectType(),
                                      true, qTableData.isMultipleConsumers(), m_tracer);
        }
      }
      catch(JMSException je)
      {
        // JMS errors become GatewayException 1000 with the provider's error code.
        throw MgwUtil.GatewayException(je, 1000, je.getErrorCode());
      }
      finally
      {
        // The admin handle is checked in on every path, including a failed lookup.
        session.checkin(true);
        m_apiTracer.methodExit(CLASS_PREFIX + "getAQDest", qNativeName, 3);
      }
    }
    return jmsDest;
  }
  
  
  /** Verify that the message payload of destData is that of one of the supported AQ JMS types. */
  private void verifyAQPayloadSupported(DestData destData) throws GatewayException
  {
    // The cast requires a destination built by getAQDest. An unsupported payload type fails with
    // error 720 naming the type and the queue.
    AQJmsDestData aqDestData = (AQJmsDestData) destData;
    String payloadType = aqDestData.getPayloadType();
    
    if (!isAQPayloadSupported(payloadType))
      throw MgwUtil.GatewayException(null, 720, payloadType,
                                     aqDestData.getDestParams().getNativeName());
  }
  
  
  /** Verifies that the payload_type name is one that is supported by AQ. */
  private boolean isAQPayloadSupported(String payload_type)
  {
    // only the AQ JMS payload types and SYS.ANYDATA are supported
    boolean payload_supported = false;
    
    if (null != payload_type)
    {
      // The match ignores case, so "sys.anydata" is accepted. A null type is never supported.
      payload_supported = payload_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE")
                          || payload_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE")
                          || payload_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE")
                          || payload_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE")
                          || payload_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE")
                          || payload_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE")
                          || payload_type.equalsIgnoreCase("SYS.ANYDATA");
    }
    
    if (m_apiTracer.isLevel(3))
    {
      String info = new StringBuffer(150)
                                     .append("payload=").append(MgwUtil.nvl_empty(payload_type))
                                     .append(", supported=").append(payload_supported).toString();
      m_apiTracer.trace(CLASS_PREFIX + "isPayloadSupported", info, 3);
    }
    return payload_supported;
  }
  
  
  /** Returns whether the specified throwable is an AQJms exception with the specified errorNumber. */
  private boolean isOJMSError(Throwable t, int errorNum)
  {
    boolean ojmsError = false;

    if (null != t)
    {
      // Only one level of LinkWrapperException is unwrapped. Anything other than an AQjmsException
      // yields false.
      if (t instanceof LinkWrapperException)
        t = ((LinkWrapperException)t).getWrappedException();
      
      if (t instanceof AQjmsException)
      {
        int linkEx = ((AQjmsException)t).getErrorNumber();
        ojmsError = (linkEx == errorNum);
      }
    }
    return ojmsError;
  }
  

  /** Trace information about the session. */
  private void traceSession(JmsSession session)
  {
    // A null session, as startOperation or startLogOperation return when no handle is available,
    // is skipped.
    if (session != null)
    {
      // The DB connection is fetched before the level check, even when nothing will be traced. A
      // failure is traced and leaves dbConn null.
      AQjmsSession jmsSess = (AQjmsSession)session.getJmsSession();
      Connection dbConn = null;
      try
      {
        dbConn = jmsSess.getDBConnection();
      }
      catch( JMSException jmsEx )
      {
        m_tracer.exception( jmsEx );
      }

      if (m_apiTracer.isLevel(3))
      {
        String info = new StringBuffer(150)
                                       .append("\n").append(" mgwSession=").append(MgwUtil.nvl_empty(session))
                                       .append("\n").append(" jmsSession=").append(MgwUtil.nvl_empty(jmsSess))
                                       .append("\n").append(" jdbcConnection=").append(MgwUtil.nvl_empty(dbConn))
                                       .toString();
        
        m_apiTracer.trace(CLASS_PREFIX + "traceSession", info, 3);
      }
    }
  }
  
}
