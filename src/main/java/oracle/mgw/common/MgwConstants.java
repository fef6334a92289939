package oracle.mgw.common;

/**
 * Defines the constants used by the Messaging Gateway engine. In some instances, the database AQ
 * driver has similar constants, which are used in AQ specific code.
 * 
 */
public class MgwConstants
{
    /**
     * Behavior flag for AQ message to/from MgwBasicMessage conversions.
     * oracle.mgw.flat_mgwbasicmsg=true|false, default true.
     */
    public static final String PROP_FLAT_MGWBASICMSG = "oracle.mgw.flat_mgwbasicmsg";
    private static final boolean DEFAULT_FLAT_MGWBASICMSG = true;
    /**
     * Read once when the class loads, so setting the property later has no effect on
     * flatMgwBasicMsg().
     */
    private static final boolean FLAT_MGWBASICMSG = MgwUtil.getBoolProperty(PROP_FLAT_MGWBASICMSG, DEFAULT_FLAT_MGWBASICMSG);
    
    public static boolean  flatMgwBasicMsg() {  return FLAT_MGWBASICMSG;  }
    
    /****************************************************************************************
     ** Oracle AQ specific configuration parameters
     ** properties are: oracle.mgw.<property>
     ****************************************************************************************/
        
    // bit flags for timing events logged by the AQ driver
    public static final int LOG_DEQ_TIMING = 0x1;
    public static final int LOG_DEQOP_TIMING = 0x2;
    public static final int LOG_ENQ_TIMING = 0x4;
    public static final int LOG_ENQOP_TIMING = 0x8;
    /**
     * The flags above are separate bits meant to be ORed into this property's value, e.g. 5 (0x1 |
     * 0x4) selects dequeue and enqueue timing.
     */
    public static final String PROP_AQ_LOG_TIMING_EVENTS = "oracle.mgw.aq_log_timing_events";

    /**
     * Unlike the cached flags in this class, this reads the property on every call. The default 0
     * selects no timing events; callers test single bits with &.
     */
    public static int AQLogTimingEvents() {
        return MgwUtil.getIntProperty(PROP_AQ_LOG_TIMING_EVENTS, 0);
    }
        
    // statement caching properties
    public static final String PROP_STMT_CACHING = "oracle.mgw.statement_caching"; // boolean
    private static final boolean DEFAULT_STMT_CACHING = true;
    /**
     * Cached at class load like FLAT_MGWBASICMSG; a later property change is not seen.
     */
    private static final boolean STMT_CACHING = MgwUtil.getBoolProperty(PROP_STMT_CACHING, DEFAULT_STMT_CACHING);
    public static boolean isStatementCaching() { return STMT_CACHING; }
    
    public static final String PROP_MSG_STMT_CACHE_SIZE = "oracle.mgw.msg_stmt_cache_size"; // integer
    private static final int DEFAULT_MSG_STMT_CACHE_SIZE = 6;
    /**
     * Cached at class load; no range check is applied here, unlike pollingInterval() and
     * batchSize().
     */
    private static final int MSG_STMT_CACHE_SIZE = MgwUtil.getIntProperty(PROP_MSG_STMT_CACHE_SIZE, DEFAULT_MSG_STMT_CACHE_SIZE);
    public static int msgStatementCacheSize() { return MSG_STMT_CACHE_SIZE; }
    
    /**
     * Configuration values for the oracle.mgw.polling_interval parameter.
     * Units are milliseconds; the value is clamped to the min/max range.
     */
    public static final String PROP_POLLING_INTERVAL = "oracle.mgw.polling_interval";
    /**
     * These bounds are not final, so they can be reassigned at run time; pollingInterval() reads
     * them on every call.
     */
    public static int DEFAULT_POLLING_INTERVAL = 5000;
    public static int MIN_POLLING_INTERVAL = 100;
    public static int MAX_POLLING_INTERVAL = 60000;
    
