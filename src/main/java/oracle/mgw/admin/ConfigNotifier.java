/*
 * Consumes configuration-change notifications for one messaging gateway agent and turns each one
 * into a call on a NotifHandler. The NotificationProcessor superclass drives the loop: initLoop
 * runs first, createMsgSrc picks the agent's configuration queue, handleMessage receives each
 * dequeued MgwNotifMsg, noMessageAvailable runs when a wait ends with nothing, and
 * msgLoopProcessing1 adds a shutdown check on each pass. handleMessage switches on the message's
 * action code. Most handlers read the message's attribute table through AdminUtil, turn its GUID
 * bytes into a hex string, build a parameter object such as SubParams, SchParams or a link
 * factory, and pass it to the handler. The handler must be set, by a constructor or by
 * setNotifHandler, before the loop starts.
 */
package oracle.mgw.admin;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import oracle.mgw.admin.sqlj.MgwNotifMsg;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.MGWException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.SchParams;
import oracle.mgw.common.SubParams;
import oracle.mgw.drivers.aq.AQLinkParamsNFactory;
import oracle.mgw.drivers.mq.MQLinkParamsNFactory;
import oracle.mgw.drivers.rv.RVLinkParamsNFactory;
import oracle.mgw.engine.Agent;
import oracle.mgw.engine.NotifHandler;

// ****************************************************************************
// 
//     ConfigNotifier class
// 
// Dequeues configuration change notifications (MGW_NOTIF_MSG records) from the
// agent's configuration queue and relays each message to the NotifHandler.
//
// ****************************************************************************
public class ConfigNotifier extends NotificationProcessor
{
  /**
   * Passed unchanged to the NotificationProcessor constructor as its wait setting; it is public
   * and static, so every ConfigNotifier uses the same value.
   */
  public static final Integer TIMEOUT = new Integer(3);


  //   Constructors:
  //   ===========
  //
  /**
   * Constructs a new ConfigNotifier for the given connection.  
   *
   * @param params    connection parameters
   * @param agent     agent
   */
  public ConfigNotifier (DBParams params, Agent agent)
  {
    // Leaves the handler null, so setNotifHandler must be called before the loop starts or
    // initLoop throws.
    this(params, null, agent);
  }

  /**
   * Constructs a new ConfigNotifier for the given connection with an notification handler. 
   *
   * @param params    connection parameters
   * @param handler   notification handler
   * @param agent     agent
   */
  public ConfigNotifier (DBParams params, NotifHandler handler, Agent agent)
  {
    super(params, handler, agent, TIMEOUT, false, "ConfigNotifier", MgwLog.CFNOTIFIER);
    
    // Only the presence of the system property is tested and its content is never read, so giving
    // it any value turns off the idle timeout.
    if (System.getProperty("oracle.mgw.notifier.no_idle_timeout") != null)
    {
      m_idleTimeout = MgwConstants.NO_CONN_IDLE_TIMEOUT;
    }
    else
    {
      m_idleTimeout = MgwConstants.connIdleTimeout();
    }
    // The chosen value is kept in the field and also pushed to the superclass, so both hold the
    // timeout chosen in this constructor.
    super.setIdleTimeout(m_idleTimeout);
  }

  /**
   * Sets the specific NotifHandler for this notifier
   *
   * @param notifHandler specific NotifHandler associated with this notifier
   */
  public void setNotifHandler (NotifHandler notifHandler)
  {
    // Replaces any handler given to the constructor; handleMessage reads the field on each
    // dispatch, so the handler set last receives all later notifications.
    m_notifHandler = notifHandler;
    if (m_tracer.isLevel(3))
    {
      m_tracer.trace("NotifHandler set", 3);
    }
  }


  //   Overrides of NotificationProcessor methods:
  //   ========================
  //
  protected void initLoop()
    throws SQLException, MgwAdminException
  {
    // Superclass setup runs first. The handler check then fails with error 201 before any message
    // is dequeued, instead of a NullPointerException inside a handler method.
    super.initLoop();
    if (m_notifHandler == null)
    {
      throw new MgwAdminException(201,
                                  "NotifHandler has not been set.");
    }
  }

