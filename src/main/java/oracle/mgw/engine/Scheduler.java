package oracle.mgw.engine;

import oracle.mgw.common.FatalException;
import oracle.mgw.common.MgwLog;

/**
 * Hands jobs to worker threads and serializes the enqueue and commit steps of pipelinable jobs.
 * Each wait uses its own monitor, and the job's jobMutex is always taken inside that monitor.
 */
public class Scheduler
{
    private volatile boolean done = false;

    private Agent agent;
    private JobMgr jobMgr;
    private JobList jobList;

    private Object deqWaiting = new Object();
    private Object enqWaiting = new Object();
    private Object comWaiting = new Object();

    private MgwLog logger;
    private Runtime rt;
    private long threshold_mem;

    private static final long MAX_WAIT_INTERVAL = 100;  // ms

    private static final String FACILITY = "Engine";
    private static final int COMPONENT   = 16;

    // **************************************************
    // *  Constructors
    // **************************************************

    protected Scheduler( Agent agent, int heapSize )
    {
        this.agent = agent;
        this.jobMgr = agent.getJobMgr();
        this.jobList = jobMgr.createJobList();
        logger = MgwLog.getMgwLogger();
        rt = Runtime.getRuntime();
        // Shifting by 20 treats heapSize as megabytes. For example, heapSize 64 gives 67108864
        // bytes and a threshold of 13421772.
        threshold_mem = (long)(((long)heapSize << 20) * 0.2 ); // trigger gc when free memory < 20% of heapSize
    }
    
    // **************************************************
    // *  Methods
    // **************************************************