    /**
     * Re-reads the property on every call and clamps it. For example, 50 gives 100, 90000 gives
     * 60000, and 5000 is returned unchanged.
     */
    public static int pollingInterval() { 
        int pollInterval = MgwUtil.getIntProperty(PROP_POLLING_INTERVAL, DEFAULT_POLLING_INTERVAL);
        if (pollInterval < MIN_POLLING_INTERVAL) {
            pollInterval = MIN_POLLING_INTERVAL;
        } else if (pollInterval > MAX_POLLING_INTERVAL) {
            pollInterval = MAX_POLLING_INTERVAL;
        }
        return pollInterval; 
    }
    
    /**
     * Configuration values for the oracle.mgw.batch_size parameter.
     * The value is clamped to the min/max range.
     */
    public static final String PROP_BATCH_SIZE = "oracle.mgw.batch_size";
    public static int DEFAULT_BATCH_SIZE = 30;
    public static int MIN_BATCH_SIZE = 1;
    public static int MAX_BATCH_SIZE = 100;
    
    /**
     * Re-reads the property on every call and clamps it to 1..100. For example, 0 or a negative
     * value gives 1, and 250 gives 100.
     */
    public static int batchSize() { 
        int batchSize = MgwUtil.getIntProperty(PROP_BATCH_SIZE, DEFAULT_BATCH_SIZE);
        if (batchSize < MIN_BATCH_SIZE) {
            batchSize = MIN_BATCH_SIZE;
        } else if (batchSize > MAX_BATCH_SIZE) {
            batchSize = MAX_BATCH_SIZE;
        }
        return batchSize; 
    }
    
    // oracle.mgw.small_text_max_length=number 
    //   - small text max length default is 4000
    public static final String PROP_SMALL_TEXT_MAX_LENGTH = "oracle.mgw.small_text_max_length";
    /**
     * Only the default is defined here; this class has no accessor for the property.
     */
    public static final int DEFAULT_SMALL_TEXT_MAX_LENGTH = 4000;
    
    // Properties for testing character mapping errors
    public static final String PROP_TESTCHARMAPERR = "oracle.mgw.aq_testCharacterMapError";
    //         the number of bytes that caused the error
    public static final String PROP_TESTCHARMAPERR_CHARBYTES = "oracle.mgw.aq_testCharacterMapError_charBytes";
    //         the character set that caused the error
    public static final String PROP_TESTCHARMAPERR_CHARSET = "oracle.mgw.aq_testCharacterMapError_charSet";
    
    // Boolean property to drive the use of the OCI connection pool
    public static final String PROP_AQ_USE_OCICONNPOOL = "oracle.mgw.aq_use_ociconnpool"; // boolean
    
    // Integer property for the maximum size of the OCI connection pool.
    public static final String PROP_AQ_OCICONNPOOL_MAX_LIMIT = "oracle.mgw.aq_ociconnpool_max_limit"; // int
    /**
     * Only the default is defined here; this class does not read the property.
     */
    public static final int DEFAULT_AQ_OCICONNPOOL_MAX_LIMIT = 3;
       
    /****************************************************************************************
     ** General configuration parameters
     ** properties are: oracle.mgw.<property>
     ****************************************************************************************/
    
    // Integer property defining the number of seconds a connection can stay idle.
    // Default is 600 seconds. Can be explicitly disabled by setting to -1.
    // The value is converted to milliseconds.
    // oracle.mgw.conn_idle_timeout 
    public static final String CONN_IDLE_TIMEOUT = "oracle.mgw.conn_idle_timeout";
    public static final String NOTIFIER_DISABLE_CONN_TIMEOUT = "oracle.mgw.notifier.no_idle_timeout";
    public static final int DEFAULT_CONN_IDLE_TIMEOUT = 600;
    public static final int NO_CONN_IDLE_TIMEOUT = -1;
    /**
     * 0 marks the timeout as not yet computed, so a computed value of 0 can never be cached.
     */
    private static final int CONN_IDLE_TIMEOUT_NOT_SET = 0;
    public static long s_connIdleTimeout = CONN_IDLE_TIMEOUT_NOT_SET;
    
