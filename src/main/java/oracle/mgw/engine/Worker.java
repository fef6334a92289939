/*
 * Runs a worker thread that takes ready jobs from the scheduler and, for each one, cleans its
 * logs, creates a subscription, forwards one batch of messages, or recovers the job after a
 * failure. A forwarding cycle has three steps in a fixed order. deqMessages receives a batch
 * through the source link and records it as a deq log. enqMessages sends the batch through the
 * target link together with an enq log and commits the target. commitMessages removes or truncates
 * the deq logs and commits the source. The per-batch arrays, the source and target operation
 * handles and the logsToCommit list are instance state; myRun resets most of it before each job.
 * Recovery reads the log records on both sides and replays the same steps to make source and
 * target agree.
 */
package oracle.mgw.engine;

import java.util.ArrayList;

import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.MGWException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;
import oracle.mgw.common.SkipJobException;

/**
 * The <CODE>Worker</CODE> class is in charge of interaction with non-Oracle 
 * messaging provider.
 */
public class Worker extends ManagedThr {

  /**
   * Owning agent; used to reach the scheduler and poller and to shut down on a fatal error.
   */
  private Agent     agent;
  private Scheduler scheduler;
  /**
   * Per-batch buffers reused on every cycle; only indices 0 to msgCount-1 hold entries for the
   * current batch.
   */
  private Message[]   msgs   = new Message[MgwConstants.MAX_BATCH_SIZE];
  private MessageID[] msgids = new MessageID[MgwConstants.MAX_BATCH_SIZE];
  /**
   * True only for a message that is persistent and never expires; a message flagged false may
   * vanish from the source legitimately, so failing to find it later is not treated as an error.
   */
  private boolean[]   isPers = new boolean[MgwConstants.MAX_BATCH_SIZE];
  /**
   * Id of a message whose receive threw MessageException; once set, it stops the receive loop, and
   * enqMessages appends it to the exception ids.
   */
  private MessageID   msgExDeqMsgid;
  /**
   * Number of valid entries in msgExids, covering send failures plus the one receive failure if
   * present.
   */
  private int         msgExCount;
  private MessageID[] msgExids = new MessageID[MgwConstants.MAX_BATCH_SIZE];
  /**
   * First MessageException of the batch; it is rethrown as a GatewayException only after the
   * target commit so that the rest of the batch is kept.
   */
  private MGWException msgExEx;
  /**
   * Entries stored in the batch arrays, including a receive failure with a null body.
   */
  private int         msgCount;
  /**
   * Every receive that returned a message or threw, so it equals msgCount plus msgDupCount.
   */
  private int         msgDeqCount;
  /**
   * Received messages recognised as duplicates; they are handled immediately and never enter the
   * batch arrays.
   */
  private int         msgDupCount;

  private MsgLink  srclink = null;
  private MsgLink  targetlink = null;
  /**
   * Open source and target operations; null means none is open. They are reset to null after each
   * commit or rollback so that returnHandle does not roll back a finished operation.
   */
  private OPHandle srchd = null;
  private OPHandle targethd = null;
  /**
   * Log message ids of the deq log and enq log written most recently.
   */
  private MessageID deqLogid;
  private MessageID enqLogid;
  
  /**
   * Deq logs to remove or truncate in commitMessages. processJob sizes it to one slot plus one for
   * each pending duplicate request, because findAllRemovableLogs may append those ids before
   * deqMessages adds its own.
   */
  private LogId[] logsToCommit = null;
  private int logsToCommitCount;
  /**
   * Messages moved to the exception queue in this cycle; they are added to the job statistics only
   * after the source commit succeeds.
   */
  private int numExMsgsToCommit = 0;
  
  private MgwLog     logger;

  private static final int MAX_BYTES = 2097152; /* 2 Meg */
  /**
   * When a topic log count on either side goes above this after a cycle, processJob marks the job
   * failed with code 439.
   */
  private static final int LOG_CLEANING_THREADSHOLD = 256;

  /**
   * Facility and component passed to every log and trace call in this class.
   */
  private static final String FACILITY  = "Engine";
  private static final int COMPONENT = 16;

  /**
   * Names the thread by number, for example "worker3" for no 3.
   */
  protected Worker(int no, Agent agent) {
    super("worker" + no);

    this.agent = agent;
    this.scheduler = agent.getScheduler();
    this.logger = MgwLog.getMgwLogger();
  }

  /**
   * Loops until stop is requested. Any FatalException, RuntimeException or Error ends the loop and
   * shuts the agent down. GatewayExceptions are handled inside the job methods.
   */
  protected void myRun() {
    try {
      while (!this.getStop()) {
        JobData schJob = null;
  
        // clear messages and message ids from previous loop
        msgCount = 0;                                  //message count
        // Resets the batch counters so that a job never sees the previous job's counts.
        msgDeqCount = 0;                               //number of message deqed
        msgDupCount = 0;                               //number of duplicated for non--jms source

        // Clears old Message references so that messages from the previous batch are not kept
        // alive.
        for (int i=0; i<MgwConstants.MAX_BATCH_SIZE; i++) 
          msgs[i] = null;
        // A handle left over from the previous job must not be rolled back or reused for this one.
        srchd = null;
        targethd = null;
        
        /* message that is deqed but not able to be enqed 
           due to exception */
        msgExDeqMsgid = null;
        msgExCount = 0;
        msgExEx = null;
  
        // wait for and get a ready job
        if (logger.isTRACE_LITE(COMPONENT))
          logger.trace(FACILITY, "looking for a job", 1, COMPONENT);
        // May return null; the loop then checks the stop flag again before trying once more.
        SchRet ret = scheduler.findReadyJob();
        if (ret == null)
          continue;
        schJob = ret.schJob;
  
        // initialize message links
        this.srclink = schJob.getSrcLink();
        // Every action method works through these fields, so they must be set before dispatch.
        this.targetlink = schJob.getTargetLink();
      
        // Exactly one action per job. Any other value raises a FatalException, which shuts the
        // agent down.
        if (ret.action == SchRet.SCH_CLEANING)
          cleanJob(schJob);
        else if (ret.action == SchRet.SCH_SUBSCRIBING)
          createDurableSub(schJob);
        else if (ret.action == SchRet.SCH_DEQUEUEING)
          processJob(schJob);
        else if (ret.action == SchRet.SCH_RECOVERING)
          recoverJob(schJob);
        else
          throw MgwUtil.FatalException(null, 
                                       405, 
                                       String.valueOf(ret.action));
      }
    }
    catch (FatalException fe) {
      agent.shutdown(logger.getMsg(3), fe); 
    }
    catch (RuntimeException re) {
      agent.shutdown(logger.getMsg(3), re); 
    }
    catch (Error e) {
      agent.shutdown(logger.getMsg(3), e); 
    }
  }

  /**
   * Used by recovery for a deq log whose batch has already been delivered (its seqno is not above
   * the enq log's). Each listed message is removed from the source. If the deq log has the same
   * seqno as the enq log and the enq log lists the id as a failure, the message is moved to the
   * exception queue instead. Example: deq log 7 holds A, B, C and enq log 7 lists B, so B is moved
   * while A and C are removed. For a source that cannot dequeue by id, the loop does nothing and
   * only the in-memory bookkeeping at the end runs.
   */
  private void moveDupMsgs(JobData job, DeqLogRec deqLog, EnqLogRec enqLog)
      throws GatewayException, FatalException {
    if (logger.isTRACE_LITE(COMPONENT)) {
      logger.trace(FACILITY, "entering moveDupMsgs for job "+job.pid, 1, COMPONENT);
    }

    /* remove all messages meant for this deqlog */
    for (int i=0; 
         !job.srcNotAllowDeqByMsgId() && i<deqLog.msgCount; 
         i++) {
      boolean isScheduledException = false;

      // Only the enq log of the same batch carries exception ids that apply to this deq log.
      if (deqLog.logseqNo == enqLog.logseqNo) {
        for (int j=0; !isScheduledException && j<enqLog.msgidCount; j++)
          if (deqLog.msgids[i].equals(enqLog.msgids[j]))
            isScheduledException = true;
      }
      if (isScheduledException) {
        if (job.exQ == null)
          throw MgwUtil.GatewayException(null, 431, job.pid);

        MessageID outmsgid = srclink.moveToExceptionQueue(srchd, 
                                       job.guid, job.exQ, deqLog.msgids[i]);

        boolean toBeLogged = true;
        // A persistent message that is gone is an error (415) unless missing messages are being
        // ignored for this seqno; setMissingMsgReq records which seqno needs that decision.
        if (outmsgid == null && deqLog.isPers[i]) {
          if (!job.toIgnoreMissingMsgs(deqLog.logseqNo)) {
            job.setMissingMsgReq(deqLog.logseqNo);
            throw MgwUtil.GatewayException(null, 415, 
                                           job.pid);
          }
          else {
            // An ignorable missing message was never moved, so it is not counted as an
            // exception-queue message.
            toBeLogged = false;
            logger.logMsg(FACILITY, 
                          49, 
                          deqLog.msgids[i].getIDAsString(), 
                          job.pid);
          }
        }
        if (toBeLogged)
          this.numExMsgsToCommit++;
        
        if (outmsgid != null) {
          logger.logMsg(FACILITY, 46, job.pid, 
                        deqLog.msgids[i].getIDAsString(), 
                        outmsgid.getIDAsString());
        }
      }
      else {
        // removeMsg returns false when the message is not found. Only persistent ones make that an
        // error, since others may have expired.
        if (!srclink.removeMsg(srchd, job.guid, deqLog.msgids[i])) {
          if (deqLog.isPers[i]) {
            if (!job.toIgnoreMissingMsgs(deqLog.logseqNo)) {
              job.setMissingMsgReq(deqLog.logseqNo);
              throw MgwUtil.GatewayException(null, 415, 
                                             job.pid);
            }
            else {
              logger.logMsg(FACILITY, 49, 
                        deqLog.msgids[i].getIDAsString(),  
                        job.pid);
            }
          }
        }
        if (logger.isTRACE_LITE(COMPONENT))
          logger.trace(FACILITY, "removed a message for "+job.pid, 1, COMPONENT);
      }
    }
    // Registers the deq log again in memory and makes it the latest deq seqno, so that
    // commitMessages with toRemoveLog true can delete it and advance the commit seqno.
    job.addDeqLogRec(deqLog);
    job.setDeqSeqNo(deqLog.logseqNo);

    if (logger.isTRACE_LITE(COMPONENT)) {
      logger.trace(FACILITY, "leaving moveDupMsgs for job "+job.pid, 1, COMPONENT);
    }
  }

