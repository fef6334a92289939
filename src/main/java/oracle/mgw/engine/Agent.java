/*
 * Runs one gateway agent process. agentMain turns command-line flags into an Agent. start then
 * sets up logging, checks the guid, loads the configuration under the agent config lock, builds
 * the link, destination, job and schedule managers, and starts the polling, command, worker,
 * config-notifier and event threads. The starting thread then blocks in waitForEnd until another
 * thread calls a public shutdown overload, which records an exit code and sets the stop flag.
 * start stops and joins the threads, shuts down the admin and link managers, and returns the exit
 * code, which main passes to System.exit.
 */
package oracle.mgw.engine;

import oracle.mgw.admin.AdminMgr;
import oracle.mgw.admin.CmdNotifier;
import oracle.mgw.admin.ConfigNotifier;
import oracle.mgw.admin.MgwAdminException;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.Event;
import oracle.mgw.common.EventHandler;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwThrWrap;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MgwVersion;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.SchParams;
import oracle.mgw.common.SubParams;
import oracle.mgw.common.ThrowableWrap;
import oracle.mgw.drivers.aq.AQLinkMgr;

public class Agent implements EventHandler
{
  private int             maxMemory;
  /**
   * Read from the configuration in initAgent. The worker array is allocated with exactly this
   * length, and shutdown uses it as the loop bound when stopping and joining workers.
   */
  private int             maxThreads;
  private int             traceLevel;
  private int             heapSize;

  private String          logFile;

  /**
   * Guid from the command line. When it is non-null, start requires it to equal the guid reported
   * by the admin manager and otherwise fails before loading any configuration.
   */
  private String          mgwguid;
  private String          jobid;

  private String          agentName;

  private AdminMgr        admin_mgr;
  private MsgLinkMgr      link_mgr;
  private DestMgr         dest_mgr;

  private JobMgr          job_mgr;
  private SchMgr          sch_mgr;
  private NotifHandler    notifHandler;

  private DBParams        dbparams;
  private Config          config;
  private Scheduler       scheduler;

  /**
   * Each thread field stays null until its creation step runs (the two notifiers in
   * getConfiguration, the rest in initAgent), so shutdown null-checks every one and can clean up
   * after a failure at any point in startup.
   */
  private EventThr        eventThr  = null;
  private PollingThr      pollingThr = null;
  private ConfigNotifier  configNotifier = null;
  private CmdNotifier     cmdNotifier = null;
  private Worker[]        worker;

  /**
   * m_stop_flag is only read and written while holding m_stop_lock: waitForEnd waits on this
   * monitor until stopAgent sets the flag and calls notifyAll.
   */
  private Object        m_stop_lock = new Object();
  private boolean       m_stop_flag = false;

  private static final String FACILITY     = "Engine";

  private static final int COMPONENT = 16;

  private        MgwLog    logger     = null;

  // DO NOT RENUMBER THESE!
  private static final int STARTUP_EXIT		= -100;
  private static final int ERROR_EXIT		= -101;
  private static final int VERSION_EXIT		= -102;
  private static final int DBSHUTDOWN_EXIT	= -103;
  private static final int DBSHUTDOWN_ERR_EXIT	= -104;
  private static final int ROGUE_EXIT       = -105;
  private static final int BROKEN_EXIT      = -106;
  /**
   * NORMAL_EXIT is the only non-negative code; agentMain returns these values and main hands them
   * to System.exit as the process status.
   */
  private static final int NORMAL_EXIT		= 0;

  /**
   * Compared with the -version flag in agentMain: any value other than this or 0 ends the run with
   * VERSION_EXIT before an Agent is built.
   */
  public static final int VERSION = 3;
  /**
   * m_exitSyncObj serves only as the monitor for setExitValue. m_exitValue starts at ERROR_EXIT,
   * so a run that ends without any shutdown mode being recorded returns -101.
   */
  private byte[] m_exitSyncObj = new byte[0];
  private int m_exitValue = ERROR_EXIT;

  /**
   * Only stores the arguments, bundling the connection values into a DBParams; no logging or
   * database work happens until start.
   */
  public Agent(String database, String username, String pw, String connType,
      int traceLevel, String logFile, int heapSize,
      String guid, String jobid, String agentName)
  {
    this.dbparams = new DBParams(database, username, pw, connType);
    this.traceLevel = traceLevel;
    this.logFile = logFile;
    this.heapSize = heapSize;
    this.mgwguid = guid;
    this.jobid = jobid;
    this.agentName = agentName;
  }

