package oracle.mgw.engine;

import java.util.Hashtable;

import oracle.mgw.admin.MgwAdminException;
import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogIdSet;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.SubParams;

/*
 Purpose:
   Holds data structures and state information for a subscriber/processor.

 Notes:
   Most data fields and methods are protected so that only classes
   of this package have access to the members. The main job lock
   (jobMutex) is used to protect a larger portion of job data fields.

 */

public class JobData
{
   /**
    * Constructor
    */
   protected JobData( SubParams params,
         DestMgr destMgr, Agent agent, boolean isDeleted ) throws FatalException
   {
      this.pid = params.getSubscriberID();
      this.guid = params.getGuid();
      this.srcName = params.getSrcQueueName();
      this.destName = params.getDestQueueName();
      this.exName = params.getExQueueName();

      this.isInbound = params.isInbound();
      this.selector = params.getSelector();
      this.tranFunc = params.getTransformation();
      this.subOptions = params.getOptions();
      this.isJmsJob = params.jmsSubscriber();

      // default batch size, may be overridden by subscriber option in init()
      this.batchSize = MgwConstants.batchSize();

      this.destMgr = destMgr;
      // The foreign side's link is chosen by queue name. The AQ side uses the JMS or the plain AQ
      // link depending on the subscriber type.
      if (this.isInbound)
      {
         this.srcLink = this.destMgr.getForeignDestLink(this.srcName);
         if (this.isJmsJob)
            this.destLink = this.destMgr.getAqJmsLink();
         else
            this.destLink = this.destMgr.getAqLink();
      }
      else
      {
         if (this.isJmsJob)
            this.srcLink = this.destMgr.getAqJmsLink();
         else
            this.srcLink = this.destMgr.getAqLink();
         this.destLink = this.destMgr.getForeignDestLink(this.destName);
      }
      jobMutex = new Object();
      // A new job starts deactivated unless it is being created only to be deleted.
      jobState = isDeleted ? JOB_DELETED : JOB_DEACTIVATED;
      logger = MgwLog.getMgwLogger();
      retryCount = 0;
      lastRetryTime = 0;
      missingMsgReq = -1; // =-1: no missing msgs
      ignoreMissingMsgs = false;
      missingLogs = false; // log records not reflected in AQ
      dumpLogRecs = false;
      cleanLogRecs = false; // don't delete *recovery* records in AQ
      totalNumberMsgs = 0;
      totalNumberExMsgs = 0;
      lastWriteTime = System.currentTimeMillis();
      // agent must be set before writeStatistics(), which reaches the admin manager through it.
      this.agent = agent;

      // write statistics for display in current/updated state
      writeStatistics();

      // wake up scheduler to pick up new or updated destination
      agent.getScheduler().notifyDeqWaiting();
      agent.getScheduler().notifyEnqWaiting();
      agent.getScheduler().notifyComWaiting();
   }

