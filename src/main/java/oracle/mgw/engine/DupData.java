package oracle.mgw.engine;

import java.util.ArrayList;
import java.util.HashMap;

import oracle.mgw.common.FatalException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;

/**
 * Tracks the messages of dequeue requests by message id string. Their requests are listed in
 * ascending log sequence order, which removeDupMsgsNReqs depends on.
 */
public class DupData
{
    // messageID to DupMsg map
    private HashMap m_msgs;

    // the arrayList of DeqLogNExLog objects associated with 
    // the messageID to DupMsg map
    private ArrayList  m_reqs;

    public DupData()
    {
        m_msgs = new HashMap();
        m_reqs = new ArrayList();
    }

    protected void clear()
    {
        m_msgs.clear();
        m_reqs.clear();
    }

    protected void addDupMsg( DeqLogRec deqlog
                            , int msgIndex
                            , int action
                            , MessageID de_exlogid
                            ) throws FatalException
    {
        DupMsg m = new DupMsg( deqlog, msgIndex, action );
        m_msgs.put( deqlog.msgids[msgIndex].getIDAsString(), m );

        int numReqs = m_reqs.size();

        // check if an entry has already been added to m_reqs array for the same seqno
        if( numReqs > 0 )
        {
           // Records must arrive with the same seqno as the last entry or exactly one more. For
           // example, after seqno 7, a record with 8 appends, 7 merges, and 6 or 9 throws error
           // 201.
           DeqLogNExLog t = (DeqLogNExLog) m_reqs.get( numReqs-1 );
           if( t.de_seqno == (deqlog.logseqNo - 1) )
           { 
              DeqLogNExLog reqNExLog = new DeqLogNExLog( deqlog.logseqNo
                                                       , deqlog
                                                       , de_exlogid
                                                       );
              m_reqs.add( reqNExLog );
           }
           else if( t.de_seqno == deqlog.logseqNo )
           {
             // On a merge, the first non-null exception log id is kept and later ones are ignored.
             if( (de_exlogid != null) && (t.de_exlogid == null) )
             {
                t.de_exlogid = de_exlogid;
                m_reqs.set( numReqs-1, t );
             }
           }
           else
           {
              throw MgwUtil.FatalException( null
                                          , 201
                                          , "dequeue logrec out of order in addDupMsg."
                                          );
          }
        }
        else
        {
           DeqLogNExLog reqNExLog = new DeqLogNExLog( deqlog.logseqNo
                                                    , deqlog
                                                    , de_exlogid
                                                    );
           m_reqs.add( reqNExLog );
        }
    }

    protected int numDupReqs()
    {
        return m_reqs.size();
    }

    protected int numDupMsgs()
    {
        return m_msgs.size();
    }

    protected DupMsg getDupMsg( MessageID mid )
    {
        return (DupMsg)m_msgs.get( mid.getIDAsString() );
    }

    // remove all applicable Dequeue request entries from the duplicate List
    // and dupms map. With applicable dequeue means the deq_seqno is at or below 
    // the passed in propgated seqno parameter.
    protected LogId[] removeDupMsgsNReqs( long deq_seqno )
    {
        // Sized for the case where every request qualifies, then trimmed to len below.
        LogId[] tmp = new LogId[m_reqs.size()];
        int len = 0;

        while ( !m_reqs.isEmpty() )
        {
            DeqLogNExLog reqNExLog = (DeqLogNExLog) m_reqs.get( 0 );
            long dqseq = reqNExLog.de_seqno;
            // Requests are taken from the front only while their seqno is at or below deq_seqno.
            // For example, with seqnos 5, 6 and 7 and deq_seqno 6, two LogIds come back and 7
            // stays. All msgCount ids of a taken request leave the map.
            if( dqseq <= deq_seqno )
            {
                DeqLogRec req = reqNExLog.de_deqlog;
                for( int i = 0; i < req.msgCount; i++ )
                    m_msgs.remove( req.msgids[i].getIDAsString() );
                m_reqs.remove( 0 );
                tmp[len++] = new LogId( req.logseqNo
                                      , req.logmsgid
                                      , reqNExLog.de_exlogid
                                      );
            }
            else
            {
                // We have reached a dequeue request entry in the chained Duplicate List
                // that has a seqno beyond the propagated seqno passed in
                break;
            }
        }

        LogId[] ans = new LogId[len];
        for( int i = 0; i < len; i++ )
            ans[i] = tmp[i];
        return ans;
    }

   /**
    *  Dequeue Request plus Exception Log container holds information
    *  for a single dequeue request
    */
    class DeqLogNExLog
    {
        long de_seqno;
        DeqLogRec de_deqlog;
        /**
         * May be null until a later addDupMsg with the same seqno supplies one.
         */
        MessageID de_exlogid;

        DeqLogNExLog( long de_seqno
                    , DeqLogRec de_deqlog
                    , MessageID de_exlogid
                    )
        {
            this.de_seqno = de_seqno;
            this.de_deqlog = de_deqlog;
            this.de_exlogid = de_exlogid;
        }
    }

}