  /**
   * Runs the whole agent lifetime and returns its exit code. Any throwable from setup or waiting
   * is caught and logged once a logger exists, and shutdown runs afterwards in every path, so
   * threads started before a failure are still stopped.
   */
  public int start()
  {
    try {
      // The same MgwThrWrap instance is registered with ThrowableWrap and handed to the logger
      // when it is created.
      MgwThrWrap wrap = new MgwThrWrap();
      ThrowableWrap.setWrapper(wrap);
      MgwLog.createLogger(logFile, traceLevel, 0, wrap);
      logger = MgwLog.getMgwLogger();
      // Display the Version banner
      logger.logMsg(Agent.FACILITY, 200, 
                    "MGW Agent version: " + MgwVersion.getFullVersion());

      admin_mgr = new AdminMgr(dbparams, this);
      // Log the component version.
      logger.logMsg(Agent.FACILITY, 200, "MGW Component version: " + admin_mgr.getMgwComponentVersion());
      logger.logMsg(Agent.FACILITY, 200, 
                    "MGW agent name: " + agentName + 
                    ", MGW job instance id: " + jobid +
                    ", MGW database instance: " + admin_mgr.getDbInst());
      if (logger.isTRACE_LITE(COMPONENT))
        logger.trace(Agent.FACILITY, "MGW guid: " + mgwguid, 1, COMPONENT);

      // Check guid
      if (null != mgwguid && 
          !mgwguid.equals(admin_mgr.getMgwGuid())) {
        throw MgwUtil.FatalException(null, 400, 
                                     mgwguid,
                                     admin_mgr.getMgwGuid());
      }

      // Must come before initAgent, which reads config and starts the two notifiers created inside
      // getConfiguration.
      config = getConfiguration();

      logger.logMsg(Agent.FACILITY, 1);

      initAgent();
      admin_mgr.setAgentStateInfo(4, "");

      logger.logMsg(Agent.FACILITY, 2);
      // Blocks this thread until one of the shutdown overloads calls stopAgent.
      waitForEnd();
    }
    catch (MgwAdminException e) {
      if (logger != null)
        logger.exception(Agent.FACILITY, e);
      // Error type 1 proposes DBSHUTDOWN_ERR_EXIT and type 2 proposes BROKEN_EXIT. Other types
      // propose nothing, so the earlier value stands.
      if (e.getErrorType() == 1)
        setExitValue(DBSHUTDOWN_ERR_EXIT);
      else if (e.getErrorType() == 2) 
        setExitValue(BROKEN_EXIT);
    }
    catch (Throwable e) {
      if (logger != null)
        logger.exception(Agent.FACILITY, e);
    }
  
    shutdown();
    if (logger != null) {
      logger.trace(Agent.FACILITY, "Exiting with return code " + m_exitValue, 1, COMPONENT);
      logger.logMsg(Agent.FACILITY, 3);
    }
    // The logger is destroyed last so that shutdown and the exit-code trace can still write to it.
    MgwLog.destroyLogger();
  
    return m_exitValue;
  }

  /**
   * Creates both notifiers, then, holding the admin config lock, purges their pending messages,
   * sets the agent state and reads the configuration. The finally block releases the lock even
   * when a step throws, so a failed load does not leave it held.
   */
  private Config getConfiguration()
    throws MgwAdminException
  {
    Config RetVal;

    cmdNotifier = new CmdNotifier(dbparams, this);
    configNotifier = new ConfigNotifier(dbparams, this);

    try {
      admin_mgr.lockAgentConfig();
      // Purge all commands and notifications 
      cmdNotifier.purgeMessageSources();
      configNotifier.purgeMessageSources();
      admin_mgr.setAgentStateInfo(3,
                                  "Initializing");
      RetVal = admin_mgr.getConfig();
    } finally {
      admin_mgr.unlockAgentConfig();
    }

    return RetVal;
  }

  public void handleEvent(Event event) {
   }