  /**
   * Derives the configuration queue from the agent name and opens it on getConnection(); neither
   * parameter is read. The default agent reads SYS.Mgw_Config_Queue, and any other agent gets its
   * own queue, for example agent AGT1 reads SYS.MGW_CFG_AGT1.
   */
  protected DBMsgSrc createMsgSrc(Connection conn, boolean isDest)
    throws SQLException, MgwAdminException
  {
    DBQueue        ms;
    String         agentName;
    
    agentName = m_agent.getAgentName();
    if (MgwUtil.isDefaultAgentName(agentName))
    {
      ms = new DBQueue(getConnection(), "SYS.Mgw_Config_Queue");
    }
    else
    {
      ms = new DBQueue(getConnection(), "SYS.MGW_CFG_" + agentName);
    }
    return ms;
  }

  protected void msgLoopProcessing1()
    throws SQLException, MgwAdminException
  {
    String errmsg;
    
    // The superclass per-pass work runs before the shutdown check, so it is also done on the pass
    // that starts a shutdown.
    super.msgLoopProcessing1();
    
    int shutdownCode;
    
    // a result of 3 means the agent has to shut down
    shutdownCode = AdminUtil.checkShutdownNeeded(m_agent.getAgentName(),
                                                 m_agent.getJobId(),
                                                 m_tracer,
                                                 m_connString,
                                                 getConnection());
    if (shutdownCode == 3)
    {
      errmsg = m_tracer.getLogger().getMsg(610);
      // Any other result lets the loop continue. On 3 the agent is stopped with logger message 610
      // as the reason and the rogue shutdown mode.
      shutdownAgent(errmsg, null, MgwConstants.SHUTDOWN_ROGUE);
    }
  }

  protected void noMessageAvailable()
    throws MgwAdminException, SQLException
  {
    // Passes the current time so the idle check measures from this moment; it runs only on passes
    // where no notification arrived.
    checkConnectionIdleTimeout(System.currentTimeMillis());
  }