    /**
     * Computed lazily, converting seconds to milliseconds, e.g. 600 gives 600000. Only a result
     * that passes the check is stored. Otherwise s_connIdleTimeout keeps 0, that 0 is returned,
     * and the property is read again on the next call. The field is public and not final, so
     * assigning it a non-zero value directly bypasses the property.
     */
    public static long connIdleTimeout() {
        int timeout;
        if (s_connIdleTimeout == CONN_IDLE_TIMEOUT_NOT_SET) {
           timeout = MgwUtil.getIntProperty(CONN_IDLE_TIMEOUT, DEFAULT_CONN_IDLE_TIMEOUT);
           if (timeout > 0 || timeout == NO_CONN_IDLE_TIMEOUT) {
              s_connIdleTimeout = (timeout > 0) ? 1000 * timeout : timeout;
           }
        }
        return s_connIdleTimeout;
    }
      
    // Integer property defining the event interval.
    // This value is specified in seconds, though converted to milliseconds.
    // The -1 value means the interval is disabled.
    // oracle.mgw.event_interval seconds
    public static final String EVENT_INTERVAL = "oracle.mgw.event_interval";
    public static final int DEFAULT_EVENT_INTERVAL = 300;
    public static final int NO_EVENT_INTERVAL = -1;
    private static final int EVENT_INTERVAL_NOT_SET = 0;
    public static long s_eventInterval = EVENT_INTERVAL_NOT_SET;
    /**
     * Same lazy pattern as connIdleTimeout(): the default 300 seconds gives 300000 ms. A result of
     * 0 is not stored, so the property is re-read on each later call.
     */
    public static long eventInterval() {
       int interval;
       if (s_eventInterval == EVENT_INTERVAL_NOT_SET) {
          interval = MgwUtil.getIntProperty(EVENT_INTERVAL, DEFAULT_EVENT_INTERVAL);
          if (interval > 0 || interval == NO_EVENT_INTERVAL) {
             s_eventInterval = (interval > 0) ? 1000 * interval : interval;
          }
       }
       return s_eventInterval;
    }

    // Character encoding value for Tibco RV.
    // oracle.mgw.tibrv.encoding = ISO-8859-1 (or whatever)
    public static final String RV_CHARACTER_ENCODING = "oracle.mgw.tibrv.encoding";
    
    // Optional list of message subjects for Intra Process Advisories.
    public static final String RV_INTRAPROC_ADV_SUBJECTS = "oracle.mgw.tibrv.intraProcAdvSubjects";
    
    // Callback class for handling advisory messages.
    public static final String RV_ADVMSG_CALLBACK = "oracle.mgw.tibrv.advMsgCallback";
    
    /********************************************************************************
     ******************** Logging Specific Configuration Values *********************
     *******************************************************************************/
    
    // Individual logging components
    public static final String LOG_LEVEL_ENGINE = "oracle.mgw.log_level.engine";     // (opt) log level value to enable.
    public static final String LOG_LEVEL_ADMIN_MGR = "oracle.mgw.log_level.admin_mgr"; // (opt) log level value to enable.
    public static final String LOG_LEVEL_CFNOTIFIER = "oracle.mgw.log_level.config_notifier";  // (opt) log level value to enable.
    public static final String LOG_LEVEL_CMNOTIFIER = "oracle.mgw.log_level.cmd_notifier"; // (opt) log level value to enable.
    public static final String LOG_LEVEL_AQDRIVER = "oracle.mgw.log_level.aq_driver"; // (opt) log level value to enable.
    public static final String LOG_LEVEL_RVDRIVER = "oracle.mgw.log_level.rv_driver"; // (opt) log level value to enable.
    public static final String LOG_LEVEL_MQDRIVER = "oracle.mgw.log_level.mq_driver"; // (opt) log level value to enable.
    public static final String LOG_LEVEL_MQJMSDRIVER = "oracle.mgw.log_level.mqjms_driver"; // (opt) log level value to enable.
    public static final String LOG_LEVEL_AQJMSDRIVER = "oracle.mgw.log_level.aqjms_driver"; // (opt) log level value to enable.
    public static final String LOG_LEVEL_AQLINKMGR = "oracle.mgw.log_level.aqlinkmgr"; // (opt) log level value to enable.
    
