package oracle.mgw.engine;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.mgw.common.Event;
import oracle.mgw.common.EventHandler;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.SubParams;

/**
 * This object manages the MGW jobs. Access to the job table is guarded by
 * a scan/update lock.
 */
public class JobMgr implements EventHandler
{
    // Hashtable of JobData
    private Hashtable               jobtab;
    /**
     * Increased on every add or remove, never on update; getVersion lets a reader holding an
     * earlier value tell that the set of jobs has changed.
     */
    private int                     jobTabVersion;
    private Agent                   agent;
    private int                     scanCount;
    /**
     * Number of writers blocked in lockJobsForUpdate. While it is non-zero, new scans wait, so a
     * steady stream of scans cannot hold off an update forever.
     */
    private int                     updateIntentCount;
    private boolean                 updating;
    private Object                  jobtabSync;
    private MgwLog                  logger;
    private DestMgr                 destMgr;
    /**
     * Maps guid to subscriber id, the key of jobtab. It is kept in step with jobtab on every add
     * and remove.
     */
    private Hashtable               nameNguid;
    private static final String FACILITY = "Engine";

    // Event Variables
    protected static final String EVO_SUB_NAME = "SUBNAME";

    /**
     * Constructor
     * @param agent
     * 
     */
    public JobMgr(Agent agent)
    {
        this.agent = agent;
        jobtab = new Hashtable();
        jobTabVersion = 1;
        jobtabSync = new Object();
        scanCount = 0;
        updateIntentCount = 0;
        updating = false;
        destMgr = agent.getDestMgr();
        nameNguid = new Hashtable();
        logger = MgwLog.getMgwLogger();
    }

    /**
     * Create a temporary job list for the scan.
     * @return the temporary job list.
     */
    public JobList createJobList()
    {
        return new JobList(this);
    }

    /**
     * Create and add a Subscriber to the job table.
     * @param params application defined parameters from the creation message.
     * @param mode creation mode, 1 = activate after creating
     * @param latency latency timer for the Subscriber.
     * @throws FatalException
     */
    public void createJob(SubParams params, int mode, long latency) 
        throws FatalException
    {
        JobData data = null;
        try
        {
          lockJobsForUpdate();
          // A duplicate subscriber id fails with 406 before the table is touched.
          JobData adata = (JobData)jobtab.get(params.getSubscriberID());
          if (adata != null)
            throw MgwUtil.FatalException(null, 406, params.getSubscriberID());
          // Only mode 2 passes true here. Mode 1 is handled after the lock is released.
          data = new JobData(params, destMgr,
                             agent, mode == 2 ? true:false);
          data.setLatency(latency);

          jobtab.put(params.getSubscriberID(), data);
          nameNguid.put(params.getGuid(), params.getSubscriberID());
          jobTabVersion++;
        }
        finally
        { unlockJobsForUpdate(); }
        
        // Activation runs outside the update lock. If it fails, the error is only logged and the
        // job stays in the table.
        if (mode == 1)
		{ 
			try
			{
				data.activate();
			}
			catch( GatewayException gwe )
			{
			    //This exception is only logged. Object was already created above.
				logger.logMsgEx( FACILITY, 411,  data.pid, gwe );
			}
		}
    }

    /**
     * Deactivate and delete the Subscriber.
     * @param guid the Subscriber to delete
     * @throws FatalException
     */
    public void removeJob(String guid, boolean force) throws FatalException
    {
        JobData data = null;
        // These lookups, and close below, run without any table lock.
        String pid = (String)nameNguid.get(guid);

        if (pid == null)
        {
            logger.logMsg(FACILITY, 425, "("+guid+")");
            return;
        }

        data = (JobData)jobtab.get(pid);

        if (data == null)
        {
            logger.logMsg(FACILITY, 425, pid+"("+guid+")");
            return;
        }

        // close is always attempted. The job is removed if close succeeded or force is set;
        // otherwise it stays and message 18 is logged.
        if (!data.close(force) && !force)
        {
            logger.logMsg(FACILITY, 18, pid+" ("+guid+") ");
        }
        else
        {
            lockJobsForUpdate();
            jobtab.remove(pid);
            nameNguid.remove(guid);
            jobTabVersion++;

            logger.logMsg(FACILITY, 15, pid+"("+guid+")");
            unlockJobsForUpdate();
        }
    }

    /**
     * Reset a subscriber.
     * @param guid the Subscriber to reset
     * @throws FatalException
     */
    public void resetJob(String guid) throws FatalException
    {
        try
        {
          lockJobsForScan();
          String pid = (String)nameNguid.get(guid);
          if (pid == null)
            throw MgwUtil.FatalException(null, 425, guid);
    
          JobData data = (JobData)jobtab.get(pid);
          if (data == null)
            throw MgwUtil.FatalException(null, 425, pid);
    
          // A null parameter set is what makes this a reset rather than an alter.
          data.update(null);
          logger.logMsg(FACILITY, 17, pid+" ("+guid+") ");
        }
        finally
        { unlockJobsForScan(); }
    }

