package oracle.mgw.engine;

import oracle.mgw.common.MessageID;

/**
 * The log identifier of a log record.
 */

public class LogId
{
    /**
     * The dequeue and exception-queue message ids belong to the log records written at this
     * sequence number.
     */
    long m_seqno;			// sequence number in log
    MessageID m_deqLogMsgid; // message identifier of dequeue log record
    MessageID m_exqLogMsgid; // message identifier of exqueue log record
    
    protected LogId(long seqno, MessageID deqLogMsgid, MessageID exqLogMsgid)
    {
        m_seqno = seqno;
        m_deqLogMsgid = deqLogMsgid;
        m_exqLogMsgid = exqLogMsgid;        
    }

}
