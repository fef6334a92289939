/*
 * Runs a background loop that polls the source queue of each activated job whose latency has
 * elapsed and stores the returned message count on the job. Each pass locks the job list through
 * JobMgr, skips jobs that are not activated or have any status bit in mask 0x78 set, and tracks
 * the shortest time until some job is due. It then sleeps on pollWaiting for that time, or until
 * notifyPollWaiting or forceStop wakes it. Each job's jobMutex guards its state and the
 * JOB_POLLING flag, and a runtime exception or error shuts the agent down.
 */
package oracle.mgw.engine;

import java.util.Enumeration;

import oracle.mgw.common.DestData;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;

final class PollingThr extends ManagedThr
{
  private Agent      agent;
  private JobMgr     jobMgr;
  private Enumeration jlist;
  private MgwLog       logger;

  private long       defaultPoll;
  private Object     pollWaiting = new Object();
  private long       lastRound = System.currentTimeMillis();
  private static String FACILITY = "Engine";
  private static int COMPONENT = 16;

  protected PollingThr(Agent agent)
  {
    super("Polling");
    this.agent = agent;
    this.logger = MgwLog.getMgwLogger();
    defaultPoll = MgwConstants.pollingInterval();
    logger.logMsg(FACILITY, 22, String.valueOf(defaultPoll));
  }

  protected void myRun()
  {
    JobData      srcJob;
    DestData     srcQ;
    int msgCount;
    long currentTime;
    long pollDiff, next;

    // The job manager is fetched when the thread starts running rather than in the constructor.
    this.jobMgr = agent.getJobMgr();

    try
    {
      if (logger.isTRACE_HIGH(COMPONENT))
        logger.trace(FACILITY, "totalMemory = " +
          Runtime.getRuntime().totalMemory(), 2, COMPONENT);

      while (! getStop())
      {                   
        if (logger.isTRACE_HIGH(COMPONENT))
        {
          // Free memory is traced at most once per 60 seconds, and only while high tracing is on.
          if (System.currentTimeMillis() - lastRound > 60000)
          {
            logger.trace(FACILITY, "freeMemory = " +
              Runtime.getRuntime().freeMemory(), 2, COMPONENT);
            lastRound = System.currentTimeMillis();
          }
        }

        Thread.yield();
        jobMgr.lockJobsForScan();
        jlist = jobMgr.getJobs();

        // Initially we're looking for a long infinite time to wait ...
        next = Long.MAX_VALUE;

        // The pollWaiting monitor is held for the whole scan, so a caller of notifyPollWaiting
        // blocks until the loop reaches wait() and therefore cannot miss it while a scan is in
        // progress.
        synchronized (pollWaiting)
        {
          while (jlist.hasMoreElements())
          {
            srcJob = (JobData)jlist.nextElement();
            synchronized (srcJob.jobMutex)
            {
              if (logger.isTRACE_HIGH(COMPONENT))
                 logger.trace(FACILITY, "Polling checking job: "+srcJob.pid+
                      " state = " + srcJob.jobState + " status = " +
                      srcJob.jobStatus + " retryCount = " + srcJob.retryCount, 2,
                      COMPONENT);
              if (srcJob.jobState != JobData.JOB_ACTIVATED)
                continue;
              if ((srcJob.jobStatus & 0x78) != 0)
                 continue;

              // See how long to wait and if we can poll
              currentTime = System.currentTimeMillis();
              pollDiff = srcJob.getLatency();
              // Example: latency 5000, last poll at 10000, now 12000; the job is still latent with
              // 3000 ms left, so next becomes min(next, 3000).
              if (currentTime < (srcJob.getLastPollingTime() + pollDiff))
              {
                // Still latent, so see if pollDiff is lowest ...
                //
                next = ((next > (pollDiff - (currentTime - srcJob.getLastPollingTime())))
                           ? (pollDiff - (currentTime - srcJob.getLastPollingTime())) : next);
                continue;
              }
              // Must be ready, so pollDiff is lowest
              next = (next > pollDiff ? pollDiff : next);
              // The flag is set under jobMutex, but the mutex is released before the link is
              // queried, so the remote count call does not block other users of the job.
              srcJob.jobStatus |= JobData.JOB_POLLING;   // mark job as being polled
            }
            try
            {
              srcQ = srcJob.srcQ;
              // Polls only when no pending messages are known and a source queue exists; otherwise
              // lastPollingTime is left unchanged, so the job counts as due again on the next
              // pass.
              if ((srcJob.getMsgCount() <=0) && (srcQ != null))
              {
                msgCount = srcQ.getLink().getMsgCount(srcJob.guid);
                srcJob.setMsgCount(msgCount);     
                srcJob.setLastPollingTime(currentTime);
                if (logger.isTRACE_LITE(COMPONENT))
                  logger.trace(FACILITY, "Polling thread: "+srcJob.pid+
                               " new msgCount = "+ msgCount, 1,
                               COMPONENT);
              }
              else 
              {
                if (logger.isTRACE_LITE(COMPONENT))
                  logger.trace(FACILITY, "Polling thread: skip polling "+
                               srcJob.pid+" msg count="+srcJob.getMsgCount(), 1,
                               COMPONENT);
              }
            }
            catch (GatewayException e)
            {
              // Polling failed; assume a pending message so the job gets processed
              logger.logMsgEx("Polling", 427, srcJob.pid, e);
              // lastPollingTime is not updated on failure, so the job is retried on the next pass.
              srcJob.setMsgCount(1);
              if (logger.isTRACE_HIGH(COMPONENT))
                logger.trace(FACILITY, "Polling thread: "+srcJob.pid+
                             " failed to poll its source.", 2,
                             COMPONENT);
            }
            finally
            {
              synchronized (srcJob.jobMutex)
              {
                // Cleared in finally so threads waiting on jobMutex for the poll to finish are
                // released even when polling failed.
                srcJob.jobStatus &= ~JobData.JOB_POLLING;
                srcJob.jobMutex.notifyAll();
              }
            }
          }

          jobMgr.unlockJobsForScan();
          // next is 0 when a due job has latency 0, so the loop rescans at once; with no eligible
          // jobs it stays Long.MAX_VALUE and the thread waits until notified.
          if (next > 0L)
          {
            try
            {
              if (logger.isTRACE_HIGH(COMPONENT))
                logger.trace(FACILITY, "Polling thread waits for "+
                                     next, 2, COMPONENT);
              pollWaiting.wait(next);
            }
            catch (InterruptedException exc) {}
          }
        }
      }
    }
    catch (RuntimeException exc)
    {
      agent.shutdown(logger.getMsg(3), exc);
    }
    catch (Error exc)
    {
      agent.shutdown(logger.getMsg(3), exc);
    }
  }

  protected void notifyPollWaiting()
  {
    synchronized (pollWaiting)
    {
      // Wakes at most one thread waiting on pollWaiting so the loop rescans before its computed
      // wait ends.
      pollWaiting.notify();
    }
  }

  protected void forceStop()
  {
    synchronized (pollWaiting)
    {
      // Only wakes the loop; it ends once getStop() returns true at the next loop check.
      pollWaiting.notify();
    }
  }
}