  /**
   * Maps each action code to one private handler method. getAction() returns an Integer that the
   * switch unboxes, so a null action throws NullPointerException. Codes with no case, such as 7,
   * 10 or 29, reach the default branch and are only logged. Codes 18 and 19 share getScheduleInfo,
   * and codes 5 and 8 share getMQLinkInfo.
   */
  protected void handleMessage(MgwNotifMsg notifMsg)
    throws SQLException, MgwAdminException, MGWException, FatalException
  {
    switch (notifMsg.getAction())
    {
      case 3:
        updateAgentConnection(notifMsg);
        break;
  
      case 4:
        updateAgentConfig(notifMsg);
        break;
  
      case 5:
        createMQLink(notifMsg);
        break;
  
      case 6:
        createTibcoLink(notifMsg);
        break;
  
      case 8:
        alterMQLink(notifMsg);
        break;
  
      case 9:
        alterTibcoLink(notifMsg);
        break;
  
      case 11:
        removeMsgLink(notifMsg);
        break;
  
      case 12:
        registerQueue(notifMsg);
        break;
  
      case 13:
        unregisterQueue(notifMsg);
        break;
  
      case 14:
        addSubscriber(notifMsg);
        break;
  
      case 15:
        alterSubscriber(notifMsg);
        break;
  
      case 16:
        removeSubscriber(notifMsg);
        break;
  
      case 17:
        resetSubscriber(notifMsg);
        break;
  
      case 18:
        schedule(notifMsg);
        break;
  
      case 19:
        alterSchedule(notifMsg);
        break;
  
      case 20:
        unschedule(notifMsg);
        break;
  
      case 21:
        enableSchedule(notifMsg);
        break;
  
      case 22:
        disableSchedule(notifMsg);
        break;
  
      case 23:
        setLogLevel(notifMsg);
        break;
        
      case 24:
        setLogEvents(notifMsg);
        break;
      
      case 25:
        cleanLogQueues(notifMsg);
        break;
        
      case 26:
        resetSubMissingLogRec(notifMsg);
        break;
        
      case 27:
        resetSubMissingMsg(notifMsg);
        break;
  
      case 28:
        // Code 28 needs no private method: the message is written to the agent's log through
        // AdminUtil, using the tracer's logger cast to MgwLog.
        AdminUtil.writeLogEntry(notifMsg, (MgwLog)m_tracer.getLogger());
        break;
  
      case 30:
        notifyMgrs(notifMsg);
        break;
  
      default:
        m_tracer.log("unknown notification message type "+notifMsg.getAction().intValue());
        break;
    }
  }

  
  //   Agent:
  //   =====
  //
  private void updateAgentConnection (MgwNotifMsg notifMsg)
    throws SQLException, MgwAdminException
  {
    Hashtable attrs;
    String    newConnType;
    String    newUserName;
    String    newPassword;
    String    newDBName;
    
    // Reads the new connection settings from the attribute table. The password arrives as
    // encrypted bytes and is decrypted over the current database connection before it is passed
    // on.
    attrs       = AdminUtil.getAttributes(notifMsg);
    newConnType = AdminUtil.getString(attrs, "conntype");
    newDBName   = AdminUtil.getString(attrs, "agent_database");
    newUserName = AdminUtil.getString(attrs, "agent_user");
    newPassword = AdminUtil.decrypt(getConnection(), AdminUtil.getBytes(attrs, "agent_password"));
    if (m_tracer.isLevel(2))
    {
      // The trace lists the user name, database and connection type but never the decrypted
      // password.
      m_tracer.trace("Resetting connection: " +
                     "\nAgent - username: " + newUserName +
                     "\nAgent - database: " + newDBName +
                     "\nAgent - conntype: " + newConnType, 2);
    }
    m_notifHandler.updateAgentConnection(newDBName, newUserName, newPassword,
                                         newConnType);
  }
  
  private void updateAgentConfig (MgwNotifMsg notifMsg)
    throws SQLException, MgwAdminException
  {
    Hashtable      attrs;
    int            newMaxConn;
    
    attrs = AdminUtil.getAttributes(notifMsg);
    newMaxConn  = AdminUtil.getInt(attrs, "max_connections");
    AdminUtil.getInt(attrs, "max_threads");
    m_notifHandler.updateAgentConfig(newMaxConn);
  }
 
  //   MsgLink:
  //   =======
  //
  private void createMQLink (MgwNotifMsg notifMsg)
    throws SQLException, MgwAdminException, FatalException
  {
    MsgLinkParamsNFactory linkInfo;
    
    // getMQLinkInfo returns an AQ link factory instead of an MQ one when the options hold
    // AQ_FOREIGN_MSGLINK, so code 5 can create either kind of link through the same createMsgLink
    // call.
    linkInfo = getMQLinkInfo(notifMsg);
    m_notifHandler.createMsgLink(linkInfo);
 }
  
  private void createTibcoLink (MgwNotifMsg notifMsg)
    throws SQLException, MgwAdminException, FatalException
  {
    RVLinkParamsNFactory linkInfo;
    
    // Unlike the MQ path, building a Tibco link decrypts no password.
    linkInfo = getTibcoLinkInfo(notifMsg);
    m_notifHandler.createMsgLink(linkInfo);
  }
  
  private void alterMQLink (MgwNotifMsg notifMsg)
    throws SQLException, MgwAdminException
  {
    MsgLinkParamsNFactory linkInfo;
    
    // The same AQ-or-MQ selection as in createMQLink applies, so an alter can also produce an AQ
    // link factory.
    linkInfo = getMQLinkInfo(notifMsg);
    m_notifHandler.alterMsgLink(linkInfo);
  }
  
