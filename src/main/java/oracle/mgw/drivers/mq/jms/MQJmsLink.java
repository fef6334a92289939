package oracle.mgw.drivers.mq.jms;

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
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;
import oracle.mgw.drivers.BaseLink;
import oracle.mgw.drivers.ConsumerParams;
import oracle.mgw.drivers.JmsConnection;
import oracle.mgw.drivers.JmsConsumer;
import oracle.mgw.drivers.JmsConsumerParams;
import oracle.mgw.drivers.JmsMessageID;
import oracle.mgw.drivers.JmsProducer;
import oracle.mgw.drivers.JmsProducerParams;
import oracle.mgw.drivers.JmsSession;
import oracle.mgw.drivers.JmsUtil;
import oracle.mgw.drivers.PooledOPHandle;
import oracle.mgw.drivers.ProducerParams;
import oracle.mgw.drivers.mq.MQLinkParamsNFactory;

/*
 * Class Description: MQSeries-JMS messaging link
 */
public final class MQJmsLink extends BaseLink {

  //////////////////////////////////////////////////////////////////
  //                         Fields                           
  //////////////////////////////////////////////////////////////////

  public static final String FACILITY       = "MQJMS";
  public static final int    COMPONENT      = 2048;

  private MQJmsConnectionFactory m_connFactory;
  private JmsConnection          m_conn;
  private int                    m_interfaceType;  /* JMS interface type - queue or topic */

  //////////////////////////////////////////////////////////////////
  //                       Messaging Link                          
  //////////////////////////////////////////////////////////////////

  /**
   * Constructor of MQJmsLink
   * 
   * @param linkParams
   *          The messaging link parameters
   */
  public MQJmsLink( MQLinkParamsNFactory linkParams, int maxThreads ) {
    super( linkParams, maxThreads, true, COMPONENT, FACILITY );
    m_interfaceType = linkParams.getInterfaceType();

    try {
      // If this fails, m_connFactory stays null and the link is marked invalid; it still exists so
      // its parameters can be altered.
      m_connFactory = new MQJmsConnectionFactory( linkParams, m_tracer );
    }
    catch ( GatewayException e ) {
      // link will not be operational but will exist so that it can be altered
      markLinkInvalid();
      m_logger.exception( FACILITY, e );
    }
  }

  /**
   * Get JMS link parameters.
   * 
   * @return JMS link parameters
   */
  public MsgLinkParamsNFactory getLinkParamsNFactory() {
    return m_linkParams;
  }

  public void alterLinkParams( MsgLinkParamsNFactory linkParams ) {

    final String METHOD_NAME = "MQJmsLink.alterLinkParams";
    m_apiTracer.methodEntry( METHOD_NAME );

    super.alterLinkParams( linkParams );

    m_apiTracer.methodExit( METHOD_NAME );
  }

  ///////////////////////////////////////////////////////////////////////////////////////
  //
  // Logging Support
  //
  ///////////////////////////////////////////////////////////////////////////////////////

  /**
   * Return support for message logging. Subscription-based logging is added for the topic
   * interface type.
   * 
   * @return logging supported forms
   */
  public int loggingSupport() {
    // Bit 1 is always set, and topic links (type 9) add bit 2, giving 3 for topics and 1
    // otherwise.
    int logFlag = 1;
    if ( m_interfaceType == MQLinkParamsNFactory.MQ_JMS_TOPIC_INTERFACE )
      logFlag |= 2;

    return logFlag;
  }

  /**
   * Get logging destination
   * 
   * @param logQName
   *          The name of the Queue
   * @return A DestData object describing the logging destination
   */
  protected DestData getLogQDest( String logQName ) throws GatewayException {
    // Log destinations follow the link interface type only, unlike registerDestination, which can
    // also use the destination's own flag.
    boolean isTopic = false;
    if ( m_interfaceType == MQLinkParamsNFactory.MQ_JMS_TOPIC_INTERFACE )
      isTopic = true;

    Hashtable<String,String> destProps = null;
    // The durable-subscription queue option is passed only when configured; otherwise destProps
    // stays null.
    if ( null != ((MQLinkParamsNFactory)m_linkParams).getJmsDurSubQueue() ) {
      destProps = new Hashtable<String,String>( 1 );
      destProps.put(  MgwConstants.LINK_OPT_MQJMS_DURSUBQ, ((MQLinkParamsNFactory)m_linkParams).getJmsDurSubQueue() );
    }
    
    // The registered name is the log queue name with "MQ_" in front, e.g. "LOGQ" becomes
    // "MQ_LOGQ"; the queue name is also used as the native name.
    DestParams destParams = new DestParams( "MQ_" + logQName, 
        logQName, m_linkName, logQName, new Boolean(isTopic), destProps );

    return new MQJmsDestData( destParams, isTopic, this, COMPONENT, FACILITY );
  }