  /**
   * Used by recovery when no enq log exists but the target keeps no log of its own. Every message
   * listed in the deq log is removed from the source under srchd without being sent; the removal
   * becomes permanent when commitMessages commits the source.
   */
  private void avoidDupMsgs(JobData job, DeqLogRec deqLog)
      throws GatewayException, FatalException {
    if (logger.isTRACE_LITE(COMPONENT)) {
      logger.trace(FACILITY, "entering avoidDupMsgs for job "+job.pid, 1, COMPONENT);
    }

    // Removal needs dequeue by message id, which a source of this kind does not allow.
    if (job.srcNotAllowDeqByMsgId()) {
      throw MgwUtil.FatalException(null, 201, 
                                   "avoidDupMsgs is called for topic src.");
    }

    // Missing persistent messages follow the same 415 and ignore rule as in moveDupMsgs.
    for (int i=0; i<deqLog.msgCount; i++) {
      if (!srclink.removeMsg(srchd, job.guid, deqLog.msgids[i])) {
        if (deqLog.isPers[i]) {
          if (!job.toIgnoreMissingMsgs(deqLog.logseqNo)) {
            job.setMissingMsgReq(deqLog.logseqNo);
            throw MgwUtil.GatewayException(null, 415, 
                                           job.pid);
          }
          else {
            logger.logMsg(FACILITY, 49, 
                          deqLog.msgids[i].getIDAsString(), 
                          job.pid);
          }
        }
        /* Otherwise it might have expired. */
        else if (logger.isTRACE_LITE(COMPONENT))
          logger.trace(FACILITY, "forwent an expired message for "+job.pid, 
                       1, COMPONENT);
      }
      else if (logger.isTRACE_LITE(COMPONENT))
        logger.trace(FACILITY, "removed a message for "+job.pid, 1, COMPONENT);
    }
    // Puts the deq log back in memory as the latest deq seqno, as moveDupMsgs does, so
    // commitMessages can retire it.
    job.addDeqLogRec(deqLog);
    job.setDeqSeqNo(deqLog.logseqNo);

    if (logger.isTRACE_LITE(COMPONENT)) {
      logger.trace(FACILITY, "leaving avoidDupMsgs for job "+job.pid, 1, COMPONENT);
    }
  }

  /**
   * Receives up to batchSize messages, stores them in the batch arrays, writes a deq log for the
   * batch and returns that log's seqno. Receiving stops when the source is empty, when the batch
   * is full, when the byte cap is reached, or right after a receive fails. Duplicates from an
   * earlier, partly delivered batch are dropped or moved at once and are not batched. The finally
   * block clears JOB_DEQUEUEING on every exit and sets JOB_TO_FAIL on failure, so that waiting
   * workers can proceed.
   */
  private long deqMessages(JobData job)
      throws SkipJobException, GatewayException, FatalException {

    if (logger.isTRACE_LITE(COMPONENT)) {
      logger.trace(FACILITY, "entering deqMessages for job "+job.pid, 1, COMPONENT);
    }

    // Limit batch deqing to MAX_BYTES worth of messages for non-JMS jobs
    int bytesDequeued = 0;       // bytes already deqed
    // JMS jobs never add to bytesDequeued, so the byte cap does not apply to them.
    if (job.isJmsJob)
      bytesDequeued = -1;

    boolean failed = false;
    try {
      // The consumer is bound to srchd, so everything received here stays uncommitted until
      // commitMessages commits the source.
      MsgConsumer msgCons = srclink.getConsumer(job.guid, srchd);
  
      /* get messages and store them into messges array. */
      while (msgDeqCount < job.batchSize && bytesDequeued < MAX_BYTES &&
             this.msgExDeqMsgid == null) {

        Message msg = null;

        try {
          msg = srclink.receive(msgCons);
          // An empty receive also ends any pending duplicates, so findAllRemovableLogs with null
          // releases every remaining duplicate request's logs.
          if (msg == null) { /* seems no more front messages */

            if (job.srcNotAllowDeqByMsgId() && 
                job.dupData.numDupMsgs() > 0) {

              /* then no more duplicated messages that are before this */
              findAllRemovableLogs(job, null);
            }
            break;
          }

          DupMsg dupMsg = null;

          // Duplicate lookup applies only to sources that cannot dequeue by id and only while
          // recovery has left duplicate records in dupData.
          if (job.srcNotAllowDeqByMsgId() && 
          job.dupData.numDupMsgs() > 0) {
            dupMsg = job.dupData.getDupMsg(msg.getMsgId());
  
          }
  
          if (dupMsg != null) {
            // A MOVE duplicate was a failed message in the earlier batch, so it is sent to the
            // exception queue. A DISCARD duplicate was already delivered, so it is simply dropped.
            if (dupMsg.m_action == DupMsg.MOVE) {
              if (job.exQ == null)
                throw MgwUtil.GatewayException(null, 431, job.pid);
  
              /* resend this message to exception queue */
              MessageID outmsgid = srclink.sendToExceptionQueue(srchd, 
                                                      job.exQ, msg);
              numExMsgsToCommit++;
              logger.logMsg(FACILITY, 46, job.pid, 
                            msg.getMsgId().getIDAsString(), 
                            outmsgid.getIDAsString());
            }
            // Each duplicate seen may complete an older log, which can then be listed for removal
            // in commitMessages.
            findAllRemovableLogs(job, dupMsg);  
            msgDupCount++;
          }
          else {
            this.msgids[msgCount] = msg.getMsgId();
            this.msgs[msgCount] = msg;
            // isPers is derived here: persistent and non-expiring gives true, anything else gives
            // false.
            if (msg.isPersistent() && !msg.expires())
              isPers[msgCount] = true;
            else
              isPers[msgCount] = false;

            msgCount++;
            // The check runs before each receive, so the message that crosses the cap is still
            // kept. Example: with 1.5 MB messages, the first brings the total to 1.5 MB, still
            // under 2 MB, and the second brings it to 3 MB and ends the batch.
            if (!job.isJmsJob)
              bytesDequeued += msg.size();
          }
        }
        catch (MessageException me) {
          // Without an exception queue the failed message cannot be parked, so the whole batch
          // fails.
          if (job.exQ == null)
            throw new GatewayException(me.getCode(),  me.getReason(), me);
  
          if (me.msgid == null)
            throw MgwUtil.GatewayException(me, 201, 
                                 "MessageException with null msgid.");
  
          DupMsg dupMsg = null;
  
          if (job.srcNotAllowDeqByMsgId() && 
              job.dupData.numDupMsgs() > 0) {
            dupMsg = job.dupData.getDupMsg(me.msgid);
  
          }
  
          if (dupMsg != null) {
            if (dupMsg.m_action == DupMsg.MOVE) {
              if (msg == null)
                throw MgwUtil.GatewayException(me, 201, 
                                 "MessageException with null msg body.");
  
              /* resend this message to exception queue */
              MessageID outmsgid = srclink.sendToExceptionQueue(srchd, 
                                                job.exQ, msg);
              numExMsgsToCommit++;
              logger.logMsg(FACILITY, 46, job.pid, 
                            msg.getMsgId().getIDAsString(), 
                            outmsgid.getIDAsString());
            }
            findAllRemovableLogs(job, dupMsg);
            msgDupCount++;
          }
          else {
            // The failed message keeps its slot with a null body. enqMessages skips it when
            // sending but records its id as an exception. Setting msgExDeqMsgid ends the receive
            // loop.
            this.msgids[this.msgCount] = me.msgid; 
            this.msgs[this.msgCount] = null;
            this.isPers[this.msgCount] = false;
            this.msgCount++;
  
            this.msgExDeqMsgid = me.msgid;
            this.msgExEx = me;
          }
        }
  
        msgDeqCount++;
      }
  
      // Nothing was received. The job is skipped rather than failed, and an outstanding retry
      // state is cleared.
      if (msgDeqCount == 0) {
        /* nothing has been deqed */
        job.setMsgCount(0);
        if (job.retryCount != 0) {
          job.retryCount = 0;
  
          job.writeFailureInfo(null);
        }
        throw new SkipJobException();
      }
  
      /* write deqlog message and preserve logid */
      DeqLogRec deqLog = null;
      long deqSeqNo;
      // Other workers may run the same job, so allocating the seqno and registering the log happen
      // under the mutex to keep seqnos unique and consecutive. Example: if the last deq seqno is
      // 41, this batch gets 42.
      synchronized (job.jobMutex) {
        deqSeqNo = job.getDeqSeqNo() + 1;
        deqLog = new DeqLogRec(job.pid, job.guid, deqSeqNo, 
                       msgCount, this.msgids, this.isPers, 
                       LogRec.DEQ_LOG_REC);
        job.addDeqLogRec(deqLog);
        job.setDeqSeqNo(deqSeqNo);
      }
  
      // When the source supports logging, the deq log is committed right away on its own
      // operation, so it survives even if this batch's source transaction is later rolled back.
      // Its id is queued for removal once the batch commits.
      if (srclink.loggingSupport() != 0) {
        deqLogid = writeDeqLog(srclink, deqLog.toLogMessage(), job);
        logsToCommit[logsToCommitCount++] = new LogId(deqSeqNo, 
                                                    deqLogid, null);
      }
      else
        deqLogid = null;
  
      // Lowers the job's pending-message estimate by the number received, never below zero.
      // Example: an estimate of 5 with 8 received gives 0.
      int num = job.getMsgCount() - this.msgDeqCount;
      job.setMsgCount((num < 0)? 0: num);
  
      if (logger.isTRACE_LITE(COMPONENT))
        logger.trace(FACILITY, 
                     "leaving deqMessages for job "+job.pid+" with seqno "+
                     deqSeqNo+
                     " deqMsgCount = "+msgCount, 1, COMPONENT);

      return deqSeqNo;
    }
    catch (GatewayException ge) {
      failed = true;
      throw ge;
    }
    catch (FatalException fe) {
      failed = true;
      throw fe;
    }
    finally {
      // Runs on every exit, including SkipJobException, so the dequeueing flag never stays set.
      synchronized (job.jobMutex) {
        job.jobStatus &= ~JobData.JOB_DEQUEUEING;
  
        if (failed && job.jobStatus != JobData.JOB_FAILED)
          job.jobStatus |= JobData.JOB_TO_FAIL;
  
        if ((job.jobStatus & JobData.JOB_QUIESCENT) != 0) {
          job.jobMutex.notifyAll();
        }
      }
      this.scheduler.notifyDeqWaiting();
    }
  }