  private void alterTibcoLink (MgwNotifMsg notifMsg)
    throws SQLException, MgwAdminException
  {
    RVLinkParamsNFactory linkInfo;
    
    linkInfo = getTibcoLinkInfo(notifMsg);
    m_notifHandler.alterMsgLink(linkInfo);
  }
  
  private void removeMsgLink (MgwNotifMsg notifMsg)
    throws SQLException, MgwAdminException
  {
    String guid;
    
    // Only the GUID is needed. It is converted to a hex string, the same key form this class
    // passes for links, queues, subscribers and schedules.
    guid = MgwUtil.bytesToHex(notifMsg.getGuid());
    m_notifHandler.removeMsgLink(guid);
  }
  
  //   Queue:
  //   =====
  //
  private void registerQueue (MgwNotifMsg notifMsg)
    throws SQLException, MgwAdminException, MGWException
  {
    Hashtable                    attrs;
    Boolean                      isForeign;
    DestParams                 queueInfo;
    Hashtable                    options;
    String                       name;
    String                       providerQueue;
    String                       linkName;
    String                       guid;
    Integer                      domain;
    
    attrs         = AdminUtil.getAttributes(notifMsg);
    
    // The hex GUID identifies the queue; the name, link and provider queue come from the attribute
    // table.
    guid          = MgwUtil.bytesToHex(notifMsg.getGuid());
    name          = AdminUtil.getString(attrs, "name");
    providerQueue = AdminUtil.getString(attrs, "provider_queue");
    linkName      = AdminUtil.getString(attrs, "link_name");
    domain        = AdminUtil.getInteger(attrs, "domain");
    // isForeign has three states: null when domain is absent, true when domain is 2, and false for
    // any other value, so domain 1 gives false.
    isForeign     = null;
    if (domain != null)
      isForeign = new Boolean(domain.intValue() == 2);
    
    options       = AdminUtil.getHashtable(attrs, "options");

    if (m_tracer.isLevel(2))
    {
      m_tracer.trace("ForeignQueue -- name: " + name +
                     "\nForeignQueue -- link_name: " + linkName +
                     "\nForeignQueue -- provider_queue: " + providerQueue +
                     "\nForeignQueue -- domain: " + domain +
                     "\nForeignQueue -- options: " + AdminUtil.displayOptions(options),
                     2);
    }
    
    queueInfo = new DestParams(guid, name, linkName, providerQueue, isForeign, options);
    m_notifHandler.registerQueue(queueInfo);
  }
  
  private void unregisterQueue (MgwNotifMsg notifMsg)
    throws SQLException, MGWException
  {
    String guid;

    guid = MgwUtil.bytesToHex(notifMsg.getGuid());
    m_notifHandler.unregisterQueue(guid);
  }  

  //   Subscriber:
  //   ==========
  //
  private void addSubscriber (MgwNotifMsg notifMsg)
    throws SQLException, MGWException
  {
    SubParams subInfo;

    subInfo = getSubscriberInfo(notifMsg);
    m_notifHandler.addSubscriber(subInfo);
  }

  private void alterSubscriber (MgwNotifMsg notifMsg)
    throws SQLException, MGWException
  {
    SubParams subInfo;
    
    subInfo = getSubscriberInfo(notifMsg);
    m_notifHandler.alterSubscriber(subInfo);
  }

  private void removeSubscriber (MgwNotifMsg notifMsg)
    throws SQLException, MGWException
  {
    Hashtable attrs;
    String    guid;
    boolean   force;
    Integer   forceVal;
    
    guid     = MgwUtil.bytesToHex(notifMsg.getGuid());
    attrs    = AdminUtil.getAttributes(notifMsg);
    forceVal = AdminUtil.getInteger(attrs, "force");
    // force is true only when the attribute is exactly 1. A missing attribute or any other value,
    // such as 0 or 2, gives a normal removal.
    force    = (forceVal != null && forceVal.intValue() == 1);
    m_notifHandler.removeSubscriber(guid, force);
  }
  