    public static final String LOG_EVENTS_ALL = "oracle.mgw.log_events.all"; //logging bitmap
    public static final String LOG_EVENTS_ENGINE = "oracle.mgw.log_events.engine";  //logging bitmap
    public static final String LOG_EVENTS_ADMIN_MGR = "oracle.mgw.log_events.admin_mgr"; //logging bitmap
    public static final String LOG_EVENTS_CFNOTIFIER = "oracle.mgw.log_events.config_notifier"; //logging bitmap
    public static final String LOG_EVENTS_CMNOTIFIER = "oracle.mgw.log_events.cmd_notifier"; //logging bitmap
    public static final String LOG_EVENTS_AQDRIVER = "oracle.mgw.log_events.aq_driver"; //logging bitmap
    public static final String LOG_EVENTS_RVDRIVER = "oracle.mgw.log_events.rv_driver"; //logging bitmap
    public static final String LOG_EVENTS_MQDRIVER = "oracle.mgw.log_events.mq_driver"; //logging bitmap
    public static final String LOG_EVENTS_MQJMSDRIVER = "oracle.mgw.log_events.mqjms_driver"; //logging bitmap
    public static final String LOG_EVENTS_AQJMSDRIVER = "oracle.mgw.log_events.aqjms_driver"; //logging bitmap
    public static final String LOG_EVENTS_AQLINKMGR = "oracle.mgw.log_events.aqlinkmgr"; //logging bitmap
    
    /****************************************************************************************
     ** Miscellaneous configuration parameters.
     ****************************************************************************************/
   
    // debug sleep time property, oracle.mgw.debug_sleep_time=<number seconds>
    public static String DEBUG_SLEEP_TIME = "oracle.mgw.debug_sleep_time";  
        
    /****************************************************************************************
     ** Configuration parameters defined for the subscription options field.
     ****************************************************************************************/
    public static final String SUB_OPT_CHECK_BAD_MSGS = "CHECK_BAD_MESSAGES";
    public static final String SUB_OPT_TEST_BAD_MSGS = "TEST_BAD_MESSAGES";
    /**
     * Option names in this group are the keys looked up in a subscription's options field;
     * changing the text changes which key is matched.
     */
    public static final String SUB_OPT_BATCH_SIZE = "MSGBATCHSIZE";
    public static final String SUB_OPT_PRESERVE_MSGID = "PRESERVEMESSAGEID";
    public static final String SUB_OPT_JMS_NO_LOCAL = "JMS_NOLOCAL";
    public static final String SUB_OPT_JMS_DELIVERY_MODE = "JMS_DELIVERYMODE";
    
    public static final String SUB_OPT_RV_WITH_AQPROPERTIES = "AQ_MSGPROPERTIES";
    public static final String SUB_OPT_RV_LIMIT_POLICY = "RV_LIMITPOLICY";
    public static final String SUB_OPT_RV_MAX_EVENTS = "RV_MAXEVENTS";
    public static final String SUB_OPT_RV_DISCARD_AMOUNT = "RV_DISCARDAMOUNT";
    public static final String SUB_OPT_RV_ALLOW_SEND_SUBJECT = "RV_ALLOWMSGSENDSUBJECT";
    
    /****************************************************************************************
     ** Configuration parameters defined for the message link options field.
     ****************************************************************************************/
    public static final String LINK_OPT_AQ_FOREIGN_LINK = "AQ_FOREIGN_MSGLINK";
    public static final String LINK_OPT_AQ_DATABASE = "AQ_DATABASE";
    public static final String LINK_OPT_AQ_DBCONN_TYPE = "AQ_DBCONN_TYPE"; 
    public static final String LINK_OPT_AQ_LINK_TYPE = "AQ_LINK_TYPE"; 

    public static final String LINK_OPT_AQ_LOG_TOPIC = "AQ_LOG_TOPIC";

    public static final String LINK_OPT_MQ_CCSID = "MQ_CCSID"; 

    public static final String LINK_OPT_MQ_SEND_EXIT = "MQ_SENDEXIT";
    public static final String LINK_OPT_MQ_RECV_EXIT = "MQ_RECEIVEEXIT";
    public static final String LINK_OPT_MQ_SEC_EXIT = "MQ_SECURITYEXIT";

    public static final String LINK_OPT_MQ_CCDTURL = "MQ_CCDTURL"; 
    