    /**
     * findReadyJob() - Returns the next job which is ready for execution.
     * This method waits for a job until one becomes available.
     *
     * @return SchRet object containing the job and the action to execute it.
     * Set to null if the module has been shut down.
     * @throws FatalException an error occurred
     */
    protected SchRet findReadyJob()
        throws FatalException
    {
        if (logger.isTRACE_HIGH(COMPONENT))
            logger.trace(FACILITY, "entering findReadyJob.",
                2, COMPONENT);

        while (!done)
        {
            long wait_ms = Long.MAX_VALUE;
            boolean jobsLocked = true;

            try
            {
                // Every exit from this try, including each continue and return below, passes
                // through the finally block, which releases the scan lock while jobsLocked is
                // still true.
                jobMgr.lockJobsForScan();

                // wait on existence of enough memory
                synchronized (deqWaiting)
                {
                    while (isLowMemory() && !done)
                    {
                        try {
                            // The timed wait rechecks memory at least once a second, even if
                            // nobody calls notifyDeqWaiting. The scan lock stays held during this
                            // wait.
                            deqWaiting.wait(1000); // never wait indefinitely
                        }
                        catch (InterruptedException ignore) {}
                    }
                    // The continue jumps to the while test, so the loop exits on shutdown and the
                    // finally block unlocks.
                    if (done) continue;

                    long curTime = System.currentTimeMillis();
                    int listSize = jobList.refreshJobList();

                    for (int i = 0; i < listSize; i++)
                    {
                        JobData job = jobList.getNextJob();

                        if (logger.isTRACE_HIGH(COMPONENT))
                            logger.trace(FACILITY, "Scheduler checking job " + 
                                job.pid + " state = " + job.jobState +
                                " status = " + job.jobStatus +
                                " retryCount = " + job.retryCount,
                                2, COMPONENT);

                        synchronized (job.jobMutex)
                        {
                            // deleted job flagged for cleaning
                            if (job.jobState == JobData.JOB_DELETED &&
                                (job.jobStatus & JobData.JOB_TO_CLEAN) != 0)
                            {
                                // Clearing JOB_TO_CLEAN while holding jobMutex makes sure the
                                // cleaning is handed out only once.
                                job.numWorkers++;
                                job.jobStatus &= ~JobData.JOB_TO_CLEAN;
                                return new SchRet(job, SchRet.SCH_CLEANING);
                            }

                            // disabled job whose subscriber still has to be created or altered
                            if (job.jobState == 0 &&
                                (job.jobStatus & 8) == 0 &&
                                job.needCreateAlterSub())
                            {
                                // Bit 8 keeps later scans from scheduling the same create or alter
                                // again until that bit is cleared.
                                job.jobStatus |= 8;
                                return new SchRet(job, SchRet.SCH_SUBSCRIBING);
                            }

                            // Only jobs in state 1 go on to recovery or dequeue scheduling.
                            if (job.jobState != JobData.JOB_ACTIVATED) continue;
                            
                            // job waiting for recovery
                            if (job.jobStatus == JobData.JOB_FAILED)
                            {
                                // After 16 attempts the scheduler stops retrying, and it never
                                // retries while a worker still holds the job.
                                if (job.retryCount < 16 && 
                                    job.numWorkers == 0)
                                {
                                    // The backoff doubles with each retry. retryCount 0 waits 2048
                                    // ms and 5 waits 65536 ms. From 10 onward the value (2097152
                                    // ms) is cut to the 30 min cap.
                                    long delta = 2 << job.retryCount;
                                    delta <<= 10;
                                    if (delta > 1800000) delta = 1800000;
                                        // cap the retry interval at 30 min

                                    long remain = job.lastRetryTime + delta - curTime;
                                    if (remain <= 0)
                                    {
                                        job.jobStatus |= JobData.JOB_RECOVERING;
                                        // Each delay is measured from the last attempt, so
                                        // lastRetryTime must be set together with retryCount.
                                        job.lastRetryTime = curTime;
                                        job.retryCount++;
                                        return new SchRet(job, SchRet.SCH_RECOVERING);
                                    }
                                    else
                                    {
                                        // wait_ms keeps the earliest pending retry so that the
                                        // wait below wakes in time for it. With no pending retry
                                        // it stays Long.MAX_VALUE and only a notify ends the wait.
                                        if (remain < wait_ms) wait_ms = remain;

                                        if (logger.isTRACE_HIGH(COMPONENT))
                                            logger.trace(FACILITY, 
                                                job.pid + " to be scheduled to recover later.",
                                                2, COMPONENT);
                                    }
                                }

                                continue;
                            }

                            // job already busy or paused
                            if ((job.jobStatus & 0x39) != 0)
                            {
                                if (logger.isTRACE_LITE(COMPONENT))
                                    logger.trace(FACILITY, "busy job " + job.pid + " " +
                                        job.jobStatus, 1, COMPONENT);

                                continue;
                            }

                            // A job that is not pipelinable is dequeued again only once everything
                            // dequeued so far has been committed.
                            if (job.isNotPipelinable() && 
                                job.getComSeqNo() != job.getDeqSeqNo())
                            {
                                continue;
                            }

                            if (job.getMsgCount() == 0)
                            {
                                if (logger.isTRACE_LITE(COMPONENT))
                                    logger.trace(FACILITY, "job " + job.pid +
                                        " has no message", 1, COMPONENT);

                                continue;
                            }

                            // numWorkers and bit 1 are set under jobMutex before returning. Bit 1
                            // falls inside the 0x39 mask, so later scans skip this job.
                            job.numWorkers++;
                            job.jobStatus |= JobData.JOB_DEQUEUEING;
                            return new SchRet(job, SchRet.SCH_DEQUEUEING);
                        }
                    }

                    // The scan lock is released before waiting so other threads can change jobs
                    // while this thread sleeps. jobsLocked stops the finally block from unlocking
                    // a second time.
                    jobMgr.unlockJobsForScan();
                    jobsLocked = false;

                    try
                    {
                        if (logger.isTRACE_HIGH(COMPONENT))
                            logger.trace(FACILITY, " wait for " + wait_ms + "ms.",
                                2, COMPONENT);

                        // wait releases only deqWaiting. An interrupt or notify simply leads to a
                        // fresh scan.
                        deqWaiting.wait(wait_ms);
                    }
                    catch (InterruptedException ignore) {}
                }

            } // end try
            finally
            {
                if (jobsLocked) jobMgr.unlockJobsForScan();
            }
        } // end while

        // null tells the caller that the scheduler has shut down.
        return null;
    } // end findReadyJob()

    /**
     * waitForEnqueue - For a pipelinable job, this method waits until jobMutex
     * is not occupied by dequeueing worker and 1) sequence of the enqueue request is
     * the next sequence, 2) the job is blocked or paused or already terminated.
     * Before returning true, the method sets the enqueue status of the job.
     *
     * @param job    the job data object
     * @param enqSeqNo  the sequence number of the enqueue request
     * @return  true if ready to enqueue, false if no enqueue shall be done
     */
    protected boolean waitForEnqueue(JobData job, long enqSeqNo)
    {
        if (logger.isTRACE_LITE(COMPONENT))
            logger.trace(FACILITY, "checking " + job.pid + " for enq request " + enqSeqNo, 
                1, COMPONENT);

        // The caller must not hold job.jobMutex here, because wait releases only enqWaiting.
        // Holding it would keep the job locked while this thread sleeps.
        synchronized (enqWaiting)
        {
            while (!done)
            {
                boolean waiting = true;

                synchronized (job.jobMutex)
                {
                    if (job.jobState != JobData.JOB_ACTIVATED)
                        return false;

                    // terminated
                    if ((job.jobStatus & JobData.JOB_FAILED) != 0)
                    {
                        return false;
                    }

                    // blocked
                    if ((job.jobStatus & JobData.JOB_TO_FAIL) != 0)
                        return false;

                    // Only the request numbered exactly one past the last enqueue may go ahead.
                    // Bit 2 stops a second thread from entering at the same time.
                    if ((job.jobStatus & JobData.JOB_ENQUEUEING) == 0 && 
                        enqSeqNo == job.getEnqSeqNo() + 1)
                    {
                        job.jobStatus |= JobData.JOB_ENQUEUEING;
                        return true;
                    }
                }

                if (waiting)
                {
                    if (logger.isTRACE_LITE(COMPONENT))
                        logger.trace(FACILITY, job.pid + " is not ready for enq request "
                            + enqSeqNo, 1, COMPONENT);

                    try {
                        // This wait has no timeout, so it depends on notifyEnqWaiting after
                        // sequence changes and on shutdown.
                        enqWaiting.wait();
                    }
                    catch (InterruptedException ignore) {}
                }
            }
        }

        return false;
    } // end waitForEnqueue()