  private void resetSubscriber (MgwNotifMsg notifMsg)
    throws SQLException, MGWException
  {
    String guid;
    
    // Reset, enable, disable, unschedule and the two missing-record resets carry only the GUID;
    // their methods read no attributes.
    guid = MgwUtil.bytesToHex(notifMsg.getGuid());
    m_notifHandler.resetSubscriber(guid);
  }

  //   Schedule:
  //   ========
  //
  private void schedule (MgwNotifMsg notifMsg)
    throws SQLException, MGWException
  {
    SchParams schedule;

    // getScheduleInfo uses the action code only to label its trace, so create and alter build
    // identical SchParams from the same attributes.
    schedule = getScheduleInfo(notifMsg);
    m_notifHandler.schedule(schedule);
  }

  private void alterSchedule (MgwNotifMsg notifMsg)
    throws SQLException, MGWException
  {
    SchParams schedule;
    
    schedule = getScheduleInfo(notifMsg);
    m_notifHandler.alterSchedule(schedule);
  }

  private void enableSchedule (MgwNotifMsg notifMsg)
    throws SQLException, MGWException
  {
    String guid;
    
    guid = MgwUtil.bytesToHex(notifMsg.getGuid());
    m_notifHandler.enableSchedule(guid);
  }

  private void disableSchedule (MgwNotifMsg notifMsg)
    throws SQLException, MGWException
  {
    String guid;

    guid = MgwUtil.bytesToHex(notifMsg.getGuid());
    m_notifHandler.disableSchedule(guid);
  }

  private void unschedule (MgwNotifMsg notifMsg)
    throws SQLException, MGWException
  {
    String guid;
    
    guid = MgwUtil.bytesToHex(notifMsg.getGuid());
    m_notifHandler.unschedule(guid);
  }

  //   Log:
  //   ===
  //
  private void setLogLevel (MgwNotifMsg notifMsg)
    throws SQLException, MGWException
  {
    Hashtable attrs;
    int       logLevel;
    
    attrs    = AdminUtil.getAttributes(notifMsg);
    // The level is read as a plain int and forwarded with no range check in this class.
    logLevel = AdminUtil.getInt(attrs, "log_level");
    m_notifHandler.setLogLevel(logLevel);
  }
  
  private void setLogEvents (MgwNotifMsg notifMsg)
    throws SQLException,  MgwAdminException
  {
    Hashtable attrs;
    int       logEvents;
    int       component;
    
    attrs = AdminUtil.getAttributes(notifMsg);
    // Both values are read as ints and passed in the order events, then component.
    logEvents = AdminUtil.getInt(attrs, "log_event");
    component = AdminUtil.getInt(attrs, "component");
    
    m_notifHandler.setLogEvents(logEvents, component);
  }
  
  private void cleanLogQueues (MgwNotifMsg notifMsg)
    throws SQLException,  MgwAdminException, FatalException
  {
    // The message carries nothing this method reads; the call alone triggers the handler.
    m_notifHandler.cleanLogQueues();
  }
  
  private void resetSubMissingLogRec (MgwNotifMsg notifMsg)
    throws SQLException,  MgwAdminException, FatalException
  {
    String            guid;
    
    guid = MgwUtil.bytesToHex(notifMsg.getGuid());
    m_notifHandler.resetSubMissingLogRec(guid);
  }
  
  private void resetSubMissingMsg (MgwNotifMsg notifMsg)
    throws SQLException,  MgwAdminException, FatalException
  {
    String            guid;
    
    guid = MgwUtil.bytesToHex(notifMsg.getGuid());
    m_notifHandler.resetSubMissingMsg(guid);
  }
  
