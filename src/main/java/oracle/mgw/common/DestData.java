package oracle.mgw.common;

/**
 * Internal representation for a Destination.
 */
public class DestData
{
    private DestParams destParams = null;
    private MsgLink link = null;
    private boolean isTopic = false;
    private boolean isTx = false;

    /**
     * The topic and transaction flags are stored as given and are not checked against the topic
     * flag in params.
     */
    public DestData(DestParams params, MsgLink link, boolean isTx, boolean isTopic)
    {
        // Params must be non-null for getDestID, which reads its ID field directly.
        this.destParams = params;
        this.link = link;
        this.isTx = isTx;
        this.isTopic = isTopic;
    }
    /**
     * Gets the destination DestID.
     * @return <code>String</code> Destination dest ID.
     */
    public String getDestID()
    { return destParams.m_destID; }

    /**
     * Gets destination link.
     * @return <code>MsgLink</code>
     */
    public MsgLink getLink()
    { return link; 	}

    /**
     * Gets whether or not the destination is a topic.
     * @return <code>boolean</code> true if this destination is a topic, false otherwise.
     */
    public boolean isTopic()
    { return isTopic; }

    /**
     * Returns whether or not the destination is transactional.
     */
    public boolean isTransactional()
    { return isTx; }

    /**
     * Gets destination parameters.
     * @return <code>DestParams</code>
     */
    public DestParams getDestParams()
    {
      return destParams;
    }
}