  /**
   * Register the logging producer, consumer and browser for the given logging destination.
   * 
   * @param whichLog
   *          Which logging destination to use
   * @param subName
   *          Subscription name - unique identifier for the subscriber of a monitored messaging
   *          destination
   * @param jobId
   *          The job ID used to identify the logging consumer
   * @return LogIdSet logging ID set
   */
  public LogIdSet registerLogSet( int whichLog, String subName, String jobId )
      throws GatewayException {
    final String METHOD_NAME = "MQJmsLink.registerLogSet";
    if ( m_apiTracer.isTraceEntry() ) {
      m_apiTracer.methodEntry( METHOD_NAME, new StringBuffer( 150 ).append( "whichLog=" ).append(
          whichLog ).append( ", subName=" ).append( subName ).toString() );
    }

    LogIdSet logIdSet = null;
    checkValidLink();
    synchronized ( m_syncLogQ ) {

      DestData destData = getLogDest( whichLog );
      if ( null != destData ) {
        // The sequence keeps log sets for the same flag apart. For example, whichLog 2 with
        // sequence 3 gives the suffix "_dest3", and any other flag with sequence 3 gives "_src3".
        int setSequence = getLogSetSequence( whichLog );
        
        // Determine subscription name and log set cache ID
        String logSetId;
        String idSuffix;
        if ( whichLog == 2 ) {
          idSuffix = "_dest" + setSequence;
        }
        else {
          idSuffix = "_src" + setSequence;
        }
        // How the ID is built, with idSuffix "_dest3": a null subName gives logSetId "_dest3", and
        // a topic link then subscribes as "MGL_" plus the link name. A topic link with subName
        // "abc" subscribes as "MGL_abc" and gets logSetId "_dest3MGL_abc". A queue link keeps
        // "abc" and gets "_dest3abc".
        if ( null == subName ) {
          logSetId = idSuffix;
          // For JMS, an explicit subscriber name must be provided for a durable subscriber
          if ( m_interfaceType == MQLinkParamsNFactory.MQ_JMS_TOPIC_INTERFACE ) {
            subName = "MGL_" + m_linkParams.getName();
          }
        }
        else if ( m_interfaceType == MQLinkParamsNFactory.MQ_JMS_TOPIC_INTERFACE ) {
          subName = "MGL_" + subName;
          logSetId = idSuffix + subName;
        }
        /* Derive a unique logSetId for logSetCache and wm_consumer beans name */
        else {
          logSetId = idSuffix + subName;
        }
        
        // Lookup and registration both happen under m_syncLogQ, so two callers asking for the same
        // logSetId get one registered set rather than two.
        logIdSet = logSetCache_get( logSetId, true );
        if ( null == logIdSet ) {        
          String selector = null;
          
          // The producer ID depends only on the flag and sequence, not on subName. Consumer and
          // browser IDs use the full logSetId.
          final String producerId = "log_producer" + idSuffix;
          final String consumerId = "log_consumer" + logSetId;
          final String browserId = "log_browser" + logSetId;

          // Without a job ID no selector is set, so the log consumer and browser see every message
          // on the log destination.
          if ( jobId != null )
            selector = JmsUtil.buildSelector_JobId( jobId );

          // The second consumer params differs from the first only by its true flag, and is
          // registered as the browser for the same destination, subscription and selector.
          logIdSet = logSetCache_register( logSetId, new JmsProducerParams( producerId, destData,
              null, true, null ), new JmsConsumerParams( consumerId, destData, subName, selector,
              null, false, true, null ), new JmsConsumerParams( browserId, destData, subName,
              selector, null, true, true, null ), true );
        }
      }
    }

    if ( m_apiTracer.isTraceExit() ) {
      m_apiTracer.methodExit( METHOD_NAME,
          new StringBuffer( 150 ).append( "whichLog=" ).append( whichLog ).append( ", subName=" )
              .append( subName ).append( ", setId=" ).append( null == logIdSet ? "null" : logIdSet.getId() ).toString() );
    }
    return logIdSet;
  }

