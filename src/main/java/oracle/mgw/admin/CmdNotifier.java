/*
 * Handles the agent's command notifications by dispatching each message on its action code:
 * shutdown, ping, a log entry, or waking the config notifier. A ping sets m_pinged and commits a
 * reply with action 101 on the destination; the next time no message is available, the destination
 * is purged and the flag is cleared. Each call to msgLoopProcessing1 runs the superclass step
 * first and then checks the gateway table for a terminate request or a job id that no longer
 * matches.
 */
package oracle.mgw.admin;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import oracle.mgw.admin.sqlj.MgwNotifMsg;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.MGWException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.engine.Agent;

public class CmdNotifier extends NotificationProcessor {

/**
 * Set only by a ping and cleared only in noMessageAvailable, so a purge of the destination happens
 * only after a ping has been answered and the incoming side is then empty.
 */
private boolean m_pinged = false;

/**
 * Value passed to the superclass constructor in its timeout position.
 */
public static final Integer TIMEOUT = new Integer(3);

public CmdNotifier(DBParams dbParms, Agent mgwNode) {
    super(dbParms, null, mgwNode, TIMEOUT, true, "CmdNotifier", MgwLog.CMNOTIFIER);
  }
/**
 * When the system property is "pipe", database pipes are used; otherwise queues are used.
 * isDest true selects the response side and false the notify side. A non-default agent gets its
 * own queue; for example, agent "A1" uses "SYS.MGW_NFY_A1".
 */
protected DBMsgSrc createMsgSrc(Connection con, boolean isDest) 
    throws SQLException, MgwAdminException {
  DBMsgSrc msgSrc = null;
  
  String mode = System.getProperty("oracle.mgw.ping_msg_src");

  // The match ignores case, so "PIPE" also selects pipes; a null or any other value selects
  // queues.
  if (mode != null && mode.equalsIgnoreCase("pipe")) {
    if (isDest) {
      msgSrc = new DBPipe(getConnection(), "Mgw_Response_Pipe", true);
    } else {
      msgSrc = new DBPipe(getConnection(), "Mgw_Notify_Pipe", true);
    }
  } else  {
    String name = m_agent.getAgentName();
    if (isDest) {
      // The default agent uses fixed queue names; any other agent's name is appended to a prefix
      // instead.
      if (MgwUtil.isDefaultAgentName(name)) {
        msgSrc = new DBQueue(getConnection(), "SYS.Mgw_Response_Queue");    	
      } else {
        msgSrc = new DBQueue(getConnection(), "SYS.MGW_RSP_" + name);    	
    	}
    } else {
      if (MgwUtil.isDefaultAgentName(name)) {
        msgSrc = new DBQueue(getConnection(), "SYS.Mgw_Notify_Queue");
      } else {
        msgSrc = new DBQueue(getConnection(), "SYS.MGW_NFY_" + name);      	
      }
    }
  }
  return msgSrc;
}
protected void handleMessage(MgwNotifMsg msg) 
    throws SQLException, MgwAdminException, MGWException, FatalException {
  // Calling intValue on a null action throws NullPointerException before the switch is reached.
  int action = msg.getAction().intValue();
  
  switch (action) {
        case 1: // shutdown
          handleShutdownMsg(msg);
      break;
        case 2: // ping
          // The flag is set before the reply is sent, so the purge in noMessageAvailable applies
          // even if sending fails afterwards.
          m_pinged = true;
          ping();
      break;
    case 28: // log entry
      // writeLogEntry reads the text, facility, level, event and component attributes; a component
      // of 0 bypasses the event-level check.
      AdminUtil.writeLogEntry(msg, (MgwLog)m_tracer.getLogger());
      break;
    case 29: // wake up the config notifier
      if (m_tracer.isLevel(3)) {
        m_tracer.trace("A message is in the Notifier queue.", 
                   3);      
      }
      // With no config notifier set, the wake-up is skipped silently.
      if (m_agent.getConfigNotifier() !=  null) {
        m_agent.getConfigNotifier().wakeThread();
      }
      break;
        default:
          // Unknown actions are logged rather than thrown, so handleMessage returns normally for
          // them.
          m_tracer.log("unknown notification message type "
                                                + action);
      }
}

  protected void noMessageAvailable() 
    throws MgwAdminException, SQLException {
    if (m_pinged) {
      if (m_dbMsgDest != null) {
        m_dbMsgDest.purge();
      }
      // Cleared even when m_dbMsgDest is null, so a later empty poll does not try to purge again.
      m_pinged = false;
    }
  }

  protected void msgLoopProcessing1() throws SQLException, MgwAdminException {
		super.msgLoopProcessing1();
    int response = AdminUtil.checkShutdownNeeded(m_agent.getAgentName(),
                                                 m_agent.getJobId(), 
                                                 m_tracer, 
                                                 m_connString, 
                                                 getConnection());
    // A response of 3 means the table row names a different job instance, for example another
    // agent process took over the name; 0 takes neither branch.
    if (3 == response) { // Mismatched Job ID
      shutdownAgent(m_tracer.getLogger().getMsg(610), null, 
                    MgwConstants.SHUTDOWN_ROGUE);
    } else if (1 == response) { // terminate requested
      shutdownAgent(m_tracer.getLogger().getMsg(611), null, 
                    MgwConstants.SHUTDOWN_DBSHUTDOWN);
    }
	}

  private void ping() throws SQLException, MgwAdminException {
    if (m_tracer.isLevel(1)) {
      m_tracer.trace("received notification: PING message", 1);
    }
    MgwNotifMsg msg = new MgwNotifMsg(getConnection());
    // Send reply 
    msg.setAction(new Integer(101));
    // The reply is sent only when m_sendMessages is set, but the commit runs in either case.
    if (m_sendMessages) {
  	  m_dbMsgDest.sendMessage(msg, null);
    }
  	getConnection().commit();
  }

  /**
   * This method always ends in shutdownAgent. A missing sdmode reads as -1 and falls to the
   * default case, which keeps exit mode 5 and appends ": -1" to the reason. An error while reading
   * the message is passed along as the exception. A database failure changes the exit mode to 2.
   */
  private void handleShutdownMsg(MgwNotifMsg msg) {
    String reason = "Shutdown message received: reason unknown";
    int exitMode = MgwConstants.SHUTDOWN_ERROR;
    Exception exception = null;
    
    try {
      Hashtable table = AdminUtil.getAttributes(msg);
      int sdMode = AdminUtil.getInt(table, "sdmode");
      switch (sdMode) {
        case 0:
        case 1:
          exitMode = MgwConstants.SHUTDOWN_NORMAL;
          reason = m_tracer.getLogger().getMsg(680);
          break;
        case 2:
          exitMode = MgwConstants.SHUTDOWN_DBSHUTDOWN;
          reason = m_tracer.getLogger().getMsg(681);
          break;
        case 3:
          exitMode = MgwConstants.SHUTDOWN_ROGUE;
          reason = m_tracer.getLogger().getMsg(682);
          break;
        default:
          reason += ": " + sdMode;
          break;
      }
    } catch (MgwAdminException me) {
      exception = me;
    } catch (SQLException sqe) {
      exception = sqe;
      // Only codes 1089 and 3113 classify as a shutdown; a closed connection (17008) keeps
      // SHUTDOWN_ERROR.
      if (AdminUtil.classifySQLException(sqe) == MgwAdminException.ERROR_DB_SHUTDOWN) { // database failure
        exitMode = MgwConstants.SHUTDOWN_DBSHUTDOWN_ERR;
      }
    }
    shutdownAgent(reason, exception, exitMode);
  }
}