   /**
    * Initializes source, target and exception queue information,
    * registers consumer/producer and creates or alters a native
    * subscriber if the source is a topic.
    * Returns false in case any information could not be obtained
    * successfully. The errors will be logged.
    */
   protected boolean init() throws FatalException
   {
      boolean ok = true;

      // if queue information had been obtained but destination name
      // has changed, unget the old destination name and get the new one
      if (isInbound)
      {
         if (srcQ == null)
            srcQ = destMgr.getForeignDest(srcName);
         if (targetQ == null)
            targetQ = destMgr.getAQDest(destName, isJmsJob);

         // check exception queue
         if (exName != null)
         {
            // For inbound jobs the exception queue is foreign, and its configured name is compared
            // in "destID@linkName" form. A new queue is looked up only when that name changed.
            if (exQ != null)
            {
               DestParams destParams = exQ.getDestParams();
               String exDestId = destParams.getDestID() + "@" + destParams.getLinkName();
               if (!exName.equals(exDestId))
                  exQ = destMgr.getForeignDest(exName);
            }
            else
               exQ = destMgr.getForeignDest(exName);
         }
         else
            exQ = null;
      }
      else
      {
         if (srcQ == null)
            srcQ = destMgr.getAQDest(srcName, isJmsJob);
         if (targetQ == null)
            targetQ = destMgr.getForeignDest(destName);

         // check exception queue
         if (exName != null)
         {
            // For outbound jobs the old AQ exception queue is ungot when the name changed, before
            // the new one is obtained.
            if ((exQ != null) && (!exName.equals(exQ.getDestID())))
            {
               destMgr.ungetAQDest(exQ.getDestID(), isJmsJob);
               exQ = null;
            }
            if (exQ == null)
               exQ = destMgr.getAQDest(exName, isJmsJob);
         }
         else
         {
            if (exQ != null)
               destMgr.ungetAQDest(exQ.getDestID(), isJmsJob);
            exQ = null;
         }
      }

      // test if destinations are available
      if (srcQ == null)
      {
         // retryCount 16 is the value needCreateAlterSub() treats as disabled, so a missing source
         // stops further create/alter attempts.
         retryCount = 16;
         logger.logMsg(FACILITY, 442, srcName, pid);
         ok = false;
      }
      else
         if (targetQ == null)
         {
            logger.logMsg(FACILITY, 442, destName, pid);
            ok = false;
         }
         else
            if (((exName != null) && (exQ == null)))
            {
               logger.logMsg(FACILITY, 442, exName, pid);
               ok = false;
            }

      // obtain log ids

      if (!initLoggingIds())
         ok = false;

      // register or alter consumer/producer

      if (srcQ != null)
      {
         // consAltered and prodAltered start true, so alter is only called after update() clears
         // them for an already registered consumer or producer.
         if (!consRegistered)
         {
            srcLink.registerConsumer(guid, srcQ, pid, selector, tranFunc, false, subOptions);
            consRegistered = true;
         }
         else
            if (!consAltered)
            {
               srcLink.alterConsumer(guid, selector, tranFunc, subOptions);
               consAltered = true;
            }
      }

      if (targetQ != null)
      {
         if (!prodRegistered)
         {
            destLink.registerProducer(guid, targetQ, tranFunc, subOptions);
            prodRegistered = true;
         }
         else
            if (!prodAltered)
            {
               destLink.alterProducer(guid, tranFunc, subOptions);
               prodAltered = true;
            }
      }

      // create or alter source subscriber

      if (srcQ != null)
      {
         // Only topic sources need a native subscriber. For a queue source both flags are set so
         // that needCreateAlterSub() stops reporting pending work.
         if (srcQ.isTopic())
         {
            if (!subCreated)
            {
               try
               {
                  srcLink.subscribe(guid);
                  subCreated = true;
               }
               catch (GatewayException e)
               {
                  retryCount = 16;
                  ok = false;
                  logger.logMsgEx(FACILITY, 408, pid, e);
               }
            }
            else
               if (!subAltered)
               {
                  try
                  {
                     srcLink.updateSub(guid);
                     subAltered = true;
                  }
                  catch (GatewayException e)
                  {
                     retryCount = 16;

                     ok = false;
                     logger.logMsgEx(FACILITY, 408, pid, e);
                  }
               }
         }
         else
         {
            subCreated = true;
            subAltered = true;
         }
      }

      // if topic used as log destination, ensure subscriber exists

      if ((srcLogCons != null) && hasTopicAsSrcLog())
      {
         // A topic used for log records needs its own subscriber under the log consumer id. This
         // is attempted once per success, and a failure here does not disable the job.
         if (!srcLogSubCreated)
         {
            try
            {
               srcLink.subscribe(srcLogCons);
               srcLogSubCreated = true;
            }
            catch (GatewayException e)
            {
               ok = false;
               logger.logMsgEx(FACILITY, 440, pid, e);
            }
         }
      }

      if ((destLogCons != null) && hasTopicAsDestLog())
      {
         if (!destLogSubCreated)
         {
            try
            {
               destLink.subscribe(destLogCons);
               destLogSubCreated = true;
            }
            catch (GatewayException e)
            {
               ok = false;
               logger.logMsgEx(FACILITY, 440, pid, e);
            }
         }
      }

      // batch size option in subscriber options
      if (subOptions != null)
      {
         String batchSizeText = (String) subOptions.get("MSGBATCHSIZE");
         if (batchSizeText != null)
         {
            try
            {
               // The option is clamped into [MIN_BATCH_SIZE, MAX_BATCH_SIZE]; for example "0"
               // becomes MIN_BATCH_SIZE. Non-numeric text is ignored and the current batchSize is
               // kept.
               batchSize = Integer.parseInt(batchSizeText);
               if (batchSize < MgwConstants.MIN_BATCH_SIZE)
                  batchSize = MgwConstants.MIN_BATCH_SIZE;
               else
                  if (batchSize > MgwConstants.MAX_BATCH_SIZE)
                     batchSize = MgwConstants.MAX_BATCH_SIZE;
            }
            catch (NumberFormatException ex)
            {
            }
         }
      }

      // re-initialize duplicate log information - could have
      // changed in earlier job invocation
      dupData.clear();

      return ok;
   }

   /**
    * Activates job state to start processing
    * Must be called without job mutex being held.
    */
   protected void activate() throws GatewayException, FatalException
   {
      synchronized (jobMutex)
      {
         while (true)
         {
            if (jobState == JOB_DELETED)
               throw MgwUtil.GatewayException(null, 407, pid);

            if (jobState == JOB_DEACTIVATED)
            {
               if ((jobStatus & JOB_RECOVERING) != 0) // recovering from missing logs
               {
                  try
                  {
                     // While missing-log recovery runs on a deactivated job, activation blocks
                     // until a notify and then re-checks the state from the top.
                     jobMutex.wait(0);
                  }
                  catch (InterruptedException ie)
                  {
                  }
                  continue;
               }

               // Activation sets status JOB_FAILED, the same status update() uses so that the job
               // is picked up again. The count is reset so that stale availability does not
               // trigger a dequeue.
               jobState = JOB_ACTIVATED;
               jobStatus = JOB_FAILED;
               msgCount = 0;
            }
            else
               if (jobState != JOB_ACTIVATED)
               {
                  throw MgwUtil.FatalException(null, 201,
                        "unknown subscriber state " + jobState + " " + pid);
               }
            jobMutex.notifyAll(); // wake up threads waiting on state change
            break;
         }
      }

      // outside of sync activate job in scheduler
      agent.getScheduler().notifyDeqWaiting();
      logger.logMsg(FACILITY, 19, pid);
   }