    public static final String LINK_OPT_MQ_SSLCIPHERSUITE = "MQ_SSLCIPHERSUITE"; 
    public static final String LINK_OPT_MQ_SSLPEERNAME = "MQ_SSLPEERNAME"; 
    public static final String LINK_OPT_MQ_SSLRESETCOUNT = "MQ_SSLRESETCOUNT"; 
    public static final String LINK_OPT_MQ_SSLFIPSREQUIRED = "MQ_SSLFIPSREQUIRED"; 
    public static final String LINK_OPT_MQ_SSLCRL = "MQ_SSLCRL"; 

    public static final String LINK_OPT_MQJMS_SEND_EXIT_INIT = "MQ_SENDEXITINIT"; 
    public static final String LINK_OPT_MQJMS_RECV_EXIT_INIT = "MQ_RECEIVEEXITINIT"; 
    public static final String LINK_OPT_MQJMS_SEC_EXIT_INIT = "MQ_SECURITYEXITINIT"; 

    public static final String LINK_OPT_MQJMS_BROKERCONQ = "MQ_BROKERCONTROLQUEUE"; 
    public static final String LINK_OPT_MQJMS_BROKERPUBQ = "MQ_BROKERPUBQUEUE"; 
    public static final String LINK_OPT_MQJMS_BROKERQMGR = "MQ_BROKERQUEUEMANAGER";
    public static final String LINK_OPT_MQJMS_BROKERSUBQ = "MQ_BROKERSUBQUEUE"; 
    
    public static final String LINK_OPT_MQJMS_BROKERVER = "MQ_BROKERVERSION"; 
    
    public static final String LINK_OPT_MQJMS_PUBACKINT = "MQ_PUBACKINTERVAL"; 
    
    /**
     * Not final, and its value matches FQ_OPT_MQ_JMS_DURABLE_SUBSCRIBER_QUEUE; the same key text
     * is used in the link options and the destination options.
     */
    public static String LINK_OPT_MQJMS_DURSUBQ = "MQ_JMSDURSUBQUEUE";

    public static final String LINK_OPT_RV_ADV_SUBJECTS = "RV_ADVSUBJECTS";
    public static final String LINK_OPT_RV_ADV_CALLBACK = "RV_ADVCALLBACK";
 
    /****************************************************************************************
     ** Configuration parameters defined for the destination options field.
     ****************************************************************************************/
    public static String FQ_OPT_MQ_JMS_TARGET_CLIENT = "MQ_JMSTARGETCLIENT"; 
    /**
     * Same text as LINK_OPT_MQJMS_DURSUBQ, but used as a key in the destination options field.
     */
    public static String FQ_OPT_MQ_JMS_DURABLE_SUBSCRIBER_QUEUE = "MQ_JMSDURSUBQUEUE"; 
    public static String FQ_OPT_MQ_JMS_CHARACTER_SET = "MQ_CHARACTERSET"; 
    
    /****************************************************************************************
     ** MQ driver specific configuration parameters
     ** properties are: oracle.mgw.mq.<property>
     ****************************************************************************************/
    // if set to "true" preserve put date/time as UTC
    public static final String MQ_PUT_DATE_TIME_AS_UTC = "oracle.mgw.mq.preservePutDateTimeAsUTC";  
    
    /****************************************************************************************
     ** Shutdown values.
     ****************************************************************************************/
    public static final int SHUTDOWN_NORMAL = 0;
    /**
     * Shutdown reasons are distinct small ints starting at SHUTDOWN_NORMAL = 0; the values must
     * stay unique.
     */
    public static final int SHUTDOWN_DBSHUTDOWN = 1;
    public static final int SHUTDOWN_DBSHUTDOWN_ERR = 2;
    public static final int SHUTDOWN_ROGUE = 3;
    public static final int SHUTDOWN_BROKEN = 4;
    public static final int SHUTDOWN_ERROR = 5;

    /**
     * Read on every call, with false when the property is not set to true.
     */
    public static boolean preserveMQPutDateTimeAsUTC() {
        return MgwUtil.getBoolProperty(MQ_PUT_DATE_TIME_AS_UTC, false);
    }
}