  /**
   * Works in two passes: all stop requests and the scheduler shutdown are issued before any join.
   * Each join then waits up to 10 seconds, so with four workers the joins can take up to
   * (2+4+2)*10 = 80 seconds. Managers are shut down only after the joins. An interrupt abandons
   * the remaining joins but still reaches the manager shutdowns.
   */
  private void shutdown()
  {  
    if (logger != null)
      logger.logMsg(Agent.FACILITY, 25);

    if (eventThr != null)
      eventThr.stopThread(100);
    if (pollingThr != null)
      pollingThr.stopThread(100);
    if (configNotifier != null)
      configNotifier.stopThread(100);
    if (cmdNotifier != null)
      cmdNotifier.stopThread(100);
    if (scheduler != null)
      scheduler.shutdown();

    if (worker != null) {
      // Slots can be null if worker creation stopped partway through initAgent, hence the per-slot
      // check.
      for (int i = 0; i < maxThreads; i++) {
        if (worker[i] != null) {
          worker[i].stopThread(100);
        }
      }
    }

    try {
      if (eventThr != null) {
        eventThr.join(10000);
        if (logger != null && logger.isTRACE_LITE(COMPONENT))
          logger.trace(Agent.FACILITY, "Event Handling thread completed", 1, COMPONENT);
      }
      else if (logger != null && logger.isTRACE_LITE(COMPONENT))
          logger.trace(Agent.FACILITY, "Event Handling thread did not start.", 1, COMPONENT);

      if (pollingThr != null) {
        pollingThr.join(10000);
        if (logger != null && logger.isTRACE_LITE(COMPONENT))
          logger.trace(Agent.FACILITY, "Polling thread completed", 1, COMPONENT);
      }
      else if (logger != null && logger.isTRACE_LITE(COMPONENT))
          logger.trace(Agent.FACILITY, "Polling thread did not start.", 1, COMPONENT);
      
      if (worker != null) {
        for (int i=0; i<maxThreads; i++) {
          if (worker[i] != null) {
            worker[i].join(10000);
            if (logger != null && logger.isTRACE_LITE(COMPONENT))
              logger.trace(Agent.FACILITY, "worker" + i + " completed", 1, COMPONENT);
          }
          else if (logger != null && logger.isTRACE_LITE(COMPONENT))
            logger.trace(Agent.FACILITY, "worker" + i + " did not start.", 1, COMPONENT);
        }
      }
      
      if (configNotifier != null) {
        configNotifier.join(10000);
        if (logger != null && logger.isTRACE_LITE(COMPONENT))
          logger.trace(Agent.FACILITY, "config notifier thread completed", 1, COMPONENT);
      }
      else if (logger != null && logger.isTRACE_LITE(COMPONENT))
          logger.trace(Agent.FACILITY, "config notifier thread did not start.", 1, COMPONENT);

      if (cmdNotifier != null) {
        cmdNotifier.join(10000);
        if (logger != null && logger.isTRACE_LITE(COMPONENT))
          logger.trace(Agent.FACILITY, "command notifier thread completed", 1, COMPONENT);
      }
      else if (logger != null && logger.isTRACE_LITE(COMPONENT))
          logger.trace(Agent.FACILITY, "command notifier thread did not start.", 1, COMPONENT);

    }
    catch(InterruptedException e) {
    }
  
    if (admin_mgr != null)
      admin_mgr.shutdown();
  
    if (link_mgr != null)
      link_mgr.shutdown();
  }

  /**
   * Lower numbers win in setExitValue: ROGUE 1, BROKEN 2, NORMAL and DBSHUTDOWN 3, DBSHUTDOWN_ERR
   * 4, and anything else, including ERROR_EXIT, 5.
   */
  private int getExitPriority(int exitValue)
  {
    int result = 5;
    switch (exitValue)
    {
      case BROKEN_EXIT:
        result = 2;
        break;
      case ROGUE_EXIT:
        result = 1;
        break;
      case DBSHUTDOWN_ERR_EXIT:
        result = 4;
        break;
      case DBSHUTDOWN_EXIT:
      case NORMAL_EXIT:
        result = 3;
        break;
      default:
        break;
    }
    return result;
  }