  //   Manager:
  //   =======
  //
  private void notifyMgrs (MgwNotifMsg notifMsg)
    throws SQLException, MgwAdminException, FatalException
  {
    Hashtable attrs;
    Hashtable eventData;
    String    manager;
    String    eventName;
    
    // The event data is a nested Hashtable under event_data. It is passed to the handler without
    // being inspected, and only the level-3 trace prints it.
    attrs     = AdminUtil.getAttributes(notifMsg);
    manager   = AdminUtil.getString(attrs, "manager");
    eventName = AdminUtil.getString(attrs, "event_name");
    eventData = AdminUtil.getHashtable(attrs, "event_data");

    if (m_tracer.isLevel(3))
    {
      m_tracer.trace("MANAGER_EVENT message received: " +
                     "manager = " + manager + ", " +
                     "event_name = " + eventName + ", " +
                     "event_data = " + eventData, 3);
    }
    
    m_notifHandler.notifyMgrs(manager, eventName, eventData);
  }
  

  //   private utility methods
  //   ======================
  //
  private MsgLinkParamsNFactory getMQLinkInfo (MgwNotifMsg notifMsg)
    throws SQLException, MgwAdminException
  {
    Hashtable              attrs;
    String                 linkName;
    String                 userName;
    int                    maxConnections;
    String                 host;
    String                 inboundLog;
    String                 outboundLog;
    String                 queueMgr;
    Hashtable              options;
    Integer                port;
    String                 channel;
    Integer                stdInterface;
    MsgLinkParamsNFactory   linkParams;
    byte[]                 encryptedPw;
    String                 guid;
    int                    aqMsgLink;

    // These null and -1 starting values are all overwritten by the reads below before any use.
    attrs          = null;
    guid           = null;
    linkName       = null;
    userName       = null;
    encryptedPw    = null;
    maxConnections = -1;
    queueMgr       = null;
    host           = null;
    port           = null;
    inboundLog     = null;
    outboundLog    = null;
    channel        = null;
    stdInterface   = null;
    options        = null;
    
    attrs = AdminUtil.getAttributes(notifMsg);

    guid           = MgwUtil.bytesToHex(notifMsg.getGuid());
    linkName       = AdminUtil.getString(attrs, "link_name");
    userName       = AdminUtil.getString(attrs, "username");
    encryptedPw    = AdminUtil.getBytes(attrs, "password");
    // The code treats -1 as a missing connection count and rejects the link with error 201 before
    // anything is decrypted or built.
    maxConnections = AdminUtil.getInt(attrs, "max_connections");
    if (maxConnections == -1)
    {
      throw new MgwAdminException(201,
                                  "MQLink attribute,connections, is null");
    }
    queueMgr       = AdminUtil.getString(attrs, "queue_manager");
    host           = AdminUtil.getString(attrs, "hostname");
    port           = AdminUtil.getInteger(attrs, "port");
    inboundLog     = AdminUtil.getString(attrs, "inbound_log_queue");
    outboundLog    = AdminUtil.getString(attrs, "outbound_log_queue");
    channel        = AdminUtil.getString(attrs, "channel");
    stdInterface   = AdminUtil.getInteger(attrs, "interface_type");
    options        = AdminUtil.getHashtable(attrs, "options");
    
    if (m_tracer.isLevel(2))
    {
      m_tracer.trace("MQLink - guid:                 " + guid +
                     "\nMQLink - linkname:             " + linkName +
                     "\nMQLink - username:             " + userName +
                     "\nMQLink - queue_mgr:            " + queueMgr +
                     "\nMQLink - host:                 " + host +
                     "\nMQLink - num_conns:            " + maxConnections +
                     "\nMQLink - port:                 " + port +
                     "\nMQLink - channel:              " + channel +
                     "\nMQLink - interface_type:       " + stdInterface +
                     "\nMQLink - inbound_log_queue:    " + inboundLog +
                     "\nMQLink - outbound_log_queue:   " + outboundLog +
                     "\nMQLink - options:              " + AdminUtil.displayOptions(options),
                     2);
    }

    // Only the presence of the AQ_FOREIGN_MSGLINK key counts, not its value. With no options
    // table, or no such key, the MQ factory is built.
    aqMsgLink = 0;
    if (options != null)
    {
      if (options.get("AQ_FOREIGN_MSGLINK") != null)
      {
        aqMsgLink = 1;
      }
    }
    
    if (aqMsgLink != 0)
    {
      // The AQ factory gets the agent name but no queue manager, host, port, channel or interface
      // type; those attributes are read and traced but not used on this branch.
      linkParams = new AQLinkParamsNFactory(m_agent.getAgentName(), guid, linkName, userName,
                                            AdminUtil.decrypt(getConnection(), encryptedPw),
                                            maxConnections, inboundLog, outboundLog, options);
    }
    else
    {
      // Both branches decrypt the stored password over the current connection while the factory is
      // being built.
      linkParams = new MQLinkParamsNFactory(guid, linkName, userName,
                                            AdminUtil.decrypt(getConnection(), encryptedPw),
                                            maxConnections, queueMgr,
                                            host, port, channel, inboundLog, outboundLog,
                                            stdInterface, options);
    }
    
    return linkParams;
  }
  