   /**
    * Deactivates job. Placed in deactivated state after call.
    * Must be called without job mutex being held.
    */
   protected void deactivate() throws FatalException
   {
      synchronized (jobMutex)
      {
         long waitMillis = 0;
         long startTime = System.currentTimeMillis();

         while (true)
         {
            // A job in JOB_FAILED status has no processing in flight, so there is nothing to wait
            // for. Setting JOB_QUIESCENT asks the worker threads to wind down; they notify
            // jobMutex as they clear their bits.
            if ((jobState == JOB_DELETED) || (jobState == JOB_DEACTIVATED) || (jobStatus == JOB_FAILED))
               break;
            else
               if (jobState == JOB_ACTIVATED)
               {
                  jobStatus |= JOB_QUIESCENT;

                  // Exactly JOB_QUIESCENT means no dequeue, enqueue, commit or recovery bit is
                  // still set. An empty deqLogRecs means every dequeued batch has also been
                  // committed, so it is safe to stop.
                  if ((jobStatus == JOB_QUIESCENT) && deqLogRecs.isEmpty())
                     break;

                  try
                  {
                     // waitMillis is 0, so this waits until notified rather than timing out.
                     jobMutex.wait(waitMillis);
                  }
                  catch (InterruptedException ie)
                  {
                  }
               }
               else
                  throw MgwUtil.FatalException(null, 201,
                        "unknown subscriber state " + jobState + " " + pid);
         }

         // after job was forcibly stopped remains here in failed state
         if (jobState == JOB_ACTIVATED)
            jobState = JOB_DEACTIVATED;

         logger.logMsg(FACILITY, 20, pid);

         // wake up threads waiting for state change
         jobMutex.notifyAll();
      }

      // outside of sync de-activate job in scheduler
      agent.getScheduler().notifyDeqWaiting();
      agent.getScheduler().notifyEnqWaiting();
      agent.getScheduler().notifyComWaiting();
   }

   /**
    * Puts job into failure state by resetting status flags and
    * setting status to failed. Receives primary error code.
    */
   protected void setFailed( int lastErrorCode, String info )
   {
      // wait for all processor threads to terminate itself
      synchronized (jobMutex)
      {
         while (true)
         {
            if ((jobState == JOB_DELETED) || (jobState == JOB_DEACTIVATED)
                  || (jobStatus == JOB_FAILED))
               break;
            // The job may also fail while JOB_TO_FAIL is set, because that bit alone does not mean
            // a thread is still working. Unlike deactivate, in-memory log records are not waited
            // for.
            jobStatus |= JOB_QUIESCENT;

            // job can be set to failed now without waiting
            if (jobStatus == JOB_QUIESCENT || jobStatus == (JOB_QUIESCENT | JOB_TO_FAIL))
               break;

            try
            {
               jobMutex.wait(0);
            }
            catch (InterruptedException ie)
            {
            }
         }

         // A deleted job keeps its status so that close() can finish its cleanup handshake.
         if (jobState != JOB_DELETED)
         {
            jobStatus = JOB_FAILED;
            this.lastErrorTime = System.currentTimeMillis();
            this.lastErrorCode = lastErrorCode;
         }

         // notify job/channel that job was stopped
         jobMutex.notifyAll();
      }

      // wake up scheduler/dispatcher in case status changed in job
      agent.getScheduler().notifyDeqWaiting();
      agent.getScheduler().notifyEnqWaiting();
      agent.getScheduler().notifyComWaiting();
   }