   /**
    * A proposal replaces the current code only when its priority number is strictly smaller, so
    * ties keep the earlier value. Example: from ERROR_EXIT (5), NORMAL_EXIT (3) is taken; a later
    * DBSHUTDOWN_ERR_EXIT (4) is ignored, while ROGUE_EXIT (1) would replace it.
    */
   private void setExitValue(int exitValue)
   {
     logger.trace(Agent.FACILITY, "proposed exit value: " + exitValue +
                  ", existing exit value: " + m_exitValue, 3, COMPONENT);
     // The compare and the assignment happen under one monitor, so concurrent shutdown calls from
     // different threads cannot interleave between reading and writing m_exitValue.
     synchronized (m_exitSyncObj)
     {
       if (getExitPriority(exitValue) < getExitPriority(m_exitValue))
         m_exitValue = exitValue;
     }
   }

  /**
   * Maps a MgwConstants shutdown mode to an exit code; any mode not matched by a case proposes
   * ERROR_EXIT.
   */
  public void setExitValueFromMode(int mode)
  {
    switch (mode)
    {
      case MgwConstants.SHUTDOWN_NORMAL:
        setExitValue(NORMAL_EXIT);
        break;
      case MgwConstants.SHUTDOWN_DBSHUTDOWN:
        setExitValue(DBSHUTDOWN_EXIT);
        break;
      case MgwConstants.SHUTDOWN_DBSHUTDOWN_ERR:
        setExitValue(DBSHUTDOWN_ERR_EXIT);
        break;
      case MgwConstants.SHUTDOWN_ROGUE:
        setExitValue(ROGUE_EXIT);
        break;
      case MgwConstants.SHUTDOWN_BROKEN:
        setExitValue(BROKEN_EXIT);
        break;
      default:
        setExitValue(ERROR_EXIT);
        break;
    }
  }

  /**
   * Other threads use this to end the agent: it logs, proposes an exit code and releases
   * waitForEnd. The actual teardown runs afterwards on the thread inside start, not on the caller.
   */
  public void shutdown(String message, Throwable throwable, int exitMode)
  {
    if (logger != null)
      logger.log(Agent.FACILITY, message, throwable);
    setExitValueFromMode(exitMode);
    stopAgent();
  }

  public void shutdown(String message, int exitMode)
  {
    shutdown(message, null, exitMode);
  }

  /**
   * Both single-message overloads below use SHUTDOWN_ERROR as the mode.
   */
  public void shutdown(String message, Throwable throwable)
  {
    shutdown(message, throwable, MgwConstants.SHUTDOWN_ERROR);
  }

  public void shutdown(String message)
  {
    shutdown(message, null, MgwConstants.SHUTDOWN_ERROR);
  }

  /**
   * Loops on the flag, so spurious wakeups and ignored interrupts do not end the wait; it returns
   * only after m_stop_flag has been set.
   */
  private void waitForEnd()
  {
    synchronized(m_stop_lock)
    {
      while (!m_stop_flag)
      {
        try
        {
          m_stop_lock.wait();
        }
        catch (InterruptedException ie)
        {
        }
      }
    }
  }