    /**
     * Alter an existing Subscriber.
     * @param params SubParams for altered Subscriber.  
     * @throws FatalException
     * @throws GatewayException
     */
    public void updateJob(SubParams params) 
        throws FatalException, GatewayException
    {
        try
        {
          lockJobsForScan();
          JobData data = 
            (JobData)jobtab.get(params.getSubscriberID());
    
          if (data == null)
            throw MgwUtil.FatalException(null, 425, params.getSubscriberID());
    
          data.update(params);
        }
        finally
        { unlockJobsForScan(); }
    }

    /**
     * Activate a Subscriber.
     * @param subId name of Subscriber to activate  
     * @throws FatalException
     * @throws GatewayException
     */
    public void activateJob(String subId) 
        throws FatalException, GatewayException
	{
		try
		{
		  lockJobsForScan();
		  JobData data = (JobData)jobtab.get(subId);
		
		  if (data == null)
			throw MgwUtil.FatalException(null, 425, subId);
		
		  data.activate();
		}
		finally
		{ unlockJobsForScan(); }
	}

	/**
	 * Deactivate a Subscriber.
	 * @param subId name of Subscriber to deactivate
     * @throws FatalException
	 */
	public void deactivateJob(String subId) throws FatalException
	{
		try
		{
		  lockJobsForScan();
		  JobData data = (JobData)jobtab.get(subId);
		
		  if (data == null)
			throw MgwUtil.FatalException(null, 425, subId);
		
		  data.deactivate();
		}
		finally
		{ unlockJobsForScan(); }
	}

	/**
	 * Activate all Subscribers on a source and its scheduled destination queue.
     * @param data prototype Subscriber including source and destination queue 
     * to be activated
     * @throws FatalException
     * @throws GatewayException
	 */
	public void activateJobs(SchData data)
		throws FatalException, GatewayException
	{
		try
		{
		  lockJobsForScan();
		  Object[] le = findMatchingJobs(data);
		  for (int i=0; i<le.length; i++)
		      ((JobData)le[i]).activate();
		}
		finally
		{ unlockJobsForScan(); }
	}

	/**
	 * Deactivate all Subscribers on a source and its scheduled destination queue.
     * @param data prototype Subscriber including source and destination queue 
     * to be deactivated
     * @throws FatalException
	 */
	public void deactivateJobs(SchData data)
		throws FatalException
	{
		try
		{
		  lockJobsForScan();
		  Object[] le = findMatchingJobs(data);
		  for (int i=0; i<le.length; i++)
		      ((JobData)le[i]).deactivate();
		}
		finally
		{ unlockJobsForScan(); }
	}

    /**
     * Set the latency on the affected Subscribers and wake up the poller.
     * @param data source and destination queue to be altered.
     * @param latency new latency for the Subscribers.
     */
    public void setJobLatency(SchData data, long latency)
	{
		try
		{
		  lockJobsForScan();
		  Object[] le = findMatchingJobs(data);
		  for (int i=0; i<le.length; i++)
		    ((JobData)le[i]).setLatency(latency);
		}
		finally
		{ unlockJobsForScan(); }
		
		// The poller is woken only after the scan lock is released, so it can read the new
		// latencies.
		agent.getPoller().notifyPollWaiting();
	}

    /**
     * Process Subscriber specific events.
     * @param event
     */
    @Override
    public void handleEvent(Event event)
    {
        String subName = null;
        // event type 2: admin event
	    if (( null != event ) && (event.getEventType() == 2) )
	    {
	        if (event.isEventName( "dumpLogRec" ) )
            {
                Hashtable evonvs = (Hashtable)event.getEventData();
                if ( null != evonvs )
                    subName = (String)evonvs.get( EVO_SUB_NAME );
            }
        }

        try
        {
          lockJobsForScan();
          // "all" is matched ignoring case. A name that matches no job is silently ignored.
          if (subName == null || subName.equalsIgnoreCase("all"))
          {
              Enumeration list = jobtab.elements();
              while (list.hasMoreElements())
              {
                  JobData data = (JobData)list.nextElement();
                  data.setDumpLogRecs(true);
              }
          }
          else
          {
              JobData data = (JobData)jobtab.get(subName);
              if (data != null)
                  data.setDumpLogRecs(true);
          }
        }
        finally
        { unlockJobsForScan(); }
    }