   /**
    * Deletes and closes job.
    * Destinations used by job are ungot from DestMgr.
    * Returns false if error occurred.
    */
   protected boolean close( boolean forceUnget ) throws FatalException
   {
      boolean ok = true;

      // wait for all processor threads to terminate itself
      synchronized (jobMutex)
      {
         long waitMillis = 0;
         long startTime = System.currentTimeMillis();

         while (true)
         {
            // The first phase waits until no thread is processing. For a deactivated job this
            // means recovery has finished. For an activated job it means a failed status, or a
            // quiescent status with no uncommitted dequeue log records.
            if (jobState == JOB_DELETED)
               break;
            else
               if (jobState == JOB_DEACTIVATED)
               {
                  if ((jobStatus & JOB_RECOVERING) == 0)
                     break;

                  try
                  {
                     jobMutex.wait(0);
                  }
                  catch (InterruptedException ie)
                  {
                  }
               }
               else
                  if (jobState == JOB_ACTIVATED)
                  {
                     if (jobStatus == JOB_FAILED)
                        break;

                     jobStatus |= JOB_QUIESCENT;

                     if ((jobStatus == JOB_QUIESCENT) && deqLogRecs.isEmpty())
                        break;

                     try
                     {
                        jobMutex.wait(waitMillis);
                     }
                     catch (InterruptedException ie)
                     {
                     }
                  }
                  else
                     throw MgwUtil.FatalException(null, 201,
                           "unknown subscriber state " + jobState + " " + pid);
         }

         // all processing has stopped
         jobState = JOB_DELETED;

         // The state is marked deleted before cleanup is requested so that no thread starts new
         // work. Without log ids no cleaning is requested: status is set to 0 and close reports
         // failure.
         if (!initLoggingIds())
         {
            jobStatus = JOB_DEACTIVATED;
            ok = false;
         }
         else
            jobStatus = JOB_TO_CLEAN;
      }

      // outside of sync wake up the scheduler threads
      agent.getScheduler().notifyDeqWaiting();
      agent.getScheduler().notifyEnqWaiting();
      agent.getScheduler().notifyComWaiting();

      Thread.yield(); // give gateway threads some processing time

      // wait for all worker threads to terminate and cleanup
      synchronized (jobMutex)
      {
         // The second phase waits until every worker has exited and the log-cleaning request bit
         // has been cleared by the thread doing the cleanup.
         while ((numWorkers != 0) || ((jobStatus & JOB_TO_CLEAN) != 0))
         {
            try
            {
               jobMutex.wait(0);
            }
            catch (InterruptedException ie)
            {
            }
         }
         // Only an explicit JOB_CLEANED bit counts as success. A status of 0 after a failed
         // initLoggingIds therefore always yields false.
         if ((jobStatus & JOB_CLEANED) == 0)
            ok = false;

         // try to obtain source queue if not already obtained
         if (srcQ == null)
         {
            if (isInbound)
               srcQ = destMgr.getForeignDest(srcName);
            else
               srcQ = destMgr.getAQDest(srcName, isJmsJob);
            if (srcQ == null)
            {
               // queue was not found
               logger.logMsg(FACILITY, 412, pid);
               ok = false;
            }
         }

         // Unsubscribing from a topic needs a registered consumer, so one is registered here if
         // init() never got that far.
         if ((srcQ != null) && srcQ.isTopic())
         {
            if (!consRegistered)
            {
               srcLink.registerConsumer(guid, srcQ, pid, selector, tranFunc, false, subOptions);
               consRegistered = true;
            }
            try
            {
               srcLink.unsubscribe(guid);
            }
            catch (GatewayException e)
            {
               logger.logMsgEx(FACILITY, 409, pid, e);
               ok = false;
            }
         }

         if ((destLogCons != null) && hasTopicAsDestLog())
         {
            if (!unsubDestLog())
               ok = false;
         }

         if ((srcLogCons != null) && hasTopicAsSrcLog())
         {
            if (!unsubSrcLog())
               ok = false;
         }

         // Consumers, producers and log sets are unregistered only after all unsubscribe calls,
         // which still use them.
         if (consRegistered)
         {
            srcLink.unregisterConsumer(guid);
            consRegistered = false;
         }
         if (prodRegistered)
         {
            destLink.unregisterProducer(guid);
            prodRegistered = false;
         }
         if (srcLogIds != null)
         {
            srcLink.unregisterLogSet(srcLogIds);
            srcLogIds = null;
         }
         if (destLogIds != null)
         {
            destLink.unregisterLogSet(destLogIds);
            destLogIds = null;
         }

         // The subscriber record is removed from admin only when every earlier step succeeded, so
         // a failed close can be retried.
         if (ok)
         {
            try
            {
               agent.getAdminMgr().removeSubscriber(guid);
            }
            catch (MgwAdminException e)
            {
               logger.logMsgEx(FACILITY, 412, pid, e);
               ok = false;
            }
         }

         // Only AQ destinations are ungot here. For inbound jobs that is the target only; for
         // outbound jobs it is the source and the exception queue. forceUnget releases them even
         // when close reported failure.
         if (ok || forceUnget)
         {
            // unget the AQ destinations used by this job
            if (isInbound)
            {
               if (targetQ != null)
                  destMgr.ungetAQDest(targetQ.getDestID(), isJmsJob);
            }
            else
            {
               if (srcQ != null)
                  destMgr.ungetAQDest(srcQ.getDestID(), isJmsJob);
               if (exQ != null)
                  destMgr.ungetAQDest(exQ.getDestID(), isJmsJob);
            }
         }
      }

      return ok;
   }

   /**
    * Updates job by unsetting states and sets job status to failed
    * so that it is picked up again.
    * Receives subscriber parameter in updated state.
    * Note that source queue is not changed.
    */
   protected void update( SubParams params ) throws FatalException
   {
      // wait for all processor threads to terminate itself
      synchronized (jobMutex)
      {
         long waitMillis = 0;

         while (true)
         {
            // A deactivated job that is still recovering must be quiesced like an active one
            // before its parameters change.
            if ((jobState == JOB_DELETED) || (jobStatus == JOB_FAILED))
               break;
            else
               if ((jobState == JOB_DEACTIVATED) && ((jobStatus & JOB_RECOVERING) == 0))
                  break;
               else
               {
                  jobStatus |= JOB_QUIESCENT;

                  if (jobStatus == JOB_QUIESCENT)
                     break;

                  try
                  {
                     jobMutex.wait(waitMillis);
                  }
                  catch (InterruptedException ie)
                  {
                  }
               }
         }

         // unset cached subscriber parameter used at constructor
         if (params == null)
         {
            // no parameters passed - reenable failed jobs only
            this.retryCount = 0;
            // Passing null clears the stored failure message.
            writeFailureInfo( null );  // delete failure message
         }
         else
         {
            selector = params.getSelector();
            tranFunc = params.getTransformation();
            exName = params.getExQueueName();
            subOptions = params.getOptions();

            // Alter flags are cleared only for what already exists; unregistered items are created
            // fresh by init().
            if (consRegistered)
               consAltered = false; // alter consumer
            if (prodRegistered)
               prodAltered = false;
            if (subCreated)
               subAltered = false;
         }

         // JOB_FAILED makes the scheduler pick the job up again and rerun init() with the new
         // parameters.
         jobStatus = JOB_FAILED;
         jobMutex.notifyAll();
      }

      // kick start job again in dispatcher
      agent.getScheduler().notifyDeqWaiting();
      agent.getScheduler().notifyEnqWaiting();
      agent.getScheduler().notifyComWaiting();
   }

