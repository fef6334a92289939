/*
 * Receives configuration and control notifications and forwards each to the component that owns
 * the affected object: connection data goes to the admin manager, both notifiers and the AQ link
 * manager, while links, queues, subscribers and schedules go to the link, destination, job and
 * schedule managers. Schedule changes update the schedule registry first and then push latency and
 * activation to the matching jobs. Every public method is synchronized on the handler, so
 * notifications are applied one at a time. Job latency is computed as the schedule latency in
 * seconds times 1000, or the polling interval when the schedule gives none.
 */
package oracle.mgw.engine;

import java.util.Hashtable;

import oracle.mgw.common.DBParams;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.Event;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.SchParams;
import oracle.mgw.common.SubParams;

// Class to handle notification requests.
// The handling mostly finds the manager to which the request should be sent to.

public class NotifHandler
{
  /**
   * Manager references are read from the agent once, in the constructor, so the agent must already
   * hold its managers when this handler is built; later replacement of a manager in the agent is
   * not seen here.
   */
  private Agent      m_agent;
  private MsgLinkMgr m_linkMgr;
  private DestMgr    m_destMgr;
  private JobMgr     m_jobMgr;
  private SchMgr     m_schMgr;
  private MgwLog     m_logger;
  static final private String FACILITY = "Notif Handler";

  public NotifHandler(Agent agent)
  {
    m_agent = agent;
    m_linkMgr = m_agent.getLinkMgr();
    m_destMgr = m_agent.getDestMgr();
    m_jobMgr  = m_agent.getJobMgr();
    m_schMgr  = m_agent.getSchMgr();
    m_logger = MgwLog.getMgwLogger();
  }
  
  public synchronized void  updateAgentConnection(String database, String userName, 
	         String password, String connType)
  {
    // One DBParams instance is shared by all four receivers, so they all get identical connection
    // settings.
    DBParams dbParams = new DBParams(database, userName, password, connType);
    m_agent.getAdminMgr().setConnectionInfo(dbParams);
    m_agent.getCmdNotifier().setConnectionInfo(dbParams);
    m_agent.getConfigNotifier().setConnectionInfo(dbParams);
    m_linkMgr.getAQLinkMgr().alterLink_dbParams(dbParams);
  }

  public synchronized void  updateAgentConfig(int maxConn)
  {
    m_linkMgr.getAQLinkMgr().alterLink_maxConns(maxConn);
  }

  public synchronized void createMsgLink(MsgLinkParamsNFactory p) 
                                                     throws FatalException
  {
    // The agent's thread limit is passed along so the link manager can size the new link against
    // it.
    m_linkMgr.addLink(p, m_agent.getMaxThreads());
  }

  public synchronized void alterMsgLink(MsgLinkParamsNFactory p) 
  {
    m_linkMgr.alterLink(p);
  }

  public synchronized void removeMsgLink(String linkGuid)
  {
    m_linkMgr.delLink(linkGuid);
  }
  
  public synchronized void registerQueue(DestParams p) 
                                             throws FatalException
  {
    m_destMgr.addForeignDest(m_linkMgr, p);
    m_logger.logMsg(FACILITY, 7, p.getDestID()+"@"+p.getLinkName(), p.getNativeName());
  }

  public synchronized void unregisterQueue(String guid) 
                                              throws FatalException
  {
    String destName = m_destMgr.removeForeignDest(guid);
    if (destName != null)               // log event with destination name
      m_logger.logMsg(FACILITY, 8, destName);
    else                                // log destination guid, if name is null
      m_logger.logMsg(FACILITY, 8, guid);
  }

  public synchronized void addSubscriber(SubParams p) 
                                                throws FatalException
  {
    
    SchData schData = null;
    int state;
    // Default latency, kept when the subscriber matches no schedule or its schedule has no
    // latency.
    long jobLatency = MgwConstants.pollingInterval();

    
    // Resulting state is 1 when a matching schedule exists and is enabled, 0 when there is no
    // schedule or it is disabled, and 2 for an invalid subscriber.
    if (p.isValid())                 // subscriber is valid
    {                                // look up the schedule of the subscriber
      schData = m_schMgr.findScheduleForSub(p);
      // job is activated only if it belongs to an enabled schedule
      state = (schData != null && schData.m_enabled) ? 1 : 0;
      // Schedule latency is in seconds; for example 30 becomes 30000 ms for the job.
      if (schData != null && schData.getSchLatency() != null)     // latency is specified in schedule
        jobLatency = schData.getSchLatency().intValue()* 1000;
    }
    else                              // job is invalid
    {
      state = 2;
    }
    
    // A job is created even for an invalid subscriber, only with state 2, so it still exists for
    // later alter, reset or remove requests.
    m_jobMgr.createJob(p, state, jobLatency);

    m_logger.logMsg(FACILITY, 14, p.getSubscriberID() + " (" + 
            p.getSrcQueueName() + " --> " + p.getDestQueueName() + ")");
  }

  public synchronized void alterSubscriber(SubParams p) 
                                             throws FatalException, GatewayException
  {
    m_jobMgr.updateJob(p);
    m_logger.logMsg(FACILITY, 16, p.getSubscriberID());
  }

  public synchronized void removeSubscriber(String guid, boolean force) 
                                                               throws FatalException 
  {
    m_jobMgr.removeJob(guid, force);
  }

