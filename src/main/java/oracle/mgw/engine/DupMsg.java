package oracle.mgw.engine;

/**
 *  Duplicate message container holds information for each
 *  message in the dequeue request array.
 */

public class DupMsg
{
    protected long m_seqno;
    protected int m_index;
    protected int m_action;
    protected boolean m_isLast;
    protected boolean m_isPer;

    protected static final int MOVE=1;
    protected static final int DISCARD=2;

    DupMsg(DeqLogRec dlrec, int idx, int act) {
        m_seqno = dlrec.logseqNo;
        m_index = idx;
        m_action = act;
        // True only for the final message of the request, for example idx 2 when msgCount is 3.
        m_isLast = ((dlrec.msgCount-1) == idx);
        m_isPer = dlrec.isPers[idx];
    }
}