   /**
    * Returns the message count.
    */
   protected int getMsgCount()
   {
      // msgCount has its own lock, so the helper and worker handshake does not contend for
      // jobMutex.
      synchronized (syncCount)
      {
         return msgCount;
      }
   }

   /**
    * Set the message count.
    * Signal the scheduler in case
    * - message count was zero and new count is greater zero
    * - message count contains -1
    */
   protected void setMsgCount( int count )
   {
      boolean jobNotify = false;

      synchronized (syncCount)
      {
         if (count == -1)
         {
            // A -1 count stores MAX_BATCH_SIZE + 1, which is above any clamped batch size, and
            // always signals the dequeue scheduler even when the count was already non-zero.
            msgCount = MgwConstants.MAX_BATCH_SIZE + 1;
            jobNotify = true;
         }
         else
            if (count <= 0)
               msgCount = 0;
            else
               if (msgCount != 0)
                  msgCount = count;
               else
               {
                  msgCount = count;
                  jobNotify = true;
               }
      }

      if (jobNotify)
         agent.getScheduler().notifyDeqWaiting();
   }

   /**
    * Returns the source link.
    */
   protected MsgLink getSrcLink()
   {
      return srcLink;
   }

   /**
    * Returns the target link
    */
   protected MsgLink getTargetLink()
   {
      return destLink;
   }

   /**
    * Sets the enqueue log rec. for dequeued and pipelined operations.
    */
   protected void setEnqLogRec( EnqLogRec enqLogRec )
   {
      this.enqLogRec = enqLogRec;
   }

   /**
    * Gets the dequeue log rec. from memory.
    * Throws a fatal exception if rec. was not found in memory.
    */
   protected DeqLogRec getDeqLogRec( long seqNo ) throws FatalException
   {
      Long seqKey = new Long(seqNo);
      DeqLogRec deqLogRec = (DeqLogRec) deqLogRecs.get(seqKey);
      // A record missing from memory breaks recovery bookkeeping, so this is fatal, not a null
      // return.
      if (deqLogRec == null)
         throw MgwUtil.FatalException(null, 201, "missing log record in memory");
      return deqLogRec;
   }

   /**
    * Adds dequeue log record to memory.
    */
   protected void addDeqLogRec( DeqLogRec deqLogRec ) throws FatalException
   {
      // Dequeue log records must arrive in strict sequence, one past lastDeqTxSeqNo; a gap is
      // fatal. This method does not advance lastDeqTxSeqNo, so the caller must call setDeqSeqNo
      // after each add.
      if (deqLogRec.logseqNo != (lastDeqTxSeqNo + 1))
         throw MgwUtil.FatalException(null, 401,
               String.valueOf(deqLogRec.logseqNo));

      Long seqKey = new Long(deqLogRec.logseqNo);
      // Hashtable.put returns the previous mapping, so a second record with the same sequence
      // number is fatal rather than silently replacing the first.
      if (deqLogRecs.put(seqKey, deqLogRec) != null)
         throw MgwUtil.FatalException(null, 402,
               String.valueOf(deqLogRec.logseqNo));
   }

   /**
    * Removes dequeue log record from memory.
    */
   protected void delDeqLogRec( long seqNo ) throws FatalException
   {
      // Records are removed strictly in commit order: only the record one past the last committed
      // sequence number may go, and it must still be in memory.
      if (seqNo != (lastComTxSeqNo + 1))
         throw MgwUtil.FatalException(null, 401, String.valueOf(seqNo));

      Long seqKey = new Long(seqNo);
      if (deqLogRecs.remove(seqKey) == null)
         throw MgwUtil.FatalException(null, 401, String.valueOf(seqNo));
   }

   /**
    * Remove reference to dequeue log records from memory
    */
   protected void cleanDeqLogRecs()
   {
      deqLogRecs.clear();
   }

   /**
    * Returns the dequeue seq. number.
    */
   protected long getDeqSeqNo()
   {
      return lastDeqTxSeqNo;
   }

   /**
    * Sets the dequeue seq. number.
    */
   protected void setDeqSeqNo( long deqSeqNo )
   {
      lastDeqTxSeqNo = deqSeqNo;
   }

   /**
    * Returns the enqueue seq. number.
    */
   protected long getEnqSeqNo()
   {
      return lastEnqTxSeqNo;
   }

   /**
    * Sets the enqueue seq. number.
    */
   protected void setEnqSeqNo( long enqSeqNo )
   {
      lastEnqTxSeqNo = enqSeqNo;
   }

   /**
    * Sets the commit sequence number
    */
   protected void setComSeqNo( long comSeqNo )
   {
      this.lastComTxSeqNo = comSeqNo;
   }

   /**
    * Returns the commit sequence number
    */
   protected long getComSeqNo()
   {
      return lastComTxSeqNo;
   }

   /**
    * Returns the number of dequeue log records held in memory.
    */
   protected int getNumLogs()
   {
      return deqLogRecs.size();
   }

   /**
    * Writes current statistics into the subscriber record.
    */
   protected void writeStatistics()
   {
      // Admin failures are logged, not thrown, so statistics never abort job processing.
      try
      {
         agent.getAdminMgr().setSubStatistic(guid, getTotalNumMsgs(), getTotalNumExMsgs());
      }
      catch (MgwAdminException e)
      {
         logger.logMsgEx(FACILITY, e.getCode(), pid, e);
      }
   }