  /**
   * Builds state in dependency order. Links come before the AQLinkMgr; destinations need link_mgr;
   * jobs need the schedules to choose their enabled state and interval. Threads are started only
   * after every job exists, the config notifier gets its handler before it starts, and the event
   * thread starts last.
   */
  private void initAgent() throws FatalException
  {
    int links, dests, subs, schs;
    SubParams subParams;
    DestParams destParams;
    SchParams schParams;

  // Get Configuration Parameters
   
    int maxConnections = config.agentParams.getMaxConnections();
    maxMemory = config.agentParams.getMaxMemory();
    maxThreads = config.agentParams.getMaxThreads();

    logger.logMsg(Agent.FACILITY, 23, String.valueOf(maxThreads));

    // Created here but started only after all jobs are built.
    pollingThr = new PollingThr(this);

    // Initialize Link and Connection Managers
    link_mgr = new MsgLinkMgr();
    links = config.links.size();
    for (int i=0; i<links; i++) {
      MsgLinkParamsNFactory params = (MsgLinkParamsNFactory)config.links.elementAt(i);
      link_mgr.addLink(params, maxThreads);
    }
  
    AQLinkMgr aqlinkmgr = new AQLinkMgr(getAgentName(), dbparams, maxConnections, maxThreads);
    link_mgr.setAQLinkMgr(aqlinkmgr);
  
    // Create Destinations
    dest_mgr = new DestMgr(admin_mgr, aqlinkmgr);
    dests = config.dests.size();
    for (int i=0; i<dests; i++) {
      destParams = (DestParams)config.dests.elementAt(i);
      dest_mgr.addForeignDest(link_mgr, destParams);
      logger.logMsg(Agent.FACILITY, 7, 
                    destParams.getDestID() + "@" + destParams.getLinkName(),
                    destParams.getNativeName());
    }
  
    // Create Job queues
    job_mgr = new JobMgr(this);
    scheduler = new Scheduler(this, maxMemory);

    // Create Schedules
   
    sch_mgr = new SchMgr();
    schs = config.schedules.size();
    for (int i = 0; i<schs; i++) {
      schParams = (SchParams)config.schedules.elementAt(i);
      SchData schData = new SchData(schParams);
      sch_mgr.addSch(schData);
      logger.logMsg(Agent.FACILITY, 9, 
                    (schParams.getScheduleID()
                      + " (" + schParams.getSrcQueueName() + " --> " + 
                     schParams.getDestQueueName() + ")"));
    }
  
    // Create Subscribers and put them on the start list,
    subs = config.subscribers.size();
    for (int i=0; i<subs; i++) {
     subParams = (SubParams)config.subscribers.elementAt(i);
     int  enabled;
     // Invalid subscribers keep this default. Valid ones with a schedule latency use that value
     // multiplied by 1000, e.g. latency 30 gives an interval of 30000.
     long interval = MgwConstants.pollingInterval();  // Default to no schedule
     if ( subParams.isValid() )
     {
       SchData schData = sch_mgr.findScheduleForSub(subParams);
       // The job gets 1 only when a matching schedule exists and is enabled, 0 when there is no
       // schedule or it is disabled, and 2 for an invalid subscriber.
       enabled = (schData != null && schData.m_enabled) ? 
                   1 : 0;
       if ( schData != null && schData.m_latency != null )
         interval = schData.m_latency.intValue() * 1000;
     }
     else
       enabled =  2;  // invalid subscriber

     job_mgr.createJob(subParams, enabled, interval);   
     logger.logMsg(Agent.FACILITY, 14, 
                   (subParams.getSubscriberID() + 
                      " (" + subParams.getSrcQueueName() + " --> " + 
                     subParams.getDestQueueName() + ")"));
    }
  
    // Start the notification threads
    pollingThr.start();
    // cmdNotifier was built in getConfiguration; the config notifier is started later, after the
    // workers and the pending-subscriber cleanup.
    cmdNotifier.start();

    // Create and start worker threads.
    worker = new Worker[maxThreads];
    for (int i = 0; i < maxThreads; i++) {
      worker[i] = new Worker(i, this);
      worker[i].start();
    }
  
    job_mgr.cleanDeletedPendingSubs();
    // Start the config notification thread
    notifHandler = new NotifHandler( this );
    // The handler must be attached before start so the notifier has somewhere to send
    // notifications once it runs.
    configNotifier.setNotifHandler( notifHandler );
    configNotifier.start();

    // Create and start event handling thread.
    eventThr = new EventThr(this);
    eventThr.start();
  } 

    /**
     * Because the flag is set before notifyAll and waitForEnd tests it before waiting, a call that
     * arrives before waitForEnd begins still ends the wait immediately.
     */
    private void stopAgent()
  {
    synchronized(m_stop_lock)
    {
      m_stop_flag = true;
      m_stop_lock.notifyAll();
    }
  } 

    /**
     * These accessors return null until the matching setup step in start or initAgent has run.
     */
    public MsgLinkMgr getLinkMgr()
  {
    return link_mgr;
  }

    public JobMgr getJobMgr()
  {
    return job_mgr;
  }

  public AdminMgr getAdminMgr()
  {
    return admin_mgr;
  }

  public Scheduler getScheduler()
  {
    return scheduler;
  }

    public DestMgr getDestMgr()
  {
    return  dest_mgr;
  }

    public SchMgr getSchMgr()
  {
    return sch_mgr;
  }

  public PollingThr getPoller() { return pollingThr; }

    public MgwLog getLogger()
  {
    return logger;
  }

    protected DBParams getDBParams()
  {
    return dbparams;
  }

    public ConfigNotifier getConfigNotifier()
  { 
    return configNotifier;
  }

  public CmdNotifier getCmdNotifier()
  { 
    return cmdNotifier;
  }

  public int getMaxThreads()
  {
    return maxThreads;
  }