    /**
     * waitForCommit - For a pipelinable job, this method waits until jobMutex
     * is not occupied by dequeueing worker and 1) sequence of the commit request is
     * the next sequence, 2) the job is blocked or paused or already terminated.
     * Before returning true, this method sets the commit status of the job.
     *
     * @param job    the job data object
     * @param comSeqNo  the sequence number of the commit request
     * @return  true if ready to commit, false if no commit shall be done
     */
    protected boolean waitForCommit(JobData job, long comSeqNo)
    {
        if (logger.isTRACE_LITE(COMPONENT))
            logger.trace(FACILITY, "checking " + job.pid + " for commit request " + 
                comSeqNo, 1, COMPONENT);

        // The same rules apply as in waitForEnqueue: the caller must not hold job.jobMutex, and
        // only the next sequence number gets through.
        synchronized (comWaiting)
        {
            while (!done)
            {
                boolean waiting = true;

                synchronized (job.jobMutex)
                {
                    if (job.jobState != JobData.JOB_ACTIVATED)
                        return false;

                    // terminated
                    if ((job.jobStatus & JobData.JOB_FAILED) != 0)
                        return false;

                    // blocked
                    if ((job.jobStatus & JobData.JOB_TO_FAIL) != 0)
                        return false;

                    if ((job.jobStatus & JobData.JOB_COMMITTING) == 0 && 
                        comSeqNo == job.getComSeqNo() + 1)
                    {
                        // Bit 4 marks a commit in progress so that only one thread commits at a
                        // time.
                        job.jobStatus |= JobData.JOB_COMMITTING;
                        return true;
                    }
                }

                if (waiting)
                {
                    if (logger.isTRACE_LITE(COMPONENT))
                        logger.trace(FACILITY, job.pid + " is not ready for commit request " +
                            comSeqNo, 1, COMPONENT);

                    try {
                        // This wait has no timeout, so it depends on notifyComWaiting or shutdown
                        // to wake it.
                        comWaiting.wait();
                    }
                    catch (InterruptedException ignore) {}
                }
            }
        }

        return false;
    } // end waitForCommit()

    /**
     * notifyDeqWaiting - notifyAll all the threads that are waiting to dequeue
     * from a jobs queue.
     */
    public void notifyDeqWaiting()
    {
        synchronized (deqWaiting)
        {
            deqWaiting.notifyAll();
        }
    }

    /**
     * notifyEnqWaiting - notifyAll all the threads that are waiting to enqueue
     * to a job queue.
     */
    public void notifyEnqWaiting()
    {
        synchronized (enqWaiting)
        {
            enqWaiting.notifyAll();
        }
    }

    /**
     * notifyComWaiting - notifyAll all the threads that are waiting to commit.
     */
    public void notifyComWaiting()
    {
        synchronized (comWaiting)
        {
            comWaiting.notifyAll();
        }
    }

    /**
     * shutdown - wake all threads for shutdown.  
     */
    public void shutdown()
    {
        // done is set before the notifies so that every woken thread sees it and leaves its loop.
        done = true;
        notifyDeqWaiting();
        notifyEnqWaiting();
        notifyComWaiting();
    }
    
    /**
     * Returns true only if free memory is still below the threshold after a forced gc, and logs
     * message 436 in that case. Free memory also counts heap not yet allocated, up to the
     * maximum heap.
     */
    private boolean isLowMemory()
    {    
        if ( availableMemory() < threshold_mem )
        {
            System.gc();
            if ( availableMemory() < threshold_mem )
            {
                logger.logMsg( FACILITY, 436,
                  "total= " + String.valueOf( rt.totalMemory() ),
                  "free=" + String.valueOf( rt.freeMemory() ),
                  "threshold="+ String.valueOf( threshold_mem ) );
                return true;
            }
           else return  false;
        } 
        else return false;
    }

    private long availableMemory()
    {
        return rt.freeMemory() + ( rt.maxMemory() - rt.totalMemory() );
    }
    
}