    /**
     * Cleanup Subscribers marked for deletion.
     * @throws FatalException
     */
    void cleanDeletedPendingSubs() throws FatalException
    {
        // The jobs are copied first so that close, which may block, runs with no table lock. The
        // update lock is held only around each removal.
        lockJobsForScan();
        int             ll = jobtab.size();
        JobData[]       jobl = new JobData[ll];
        Enumeration     list = jobtab.elements();

        try
        {
            for (int i=0; i<ll; i++)
            {
                jobl[i] = (JobData)list.nextElement();
            }
        }
        finally
        { unlockJobsForScan(); }

        // Delete any jobs in the pending delete state (2) that could be closed
        for (int i=0; i<ll; i++)
        {
            JobData data = jobl[i];
            // 2 is the pending-delete state. Jobs in any other state are left alone.
            if (data.jobState != JobData.JOB_DELETED)
                continue;

            if (data.close(false))
            {
                lockJobsForUpdate();
                try
                {
                    jobtab.remove(data.pid);
                    nameNguid.remove(data.guid);
                    jobTabVersion++;
                    logger.logMsg(FACILITY, 15, data.pid+"("+data.guid+")");
                }
                finally
                { unlockJobsForUpdate(); }
            }
            else
                logger.logMsg(FACILITY, 18, data.pid+" ("+data.guid+") ");
        }
    }

    /**
     * The caller must hold the scan lock. A job matches only when source name, destination name
     * and direction are all equal.
     */
    private Object[] findMatchingJobs(SchData data)
    {
        Vector matching = new Vector();

        Enumeration joblist = jobtab.elements();
        while (joblist.hasMoreElements())
        {
            JobData job = (JobData)joblist.nextElement();
            if (!data.m_srcQName.equals(job.srcName) ||
                !data.m_destQName.equals(job.destName) ||
                data.m_isInbound != job.isInbound)
                continue;

            matching.add(job);
        }

        return matching.toArray();
    }

    void resetSubMissingMsgs(String guid) throws FatalException
    {
        try
        {
          lockJobsForScan();
          String pid = (String)nameNguid.get(guid);
          if (pid == null)
            throw MgwUtil.FatalException(null, 425, guid);
    
          JobData data = (JobData)jobtab.get(pid);
          if (data == null)
            throw MgwUtil.FatalException(null, 425, pid);
    
          if (data.setToIgnoreMissingMsgs())
            logger.logMsg(FACILITY, 47, pid+" ("+guid+") ");
          else
            logger.logMsg(FACILITY, 48, pid);
        }
        finally
        { unlockJobsForScan(); }
    }

    void resetSubMissingLogs(String guid) throws FatalException
    {
        try
        {
          lockJobsForScan();
          String pid = (String)nameNguid.get(guid);
          if (pid == null)
            throw MgwUtil.FatalException(null, 425, guid);
    
          JobData data = (JobData)jobtab.get(pid);
          if (data == null)
            throw MgwUtil.FatalException(null, 425, pid);
    
          if (data.setCleanLogRecs(true))
            logger.logMsg(FACILITY, 50, pid+" ("+guid+") ");
          else
            logger.logMsg(FACILITY, 51, pid);
        }
        finally
        { unlockJobsForScan(); }
    }

    /**
     * Mark the beginning of a scan of the job table.
     */
    void lockJobsForScan()
    {
        synchronized (jobtabSync)
        {
            // Many scans may run together. A scan waits while an update is running or any writer
            // is waiting. An interrupt is swallowed and the wait continues.
            while (updating || updateIntentCount != 0)
            try
            { 
                jobtabSync.wait(); 
            }
            catch (InterruptedException ie)
            {}
            scanCount++;
        }
    }

    /**
     * Mark the end of a scan of the job table.
     */
    void unlockJobsForScan()
    {
        synchronized (jobtabSync)
        {
            scanCount--;
            // notifyAll wakes waiting writers as well as scanners. Each of them rechecks its own
            // condition.
            jobtabSync.notifyAll();
        }
    }

    /**
     * Mark a changing in the job table.
     */
    void lockJobsForUpdate()
    {
        synchronized (jobtabSync)
        {
            // A writer needs no scans and no other writer. The intent count is raised only while
            // it waits, so the finally block keeps the count exact even if wait is interrupted.
            while (scanCount != 0 || updating)
            {
            try
            {
                updateIntentCount++;
                jobtabSync.wait(); 
            }
            catch (InterruptedException ie)
            {}
            finally
            { updateIntentCount--; }
            }
            updating = true;
        }
    }

    /**
     * Mark the completion of a change in the job table.
     */
    void unlockJobsForUpdate()
    {
        synchronized (jobtabSync)
        {
            updating = false;
            // Wakes both waiting scans and waiting writers.
            jobtabSync.notifyAll();
        }
    }

    int getVersion()
    { return jobTabVersion; }

    int getNumJobs()
    { return jobtab.size(); }

    /**
     * Returns an enumeration over the live table, not a snapshot.
     */
    Enumeration getJobs()
    { return jobtab.elements(); }

}