   /**
    * Write failure message and retry count into subscriber.
    */
   protected void writeFailureInfo( String errorMsg )
   {
      try
      {
         agent.getAdminMgr().setSubInfo(guid, retryCount, errorMsg );
      }
      catch (MgwAdminException ex)
      {
         logger.logMsgEx(FACILITY, ex.getCode(), pid +"("+ guid +")", ex);
      }
   }

   /**
    * Sets the total number of dequeued messages (for statistics)
    */
   protected void setTotalNumMsgs( int totalNumMsgs )
   {
      totalNumberMsgs = totalNumMsgs;
   }

   /**
    * Increments the total number of dequeued messages
    */
   protected void incTotalNumMsgs( int numMsgs )
   {
      totalNumberMsgs += numMsgs;
   }

   /**
    * Returns the total number of dequeued messages
    */
   protected int getTotalNumMsgs()
   {
      return totalNumberMsgs;
   }

   /**
    * Sets the total number of messages in exception queue
    */
   protected void setTotalNumExMsgs( int numMsgs )
   {
      totalNumberExMsgs = numMsgs;
   }

   /**
    * Increments the total number of messages in exception queue
    */
   protected void incTotalNumExMsgs( int numMsgs )
   {
      totalNumberExMsgs += numMsgs;
   }

   /**
    * Returns the total number of messages in exception queue
    */
   protected int getTotalNumExMsgs()
   {
      return totalNumberExMsgs;
   }

   /**
    * Creates gateway logging ids for loggable links.
    */
   private boolean initLoggingIds() throws FatalException
   {
      boolean ok = true;

      // get logging information from source link
      if (((srcLink.loggingSupport() & 1) != 0) && (srcLogIds == null))
      {
         try
         {
            srcLogIds = srcLink.registerLogSet( 1,
                  pid, guid);
         }
         catch (GatewayException e)
         {
            if (isInbound)
               logger.logMsgEx(FACILITY, 437, srcLink.getLinkParamsNFactory().getName(), e);
            else
               logger.logMsgEx(FACILITY, 438, srcLink.getLinkParamsNFactory().getName(), e);
            ok = false;
         }
         // This also covers the exception path, where srcLogIds stays null. The message codes swap
         // with direction because the source link is foreign for inbound jobs and AQ for outbound
         // ones.
         if (srcLogIds == null)
         {
            if (isInbound)
               logger.logMsg(FACILITY, 432, srcLink.getLinkParamsNFactory().getName());
            else
               logger.logMsg(FACILITY, 433, srcLink.getLinkParamsNFactory().getName());
            ok = false;
         } else
         {
            srcLogCons = srcLogIds.getConsumerId();
            srcLogBrow = srcLogIds.getBrowserId();
            srcLogProd = srcLogIds.getProducerId();
         }
      }

      // get logging information from destination link
      if (((destLink.loggingSupport() & 1) != 0) && (destLogIds == null))
      {
         try
         {
            destLogIds = destLink.registerLogSet(2,
                  pid, guid);
         }
         catch (GatewayException e)
         {
            if (isInbound)
               logger.logMsgEx(FACILITY, 438, destLink.getLinkParamsNFactory().getName(), e);
            else
               logger.logMsgEx(FACILITY, 437, destLink.getLinkParamsNFactory().getName(), e);
            ok = false;
         }
         if (destLogIds == null)
         {
            if (isInbound)
               logger.logMsg(FACILITY, 433, destLink.getLinkParamsNFactory().getName());
            else
               logger.logMsg(FACILITY, 432, destLink.getLinkParamsNFactory().getName());
            ok = false;
         } else
         {
            destLogCons = destLogIds.getConsumerId();
            destLogBrow = destLogIds.getBrowserId();
            destLogProd = destLogIds.getProducerId();
         }
      }
      return ok;
   }

   /**
    * Returns true if processing of the job cannot be split up
    * into a dequeuer and worker threads.
    */
   protected boolean isNotPipelinable()
   {
      // A JMS topic source makes the job both non-pipelinable and unable to dequeue by message id.
      return (isJmsJob && srcQ.isTopic());
   }

   /*
    * Returns true if source does not allow dequeue by message id
    */
   protected boolean srcNotAllowDeqByMsgId()
   {
      return (isJmsJob && srcQ.isTopic());
   }

   /*
    * Returns true if link used for source logs records in topic.
    */
   protected boolean hasTopicAsSrcLog()
   {
      // Bit 2 of loggingSupport() marks a link that keeps its log records in a topic.
      if ((srcLink.loggingSupport() & 2) != 0)
         return true;
      return false;
   }

   /*
    * Returns true if link used for destination logs records in topic.
    */
   protected boolean hasTopicAsDestLog()
   {
      if ((destLink.loggingSupport() & 2) != 0)
         return true;
      return false;
   }

   /**
    * Sets the interval in milli seconds in which the source
    * scheduled polling task checks for new messages.
    */
   protected void setLatency( long latency )
   {
      this.latency = latency;
   }

   /**
    * Returns the interval in milli seconds in which the source
    * scheduled polling task checks for new messages.
    */
   protected long getLatency()
   {
      return latency;
   }

   /**
    * Sets the time of the last issued polling task
    */
   protected void setLastPollingTime( long pollTime )
   {
      lastPollingTime = pollTime;
   }

   /**
    * Gets the time of the last issued polling task
    */
   protected long getLastPollingTime()
   {
      return lastPollingTime;
   }