  public synchronized void schedule(SchParams p) 
                                             throws FatalException, GatewayException
  {
    SchData schData = new SchData(p);
    // addSch throws FatalException on a duplicate guid or schedule ID, before anything is logged
    // or any job is touched.
    m_schMgr.addSch(schData);         // register the new schedule
    m_logger.logMsg(FACILITY, 9, p.getScheduleID() + 
                 " (" + p.getSrcQueueName() + " --> " + p.getDestQueueName() + ")");
    
    // Same latency rule as addSubscriber: a null latency falls back to the polling interval,
    // otherwise seconds times 1000.
    long nextLatency = schData.getSchLatency() == null ? 
                       MgwConstants.pollingInterval()  : schData.getSchLatency().intValue() * 1000;
                       
    // Latency is applied to the jobs first, then their activation is set to match the schedule's
    // initial enabled flag.
    m_jobMgr.setJobLatency(schData, nextLatency);  // propagate change to job
    if (schData.m_enabled)
      m_jobMgr.activateJobs(schData);
    else
      m_jobMgr.deactivateJobs(schData);
  }

  public synchronized void unschedule(String schGuid) throws FatalException, GatewayException
  {
    // delSchByGuid throws GatewayException for an unknown guid, so schData is non-null here; jobs
    // are deactivated only if the schedule was enabled, since jobs of a disabled schedule are
    // already inactive.
    SchData schData = m_schMgr.delSchByGuid(schGuid);
    m_logger.logMsg(FACILITY, 10, schData.m_schID);
    if (schData.m_enabled)
      m_jobMgr.deactivateJobs(schData);
  }

  public synchronized void alterSchedule(SchParams p) 
                                            throws GatewayException
  {
    SchData schData;
    
    // Throws GatewayException for an unknown guid; only the latency is changed, and the enabled
    // flag and queue names stay as registered.
    schData = m_schMgr.getSchByGuid(p.getGuid());
    schData.setSchLatency(p.getLatency());

    long nextLatency = schData.getSchLatency() == null ? MgwConstants.pollingInterval() : schData.getSchLatency().intValue()* 1000;   
    m_jobMgr.setJobLatency(schData, nextLatency);  // propagate change to job
    m_logger.logMsg(FACILITY, 11, p.getScheduleID());
  }

  public synchronized void enableSchedule(String schGuid) 
                                              throws FatalException, GatewayException
  {
    SchData schData;
    
    schData = m_schMgr.getSchByGuid(schGuid);
    m_logger.logMsg(FACILITY, 12, schData.m_schID);
    // Acts only on a real transition; enabling an already enabled schedule just logs the event.
    if (! schData.m_enabled)
    {
      schData.m_enabled = true;
      m_jobMgr.activateJobs(schData);
    }
  }

  public synchronized void disableSchedule(String schGuid) 
                                               throws FatalException, GatewayException
  {
    SchData schData;
    
    schData = m_schMgr.getSchByGuid(schGuid);
    m_logger.logMsg(FACILITY, 13, schData.m_schID);
    // Mirror of enableSchedule: only an enabled schedule is switched off and has its jobs
    // deactivated.
    if (schData.m_enabled)
    {
      schData.m_enabled = false;
      m_jobMgr.deactivateJobs(schData);
    }
  }

  public synchronized void setLogLevel(int logLevel) 
  {
    m_logger.setLogCompLevels(logLevel);
    m_logger.logMsg(FACILITY, 21, String.valueOf(logLevel));
  }

  public synchronized void setLogEvents(int logEvents, int components) 
  {
    m_logger.setLogCompEvents(logEvents, components);
    // Values are logged in hexadecimal, for example 255 is written as ff.
    m_logger.logMsg(FACILITY, 24, Integer.toHexString(logEvents),
                                  Integer.toHexString(components));
  }

  public synchronized void resetSubscriber(String guid) 
                                           throws FatalException
  {
    m_jobMgr.resetJob(guid);
  }
  
  public synchronized void cleanLogQueues()
                                           throws FatalException 
  {
    m_logger.logMsg(FACILITY, 200, "cleaning log queues not implemented.");
  }
  
  public synchronized void resetSubMissingLogRec(String guid) 
                                                 throws FatalException
  {
    m_jobMgr.resetSubMissingLogs(guid);
    m_logger.logMsg(FACILITY, 200, "resetting subscriber: recovering from missing log record");
  }
  
  public synchronized void resetSubMissingMsg(String guid) 
                                                          throws FatalException
  {
    m_jobMgr.resetSubMissingMsgs(guid);
  }

  public synchronized void notifyMgrs(String mgrName, String evName, Hashtable params) 
                                                                 throws FatalException
  {
    // Manager names match case-insensitively, so "jobmgr" reaches the job manager; an unrecognized
    // name builds the event but delivers it nowhere, without an error.
    Event evt = new Event(2, evName, params);
    // propagate the event to the selected module
    if ("Agent".equalsIgnoreCase(mgrName))
      m_agent.handleEvent(evt);
    else if ("JobMgr".equalsIgnoreCase(mgrName))
      m_jobMgr.handleEvent(evt);
    else if ("SchMgr".equalsIgnoreCase(mgrName))
      m_schMgr.handleEvent(evt);
    else if ("DestMgr".equalsIgnoreCase(mgrName))
      m_destMgr.handleEvent(evt);
    else if ("MsgLinkMgr".equalsIgnoreCase(mgrName))
      m_linkMgr.handleEvent(evt);
    else if ("AQLinkMgr".equalsIgnoreCase(mgrName))
      m_linkMgr.getAQLinkMgr().handleEvent(evt);
    else if ("ConfigNotifier".equalsIgnoreCase(mgrName))
      m_agent.getConfigNotifier().handleEvent(evt);
    else if ("CmdNotifier".equalsIgnoreCase(mgrName))
      m_agent.getCmdNotifier().handleEvent(evt);
  }
}
