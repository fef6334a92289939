/*
 * Base type for gateway log records, which hold a job id, a subscriber guid, a sequence number and
 * the id of the queue message that carries the record. toBytes writes the shared header, and the
 * static toLogRec parses stored bytes back into a concrete record. toLogRec reads the same header
 * in the same order, then a type int, and picks a DeqLogRec or EnqLogRec by that type and by
 * whether the log lives on the source or destination side. Records for another guid or for the
 * other side come back as null. Malformed bytes raise GatewayException 420.
 */
package oracle.mgw.engine;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.LogMessage;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;

/**
 * Internal representation of an MGW log record.
 * 
 * For details on log record types and their use, see LogRec subclasses.
 */
abstract class LogRec
{
    /**
     * One of the record type constants below; toString prints it.
     */
    protected int    logtype;
    protected String logpid;
    protected String logguid;
    protected long   logseqNo;
    /**
     * Id of the queue message holding this record; toString prints "NULL" while it is unset.
     */
    protected MessageID logmsgid;

    // Message Type
    protected static final int DEQ_LOG_REC = 0x1;
    protected static final int ENQ_LOG_REC = 0x2;
    protected static final int EXQ_LOG_REC = 0x3;
    protected static final int DEQ_END_REC = 0x4;
    protected static final int ENQ_END_REC = 0x5;
    protected static final int EXQ_END_REC = 0x6;

    // Log Version
    protected static final int MGW_AGENT_VERSION             = 1;

    public LogRec(String pid, String guid, long seqNo)
    {
        logpid = pid;
        logguid = guid;
        logseqNo = seqNo;
        logmsgid = null;
    }

    protected LogRec(String pid, String guid, long seqNo, MessageID logmsgid)
    {
        logpid   = pid;
        logguid  = guid;
        logseqNo = seqNo;
        this.logmsgid = logmsgid;
    }

    protected void setLogMsgid(MessageID logmsgid)
    { this.logmsgid = logmsgid; }

    protected MessageID getLogMsgid()
    { return logmsgid; }

    /**
     * Header order is version, pid, guid, seqno; toLogRec reads these fields in exactly this
     * order, so the two must change together.
     */
    protected void toBytes(DataOutputStream dos) throws IOException
    {
		dos.writeInt(MGW_AGENT_VERSION);
        dos.writeUTF(logpid);
        dos.writeUTF(logguid);
        dos.writeLong(logseqNo);
    }

    protected abstract LogMessage toLogMessage() throws GatewayException;

	@Override
	public String toString()
	{
        // Guards the null case so a record not yet stored in a queue can still be printed.
        String lm = logmsgid == null ? "NULL" : logmsgid.getIDAsString();
		return new String("\n" +
		                  "      Job=" + logpid + 
						  "   Guid=" + logguid + 
						  "   Type=" + logtype + "\n" +
						  "      Seqno=" + logseqNo + 
						  "   Logmsgid=" + lm +
                          "\n");
	}