  private RVLinkParamsNFactory getTibcoLinkInfo (MgwNotifMsg notifMsg)
    throws SQLException, MgwAdminException
  {
    Hashtable            attrs;
    String               linkName;
    String               service;
    String               network;
    String               daemon;
    String               certServerName;
    String               certServerLedger;
    String               guid;
    Hashtable            options;
    RVLinkParamsNFactory linkParams;
    
    attrs            = null;
    guid             = null;
    linkName         = null;
    service          = null;
    network          = null;
    daemon           = null;
    certServerName   = null;
    certServerLedger = null;
    options          = null;

    attrs            = AdminUtil.getAttributes(notifMsg);
    
    guid             = MgwUtil.bytesToHex(notifMsg.getGuid());
    linkName         = AdminUtil.getString(attrs, "link_name");
    service          = AdminUtil.getString(attrs, "service");
    network          = AdminUtil.getString(attrs, "network");
    daemon           = AdminUtil.getString(attrs, "daemon");
    certServerName   = AdminUtil.getString(attrs, "cm_name");
    certServerLedger = AdminUtil.getString(attrs, "cm_ledger");
    options          = AdminUtil.getHashtable(attrs, "options");
    
    if (m_tracer.isLevel(2))
    {
      m_tracer.trace("TibcoLink - guid:      " + guid +
                     "\nTibcoLink - linkname:  " + linkName +
                     "\nTibcoLink - service:   " + service +
                     "\nTibcoLink - network:   " + network +
                     "\nTibcoLink - daemon:    " + daemon +
                     "\nTibcoLink - cm_name:   " + certServerName +
                     "\nTibcoLink - cm_ledger: " + certServerLedger +
                     "\nTibcoLink - options:   " + AdminUtil.displayOptions(options),
                     2);
    }
    
    // Every value is passed as read, nulls included; unlike max_connections for MQ links, no
    // attribute is required here.
    linkParams = new RVLinkParamsNFactory(guid,
                                         linkName,
                                         service,
                                         network,
                                         daemon,
                                         certServerName,
                                         certServerLedger,
                                         options);
    return linkParams;
  }
  