   /**
    * Unsets the value for field ignoreMissingMsgs.
    */
   protected void unsetToIgnoreMissingMsgs()
   {
      ignoreMissingMsgs = false;
   }

   /**
    * Sets the value for field ignoreMissingMsgs. Returns false if no
    * missing message request is pending.
    */
   protected boolean setToIgnoreMissingMsgs()
   {
      boolean toIgnore = false;

      // Ignoring is accepted only while a missing-message request is pending.
      if (missingMsgReq < 0)
         toIgnore = false;
      else
      {
         ignoreMissingMsgs = true;
         toIgnore = true;
      }
      return toIgnore;
   }

   /**
    * Returns true if missing messages of the given request are to be ignored.
    */
   protected boolean toIgnoreMissingMsgs( long msgReq )
   {
      return (ignoreMissingMsgs && (msgReq == missingMsgReq));
   }

   /**
    * Unset the message request expected to not get all the messages back
    */
   protected void unsetMissingMsgReq()
   {
      missingMsgReq = -1;
   }

   /**
    * Sets a message request expected to not get all the messages back.
    */
   protected void setMissingMsgReq( long msgReq ) throws FatalException
   {
      // Only one outstanding request is tracked. A different second request is logged and dropped,
      // and the first stays in force.
      if (missingMsgReq < 0)
         missingMsgReq = msgReq;
      else
         if (missingMsgReq != msgReq)
         {
            // only one outstanding request is allowed
            logger.logMsg(FACILITY, 201,
                  "multiple requests( " + missingMsgReq + ", " + msgReq + ")"
                        + " with missing messages.");
         }
   }

   /**
    * Gets value for field dumpLogRecs indicating whether admin thread
    * wants job to dump list of log records.
    */
   protected boolean getDumpLogRecs()
   {
      return dumpLogRecs;
   }

   /**
    * Sets value for field dumpLogRecs indicating whether admin thread
    * wants job to dump list of log records.
    */
   protected void setDumpLogRecs( boolean dumpLogRecs )
   {
      this.dumpLogRecs = dumpLogRecs;
   }

   /**
    * Gets value for field cleanLogRecs indicating whether admin thread
    * wants job to clean dequeue log recovery records.
    */
   protected boolean getCleanLogRecs()
   {
      return cleanLogRecs;
   }

   /**
    * Sets value for field cleanLogRecs. Rejected if set to true but
    * no missing log has been detected.
    */
   protected boolean setCleanLogRecs( boolean cleanLogRecs )
   {
      boolean accepted = false;

      // A request to clean recovery records is accepted only after missing logs were detected;
      // clearing the flag is always accepted.
      if (cleanLogRecs)
         // only accept request if missing recovery records has been detected
         if (missingLogs)
         {
            this.cleanLogRecs = cleanLogRecs;
            accepted = true;
         }
         else
            accepted = false;
      else
      {
         this.cleanLogRecs = cleanLogRecs;
         accepted = true;
      }
      return accepted;
   }

   /**
    * Set the value for field missingLogs
    */
   protected void setMissingLogs( boolean missingLogs )
   {
      this.missingLogs = missingLogs;
   }

   /**
    * Unsubscribe from topic used as destination log
    */
   protected boolean unsubDestLog()
   {
      boolean ok = true;
      try
      {
         destLink.unsubscribe(destLogCons);
         destLogSubCreated = false;
      }
      catch (GatewayException e)
      {
         logger.logMsgEx(FACILITY, 441, pid, e);
         ok = false;
      }
      return ok;
   }

   /**
    * Unsubscribe from topic used as source log
    */
   protected boolean unsubSrcLog()
   {
      boolean ok = true;
      try
      {
         srcLink.unsubscribe(srcLogCons);
         srcLogSubCreated = false;
      }
      catch (GatewayException e)
      {
         logger.logMsgEx(FACILITY, 441, pid, e);
         ok = false;
      }
      return ok;
   }

   /**
    * Reset logging info in memory
    */
   protected void resetLoggingInfo()
   {
      enqLogRec = null;
      deqLogRecs.clear();
      missingMsgReq = -1; // =-1: no missing msgs
      ignoreMissingMsgs = false;
   }

   /**
    * returns true if create/alter of the native subscriber is still
    * pending and the job has not been disabled
    */
   protected boolean needCreateAlterSub()
   {
      // True while the subscriber still needs creating or altering, unless retryCount 16 has
      // disabled the job.
      return !((subCreated && subAltered) || (retryCount == 16));
   }