  /**
   * Unregister the given log ID set from the log set cache.
   * 
   * @param logIdSet
   *          The log ID set identifying the JMS endpoints to be removed
   */
  public void unregisterLogSet( LogIdSet logIdSet ) {
    final String METHOD_NAME = "MQJmsLink.unregisterLogSet";
    if ( m_apiTracer.isTraceEntry()) {
      m_apiTracer.methodEntry( METHOD_NAME, "setId=" + logIdSet.getId() );
    }
    isValidLink();
    boolean setRemoved = logSetCache_unregister( logIdSet, true );
    if ( m_apiTracer.isTraceExit() ) {
      m_apiTracer.methodExit( METHOD_NAME,
          new StringBuffer( 150 ).append( "setId=" ).append( logIdSet.getId() )
              .append( ", removed=" ).append( setRemoved ).toString() );
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////
  //
  // Messaging Link Factory
  //
  ///////////////////////////////////////////////////////////////////////////////////////

  /**
   * Close the messaging link and clean up all associated resources.
   */
  public void close() {
    final String METHOD_NAME = "MQJmsLink.close";
    m_apiTracer.methodEntry( METHOD_NAME );

    super.close();

    m_apiTracer.methodExit( METHOD_NAME );
  }

  // ---------------------------------------------------------------
  // Message Creation Helpers

  /**
   * Create a MessageID given the ID bytes.
   * 
   * @param id
   *          ID bytes
   */
  public MessageID makeMessageID( byte[] id ) throws GatewayException {
    final String METHOD_NAME = "MQJmsLink.makeMessageID";
    m_apiTracer.methodEntry( METHOD_NAME );
    JmsMessageID msgId = new JmsMessageID( id );
    m_apiTracer.methodExit( METHOD_NAME );
    return msgId;
  }

  // ---------------------------------------------------------------
  // Messaging Operational Link Functions

  /**
   * Return number of messages for consumer. Not supported by this link; always -1.
   * 
   * @param consumerID
   *          The consumer ID
   * @return -1
   * @throws GatewayException
   *           If internal error has occurred
   */
  public int getMsgCount( String consumerID ) throws GatewayException {
    final String METHOD_NAME = "MQJmsLink.getMsgCount";
    m_apiTracer.methodEntry( METHOD_NAME );
    // This link reports no message count; -1 is always returned.
    int count = -1;

    m_apiTracer.methodExit( METHOD_NAME );
    return count;
  }

  /**
   * Create a DestData bean for the specified destination and resolve its JMS destination
   * through an admin session.
   * 
   * @param destParams
   *          The destination parameters
   * @return The DestData bean associated with the messaging destination
   */
  public DestData registerDestination( DestParams destParams ) throws GatewayException {
    final String METHOD_NAME = "MQJmsLink.registerDestination";
    m_apiTracer.methodEntry( METHOD_NAME );

    checkValidLink();

    MQJmsDestData destData = new MQJmsDestData( destParams, isTopic( destParams ), this,
        COMPONENT, FACILITY );

    // resolve the JMS destination using an admin session
    JmsSession jmsSessionWrapper = null;
    // Handle reset and the admin session both happen under m_adminLock, so admin operations on
    // this link run one at a time.
    synchronized ( m_adminLock ) {
      resetHandles();

      try {
        jmsSessionWrapper = (JmsSession) m_adminOphPool.getHandle();
        // Resolving the destination here makes registration fail early when the JMS destination
        // cannot be looked up.
        destData.getJmsDestination( jmsSessionWrapper.getJmsSession(),
            jmsSessionWrapper.getSessionType() );
      }
      finally {
        // The handle is checked in only if it was obtained; if getHandle threw there is nothing to
        // return.
        if ( null != jmsSessionWrapper ) {
          jmsSessionWrapper.checkin( true );
        }
      }
    }

    m_apiTracer.methodExit( METHOD_NAME );
    return destData;
  }

  /* 
   * Determine if the destination is a queue or topic and if the indication's consistent if it's
   * explicitly provided in the destination parameters.
   * 
   * If the link interface type does not decide it, the destination parameters must explicitly
   * indicate whether it is a queue or topic, otherwise an exception is thrown.
   */
  private boolean isTopic( DestParams destParams )
      throws GatewayException {

    // The link interface type overrides the destination's own flag. Type 9 always gives a topic
    // and type 8 always gives a queue, and a conflicting explicit flag raises error 1009.
    MQLinkParamsNFactory linkParams = ( MQLinkParamsNFactory ) getLinkParamsNFactory();

    String destNativeName = destParams.getNativeName();

    if ( linkParams.getInterfaceType() == MQLinkParamsNFactory.MQ_JMS_TOPIC_INTERFACE ) {
      if ( null != destParams.isTopic() && !destParams.isTopic().booleanValue() ) {
        throw MgwUtil.GatewayException( null, 1009, "queue", destNativeName, "topic" );
      }
      return true;
    }
    else if ( linkParams.getInterfaceType() == MQLinkParamsNFactory.MQ_JMS_QUEUE_INTERFACE ) {
      if ( null != destParams.isTopic() && destParams.isTopic().booleanValue() ) {
        throw MgwUtil.GatewayException( null, 1009, "topic", destNativeName, "queue" );
      }
      return false;
    }

    // For any other interface type the destination must say queue or topic itself. Null raises
    // error 1010.
    if ( null == destParams.isTopic() ) {
      throw MgwUtil.GatewayException( null, 1010, destNativeName );
    }
    
    // Otherwise, whether it is a queue or topic is indicated by destination parameters.
    return destParams.isTopic().booleanValue();
  }

  /**
   * Remove the destination from the messaging link.
   * 
   * @param destData
   *          The destination to be removed from the messaging link
   */
  public void unregisterDestination( DestData destData ) {
    final String METHOD_NAME = "MQJmsLink.unregisterDestination";
    m_apiTracer.methodEntry( METHOD_NAME );

    isValidLink();

    m_apiTracer.methodExit( METHOD_NAME );
  }

  /**
   * Start a new operation.
   * 
   * @return A new operation handle
   */
  public OPHandle startOperation() throws GatewayException {
    final String METHOD_NAME = "MQJmsLink.startOperation";
    m_apiTracer.methodEntry( METHOD_NAME );

    checkValidLink();
    // ensure cached consumers and producers are closed if necessary
    PooledOPHandle msgOph = null;
    // Returns null when resetHandles() reports false, so callers must handle a null handle.
    if ( resetHandles() ) {
      msgOph = m_msgOphPool.getHandle();
    }

    m_apiTracer.methodExit( METHOD_NAME );
    return msgOph;
  }

  /**
   * Start logging operation
   * 
   * @return OPHandle The operation Handle
   */
  public OPHandle startLogOperation() throws GatewayException {
    final String METHOD_NAME = "MQJmsLink.startLogOperation";
    m_apiTracer.methodEntry( METHOD_NAME );

    JmsSession jmsSession = null;

    // ensure cached consumers and producers are closed if necessary
    resetHandles();
    // Returns null if the log pool has no handle. This is logged, not thrown, and the caller gets
    // null.
    jmsSession = (JmsSession) m_logOphPool.getHandle();
    if ( null == jmsSession ) {
      m_logger.log( FACILITY, m_linkParams.getName() + "log session already in use" );
    }

    m_apiTracer.methodExit( METHOD_NAME );
    return jmsSession;
  }

  /**
   * Commit the transaction for the given operational handle. It is invalid to use the operational
   * handle after commit is called.
   * 
   * @param opHandle
   *          The operation handle
   */
  public void commit( OPHandle opHandle ) throws GatewayException, FatalException {
    final String METHOD_NAME = "MQJmsLink.commit";
    m_apiTracer.methodEntry( METHOD_NAME );

    if ( opHandle == null )
      throw MgwUtil.GatewayException( null, 203, "OPHandle" );

    JmsSession jmsSession = JmsUtil.castJms( opHandle );

    // The handle must be a JmsSession; castJms is applied to any non-null OPHandle.
    jmsSession.closeTopicSubscribers();  /* durable subscribers are closed before the commit */
    jmsSession.commit();
    // Checkin runs only after both steps succeed. If closing subscribers or the commit throws,
    // this method does not return the handle to its pool.
    jmsSession.checkin( true );

    m_apiTracer.methodExit( METHOD_NAME );
  }

  /**
   * Rollback the current transaction
   * 
   * @param opHandle
   *          The operation handle
   */
  public void rollback( OPHandle opHandle ) throws GatewayException, FatalException {
    final String METHOD_NAME = "MQJmsLink.rollback";
    m_apiTracer.methodEntry( METHOD_NAME );

    boolean freeJmsSession = true;
    if ( opHandle == null )
      throw MgwUtil.GatewayException( null, 203, "OPHandle" );

    JmsSession jmsSession = JmsUtil.castJms( opHandle );
    try {
        jmsSession.rollback();
        // This is reached only when rollback() returned normally, so the finally block can tell a
        // failed rollback from a successful one.
        freeJmsSession = false;
    }
    finally {
      // If rollback threw, freeJmsSession is still true and the session is closed. If rollback
      // succeeded, it is closed only when closeTopicSubscribers() returns false. A close failure
      // is logged, not thrown, so the checkin below always runs.
      if ( jmsSession.closeTopicSubscribers() == false || (true == freeJmsSession) )
          try {
            jmsSession.close();
          }
          catch ( GatewayException ge ) {
            m_logger.exception( FACILITY, ge );
          }
      
      jmsSession.checkin( true );  /* force to be cleared from pool */
    }
   
    m_apiTracer.methodExit( METHOD_NAME );
  }

  // ---------------------------------------------------------------
  // Consumer and Producer Resource Parameters Registration

  /**
   * Register a consumer parameter set with link.
   * 
   * @param consumerId
   *          Consumer identifier
   * @param destData
   *          Destination data bean
   * @param sub_name
   *          The subscription name for topic messages
   * @param selector
   *          The message selector string
   * @param transformation
   *          The transformation applied to consumed messages
   * @param browse
   *          Whether the consumer browses instead of removing messages
   * @param jmsProps
   *          The JMS Link Options
   */
  public void registerConsumer( String consumerId, DestData destData, String sub_name, String selector, String transformation, boolean browse, Hashtable jmsProps ) {
    final String METHOD_NAME = "MQJmsLink.registerConsumer";
    m_apiTracer.methodEntry( METHOD_NAME );

    if ( isValidLink() ) {

      // Data consumers subscribe with the "MGW_" prefix, while log consumers use "MGL_", so their
      // durable subscription names differ.
      ConsumerParams consumerParams = new JmsConsumerParams( consumerId, destData, 
          "MGW_" + sub_name, selector, transformation, browse, false, jmsProps );

      // --[Trace]--
      if ( m_tracer.isLevel( 3 ) )
        m_tracer.trace( "Register Consumer:\n" + consumerParams.toTraceString(),
            3 );
      // --[End Trace]--

      boolean updated = registerConsumerP( consumerParams, false );
      // A duplicate ID does not replace the existing params or throw; it is only logged.
      if ( !updated ) {
        m_tracer.log( "MQJmsLink.registerConsumer: Error: consumer ID already registered: "
            + consumerId );
      }

    } // end isValidLink()

    m_apiTracer.methodExit( METHOD_NAME );
  }

  /**
   * Alter consumer parameters(s). If necessary, all cached consumers are closed so that they will
   * be recreated using new parameters.
   * 
   * @param consumerId
   *          The consumer ID
   * @param selector
   *          Message selector
   * @param transformation
   *          Transformation
   * @param jmsProps
   *          The JMS Link Options
   */
  public void alterConsumer( String consumerId, String selector, String transformation, Hashtable jmsProps ) {
    final String METHOD_NAME = "MQJmsLink.alterConsumer";
    m_apiTracer.methodEntry( METHOD_NAME );

    if ( isValidLink() ) {

      try {
        JmsConsumerParams consumerP = (JmsConsumerParams) getConsumerP( consumerId );
        // The check decides between no change, replacing params and altering cached consumers in
        // place, or replacing params and closing cached consumers so they are rebuilt.
        int changeCacheIndication = consumerP.alterParamsCheck( selector, transformation, jmsProps );
        // avoid creating a new consumer params bean if nothing changed
        if ( changeCacheIndication != JmsConsumerParams.NO_CHANGE ) {
          // a change has occurred so re-register altered params
          consumerP = new JmsConsumerParams( consumerP, selector, transformation, jmsProps );
          // New params are stored before cached consumers are closed, so consumers recreated
          // afterwards pick up the altered params.
          putConsumerP( consumerP, true );

          // If alter indicates that cache should be changed (recreate consumer)
          // close all cached consumers using this consumer params (consumerId).
          if ( changeCacheIndication == JmsConsumerParams.CACHE_INVALIDATE ) {
            closeAllConsumers( consumerId );
          }
          // If alter indicates consumer can be changed
          if ( changeCacheIndication == JmsConsumerParams.CACHE_CHANGE ) {
            alterAllConsumers( consumerId, consumerP );
          }
        }
      }
      catch ( GatewayException e ) {
        m_tracer.exception( e );
      }
    } // end isValidLink()

    m_apiTracer.methodExit( METHOD_NAME );
  }

  /**
   * Delete a registered consumer
   * 
   * @param consumerId
   *          The consumer ID
   */
  public void unregisterConsumer( String consumerId ) {
    final String METHOD_NAME = "MQJmsLink.unregisterConsumer";
    m_apiTracer.methodEntry( METHOD_NAME );

    unregisterConsumerP( consumerId, false );

    m_apiTracer.methodExit( METHOD_NAME );
  }

  /**
   * Alter a cached consumer dynamically instead of closing and recreating it.
   * 
   * @param consumer consumer cached by link in current effected context (operation handle)
   * @param consumerParams new params being used to create altered consumer
   */
  protected void alterCachedConsumer( MsgConsumer consumer, ConsumerParams consumerParams ) throws GatewayException {
    // A null consumer is ignored; otherwise it must be a JmsConsumer with JmsConsumerParams.
    if (null != consumer )
      ((JmsConsumer)consumer).alter( (JmsConsumerParams)consumerParams);
  }
  
  /**
   * Register a producer parameter set with link
   * 
   * @param producerId
   *          The producer ID
   * @param destData
   *          The destination data bean
   * @param transformation
   *          Transformation
   * @param jmsProps
   *          The JMS Link Options
   */
  public void registerProducer( String producerId, DestData destData, String transformation, Hashtable jmsProps ) {
    final String METHOD_NAME = "MQJmsLink.registerProducer";
    m_apiTracer.methodEntry( METHOD_NAME );

    if ( isValidLink() ) {

      ProducerParams producerParams = new JmsProducerParams( producerId, destData, transformation, false, jmsProps );

      // --[Trace]--
      if ( m_tracer.isLevel( 3 ) )
        m_tracer.trace( "Register Producer:\n" + producerParams.toTraceString(),
            3 );
      // --[End Trace]--

      boolean updated = registerProducerP( producerParams, false );
      // Same rule as for consumers: a duplicate producer ID is logged and the earlier params
      // remain.
      if ( !updated ) {
        m_tracer.log( "MQJmsLink.registerProducer: Error: producer ID already registered: "
            + producerId );
      }

    } // end isValidLink()

    m_apiTracer.methodExit( METHOD_NAME );
  }
  
  /**
   * Alter a cached producer dynamically instead of closing and recreating it.
   * 
   * @param producer producer cached by link in current effected context (operation handle)
   * @param producerParams new params being used to create altered producer
   */
  protected void alterCachedProducer( MsgProducer producer, ProducerParams producerParams ) throws GatewayException {
    // A null producer is ignored; otherwise it must be a JmsProducer with JmsProducerParams.
    if (null != producer )
      ((JmsProducer)producer).alter( (JmsProducerParams)producerParams);
  }

  /**
   * Alter the producer.
   * 
   * @param producerId
   *          The producer ID
   * @param transformation
   *          Transformation
   * @param jmsProps
   *          The JMS Link Options
   */
  public void alterProducer( String producerId, String transformation, Hashtable jmsProps ) {
    final String METHOD_NAME = "MQJmsLink.alterProducer";
    m_apiTracer.methodEntry( METHOD_NAME );

    try {
      JmsProducerParams producerP = (JmsProducerParams) getProducerP( producerId );
      int changeCacheIndication = producerP.alterParamsCheck( transformation, jmsProps );
      // avoid creating a new producer params bean if nothing changed
      if ( changeCacheIndication != ProducerParams.NO_CHANGE ) {
        // a change has occurred so re-register altered params
        producerP = new JmsProducerParams( producerP, transformation, jmsProps );
        // Stored before closing or altering cached producers, so anything rebuilt uses the new
        // params.
        putProducerP( producerP, true );

        // If alter indicates that cache should be changed (recreate producer)
        // close all cached producers using this producer params (producerId).
        if ( changeCacheIndication == JmsProducerParams.CACHE_INVALIDATE ) {
          closeAllProducers( producerId );
        }
        // if alter indicates producer can be changed
        if ( changeCacheIndication == JmsProducerParams.CACHE_CHANGE ) {
          alterAllProducers( producerId, producerP );
        }
      }

    }
    catch ( GatewayException e ) {
      m_tracer.exception( e );
    }

    m_apiTracer.methodExit( METHOD_NAME );
  }

  /**
   * Delete a registered producer
   * 
   * @param producerId
   *          The producer ID
   */
  public void unregisterProducer( String producerId ) {
    final String METHOD_NAME = "MQJmsLink.unregisterProducer";
    m_apiTracer.methodEntry( METHOD_NAME );

    unregisterProducerP( producerId, false );

    m_apiTracer.methodExit( METHOD_NAME );
  }

  // ---------------------------------------------------------------
  // Consumer and Producer Resource Factories

  /**
   * Get a consumer associated with the consumerId
   * 
   * @param consumerId
   *          The consumer ID
   * @param opHandle
   *          The operation handle
   */
  public MsgConsumer getConsumer( String consumerId, OPHandle opHandle )
      throws GatewayException {
    final String METHOD_NAME = "MQJmsLink.getConsumer";
    m_apiTracer.methodEntry( METHOD_NAME );

    checkValidLink();

    if ( opHandle == null )
      throw MgwUtil.GatewayException( null, 203, "OPHandle" );

    JmsSession opH = JmsUtil.castJms( opHandle );

    // Consumers are cached per session. A second request on the same handle reuses the consumer
    // and resets its browser instead of creating a new one.
    JmsConsumer consumer = (JmsConsumer) (opH.getConsumer( consumerId ));

    if ( null == consumer ) {
      // cached consumer does not exist, create it based on registered consumer Params
      JmsConsumerParams consumerP = (JmsConsumerParams) getConsumerP( consumerId );
      // An unknown consumer ID is an error, not a silent null.
      if ( null == consumerP ) {
        throw MgwUtil.GatewayException( null, 201,
            "consumer ID not registered: " + consumerId );
      }

      consumer = opH.createConsumer( consumerP );
      opH.addConsumer( consumerId, consumer );
    }
    else {
      consumer.resetBrowser();
    }

    m_apiTracer.methodExit( METHOD_NAME );
    return consumer;
  }

  /**
   * Get a producer for the producerId specified
   * 
   * @param producerId
   *          The producer ID
   * @param opHandle
   *          The operation handle
   */
  public MsgProducer getProducer( String producerId, OPHandle opHandle )
      throws GatewayException {
    final String METHOD_NAME = "MQJmsLink.getProducer";
    m_apiTracer.methodEntry( METHOD_NAME );

    checkValidLink();

    if ( opHandle == null )
      throw MgwUtil.GatewayException( null, 203, "OPHandle" );
    JmsSession opH = JmsUtil.castJms( opHandle );

    // Producers are cached per session like consumers, keyed by producer ID.
    JmsProducer producer = (JmsProducer) (opH.getProducer( producerId ));

    if ( null == producer ) {
      producer = opH.createProducer( (JmsProducerParams) getProducerP( producerId ) );
      opH.addProducer( producerId, producer );
    }

    m_apiTracer.methodExit( METHOD_NAME );
    return producer;
  }

  /**
   * Send a message to the destination associated with the Producer.
   * 
   * @param message
   *          The message
   * @param producer
   *          The producer bean
   */
  public MessageID send( Message message, MsgProducer producer )
      throws MessageException, GatewayException {
    final String METHOD_NAME = "MQJmsLink.send";
    m_apiTracer.methodEntry( METHOD_NAME );

    MessageID messageId = JmsUtil.castJms( producer ).produce( message );

    m_apiTracer.methodExit( METHOD_NAME );

    return messageId;
  }

  /**
   * Remove the message which corresponds to messageId from the destination of the consumer,
   * using a temporary consumer with a message ID selector.
   * 
   * @param opHandle
   *          The operation handle
   * @param consumerId
   *          The ID used to identify the JMS consumers within this stream
   * @param messageId
   *          The message ID of the message to remove
   * @return boolean If message found that true, if not found then false.
   */
  public boolean removeMsg( OPHandle opHandle, final String consumerId, MessageID messageId )
      throws GatewayException, FatalException {
    final String METHOD_NAME = "MQJmsLink.removeMsg";
    m_apiTracer.methodEntry( METHOD_NAME );

    JmsSession jmsSession = JmsUtil.castJms( opHandle );
    JmsConsumerParams consumerP = (JmsConsumerParams) getConsumerP( consumerId );

    boolean removed = false;

    // build message selector with message ID
    String selector = JmsUtil.buildSelector_MessageID( messageId );

    // The registered consumer's destination and subscription are reused, but the selector is
    // replaced by one matching only this message ID, and job ID and options are cleared.
    JmsConsumerParams removeConsumerParams = new JmsConsumerParams( consumerP, selector, null, null );

    JmsConsumer removeMsgConsumer = jmsSession.createConsumer( removeConsumerParams );  
    javax.jms.Message msg;
    try {
      // The temporary consumer is closed whether or not receive throws, so it never stays open on
      // the session.
      msg = removeMsgConsumer.jmsReceive( 0 );
    }
    finally {
      removeMsgConsumer.close();
    }

    // True only when a message matching the ID was received; a missing message yields false rather
    // than an error.
    if ( msg != null ) {

      removed = true;
    }

    m_apiTracer.methodExit( METHOD_NAME );
    return removed;
  }
  
  /*
   * We cannot support MsgConsumer interface for the remove method :
   *   removing by message ID is not supported using generic JMS api.
   */
  public boolean removeMsg( MsgConsumer consumer, MessageID messageId )
    throws GatewayException, FatalException {
  throw MgwUtil.GatewayException( null, 201, "Method removeMsg not supported by JMS drivers");
  }

  /**
   * Synchronous receive of a message on the link
   * 
   * @param consumer
   *          The consumer daemon
   */
  public Message receive( MsgConsumer consumer )
      throws MessageException, GatewayException, FatalException {
    final String METHOD_NAME = "MQJmsLink.receive";
    m_apiTracer.methodEntry( METHOD_NAME );

    Message message = JmsUtil.castJms( consumer ).receive( 0 );

    m_apiTracer.methodExit( METHOD_NAME );
    return message;
  }
  
  /*
   * We cannot support MsgConsumer interface for the receive by messageId method :
   *   getting by message ID is not supported using generic JMS api.
   */
  public Message receive( MsgConsumer consumer, MessageID messageId )
    throws MessageException, GatewayException, FatalException {
    throw MgwUtil.GatewayException( null, 201, "Method receive by message ID not supported by JMS drivers");
  }

  /**
   * Remove the message which corresponds to messageId from the queue associated with the consumer
   * and send it to the exception queue described by destData. Not allowed for topics.
   * 
   * @param consumerId
   *          The ID used to identify the JMS consumers within this stream
   * @param destData
   *          The destination data bean
   * @param messageId
   *          The message ID of the message to move
   * @return MessageID The message Id of the new message
   */
  public MessageID moveToExceptionQueue( OPHandle opHandle, final String consumerId, DestData destData, MessageID messageId )
      throws GatewayException, FatalException {
    final String METHOD_NAME = "MQJmsLink.moveToExceptionQueue";
    m_apiTracer.methodEntry( METHOD_NAME );
    MessageID msgId = null;

    JmsSession jmsSession = JmsUtil.castJms( opHandle );
    JmsConsumerParams consumerP = (JmsConsumerParams) getConsumerP( consumerId );

    // Create consumer to select the message to move to the exception queue.
    final DestData consumerDestData = consumerP.getDestination();
    // Topics are rejected before any consumer or producer is created, so nothing needs closing on
    // this path.
    if ( consumerDestData.isTopic() ) {
      throw MgwUtil.GatewayException( null, 201, new StringBuffer(
          "moveToExceptionQueue should not be called for a JMS Topic: " ).append(
          consumerDestData.getDestParams().getNativeName() ).toString() );
    }

    // build message selector with message ID
    String selector = JmsUtil.buildSelector_MessageID( messageId );

    // Same selector technique as removeMsg: the registered consumer params with a message-ID-only
    // selector.
    JmsConsumerParams removeConsumerParams = new JmsConsumerParams( consumerP, selector, null, null );
    
    // The exception producer is created per call under the fixed ID "temp" and is not registered
    // with the link.
    JmsProducerParams excProducerParams = new JmsProducerParams( "temp", destData, null, false, null );
    excProducerParams.setExceptionMsgHandler( true );
    
    JmsConsumer removeMsgConsumer = null;
    JmsProducer excProducer = null;
    
    try {
      removeMsgConsumer = jmsSession.createConsumer( removeConsumerParams );
      excProducer = jmsSession.createProducer( excProducerParams );

      // Returns null when no message matches the ID; nothing is sent then.
      javax.jms.Message jmsExcMsg = removeMsgConsumer.jmsReceive( 0 );

      if ( jmsExcMsg != null ) {
        /*
         * We receive the message from the source queue.
         */

        msgId = excProducer.produce( jmsExcMsg );

      }
    }
    catch ( MessageException me ) {
      /*
       * Translate MessageException to GatewayException
       */
      throw MgwUtil.GatewayException( me, 1000,
          me.getReason() );
    }
    finally {
      // Either creation may have failed, so each resource is closed only if it was actually
      // created.
      if ( removeMsgConsumer != null )
        removeMsgConsumer.close();
      if ( excProducer != null )
        excProducer.close();
    }

    m_apiTracer.methodExit( METHOD_NAME );
    return msgId;
  }

  /**
   * Send a message to the exception queue described in destData for later analysis and handling.
   * 
   * @param opHandle
   *          The stream operation opHandle
   * @param destData
   *          The exception queue destination parameters
   * @param message
   *          The message to send to the exception queue.
   * @return MessageID The message Id of the new message
   */
  public MessageID sendToExceptionQueue( OPHandle opHandle, DestData destData, Message message )
      throws GatewayException, FatalException {
    final String METHOD_NAME = "MQJmsLink.sendToExceptionQueue";
    m_apiTracer.methodEntry( METHOD_NAME );

    MessageID msgId = null;

    JmsSession jmsSession = JmsUtil.castJms( opHandle );

    /*
     * Send the message to the exception queue.
     */
    if ( message != null ) {

      JmsProducerParams excProducerParams = new JmsProducerParams( "temp", destData, null, false, null );
      excProducerParams.setExceptionMsgHandler( true );
      JmsProducer excProducer = jmsSession.createProducer( excProducerParams );
      
      try {

        msgId = excProducer.produce( message );

      }
      catch ( MessageException me ) {
        /*
         * Translate MessageException to GatewayException
         */
        throw MgwUtil.GatewayException( me, 1000,
            me.getReason() );
      }
      finally {
        // The temporary producer is closed even when produce throws.
        excProducer.close();
      }
    }

    m_apiTracer.methodExit( METHOD_NAME );
    return msgId;
  }

  /**
   * Durable subscriptions are created implicitly and therefore this method will simply create the
   * appropriate JMS consumer and commit, which creates the durable subscription on the named topic.
   * 
   * @param consumerId
   *          The ID of the registered consumer whose durable subscription is created
   */
  public void subscribe( String consumerId ) throws GatewayException {
    final String METHOD_NAME = "MQJmsLink.subscribe";
    m_apiTracer.methodEntry( METHOD_NAME );

    JmsConsumerParams consumerP = (JmsConsumerParams) getConsumerP( consumerId );
    // Only topic destinations can hold durable subscriptions; a queue is rejected before an admin
    // session is taken.
    if ( !consumerP.getDestination().isTopic() )
      throw MgwUtil.GatewayException( null, 201, consumerP
          .getDestination().getDestParams().getNativeName() + " is not a topic." );

    // Called outside m_adminLock, and both admin paths here take the lock only afterwards.
    resetHandles();
    synchronized ( m_adminLock ) {
      /* create the durable registration */
      JmsSession jmsSessionWrapper = (JmsSession) m_adminOphPool.getHandle();
      JmsConsumer jmsConsumer = null;
      try {
        // Creating the consumer and committing is what registers the durable subscription; the
        // consumer is not used to receive.
        jmsConsumer = jmsSessionWrapper.createConsumer( consumerP );
        commitOph( jmsSessionWrapper );
      }
      finally {
        // The session is returned before the consumer is closed. A failure closing the consumer is
        // only logged, so the subscription still counts as created.
        jmsSessionWrapper.checkin( true );
        try {
          if ( null != jmsConsumer ) {
            jmsConsumer.close();
          }
        }
        catch ( GatewayException ge ) {
          m_logger.exception( FACILITY, ge );
        }
      }
    }

    if ( m_logger.isTRACE_LITE( COMPONENT ) )
      m_logger.trace( FACILITY, "created durable subscriber: " + consumerP.getSubName(),
          1, COMPONENT );

    m_apiTracer.methodExit( METHOD_NAME );
  }

  /**
   * Remove a durable subscription.
   * 
   * @param consumerId
   *          ID of the consumer params defining the subscription to be deleted
   */
  public void unsubscribe( String consumerId ) throws GatewayException {
    final String METHOD_NAME = "MQJmsLink.unsubscribe";
    m_apiTracer.methodEntry( METHOD_NAME );
    JmsConsumerParams consumerP = (JmsConsumerParams) getConsumerP( consumerId );

    resetHandles();
    synchronized ( m_adminLock ) {
      JmsSession jmsSessionWrapper = (JmsSession) m_adminOphPool.getHandle();
      try {
        // The subscription name comes from the registered consumer params, so it carries whatever
        // prefix was applied at registration.
        jmsSessionWrapper.unsubscribe( consumerP.getSubName() );
        commitOph( jmsSessionWrapper );
      }
      finally {
        jmsSessionWrapper.checkin( true );
      }
    }

    if ( m_logger.isTRACE_LITE( COMPONENT ) )
      m_logger.trace( FACILITY, "removed durable subscriber: " + consumerP.getSubName(),
          1, COMPONENT );

    m_apiTracer.methodExit( METHOD_NAME );
  }

  /**
   * Nothing to update for this link.
   * 
   * @param consumerId
   *          The ID of the registered consumer
   */
  public void updateSub( String consumerId ) throws GatewayException {
    final String METHOD_NAME = "MQJmsLink.updateSub";
    m_apiTracer.methodEntry( METHOD_NAME );

    m_apiTracer.methodExit( METHOD_NAME );
  }

  ///////////////////////////////////////////////////////////////////////////////////////
  //
  // Link Resource Administration
  //
  ///////////////////////////////////////////////////////////////////////////////////////

  /**
   * Handles link administrative events.
   * 
   * @param event
   *          The event.
   */
  public void handleEvent( Event event ) {
    final String METHOD_NAME = "MQJmsLink.handleEvent";
    m_apiTracer.methodEntry( METHOD_NAME );

    super.handleEvent( event );

    m_apiTracer.methodExit( METHOD_NAME );
  }

  ///////////////////////////////////////////////////////////////////////////////////////
  //
  // BaseLink Overrides - Handle Factory access
  //
  ///////////////////////////////////////////////////////////////////////////////////////
  /**
   * Create the JMS connection and assign it as OPHandle factory to the messaging, logging and
   * admin pools.
   */
  protected void initHandlesFactories() throws GatewayException {
    int opId = m_apiTracer.getEntryEvent();

    m_apiTracer.methodEntry( "MQJmsLink.initHandlesFactories", null, 3 );

    m_apiTracer.trace( "MQJmsLink.initHandlesFactories", "initialize OPHandle factories",
        3, opId );

    // The factory is given the current link params before connecting, so a connection made after
    // an alter uses the altered params.
    m_connFactory.changeParams( (MQLinkParamsNFactory)m_linkParams );
    m_conn = m_connFactory.createConnection();

    m_apiTracer.trace( "MQJmsLink.initHandlesFactories", "assign OPHandle factories to pools",
        3, opId );
    // All three pools share this single connection as their handle factory.
    m_msgOphPool.setOPHandleFactory( m_conn, true );
    m_logOphPool.setOPHandleFactory( m_conn, true );
    m_adminOphPool.setOPHandleFactory( m_conn, true );

    m_apiTracer.methodExit( "MQJmsLink.initHandlesFactories", null, 3 );
  }
  
  /**
   * Close all handles and factories.
   */
  protected void closeResetHandlesFactories() {
    int opId = m_apiTracer.getEntryEvent();
    m_apiTracer.methodEntry( "MQJmsLink.closeResetHandlesFactories", null, 3 );

    m_apiTracer.trace( "MQJmsLink.closeResetHandlesFactories", "close pooled OPHandles",
        1, opId );

    // Pooled handles are destroyed before the factory is cleared, and all pools are emptied before
    // the shared connection is closed.
    if ( null != m_msgOphPool ) {
      m_msgOphPool.destroyHandles();
      m_msgOphPool.setOPHandleFactory( null, false );
    }
    m_apiTracer.trace( "MQJmsLink.closeResetHandlesFactories", "closed messaging connections",
        3, opId );

    if ( null != m_logOphPool ) {
      m_logOphPool.destroyHandles();
      m_logOphPool.setOPHandleFactory( null, false );
    }
    m_apiTracer.trace( "MQJmsLink.closeResetHandlesFactories", "closed logging connection",
        3, opId );

    if ( null != m_adminOphPool ) {
      m_adminOphPool.destroyHandles();
      m_adminOphPool.setOPHandleFactory( null, false );
    }
    m_apiTracer.trace( "MQJmsLink.closeResetHandlesFactories", "admin connection closed",
        3, opId );
    
    // A close failure is logged and m_conn is cleared anyway, so a later init always creates a
    // fresh connection.
    if (m_conn != null)
      try {
        m_conn.close();
        m_apiTracer.trace( "MQJmsLink.closeResetHandlesFactories", "JMS connection closed",
            3, opId );
      }
      catch ( Exception e ) {
        m_logger.exception( FACILITY, e );        
      }
    m_conn = null;
    
    m_apiTracer.methodExit( "MQJmsLink.closeResetHandlesFactories", null, 3 );
  }

} // end class MQJmsLink