  /**
   * Builds SubParams for both add and alter. The GUID comes from the message itself and every
   * other field from the attribute table.
   */
  private SubParams getSubscriberInfo (MgwNotifMsg notifMsg)
    throws SQLException, MgwAdminException
  {
    Hashtable        attrs;
    String           queueName;
    String           consumerName;
    String           destination;
    String           transformation;
    String           ruleCondition;
    String           exceptionQueue;
    boolean          isInbound;
    boolean          createAgent;
    boolean          jmsSubscriber;
    String           guid;
    int              configState;
    int              flags;
    Hashtable        options;
    SubParams        subInfo;
    
    attrs          = AdminUtil.getAttributes(notifMsg);
    guid           = MgwUtil.bytesToHex(notifMsg.getGuid());
    
    consumerName   = AdminUtil.getString(attrs, "subscriber_id");
    queueName      = AdminUtil.getString(attrs, "queue_name");
    destination    = AdminUtil.getString(attrs, "destination");
    ruleCondition  = AdminUtil.getString(attrs, "rule");
    transformation = AdminUtil.getString(attrs, "transformation");
    // The subscriber is inbound only when prop_type is 2.
    isInbound      = AdminUtil.getInt(attrs, "prop_type") == 2;
    exceptionQueue = AdminUtil.getString(attrs, "exception_queue");
    configState    = AdminUtil.getInt(attrs, "config_state");
    
    // A subscriber still in the CREATE_USER state is rejected with error 201. For every other
    // state, createAgent is true only when the state equals CREATE_AGENT.
    if (configState == DBConstants.CREATE_USER.intValue())
    {
      throw new MgwAdminException(201,
                                  "Subscriber in illegal state CREATE_USER");
    }
    else
    {
      createAgent  = (configState == DBConstants.CREATE_AGENT.intValue());
    }
    flags          = AdminUtil.getInt(attrs, "flags");
    // Only the lowest bit of flags is used: it marks a JMS subscriber. For example,
    // flags 3 gives true and flags 2 gives false.
    jmsSubscriber  = ((flags & 1) != 0);
    
    options        = AdminUtil.getHashtable(attrs, "options");
    subInfo = new SubParams(guid, consumerName, queueName, destination,
                                   ruleCondition, transformation, isInbound,
                                   exceptionQueue, createAgent, jmsSubscriber, options);
    
    return subInfo;
  }

  private SchParams getScheduleInfo (MgwNotifMsg notifMsg)
    throws SQLException, MgwAdminException
  {
    int           action;
    Hashtable     attrs;
    String        source;
    String        destination;
    String        guid;
    Integer       latency;
    BigDecimal    latencyVal;
    int           scheduleState;
    int           propType;
    String        scheduleName;
    boolean       enabled;
    boolean       isInbound;
    SchParams scheduleInfo;
    
    // The Integer action code is unboxed here and only chooses the trace label below.
    action         = notifMsg.getAction();
    attrs          = AdminUtil.getAttributes(notifMsg);
    
    guid           = MgwUtil.bytesToHex(notifMsg.getGuid());
    scheduleName   = AdminUtil.getString(attrs, "schedule_id");
    source         = AdminUtil.getString(attrs, "source");
    destination    = AdminUtil.getString(attrs, "destination");
    propType       = AdminUtil.getInt(attrs, "prop_type");
    // As for subscribers, the schedule is inbound only when prop_type is 2.
    isInbound      = (propType == 2);

    scheduleState  = AdminUtil.getInt(attrs, "state");
    // Any state other than 1, including 0, leaves the schedule disabled.
    enabled        = (scheduleState == 1); // 1 = enabled

    latencyVal     = AdminUtil.getNumber(attrs, "latency");
    latency        = null;
    if (latencyVal != null)
    {
      // Latency arrives as a BigDecimal and is truncated toward zero, so 2.7 becomes 2 and -2.7
      // becomes -2. Values outside the int range wrap, because BigInteger.intValue keeps only the
      // low 32 bits. A missing latency stays null rather than 0.
      latency = new Integer(latencyVal.toBigInteger().intValue());
    }
    
    if (m_tracer.isLevel(2))
    {
      String operation;
      // Action 18 is the create code routed here by handleMessage; the only other caller, code 19,
      // gets the alter label.
      if (action == 18)
      {
        operation = "Creating schedule";
      }
      else
      {
        operation = "Altering schedule";
      }
      m_tracer.trace(operation+
                     "Schedule -- schedule_id: " + scheduleName +
                     "\nSchedule -- source: " + source +
                     "\nSchedule -- destination: " + destination +
                     "\nSchedule -- prop_type: " + propType +
                     "\nSchedule -- enabled?: " + enabled +
                     "\nSchedule -- latency: " + latency,
                     2);
    }
    
    // SchParams receives the hex GUID, the inbound and enabled flags computed above, and a latency
    // that may be null.
    scheduleInfo = new SchParams(guid, scheduleName, source, destination,
                                         latency, isInbound, enabled);
    
    return scheduleInfo;
  }
  
}