   /**
    * Create or update native subscriber.
    * retryCount is set to its maximum if the source queue is not
    * available or subscriber creation or alter fails.
    */
   protected void createAlterNativeSub() throws FatalException
   {
      String errorMsg = null;

      // The source is looked up again here if init() could not obtain it. If it is still missing,
      // the job is disabled and returns before writing failure info.
      if (srcQ == null)
      {
         if (isInbound)
            srcQ = destMgr.getForeignDest(srcName);
         else
            srcQ = destMgr.getAQDest(srcName, isJmsJob);

         if (srcQ == null)
         {
            // disable job
            retryCount = 16;

            logger.logMsg(FACILITY, 442, srcName, pid);
            errorMsg = logger.getMsg(442, srcName, pid);
            return;
         }
      }

      if (srcQ.isTopic())
      {
         // register consumer if registration failed before
         if (!consRegistered)
         {
            srcLink.registerConsumer(guid, srcQ, pid, selector, tranFunc, false, subOptions);
            consRegistered = true;
         }
         else
            if (!consAltered)
            {
               srcLink.alterConsumer(guid, selector, tranFunc, subOptions);
               consAltered = true;
            }

         if (!subCreated)
         {
            try
            {
               srcLink.subscribe(guid);
               subCreated = true;
            }
            catch (GatewayException e)
            {
               // disable job
               retryCount = 16;

               logger.logMsgEx(FACILITY, 408, pid, e);
               errorMsg = logger.getMsg(408, pid);
            }
         }
         else
            if (!subAltered)
            {
               try
               {
                  srcLink.updateSub(guid);
                  subAltered = true;
               }
               catch (GatewayException e)
               {
                  // disable job
                  retryCount = 16;

                  logger.logMsgEx(FACILITY, 408, pid, e);
                  errorMsg = logger.getMsg(408, pid);
               }
            }
      }
      else
      {
         subCreated = true; // don't subscribe in queue mode
         subAltered = true; // don't subscribe in queue mode
      }

      // Failure info is written only when a subscribe or update failed.
      if (errorMsg != null)
         writeFailureInfo(errorMsg);

      return;
   }

   /*
    * Subscriber data
    */
   // subscriber data provided at creation:
   protected String pid;
   protected String guid;
   protected String srcName;
   protected String destName;
   protected String exName;
   protected DestData srcQ = null;
   protected DestData targetQ = null;
   protected DestData exQ = null;
   protected boolean isInbound;
   protected boolean isJmsJob;
   private String selector = null;
   private String tranFunc = null;
   private Hashtable subOptions = null;
   private long latency;
   /**
    * 0 means no polling task has been issued yet.
    */
   private long lastPollingTime = 0; // =0: sched. job not yet issued

   // data and variables of processor
   private MsgLink srcLink = null; // source messaging link
   private MsgLink destLink = null; // destination messaging link
   private Agent agent;
   private DestMgr destMgr; // destination manager of agent
   protected Object jobMutex;
   protected int jobState; // JOB_DEACTIVATED, JOB_ACTIVATED or JOB_DELETED
   protected int jobStatus; // JOB_IDLE, JOB_ENQUEUEING, JOB_COMMITTING...
   protected int numWorkers = 0; // number of threads running this job
   protected int batchSize;

   // processor data for recovery processing
   private long lastDeqTxSeqNo; // sequence number used by dequeuer
   private long lastEnqTxSeqNo; // sequence number to set at next log for enq
   private long lastComTxSeqNo; // last sequence number that got committed
   private Hashtable deqLogRecs = new Hashtable();
   protected EnqLogRec enqLogRec = null;
   private int totalNumberMsgs;
   private int totalNumberExMsgs;
   private long lastWriteTime;

   // retry data
   protected long lastRetryTime;
   protected int retryCount;

   // error information for failures
   private long lastErrorTime;
   private int lastErrorCode;

   private long missingMsgReq; // =-1: no missing msgs, else request with missing msgs
   private boolean ignoreMissingMsgs;

   // administrative commands issued by admin thread
   private boolean missingLogs;
   private boolean dumpLogRecs;
   private boolean cleanLogRecs;

   // handshake data/variables between helper and worker
   private Object syncCount = new Object();
   private int msgCount = 0; // number of messages available

   // miscellaneous
   private MgwLog logger;
   private boolean subCreated = false; // =true if native sub was created
   private boolean subAltered = true; // =true if native sub was altered

   private boolean consRegistered = false; // =true if registered consumer
   private boolean consAltered = true; // =true if registered consumer was altered
   private boolean prodRegistered = false; // =true if registered producer
   private boolean prodAltered = true; // =true if registered producer was altered

   private LogIdSet srcLogIds = null;
   private LogIdSet destLogIds = null;
   protected String srcLogCons = null;
   protected String srcLogBrow = null;
   protected String srcLogProd = null;
   protected String destLogCons = null;
   protected String destLogBrow = null;
   protected String destLogProd = null;
   private boolean srcLogSubCreated = false;
   private boolean destLogSubCreated = false;

   protected DupData dupData = new DupData(); // duplicate detection
   protected int srcTopicLogCount = 0;
   protected int destTopicLogCount = 0;

   // Constants for job data fields

   private static final int STATISTIC_INTERVAL = 1000;

   /**
    * jobState holds exactly one of these values.
    */
   protected static final int JOB_DEACTIVATED = 0x00000000;
   protected static final int JOB_ACTIVATED = 0x00000001;
   protected static final int JOB_DELETED = 0x00000002;

   /**
    * jobStatus is a bit set of these flags, except JOB_IDLE, which is the empty set.
    */
   protected static final int JOB_IDLE = 0x00000000;
   protected static final int JOB_DEQUEUEING = 0x00000001;
   protected static final int JOB_ENQUEUEING = 0x00000002;
   protected static final int JOB_COMMITTING = 0x00000004;
   protected static final int JOB_RECOVERING = 0x00000008;
   protected static final int JOB_QUIESCENT = 0x00000010;
   protected static final int JOB_TO_FAIL = 0x00000020;
   protected static final int JOB_FAILED = 0x00000040;
   protected static final int JOB_TO_CLEAN = 0x00000080;
   protected static final int JOB_CLEANED = 0x00000100;
   protected static final int JOB_POLLING = 0x00000200;

   private static final long MAX_LOG_CLEANING_TIME = 10000;

   // logging facility
   private static final String FACILITY = "Engine";
}