  public String getAgentName()
  {
    return agentName;
  }

    public String getJobId()
  {
    return jobid;
  }

    /**
     * Matches most flags case-insensitively, but -logLevel, -version and -logFile must match
     * exactly. Each flag consumes the next argument, a flag in the last position sets nothing, and
     * null or unknown arguments are skipped. Returns the code from start, or VERSION_EXIT or
     * STARTUP_EXIT.
     */
    public static int agentMain( String[] args, int heapSize )
  {
    int            traceLevel  = 0;
  String         logFile   = null;
  String         database  = null;
  String         username  = null;
  String         password  = null;
  String         connType  = null;
  String         mgwguid   = null;
  String         jobid    = null;
  String         agentName   = null;
  String         value;
  int            exitCode = Agent.ERROR_EXIT;
  Agent retAgent;

  try
  {
    // Parse the command line
    for (int index=0; index<args.length; index++) {
      if (args[index] != null) {
        if (args[index].equalsIgnoreCase("-database")) {
          index++;
          if (index<args.length)
            database = args[index];
        }
        else if (args[index].equalsIgnoreCase("-username")) {
          index++;
          if (index<args.length)
            username = args[index];
        }
        else if (args[index].equalsIgnoreCase("-password")) {
          index++;
          if (index<args.length)
            password = args[index];
        }
        else if (args[index].equalsIgnoreCase("-connType")) {
          index++;
          if (index<args.length)
            connType = args[index];
        }
        else if (args[index].equalsIgnoreCase("-mgwguid")) {
          index++;
          if (index<args.length)
            mgwguid = args[index];
        }
        else if (args[index].equalsIgnoreCase("-jobid")) {
          index++;
          if (index<args.length)
                jobid = args[index];
        }
        else if (args[index].equalsIgnoreCase("-agentName")) {
          index++;
          if (index<args.length)
            agentName = args[index];
        }
        else if (args[index].equals("-logLevel")) {
          index++;
          // A missing or non-numeric level is ignored, and the trace level stays 0.
          value = (index<args.length) ? args[index] : null;
          try {
            if (value != null)
              traceLevel = new Integer(value).intValue();
          } catch(NumberFormatException nfe) {
          }
        }
        else if (args[index].equals("-version")) {
          index++;
          value = (index<args.length) ? args[index] : null;
          // A missing value leaves 0 and is accepted; a non-numeric value returns VERSION_EXIT.
          // Example: "-version 2" returns -102 before any Agent is built, while "-version 3"
          // continues.
          int version = 0;
          try {
            if (value != null)
              version = new Integer(value).intValue();
          } 
          catch(NumberFormatException nfe) {
            return VERSION_EXIT;
          }

          if (version != Agent.VERSION && version != 0)
            return VERSION_EXIT;
        }
        else if (args[index].equals("-logFile")) {
          index++;
          if (index<args.length)
            logFile = args[index];
        }
      }
    }

    // Supplies a default connection type when -connType is absent.
    if( null == connType )
      connType = "oci";

    // DEBUG SUPPORT //
    int sleepTime = MgwUtil.getIntProperty(MgwConstants.DEBUG_SLEEP_TIME, 0);
    if (sleepTime > 0) {
      try { Thread.currentThread().sleep(sleepTime * 1000); } catch (InterruptedException e) {
      }
    }

    retAgent = new Agent(database, username, password, connType, traceLevel, 
                         logFile, heapSize, mgwguid, jobid, agentName);
    exitCode = retAgent.start();
  }
  catch (RuntimeException e)
  {
    // Runtime exceptions and errors escaping parsing, construction or start end the run with
    // STARTUP_EXIT. The logger is checked first because the failure may come before start created
    // it.
    if( null != MgwLog.getMgwLogger())
    {
      MgwLog.getMgwLogger().logMsgEx(FACILITY, 3, e);
    }
    return Agent.STARTUP_EXIT;
  }
  catch (Error e)
  {
    if( null != MgwLog.getMgwLogger())
    {
      MgwLog.getMgwLogger().logMsgEx(FACILITY, 3, e);
    }
    return Agent.STARTUP_EXIT;
  }

  return exitCode;
}

  public static void main(String[] args)
 {
   // Passes 64 as heapSize; the returned code becomes the process exit status.
   System.exit(agentMain(args, 64));
 }
}