  /**
   * Sends the batch to the target and records the result in an enq log. Outside recovery it first
   * waits for the scheduler to allow the enqueue for deqSeqno, so batches reach the target in
   * seqno order. A message whose send fails is recorded as an exception id instead of failing the
   * batch, provided an exception queue exists. Messages and log are committed together on
   * targethd. If any message failed, a GatewayException is thrown after the commit.
   */
  private void enqMessages(JobData job, long deqSeqno, boolean doRecovery)
      throws SkipJobException, GatewayException, FatalException {
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, 
                   "entering enqMessages for job "+job.pid+" with request "+
                   deqSeqno, 1, COMPONENT);

    boolean failed = false;
    int sentMsgCount = 0;
    boolean committed = false;
    try {
      // A false result from the wait means this batch must not be enqueued now, so the job is
      // skipped.
      if (!doRecovery && !scheduler.waitForEnqueue(job, deqSeqno))
        throw new SkipJobException();

      MsgProducer producer = null;
  
      producer = targetlink.getProducer(job.guid, this.targethd);
  
      for (int i=0; i<msgCount; i++) {
        if (msgs[i] != null) {
          try {
            targetlink.send(msgs[i], producer);
          }
          catch (MessageException me) {
            if (job.exQ == null)
              throw new GatewayException(me.getCode(),  me.getReason(), me);
    
            if (me.msgid == null)
              throw MgwUtil.GatewayException(me, 201, 
                                 "MessageException with null msgid.");
            // A failed send keeps the batch going: its id is recorded, its slot is cleared, and
            // only the first exception is kept for the final error.
            msgExids[msgExCount++] = msgs[i].getMsgId();
            msgs[i] = null;
            if (msgExEx == null)
              msgExEx = me;
          }
          // Counts every attempted message, failures included; the catch block below uses it as
          // the number of messages handled before a failure.
          sentMsgCount++;
        }
      }
  
      // A message that failed to receive has no body to send but must still appear among the
      // exception ids. Example: 5 entries with one receive failure and one send failure give
      // msgExCount 2 and incTotalNumMsgs(3).
      if (msgExDeqMsgid != null) {
        msgExids[msgExCount++] = msgExDeqMsgid;
        sentMsgCount++;
      }
  
      EnqLogRec enqLog = new EnqLogRec(job.pid, job.guid, deqSeqno, 
                      msgCount, msgExCount, msgExids, 
                      LogRec.ENQ_LOG_REC);
      if (targetlink.loggingSupport() != 0) {
        try {
          MsgProducer logProducer = targetlink.getProducer(job.destLogProd, 
                                                   this.targethd);
  
          // With a topic log, older records cannot be deleted, so an end record for the previous
          // seqno marks that enq log as superseded. With a queue log, the previous enq log message
          // is removed, so that only one enq log remains.
          if (job.hasTopicAsDestLog()) {
            /* write a topic log */
            EnqLogRec topLog = new EnqLogRec(job.pid, job.guid, deqSeqno-1,
                                         0, 0, null, 
                                         LogRec.ENQ_END_REC);
            targetlink.send(topLog.toLogMessage(), logProducer);
            job.destTopicLogCount++;
          }
          else { 
            if (!targetlink.removeMsg(this.targethd, 
                              job.destLogCons, 
                              job.enqLogRec.logmsgid)) 
              throw MgwUtil.GatewayException(null, 416, 
          job.pid);
          }
  
          enqLogid = targetlink.send(enqLog.toLogMessage(), logProducer);
          enqLog.setLogMsgid(enqLogid);
        }
        catch (MessageException e) {
          throw MgwUtil.FatalException(e, 201, 
                 "unexpected MessageException");
        }
      }
  
      // Messages, the removal of the old enq log and the new enq log are committed in one target
      // transaction.
      targetlink.commit(this.targethd);
      this.targethd = null;
      job.setEnqLogRec(enqLog);
  
      synchronized (job.jobMutex) {
        job.setEnqSeqNo(deqSeqno);
      }
  
      // Only messages that reached the target count towards the job total.
      job.incTotalNumMsgs(this.msgCount-this.msgExCount);
  
      committed = true;
  
      // The batch is already committed at this point, so this exception fails the job without
      // resending anything.
      if (this.msgExCount >0)
        throw new GatewayException(msgExEx.getCode(),  msgExEx.getReason(), msgExEx);
    }
    catch (GatewayException ge) {
      // Only when the target keeps no log, nothing was committed and at least one message was
      // attempted. The in-memory enq log then records sentMsgCount as the number enqueued.
      // recoverJob compares that number with the deq log's msgCount and uses completeSending to
      // send the rest.
      if (!committed && targetlink.loggingSupport() == 0 &&
          sentMsgCount > 0) {
        /* We can not write a real enqueue log. So we write an
         * enqueue log here so that at least after a multiple
         * failure scenario can we still figure out that no 
         * messages should be sent again back to source.  
         * Write a trucated enqueue log for this */
        EnqLogRec enqLog = new EnqLogRec(job.pid, job.guid, deqSeqno, 
                               sentMsgCount,
                               msgExCount,
                               msgExids, 
                               LogRec.ENQ_LOG_REC);
        job.incTotalNumMsgs(sentMsgCount - msgExCount);
        job.setEnqLogRec(enqLog);
        synchronized (job.jobMutex) {
          job.setEnqSeqNo(deqSeqno);
        }
      }  

      failed = true;
      throw ge;
    }
    catch (FatalException fe) {
      failed = true;
      throw fe;
    }
    finally {
      // As in deqMessages, clears this step's flag on every exit and wakes the workers waiting to
      // enqueue or dequeue.
      synchronized (job.jobMutex) {
        job.jobStatus &= ~JobData.JOB_ENQUEUEING;
  
        if (failed && job.jobStatus != JobData.JOB_FAILED)
          job.jobStatus |= JobData.JOB_TO_FAIL;
  
        if ((job.jobStatus & JobData.JOB_QUIESCENT) != 0) { 
          job.jobMutex.notifyAll();
        }
      }
      this.scheduler.notifyEnqWaiting();
      this.scheduler.notifyDeqWaiting();

      if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, 
		   "leaving enqMessages for job "+job.pid+" with seqno "+
		   deqSeqno, 
		   1, COMPONENT);
    }
  }
  
  /**
   * Retires the deq logs listed in logsToCommit and commits the source transaction, which makes
   * the removal of the received messages permanent. Outside recovery it first waits for the
   * scheduler's turn for enqSeqno. toRemoveLog decides whether the in-memory deq log is deleted
   * and the commit seqno advanced.
   */
  private void commitMessages(JobData job, long enqSeqno, boolean doRecovery,
                              boolean toRemoveLog)
      throws SkipJobException, GatewayException, FatalException {
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, 
		   "entering commitMessages for job "+job.pid+
		   " with request "+enqSeqno, 1, COMPONENT);

    boolean failed = false;
    boolean toIgnore = false;
    try {
      if (!doRecovery && !this.scheduler.waitForCommit(job, enqSeqno))
	throw new SkipJobException();

      if (srclink.loggingSupport() != 0) {
        // A topic log cannot have records deleted, so end records are appended instead: one per
        // deq log, plus an exception-queue end record when that entry has an exq log id.
        if (job.hasTopicAsSrcLog() ) {
          /* write truncated deqlogs (type 4 and 6) */
          MsgProducer logProducer = srclink.getProducer(job.srcLogProd, this.srchd);
          try {
            for (int i=0; i<this.logsToCommitCount; i++) {
              DeqLogRec topLog = new DeqLogRec(job.pid, job.guid, 
                                               logsToCommit[i].m_seqno,
                                               0, null, null, 
                                               LogRec.DEQ_END_REC);
              srclink.send(topLog.toLogMessage(), logProducer);
              job.srcTopicLogCount++;
              if (logsToCommit[i].m_exqLogMsgid != null) {
                topLog = new DeqLogRec(job.pid, job.guid, 
                                       logsToCommit[i].m_seqno,
                                       0, null, null, 
                                       LogRec.EXQ_END_REC);
                srclink.send(topLog.toLogMessage(), logProducer);
                job.srcTopicLogCount++;
              }
              // If any retired seqno was the one allowed to skip missing messages, that allowance
              // is cleared after the commit.
              if (job.toIgnoreMissingMsgs(logsToCommit[i].m_seqno))
                toIgnore = true;
            }
          }
          catch (MessageException e) {
            throw MgwUtil.FatalException(e, 201, 
                  "unexpected MessageException");
          }
        }
        else {
          /* remove deqlogs and expqlogs */
          for (int i=0; i<this.logsToCommitCount; i++) {
            // A queue log is cleaned by removing the deq log, and its exq log if any, in the same
            // transaction as the message removal. A log message that is not found fails the job
            // with 417.
            if (!srclink.removeMsg(this.srchd, 
                                   job.srcLogCons, logsToCommit[i].m_deqLogMsgid)) {
              throw MgwUtil.GatewayException(null, 417, 
                    job.pid);
            }
            if (logsToCommit[i].m_exqLogMsgid != null) {
              if (!srclink.removeMsg(this.srchd, 
                    job.srcLogCons, logsToCommit[i].m_exqLogMsgid)) {
                throw MgwUtil.GatewayException(null, 417, 
                            job.pid);
              }
            }
            if (job.toIgnoreMissingMsgs(logsToCommit[i].m_seqno))
              toIgnore = true;
          }
        }
      }

      // After this commit the messages received from the source and the cleanup of their logs are
      // permanent together.
      srclink.commit(this.srchd); /* commit to remove deqlog*/
      this.srchd = null;

      if (toIgnore) {
        job.unsetMissingMsgReq();
        job.unsetToIgnoreMissingMsgs();
      }
      
      job.incTotalNumExMsgs(numExMsgsToCommit);
      
      synchronized (job.jobMutex) {
        // Deletes the in-memory deq log and advances the commit seqno only when requested.
        // Recovery passes false for a deq log newer than the enq log.
        if (toRemoveLog) {
          job.delDeqLogRec(enqSeqno);
          job.setComSeqNo(enqSeqno);

          if (job.retryCount != 0) {
            job.retryCount = 0;
  
            job.writeFailureInfo(null);
          }
        }
      }
    }
    catch (GatewayException ge) {
      failed = true;
      throw ge;
    }
    catch (FatalException fe) {
      failed = true;
      throw fe;
    }
    finally {
      synchronized (job.jobMutex) {
        job.jobStatus &= ~JobData.JOB_COMMITTING;
  
        if (failed && job.jobStatus != JobData.JOB_FAILED)
          job.jobStatus |= JobData.JOB_TO_FAIL;
  
        if ((job.jobStatus & JobData.JOB_QUIESCENT) != 0) {
          job.jobMutex.notifyAll();
        }
      }
      this.scheduler.notifyComWaiting();
      this.scheduler.notifyDeqWaiting();

      if (logger.isTRACE_LITE(COMPONENT))
        logger.trace(FACILITY, 
                     "leaving commitMessages for job "+job.pid+" with seqno "+
                     enqSeqno, 1, COMPONENT);
    }
  }

  /**
   * Clean up the given job.
   *
   * @param job the <CODE>JobData</CODE> to be cleaned.
   */
  private void cleanJob(JobData job) throws FatalException {
    // Each side's log cleanup runs in its own operation; a side whose log is a topic, or whose
    // link has no logging, is skipped. A handle gets up to six attempts, yielding between them. A
    // failure on either side is logged and rolled back and keeps the job from being marked
    // cleaned. numWorkers is still decremented and waiters are woken in every case.
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "entering cleanJob for job "+job.pid, 1, COMPONENT);

    boolean toBeCleaned = true;
    if (srclink.loggingSupport() != 0 &&
      !job.hasTopicAsSrcLog()) {
      /* remove deqlogs from queue */
      try {
        for (int i=0; i<=5; i++) {
          srchd = srclink.startOperation();
          if (srchd != null)
            break;
          else 
            Thread.yield();
        }
        if (srchd == null)
          throw MgwUtil.GatewayException(null, 421, job.pid);

        DeqLogRec[] deqLogs = getDeqLogRecsForClean(job);
        for (int i=0; i<deqLogs.length; i++) {
          if (!srclink.removeMsg(this.srchd, job.srcLogCons, 
                                 deqLogs[i].getLogMsgid())) {
              // A log record that cannot be found is only logged here, so cleanup continues with
              // the remaining records.
              logger.logMsg(FACILITY, 201, 
                            "a deqlog being removed gets lost.");
          }
        }

        srclink.commit(this.srchd);
        this.srchd = null;
      }
      catch (GatewayException ge) {
        try {
          if (srchd != null) {
            srclink.rollback(this.srchd);
            this.srchd = null;
          }
        }
        catch (GatewayException ge1) {
          logger.logMsgEx(FACILITY, 428, job.pid, ge1);
        }
        logger.logMsgEx(FACILITY, 429, job.pid, ge);
        toBeCleaned = false;
      }
    }

    if (targetlink.loggingSupport() != 0 &&
          !job.hasTopicAsDestLog()) {
      try {
        for (int i=0; i<=5; i++) {
          targethd = targetlink.startOperation();
          if (targethd != null)
            break;
          else 
            Thread.yield();
        }
        if (targethd == null)
          throw MgwUtil.GatewayException(null, 421, job.pid);

        /* removed enqlogs from queue */
        EnqLogRec[] enqLogs = getEnqLogRecsForClean(job);
        for (int i=0; i<enqLogs.length; i++) {
          if (!targetlink.removeMsg(this.targethd, job.destLogCons, 
                                    enqLogs[i].getLogMsgid())) {
            logger.logMsg(FACILITY, 201, 
                         "an enqlog being removed gets lost.");
          }
        }


        targetlink.commit(this.targethd);
        this.targethd = null;
      }
      catch (GatewayException ge) {
        try {
          if (targethd != null) {
            targetlink.rollback(this.targethd);
            this.targethd = null;
          }
        }
        catch (GatewayException ge1) {
          logger.logMsgEx(FACILITY, 428, job.pid, ge1);
        }
        // Code 421 is thrown above when no handle could be obtained; unlike other failures, it is
        // not logged again.
        if (ge.getCode() != 421)
          logger.logMsgEx(FACILITY, 429, job.pid, ge);
        toBeCleaned = false;
      }
    }

    synchronized (job.jobMutex) {
      if (toBeCleaned) {
        job.jobStatus = JobData.JOB_CLEANED;
      }
      job.numWorkers--;
      job.jobMutex.notifyAll();
    }

    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "leaving cleanJob for job "+job.pid, 1, COMPONENT);
  }

  /**
   *  Recover the given faulty job. 
   */
  private void recoverJob(JobData job) 
  throws FatalException {
    // Rebuilds the job's sequence numbers and removes or resends whatever a failed cycle left
    // behind. It reads the newest unmatched enq log from the target and the uncommitted deq logs
    // from the source, taking them from the job's memory when a side has no logging. Each deq log
    // is then handled according to whether the enq log shows its batch as delivered. On success
    // the RECOVERING and FAILED bits are cleared; on a GatewayException the job is set to
    // JOB_FAILED. A FatalException propagates.
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "entering recoverJob for job "+job.pid, 1, COMPONENT);

    DeqLogRec[] deqlogs = null;
    try {
      if (!job.init())
        throw MgwUtil.GatewayException(null, 
                                       435, 
                                       job.pid);

      if (job.getDumpLogRecs()) {
        dumpJobLogRecs(job);
        job.setDumpLogRecs(false);
      }

      if (job.getCleanLogRecs()) {
        cleanJobLogRecs(job);
        job.setCleanLogRecs(false);
        job.setMissingLogs(false);
      }

      // The handles may fail to open; retryCount is lowered, never below zero, before the job
      // fails with 421.
      this.setHandles(job.isInbound);
      if (srchd == null || targethd == null) {
        if (job.retryCount > 0)
          job.retryCount--;
 
        throw MgwUtil.GatewayException(null, 421, job.pid);
      }

      /* Find out if there is latest enqlog for this job at dest side  */ 
      EnqLogRec enqLog = null;
      if (targetlink.loggingSupport() != 0)
        enqLog = collectEnqLogRec(job);
      else {
        // Without a target log, the latest enq log exists only in memory; a copy is used so the
        // recovery steps do not modify the job's own record.
        if (job.enqLogRec != null) {
          enqLog = new EnqLogRec(job.enqLogRec.logpid, job.enqLogRec.logguid, 
                          job.enqLogRec.logseqNo, job.enqLogRec.numMsgEnqed,
                          job.enqLogRec.msgidCount, job.enqLogRec.msgids,
                          job.enqLogRec.logtype);
        }
      }

      targetlink.commit(this.targethd); /* commit to keep the front enqlog */
      this.targethd = null;

      /* Find out all deqlogs that haven't been committed */
      if (srclink.loggingSupport() != 0) {
        deqlogs = collectDeqLogRecs(job, enqLog);
      }
      else {
        // Without a source log, the uncommitted deq logs are the in-memory ones from commit seqno
        // + 1 onward, and each must be present.
        deqlogs = new DeqLogRec[job.getNumLogs()];
        long seqno  = job.getComSeqNo() + 1;
        for (int i=0; i<job.getNumLogs(); i++) {
          deqlogs[i] = job.getDeqLogRec(seqno+i);
          if (deqlogs[i] == null)
            throw MgwUtil.GatewayException(null, 201, 
                   "inconsistent in-memory logs");
        }
      }

      if (logger.isTRACE_LITE(COMPONENT))
        logger.trace(FACILITY, "found "+(enqLog == null? 0: 1) + 
                     " enq logs, "+deqlogs.length+" deq logs for job "+
                     job.pid, 1, COMPONENT);

      srclink.commit(this.srchd); /* commit to keep the needed deqlogs */
      this.srchd = null;

      // Deq log seqnos must be consecutive. Example: 5, 6, 8 fails at the third, where 7 was
      // expected, and the job is marked as having missing logs.
      if (deqlogs.length > 0 && !job.srcNotAllowDeqByMsgId()) {
        /* Check consistency for these deqlogs. */
        long enqSeqno = deqlogs[0].logseqNo;

        for (int i=1; i<deqlogs.length; i++) {
          if (deqlogs[i].logseqNo != enqSeqno+i) {
            /* some deqlogs missing */
            job.setMissingLogs(true);

            throw MgwUtil.GatewayException(null, 417, 
                                           job.pid);
          }
        }
      }

      // The in-memory deq logs are cleared here; each is added back while its batch is replayed,
      // and the failure path restores those left unprocessed.
      job.cleanDeqLogRecs();

      this.setHandles(job.isInbound);

      if (srchd == null || targethd == null) {
        if (job.retryCount > 0)
          job.retryCount--;
 
        throw MgwUtil.GatewayException(null, 421, job.pid);
      }

      // Four cases follow, depending on whether an enq log was found and whether deq logs remain.
      if (enqLog == null) {
        /* There is no front enqlog */
        if (deqlogs.length == 0) {
          /* No enq log, no deq log. write a null log at the front */
          writeInitialEnqLogRec(job);

          // set initial seqnos
          job.setDeqSeqNo(-1);
          job.setEnqSeqNo(-1);
          job.setComSeqNo(-1);
        }
        else {
          /* There is no enqlog, but there are deqlogs. We need to 
             figure out why this is the case and how to recover these 
             deqlog and messages using the logMsgs. */
          if (targetlink.loggingSupport() != 0) {
            job.setMissingLogs(true);

            throw MgwUtil.GatewayException(null, 416, 
                                           job.pid);
          }

          for (int i=0; i<deqlogs.length; i++) {
            DeqLogRec deqlog = deqlogs[i];
            this.deqLogid = deqlog.getLogMsgid();
            this.logsToCommit = new LogId[1];
            this.logsToCommitCount = 0;
            this.numExMsgsToCommit = 0;
            this.logsToCommit[this.logsToCommitCount++] = 
                  new LogId(deqlog.logseqNo, deqLogid, null);

            // Setting deq and commit seqnos to one below the log lets avoidDupMsgs and
            // commitMessages treat this log as the next one in order.
            job.setDeqSeqNo(deqlog.logseqNo - 1);
            job.setComSeqNo(deqlog.logseqNo - 1);

            // Each earlier pass committed or rolled back both handles, so later passes need fresh
            // ones.
            if (i != 0)  {
              this.setHandles(job.isInbound);

              if (srchd == null || targethd == null) {
                if (job.retryCount > 0)
                  job.retryCount--;
 
                throw MgwUtil.GatewayException(null, 421, job.pid);
              }
            }

            avoidDupMsgs(job, deqlog); /* remove messages */ 

            /* There may be partial messages sent to destination queue. 
               They should be dequeued with the transaction rolled back */
            targetlink.rollback(targethd);
            this.targethd = null;

            commitMessages(job, deqlog.logseqNo, true, true);
          } 
          /* we need to ensure even there is no enqlog left we know the last
             sequence number by writing an initial null enqlog */
          job.setEnqLogRec(new EnqLogRec(job.pid, job.guid, 
                   job.getComSeqNo(), 0, 0, null, 
                                         LogRec.ENQ_LOG_REC));
          job.setEnqSeqNo(job.getComSeqNo());
        }
      }
      else { 
        /* there is a front enqlog */
        if (deqlogs.length == 0) { 
          /* No deqlog.  */
          job.setEnqLogRec(enqLog);
          job.setDeqSeqNo(enqLog.logseqNo);
          job.setEnqSeqNo(enqLog.logseqNo);
          job.setComSeqNo(enqLog.logseqNo);
        }
        else { 
          /* There are deqlogs on source and enqlog on destination. */
          job.setEnqLogRec(enqLog);
          // Each deq log is replayed as the next batch after seqno - 1; when the loop ends, all
          // seqnos are set to the enq log's.
          job.setEnqSeqNo(enqLog.logseqNo);

          for (int i = 0; i < deqlogs.length; i++) {
            DeqLogRec deqlog = deqlogs[i];
            this.deqLogid = deqlog.getLogMsgid();
            job.setDeqSeqNo(deqlog.logseqNo - 1);
            job.setComSeqNo(deqlog.logseqNo - 1);

            if (i != 0) {
              this.setHandles(job.isInbound);

              if (srchd == null || targethd == null) {
                if (job.retryCount > 0)
                  job.retryCount--;
 
                throw MgwUtil.GatewayException(null, 
                                               421, 
                                               job.pid);
              }
            }

            if (logger.isTRACE_LITE(COMPONENT))
              logger.trace(FACILITY, 
                           "recovering job "+job.pid+" deqseq="+deqlog.logseqNo+
                           " enqseq="+enqLog.logseqNo, 1, COMPONENT);

            this.logsToCommit = new LogId[1];
            this.logsToCommitCount = 0;
            this.numExMsgsToCommit = 0;
            if (targetlink.loggingSupport() == 0) {
              /* no logging on dest side, then it is possible that  
               * this is the same deqlog as the one in enqlog. If so, 
               * then maybe some messages haven't beed sent yet 
               * (msgCount in this deqlog is bigger than the numMsgEnqed
                * in enqlog ). We should make up 
               * the remaining messages. */
              if (deqlog.logseqNo == enqLog.logseqNo &&
                  deqlog.msgCount > enqLog.numMsgEnqed) {
                completeSending(job, deqlog, enqLog);
          
                srclink.rollback(this.srchd);  /* make up source messages */
                this.srchd = null;

                targetlink.rollback(targethd);  /* prepare to redo the whole
                                                  transaction from deq to enq */
                this.targethd = null;

                this.setHandles(job.isInbound);
                if (srchd == null || targethd == null) {
                  if (job.retryCount > 0)
                    job.retryCount--;
 
                  throw MgwUtil.GatewayException(null, 421, job.pid);
                }
              }
            }

            /* There may be partial messages sent to destination queue. 
               They should be dequeued with the transaction rolled back */
            targetlink.rollback(targethd);
            this.targethd = null;

            // A seqno at or below the enq log's means the batch was delivered: its source messages
            // are removed, or moved for failed ids, and the log is retired with the in-memory
            // record removed.
            if (deqlog.logseqNo <= enqLog.logseqNo) {
              moveDupMsgs(job, deqlog, enqLog); /* remove messages */ 
              // A source that cannot dequeue by id gets its logs released through duplicate
              // handling in a later deqMessages instead.
              if (!job.srcNotAllowDeqByMsgId())
                this.logsToCommit[this.logsToCommitCount++] = new LogId(deqlog.logseqNo, deqLogid, null);

              commitMessages(job, deqlog.logseqNo, true, true);
            } 
            else {
              /* this deqlog has never been enqlog at destination */
              this.logsToCommit[this.logsToCommitCount++] = new LogId(deqlog.logseqNo, deqLogid, null);

              commitMessages(job, deqlog.logseqNo, true, false);
            }
            // Clearing the slot marks the log as processed, so the failure path does not put it
            // back in memory.
            deqlogs[i] = null;
          }
          job.setDeqSeqNo(enqLog.logseqNo);
          job.setComSeqNo(enqLog.logseqNo);
        }
      }

      // Rolls back anything still open; a successful path has already set both handles to null.
      returnHandle(this.srclink, this.srchd, job); 
      
      returnHandle(this.targetlink, this.targethd, job); 

      job.writeStatistics();

      synchronized (job.jobMutex) {
        job.jobStatus &= ~JobData.JOB_RECOVERING;
        job.jobStatus &= ~JobData.JOB_FAILED;  /* reset */
        if ((job.jobStatus & JobData.JOB_QUIESCENT) != 0) {
          job.jobMutex.notifyAll();
        }
      }

      agent.getPoller().notifyPollWaiting();
    }
    catch (SkipJobException sje) {
        throw MgwUtil.FatalException(sje, 201,
		                             "unexpected SkipJobException");
    }
    catch (GatewayException ge) {
      logger.log(FACILITY, ge.getReason());
      if (ge.getCode() != 421) 
        logger.logMsgEx(FACILITY, 422, job.pid, ge);

      job.writeFailureInfo(ge.getReason()+" errorcode = "+ge.getCode());

      /* We need to put any fetched deqlogs into the cache */
      if (srclink.loggingSupport() == 0 && deqlogs != null) { 
        for (int i=0; i<deqlogs.length; i++) {
          if (deqlogs[i] != null) {
            job.setDeqSeqNo(deqlogs[i].logseqNo-1);
            job.addDeqLogRec(deqlogs[i]);
          }
        }
      }

      this.returnHandle(this.srclink, this.srchd, job); 
      
      this.returnHandle(this.targetlink, this.targethd, job); 

      synchronized (job.jobMutex) { 
        if ((job.jobStatus & JobData.JOB_QUIESCENT) != 0) {
          job.jobMutex.notifyAll();
        }
        // Replaces the whole status word, so any other flags are dropped.
        job.jobStatus = JobData.JOB_FAILED;
      }
    }

    if (logger.isTRACE_LITE(COMPONENT))
        logger.trace(FACILITY, "leaving recoverJob for job "+job.pid, 1, COMPONENT);
  }

  /**
   * Writes a zero-message enq log with seqno -1 to the target log if there is one, records it in
   * the job and commits targethd, so the handle is closed even when nothing was written.
   */
  private EnqLogRec writeInitialEnqLogRec(JobData job) 
      throws GatewayException, FatalException{
    EnqLogRec enqLog = new EnqLogRec(job.pid, job.guid, -1, 0, 0, null, 
            LogRec.ENQ_LOG_REC);

    if (targetlink.loggingSupport() != 0) {
      MsgProducer producer = targetlink.getProducer(job.destLogProd, this.targethd);
      try {
        enqLogid = targetlink.send(enqLog.toLogMessage(), producer);
      }
      catch (MessageException me) {
        throw MgwUtil.FatalException(me, 201, 
                     "unexpected MessageException");
      }
      enqLog.setLogMsgid(enqLogid);
    }
    
    targetlink.commit(this.targethd);
    this.targethd = null;
    
    job.setEnqLogRec(enqLog);
    
    return enqLog;
  }

  /**
   * Reads the target log and returns its single enq log that has no matching end record, or null.
   * An end record cancels the enq log before it with the same seqno. Example: E5, END5, E6 returns
   * E6. A second unmatched enq log, or an end record without its enq log, marks missing logs and
   * fails with 416.
   */
  private EnqLogRec collectEnqLogRec(JobData job) 
      throws GatewayException, FatalException {
    MsgConsumer enqLogCons = null;
    LogMessage msg = null;

    EnqLogRec enqLog = null;

    if (job.hasTopicAsDestLog())
      enqLogCons = targetlink.getConsumer(job.destLogCons, this.targethd);
    else 
      enqLogCons = targetlink.getConsumer(job.destLogBrow, this.targethd);

    try {
      while ((msg = (LogMessage) targetlink.receive(enqLogCons)) != null) {
        LogRec log = LogRec.toLogRec(msg, targetlink, job.guid, srclink, true);
      
        if (log == null)
          continue;
      
        if (log.logtype == LogRec.ENQ_LOG_REC) {
          if (enqLog == null) {
            enqLog = (EnqLogRec) log;
          }
          else {
            /* Another enqlog with higher sequence number in the queue 
               without corresponding topic log */  
            job.setMissingLogs(true);

            throw MgwUtil.GatewayException(null, 416, 
                                        job.pid);
          }
        }
        else if (log.logtype == LogRec.ENQ_END_REC) {
          if (enqLog == null || enqLog.logseqNo != log.logseqNo) {
            job.setMissingLogs(true);
            
            throw MgwUtil.GatewayException(null, 416, 
                                           job.pid);
          }
          enqLog = null;
        }
        else {
          throw MgwUtil.GatewayException(null, 201, 
            "unexpected destination log record type " +job.pid);
        }
      }
    }
    catch (MessageException me) {
      throw MgwUtil.FatalException(me, 201, 
                   "unexpected MessageException");
    }

    // Records read from a topic log are taken by the receive, and recoverJob commits that
    // operation, so the surviving enq log is sent again to keep a copy; the topic log count is
    // then set to 1.
    if (job.hasTopicAsDestLog() &&
        enqLog != null) {

      /* write a topic log */
      try {
        MsgProducer logProducer = targetlink.getProducer(job.destLogProd, 
                                                     this.targethd);
        enqLog.setLogMsgid(targetlink.send(enqLog.toLogMessage(), logProducer));
      }
      catch (MessageException e) {
        throw MgwUtil.FatalException(e, 201, 
               "unexpected MessageException");
      }
    }
    
    job.destTopicLogCount = 1;

    return enqLog;
  }

  /**
   * Pairs deq and exq logs from the source log with their end records and keeps the unmatched
   * ones; exq records are accepted only from a source that cannot dequeue by id. For a topic log,
   * only deq logs at or below the enq seqno are sent again and returned, while later ones are left
   * consumed. A queue log returns all of them. For a source that cannot dequeue by id, dupData is
   * then filled so that deqMessages recognises the redelivered messages of delivered batches.
   */
  private DeqLogRec[] collectDeqLogRecs(JobData job, EnqLogRec enqLog) 
      throws GatewayException, FatalException {
    MsgConsumer deqLogCons = null;
    LogMessage msg = null;

    ArrayList deqLogs = new ArrayList();
    ArrayList exqLogs = new ArrayList();

    if (job.hasTopicAsSrcLog()) {
      deqLogCons = srclink.getConsumer(job.srcLogCons, this.srchd);
    }
    else 
      deqLogCons = srclink.getConsumer(job.srcLogBrow, this.srchd);
      
    try {
      while ((msg = (LogMessage) srclink.receive(deqLogCons)) != null) {
        LogRec log = LogRec.toLogRec(msg, srclink, job.guid, srclink, false);

        if (log == null)
          continue;
        switch (log.logtype) {
          case LogRec.DEQ_LOG_REC: {
            deqLogs.add(log);
          } break;

          case LogRec.EXQ_LOG_REC: {
            if (!job.srcNotAllowDeqByMsgId())
              throw MgwUtil.GatewayException(null, 201, 
                                 "unexpected source log record type "+job.pid);
            exqLogs.add(log);
          } break;

          case LogRec.DEQ_END_REC: {
            boolean found = false;
            for (int i=0; i<deqLogs.size(); i++) {
              if (((DeqLogRec) deqLogs.get(i)).logseqNo == log.logseqNo) {
                deqLogs.remove(i);
                found = true;
                break;
              }
            }
            if (!found) {
              job.setMissingLogs(true);
              throw MgwUtil.GatewayException(null, 417, 
                         job.pid);
            }
          } break;

          case LogRec.EXQ_END_REC: {
            if (!job.srcNotAllowDeqByMsgId())
              throw MgwUtil.GatewayException(null, 201,  
                "unexpected source log record type "+job.pid);
            boolean found = false;
            for (int i=0; i<exqLogs.size(); i++) {
              if (((DeqLogRec) exqLogs.get(i)).logseqNo == log.logseqNo) {
                exqLogs.remove(i);
                found = true;
                break;
              }
            }
            if (!found) {
              job.setMissingLogs(true);
              throw MgwUtil.GatewayException(null, 417, 
                          job.pid);
            }
          } break;

          default:
            throw MgwUtil.GatewayException(null, 201, 
                                "unexpected source log record type "+job.pid);
        }
      }
    }
    catch (MessageException me) {
      throw MgwUtil.FatalException(me, 201, 
                        "unexpected MessageException");
    }

    /* Now write truncated logs for those committed deqlogs, if there is topic
       log, return all non-committed deqlogs */
    int count = 0;
    DeqLogRec[] nonComdeqLogs = new DeqLogRec[deqLogs.size()];
    MsgProducer logProducer = srclink.getProducer(job.srcLogProd, 
                                                  this.srchd);

    // With no enq log, -1 means only logs with seqno -1 or lower count as delivered.
    long enqSeqno = -1;
    if (enqLog != null)
      enqSeqno = enqLog.logseqNo;

    for (int i=0; i<deqLogs.size(); i++) {
      DeqLogRec deqLog = (DeqLogRec) deqLogs.get(i);
      if (job.hasTopicAsSrcLog()) {
        if (deqLog.logseqNo <= enqSeqno) {
          try {
            deqLog.setLogMsgid(srclink.send(deqLog.toLogMessage(), logProducer));
            nonComdeqLogs[count++] = deqLog;
          }
          catch (MessageException e) {
            throw MgwUtil.FatalException(e, 201, 
                         "unexpected MessageException");
          }
        }
      }
      else {
        nonComdeqLogs[count++] = deqLog;
      }
    }

    job.srcTopicLogCount = count;
    DeqLogRec[] retDeqLogs = new DeqLogRec[count];
    for (int i=0; i<count; i++)
      retDeqLogs[i] = nonComdeqLogs[i];

    if (job.srcNotAllowDeqByMsgId()) {
      /* insert the up-to-date truncated exq deqlog (identical to that in enqlog) */
      long seqnoOfLastExLog = -2;

      if (exqLogs.size() > 0) {
        if (job.exQ == null)
          throw MgwUtil.GatewayException(null, 431, job.pid);

        DeqLogRec deqLog = (DeqLogRec) exqLogs.get(exqLogs.size()-1); 
        seqnoOfLastExLog = deqLog.logseqNo;
      }

      if (enqLog != null && 
          enqLog.msgidCount > 0 &&
          enqLog.logseqNo > seqnoOfLastExLog) {
        if (job.exQ == null)
          throw MgwUtil.GatewayException(null, 431, job.pid);
        
        // All entries are marked persistent, so a missing one is treated as an error.
        boolean[] isPers = new boolean[enqLog.msgidCount];
        for (int i=0; i<isPers.length; i++)
            isPers[i] = true;
      
        DeqLogRec deqLog = new DeqLogRec(enqLog.logpid, 
                                         enqLog.logguid,
                                         enqLog.logseqNo,
                                         enqLog.msgidCount,
                                         enqLog.msgids, 
                                         isPers, 
                                         LogRec.EXQ_LOG_REC);
        try {
          deqLog.setLogMsgid(srclink.send(deqLog.toLogMessage(), logProducer));
        }
        catch (MessageException e) {
          throw MgwUtil.FatalException(e, 201, 
                           "unexpected MessageException");
        }

        exqLogs.add(deqLog);
      }

      /* findout duplicated messages */
      for (int i=0; i<count; i++) {
        DeqLogRec deqLog = retDeqLogs[i];
        if (deqLog.logseqNo <= enqSeqno) {
          boolean found = false;
          DeqLogRec oreq = null;
          for (int j=0; j<exqLogs.size() && !found; j++) {
            oreq = (DeqLogRec) exqLogs.get(j);
            if (deqLog.logseqNo == oreq.logseqNo)
              found = true;
          }

          for (int j = 0; j<deqLog.msgCount; j++) {
            if (found) {
              boolean found1 = false;
              for (int k = 0; k<oreq.msgCount && !found1; k++) {
                if (deqLog.msgids[j].equals(oreq.msgids[k])) {
                  found1 = true;
                }
              }

              if (found1)
                job.dupData.addDupMsg(deqLog, j, 
                           DupMsg.MOVE, oreq.logmsgid);
              else
                job.dupData.addDupMsg(deqLog, j, 
                           DupMsg.DISCARD, null);
            }
            else {
              job.dupData.addDupMsg(deqLog, j, 
                           DupMsg.DISCARD, null);
            }
          }
        }
      }
    }

    return retDeqLogs;
  }

  /**
   * Runs one dequeue, enqueue and commit cycle for the job. If handles cannot be opened, the job
   * leaves dequeueing mode and the worker returns without failing it. A skip rolls back the
   * handles quietly, while a GatewayException rolls them back and fails the job. numWorkers is
   * decremented on every exit.
   */
  private void processJob(JobData job)
  throws FatalException {
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "entering processJob for job "+job.pid, 1, COMPONENT);

    try {
      try {
        this.setHandles(job.isInbound);
      }
      catch (GatewayException ge) {
        unScheduleProcessingJob(job);
        throw ge;
      }
      if (srchd == null || targethd == null) {
        if (logger.isTRACE_LITE(COMPONENT))
          logger.trace(FACILITY, "failed to get opHandles for job "+job.pid, 
                          1, COMPONENT);
        unScheduleProcessingJob(job);
        this.returnHandle(this.srclink, this.srchd, job); 
        
        this.returnHandle(this.targetlink, this.targethd, job); 
        return;
      }

      // One slot for this batch's deq log plus one for each pending duplicate request that
      // findAllRemovableLogs may release.
      if (job.dupData.numDupReqs() == 0)
        this.logsToCommit = new LogId[1];
      else
        this.logsToCommit = new LogId[job.dupData.numDupReqs()+1];

      this.logsToCommitCount = 0;
      this.numExMsgsToCommit = 0;
      // The seqno returned by deqMessages links the three steps, and the scheduler orders the
      // enqueue and commit of concurrent batches by it.
      long seqno = deqMessages(job);
      enqMessages(job, seqno, false);
      commitMessages(job, seqno, false, true);

      job.writeStatistics();

      /* if the number of deq or enq log is getting too high then,
         deque and enque will be blocked. */
      if (job.srcTopicLogCount > LOG_CLEANING_THREADSHOLD || 
          job.destTopicLogCount > LOG_CLEANING_THREADSHOLD)
        job.setFailed(439, null);
      return;
    }
    catch (SkipJobException sje) {
      returnHandle(this.srclink, this.srchd, job); 
      
      this.returnHandle(this.targetlink, this.targethd, job); 

      if (logger.isTRACE_LITE(COMPONENT))
        logger.trace(FACILITY, "caught SkipJobException.", 1, COMPONENT);
    }
    catch (GatewayException ge) {
      returnHandle(this.srclink, this.srchd, job); 
      
      returnHandle(this.targetlink, this.targethd, job); 

      job.setFailed(ge.getCode(), ge.getReason());
      logger.logMsgEx(FACILITY, 410, job.pid, ge);
      job.writeFailureInfo(ge.getReason());
      return;
    }
    finally {
      synchronized (job.jobMutex) {
        job.numWorkers--;
        job.jobMutex.notifyAll();
      }
      this.scheduler.notifyDeqWaiting();

      if (logger.isTRACE_LITE(COMPONENT))
        logger.trace(FACILITY, "leaving processJob for job "+job.pid, 1, COMPONENT);
    }
  }

  /**
   * Clears only the dequeueing flag set for this scheduling and wakes waiters if the job is
   * quiescent.
   */
  private void unScheduleProcessingJob(JobData job) {
    synchronized (job.jobMutex) {
      job.jobStatus &= ~JobData.JOB_DEQUEUEING; /* Back out of IN-Deq mode*/
      if ((job.jobStatus & JobData.JOB_QUIESCENT) != 0) {
        job.jobMutex.notifyAll();
      }
    }
  }

  /**
   * Rolls back an open operation, doing nothing for a null link or handle. A rollback failure is
   * logged with code 428 and not rethrown, so cleanup in catch and finally blocks can continue.
   */
  private void returnHandle(MsgLink link, OPHandle op, JobData job)
  throws FatalException {
    try {
      if (link != null && op != null) {
        link.rollback(op);
      }
    }
    catch (GatewayException ge) {
      String errjob;

      if (job == null)
        errjob = " ";
      else
        errjob = job.pid;

       logger.logMsgEx(FACILITY, 428, errjob, ge);
    }
  }

  /**
   * Opens both operations, with the order set by direction: target first for inbound jobs, source
   * first otherwise. Either may come back null, so callers check both.
   */
  private void setHandles(boolean srcIsInbound) throws GatewayException{
    if (srcIsInbound) {
      targethd = this.targetlink.startOperation();
      srchd = this.srclink.startOperation();
    }
    else {
      srchd = this.srclink.startOperation();
      targethd = this.targetlink.startOperation();
    }
  }
   
  /**
   * Writes the deq log through its own log operation and commits it at once, independent of srchd,
   * so the log persists before the batch itself is committed. Synchronizing on the link serializes
   * log writes on the same link across workers.
   */
  private MessageID writeDeqLog(MsgLink link, 
                                Message deqlog, 
                                JobData job)
  throws GatewayException, FatalException {
    MessageID msgid = null;
    MsgProducer logProducer = null;
    synchronized (link) {
      OPHandle logOP = null;

      logOP = link.startLogOperation();
      if (logOP == null)
        throw MgwUtil.GatewayException(null, 201, 
                 "failed to get a logging connection from "+
                 link.getLinkParamsNFactory().getName());
      try {
        logProducer = link.getProducer(job.srcLogProd, logOP);
        try {
          msgid = link.send(deqlog, logProducer);
        }
        catch (MessageException me) {
          throw MgwUtil.FatalException(me, 201, 
                "unexpected MessageException");
        }
        link.commit(logOP);
      }
      catch (GatewayException ge) {
        link.rollback(logOP);
        throw ge;
      }

      // Counted for the LOG_CLEANING_THREADSHOLD check in processJob.
      if (job.hasTopicAsSrcLog())
        job.srcTopicLogCount++;
    }
    return msgid;
  }
  
  public void forceStop() {
  }

  /**
   * Works out the highest seqno whose duplicate requests are complete and appends those logs' ids
   * for removal. A null argument means no more duplicates will come, so every request is released.
   * A duplicate that is the last of its log releases that log's seqno; any other releases only the
   * seqnos before it. Example: a non-last duplicate from log 12 releases logs up to 11.
   */
  private void findAllRemovableLogs(JobData job, DupMsg toDeq) {
    long seqno;
    if (toDeq == null)
      seqno = Long.MAX_VALUE;
    else if (toDeq.m_isLast)
      seqno = toDeq.m_seqno;
    else
      seqno = toDeq.m_seqno - 1;

    LogId[] logIds = job.dupData.removeDupMsgsNReqs(seqno);
    for (int i=0;i<logIds.length; i++)
      logsToCommit[logsToCommitCount++] = logIds[i];
  }

  /**
   * Sends the unsent tail of a partly delivered batch, indices numMsgEnqed to msgCount - 1,
   * fetching each message from the source by id. Example: numMsgEnqed 3 with msgCount 5 sends
   * indices 3 and 4. Each handled entry increases the processed count of the enq log and stores it
   * in the job; a failed receive or send records the id as an exception instead.
   */
  private void completeSending(JobData job, DeqLogRec deqLog, EnqLogRec enqLog)
  throws GatewayException, FatalException {
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "entering completeSending for job "+job.pid, 1, COMPONENT);

    MsgConsumer srcCons = srclink.getConsumer(job.guid, this.srchd);
    MsgProducer destProd = targetlink.getProducer(job.guid, this.targethd);
    Message msg = null;
 
    for (int i=enqLog.numMsgEnqed; i<deqLog.msgCount; i++) {
      try {
        msg = srclink.receive(srcCons, deqLog.msgids[i]);
        if (msg != null) { 
          targetlink.send(msg, destProd);
          job.incTotalNumMsgs(1);
        }
        else {
          // A missing persistent message follows the same 415 and ignore rule as the removal
          // paths.
          if (deqLog.isPers[i]) {
            if (!job.toIgnoreMissingMsgs(deqLog.logseqNo)) {
              job.setMissingMsgReq(deqLog.logseqNo);
              throw MgwUtil.GatewayException(null, 415, 
                           job.pid);
            }
            else {
              logger.logMsg(FACILITY, 49, 
                          deqLog.msgids[i].getIDAsString(), 
                          job.pid);
            }
          }
        }
       
        enqLog.incProcessedCount();
        job.setEnqLogRec(enqLog);
      }
      catch (MessageException me) {
        if (job.exQ == null)
          throw new GatewayException(me.getCode(),  me.getReason(), me);
  
        if (me.msgid == null)
          throw MgwUtil.GatewayException(me, 
                          201, 
                          "MessageException with null msgid.");

        enqLog.incProcessedCount();
        enqLog.incExMsgsCount(me.msgid);
        job.setEnqLogRec(enqLog);
      }
    }

    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "leaving completeSending for job "+job.pid, 1, COMPONENT);
  }

  /**
   * Reads the source log through the browser and returns every record that toLogRec converts for
   * this job, without consuming them.
   */
  private DeqLogRec[] getDeqLogRecsForClean(JobData job) 
      throws GatewayException, FatalException {
    MsgConsumer deqLogBrow = null;
    LogMessage msg = null;

    ArrayList deqLogs = new ArrayList();

    deqLogBrow = srclink.getConsumer(job.srcLogBrow, this.srchd);
      
    try {
      while ((msg = (LogMessage) srclink.receive(deqLogBrow)) != null) {
        LogRec log = LogRec.toLogRec(msg, srclink, job.guid, srclink, false);
        
        if (log == null)
          continue;
        deqLogs.add(log);
      }
    }
    catch (MessageException me) {
      throw MgwUtil.FatalException(me, 201, 
                        "unexpected MessageException");
    }

    DeqLogRec[] deqLogs1 = new DeqLogRec[deqLogs.size()];
    for (int i=0; i<deqLogs.size(); i++)
      deqLogs1[i] = (DeqLogRec) deqLogs.get(i);

    return deqLogs1;
  }

  /**
   * Same as getDeqLogRecsForClean, for the target log.
   */
  private EnqLogRec[] getEnqLogRecsForClean(JobData job) 
      throws GatewayException, FatalException {
    MsgConsumer enqLogCons = null;
    LogMessage msg = null;

    ArrayList enqLogs = new ArrayList();

    enqLogCons = targetlink.getConsumer(job.destLogBrow, this.targethd);
      
    try {
      while ((msg = (LogMessage) targetlink.receive(enqLogCons)) != null) {
        LogRec log = LogRec.toLogRec(msg, targetlink, job.guid, srclink, true);
        
        if (log == null)
          continue;

        enqLogs.add(log);
      }
    }
    catch (MessageException me) {
      throw MgwUtil.FatalException(me, 201, 
                                   "unexpected MessageException");
    }
    EnqLogRec[] enqLogs1 = new EnqLogRec[enqLogs.size()]; 
    for (int i=0; i<enqLogs.size(); i++)
      enqLogs1[i] = (EnqLogRec) enqLogs.get(i);
    return enqLogs1;
  }

  /**
   * Writes every log record of the job to the log, source side first, reading from the log link or
   * from memory when a side has no logging. Nothing is changed: each side's operation is rolled
   * back after reading. A GatewayException is logged rather than thrown, and the finally block
   * releases both handles.
   */
  private void dumpJobLogRecs(JobData job)  throws FatalException
  {
    MsgConsumer cons = null;

    LogMessage msg = null;

    try {
      logger.log(FACILITY, "Dumping sending log records for "+job.pid);
  
      if (srclink.loggingSupport() != 0) {
        this.srchd = this.srclink.startOperation();
        if (this.srchd == null)
          throw MgwUtil.GatewayException(null, 
                          200, 
            "failed to get source side connection " +
            "for dumping logs of "+job.pid);

        if (job.hasTopicAsSrcLog()) {
          cons = srclink.getConsumer(job.srcLogCons, this.srchd);
        }
        else 
          cons = srclink.getConsumer(job.srcLogBrow, this.srchd);

        try {
          while ((msg = (LogMessage) srclink.receive(cons)) != null) {
            LogRec log = LogRec.toLogRec(msg, srclink, job.guid, srclink, false);
            if (log == null)
              continue;
            logger.log(FACILITY, log.toString());
          }
        }
        catch (MessageException me) {
          throw MgwUtil.GatewayException(me, 201, "unexpected MessageException");
        }

        srclink.rollback(this.srchd);
        this.srchd = null;
      }
      else {
        long seqno  = job.getComSeqNo() + 1;
        for (int i=0; i<job.getNumLogs(); i++){ 
          DeqLogRec deqlog = job.getDeqLogRec(seqno+i);
          if (deqlog == null)
            throw MgwUtil.GatewayException(null, 201, 
                   "inconsistent in-memory logs");
          logger.log(FACILITY, deqlog.toString());
        }
      }
      
      logger.log(FACILITY, "Dumping receiving log records for job "+job.pid);
  
      if (targetlink.loggingSupport() != 0) {
        this.targethd = targetlink.startOperation();
        if (this.targethd == null)
          throw MgwUtil.GatewayException(null, 
                          200, 
            "failed to get destination side connection " +
            "for dumping logs of "+job.pid);

        if (job.hasTopicAsDestLog()) 
          cons = targetlink.getConsumer(job.destLogCons, this.targethd);
        else 
          cons = targetlink.getConsumer(job.destLogBrow, this.targethd);

        try {
          while ((msg = (LogMessage) targetlink.receive(cons)) != null) {
            LogRec log = LogRec.toLogRec(msg, targetlink, job.guid, srclink, true);
            if (log == null)
              continue;
              
            logger.log(FACILITY, log.toString());
          }
        }
        catch (MessageException me) {
          throw MgwUtil.FatalException(me, 201, "unexpected MessageException");
        }

        targetlink.rollback(this.targethd);
        this.targethd = null;
      }
      else {
        if (job.enqLogRec != null)
          logger.log(FACILITY, job.enqLogRec.toString());
      }
    }
    catch (GatewayException ge) {
      logger.logMsgEx(FACILITY, 200, job.pid, ge);
    }
    finally {
      returnHandle(this.srclink, this.srchd, job); 
      returnHandle(this.targetlink, this.targethd, job); 
      this.srchd = null;
      this.targethd = null;
    }
  }

  /**
   * Discards all of the job's log records, target side first. A topic log is unsubscribed, and a
   * queue log has every record removed and committed. Any missing record or failed step throws a
   * GatewayException, so resetLoggingInfo runs only after both sides succeed. Open handles are
   * rolled back and cleared on every exit.
   */
  private void cleanJobLogRecs(JobData job)
      throws GatewayException, FatalException {
    try {
      if (targetlink.loggingSupport() != 0) {
        if (job.hasTopicAsDestLog()) {
          if (!job.unsubDestLog())
            throw MgwUtil.GatewayException(null, 
                            441, 
                            job.pid);
        }
        else {
          this.targethd = targetlink.startOperation();
          if (this.targethd == null)
            throw MgwUtil.GatewayException(null, 
                            201, 
              "failed to get destination side connections " +
              "for cleaning logs of "+job.pid);
   
          /* removed enqlogs from queue */
          EnqLogRec[] enqLogs = getEnqLogRecsForClean(job);
          for (int i=0; i<enqLogs.length; i++) {
            if (!targetlink.removeMsg(this.targethd, job.destLogCons, 
                                      enqLogs[i].getLogMsgid())) {
              throw MgwUtil.GatewayException(null, 
                                             201, 
                             "an enqlog being removed gets lost. "+
                                             job.pid);
            }
          }

          targetlink.commit(this.targethd);
          this.targethd = null;
        }
      }

      if (srclink.loggingSupport() != 0) {
        if (job.hasTopicAsSrcLog()) {
          if (!job.unsubSrcLog())
            throw MgwUtil.GatewayException(null, 
                            441, 
                            job.pid);
        }
        else {
          this.srchd = this.srclink.startOperation();
          if (this.srchd == null)
            throw MgwUtil.GatewayException(null, 
                            201, 
              "failed to get source side connections " +
              "for cleaning logs of "+job.pid);
   
          /* removed deqlogs from queue */
          DeqLogRec[] deqLogs = getDeqLogRecsForClean(job);
          for (int i=0; i<deqLogs.length; i++) {
            if (!srclink.removeMsg(this.srchd, job.srcLogCons, 
                                   deqLogs[i].getLogMsgid())) {
              throw MgwUtil.GatewayException(null, 
                                             201, 
                             "an deqlog being removed gets lost. "+
                                             job.pid);
            }
          }

          srclink.commit(this.srchd);
          this.srchd = null;
        }
      }
      job.resetLoggingInfo();
    }
    finally {
      returnHandle(this.srclink, this.srchd, job); 
      returnHandle(this.targetlink, this.targethd, job); 
      this.srchd = null;
      this.targethd = null;
    }
  }

  /**
   * Creates the job's subscription, then clears bit 8 in jobStatus under the mutex and wakes job
   * waiters and waiting dequeuers so the job can be scheduled again.
   */
  private void createDurableSub(JobData job) throws FatalException {
    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "entering createDurableSub for job "+job.pid, 1, COMPONENT);

    job.createAlterNativeSub();

    synchronized (job.jobMutex) {
      job.jobStatus &= ~8;
      job.jobMutex.notifyAll();
    }

    scheduler.notifyDeqWaiting();

    if (logger.isTRACE_LITE(COMPONENT))
      logger.trace(FACILITY, "leaving createDurableSub for job "+job.pid, 1, COMPONENT);

  }
}