    /**
     * Returns null rather than throwing when the record belongs to another subscriber or to the
     * other side, so callers can skip it; isDest selects which record types are kept.
     */
    static LogRec toLogRec(LogMessage lmsg, 
                           MsgLink logLink, String guid,
                           MsgLink srcLink, boolean isDest)
        throws GatewayException
    {
        String dl = isDest ? "destination" : "source";
        LogRec logr = null;
        MessageID logmsgid = lmsg.getMsgId();
        byte[] rawLog = lmsg.getRawLog();
        // Both the message id and the raw bytes are needed; error 420 names the log link and the
        // side ("source" or "destination").
        if (logmsgid == null || rawLog == null)
            throw MgwUtil.GatewayException(null, 420, 
                 logLink.getLinkParamsNFactory().getName(), dl);
        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(rawLog);
            DataInputStream dis = new DataInputStream(bais);

            // Read only to move past the header field; its value is not used.
            dis.readInt();       // MGW VERSION
            String pid = dis.readUTF();
            String gid = dis.readUTF();
            if (pid == null || gid == null)
                throw MgwUtil.GatewayException(null, 420, 
                 logLink.getLinkParamsNFactory().getName(), dl);

            // Records of other subscribers share the log, so they are dropped here, before the
            // type and body are read.
            if (!gid.equals(guid))
                return logr;

            long seqno = dis.readLong();
            // Dequeue and exception-queue records, with their END forms, share one layout of id
            // plus dequeue flag and become DeqLogRec; enqueue records become EnqLogRec.
            int logType = dis.readInt();
            // Process Dequeue, Exclog Enqueue, or End Logrecs
            if (logType == DEQ_LOG_REC ||
                logType == DEQ_END_REC ||
                logType == EXQ_LOG_REC ||
                logType == EXQ_END_REC)
            {
                // These types are kept only when reading a source-side log.
                if (isDest)
                    return logr;

                // A negative count is rejected; zero gives empty arrays and a record with no
                // messages.
                int    nmsgs = dis.readInt();
                if (nmsgs < 0)
                    throw MgwUtil.GatewayException(null, 420, 
                        logLink.getLinkParamsNFactory().getName(), dl);
                MessageID msgids[] = new MessageID[nmsgs];
                boolean deqflgs[] = new boolean[nmsgs];

                for (int i=0; i<nmsgs; i++)
                {
                    byte [] id;
                    // Each id is length-prefixed; if idlen is 16 but only 10 bytes remain, read
                    // returns 10 and the record is rejected as malformed.
                    int idlen = dis.readInt();
                    if (idlen <= 0)
                        throw MgwUtil.GatewayException(null, 420, 
                            logLink.getLinkParamsNFactory().getName(), dl);
                    id = new byte[idlen];
                    int rlen = dis.read(id);
                    if (rlen != idlen)
                        throw MgwUtil.GatewayException(null, 420, 
                            logLink.getLinkParamsNFactory().getName(), dl);
                    msgids[i] = srcLink.makeMessageID(id);
                    // Each id is followed by one boolean dequeue flag, kept in the same index as
                    // the id.
                    deqflgs[i] = dis.readBoolean();
                }
                logr = new DeqLogRec(pid, gid, seqno, nmsgs, msgids, deqflgs, 
                                     logType);
                logr.setLogMsgid(logmsgid);
            }
            else if (logType == ENQ_LOG_REC || logType == ENQ_END_REC)
            {
                // Enqueue records are kept only when reading a destination-side log.
                if (!isDest)
                    return logr;

                int    nmsgs = dis.readInt();
                if (nmsgs < 0)
                    throw MgwUtil.GatewayException(null, 420, 
                        logLink.getLinkParamsNFactory().getName(), dl);
                MessageID msgids[] = new MessageID[nmsgs];
                for (int i=0; i<nmsgs; i++)
                {
                    byte [] id;
                    int idlen = dis.readInt();
                    if (idlen <= 0)
                        throw MgwUtil.GatewayException(null, 420, 
                            logLink.getLinkParamsNFactory().getName(), dl);
                    id = new byte [idlen];
                    int rlen = dis.read(id);
                    if (rlen != idlen)
                        throw MgwUtil.GatewayException(null, 420, 
                            logLink.getLinkParamsNFactory().getName(), dl);
                    msgids[i] = srcLink.makeMessageID(id);
                }
                logr = new EnqLogRec(pid, gid, seqno, nmsgs, nmsgs, msgids, logType);
                logr.setLogMsgid(logmsgid);
            }
            else
                throw MgwUtil.GatewayException(null, 420, 
                    logLink.getLinkParamsNFactory().getName(), dl);
        }
        catch (IOException ioe)
        {
            // Truncated data ends in an EOFException from DataInputStream, which is wrapped here
            // as the same 420 error with the cause attached.
            throw MgwUtil.GatewayException(ioe, 420, 
                logLink.getLinkParamsNFactory().getName(), dl);
        }
        return logr;
    }
}
