package oracle.mgw.common;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;

import oracle.mgw.drivers.JmsMessageID;

/**
 * Implements a simple Message based on top of a JMS Message.
 */
public class JmsMessage implements Message
{
    public static final String BAD_SRC_MSG_PROP = "MGW_BAD_SRC_MSG";
    public static final String BAD_DEST_MSG_PROP = "MGW_BAD_DEST_MSG";

    private javax.jms.Message m_msg;
    private MessageID m_msgId;
    private long m_timeToLive;
    private boolean m_expires = false;
    private boolean m_isPersistent;
    private int m_deliveryMode;
    private int m_priority;

    public JmsMessage()
    { }

    /**
     * A null message leaves every field at its default. The property checks need a message, so
     * setMessage must be called before they are used.
     */
    public JmsMessage(javax.jms.Message jmsMsg) throws MessageException
    {
        if (jmsMsg != null)
        {
            // Must run first: it sets m_msg and m_timeToLive, both read below.
            setMessage(jmsMsg);
            try
            {
                if (m_timeToLive > 0)
                    m_expires = true;
                else
                    m_expires = false;
                // Get message attributes from the underlying JMS message.
                m_deliveryMode = m_msg.getJMSDeliveryMode();
                // Any mode other than NON_PERSISTENT counts as persistent.
                if (m_deliveryMode == DeliveryMode.NON_PERSISTENT)
                    m_isPersistent = false;
                else
                    m_isPersistent = true;

                m_priority = m_msg.getJMSPriority();
            }
            catch (JMSException jmsEx)
            {
                throw MgwUtil.MessageException(m_msgId, jmsEx, 1008);
            }
        }
    }

    public javax.jms.Message getMessage()
    { return m_msg; }

    /**
     * Refreshes only the message, ID and lifetime. The expiry flag, delivery mode and priority
     * keep the values the constructor read.
     */
    public void setMessage(javax.jms.Message jmsMsg) throws MessageException
    {
        m_msg = jmsMsg;
        try
        {
            // A message without an ID keeps the previously set ID.
            if (m_msg.getJMSMessageID() != null)
                m_msgId = new JmsMessageID(m_msg.getJMSMessageID());
            m_timeToLive = calculateTimeToLive(m_msg);
        }
        catch (JMSException jmsEx)
        {
            // m_msgId here may still be null, or the previous message's ID, when the failure comes
            // before a new ID is set.
            throw MgwUtil.MessageException(m_msgId, jmsEx, 1008);
        }
        catch (GatewayException gwEx)
        {
            throw MgwUtil.MessageException(m_msgId, gwEx, 1008);
        }
    }

    public long getTimeToLive()
    { return m_timeToLive; }

    public MessageID getMsgId()
    { return m_msgId; }

    public boolean expires()
    { return m_expires; }

    public boolean isPersistent()
    { return m_isPersistent; }

    public int size()
    // Unknown in JMS.
    { return MgwUtil.MSG_SIZE_UNKNOWN; }

    public int getDeliveryMode()
    { return m_deliveryMode; }

    public int getPriority()
    { return m_priority; }

    /**
     * Return whether the message represents a Source message that could not
     * be parsed.
     */
    public boolean isBadSourceMessage()
    {
        // Check the message for our Bad message marker property.
        boolean badMsg = false;
        // A failed property lookup is treated as not bad rather than thrown.
        try
        { badMsg = m_msg.propertyExists(BAD_SRC_MSG_PROP); }
        catch (JMSException jmsEx)
        {}
        return badMsg;
    }

    /**
     * Return whether the message represents a Destination message that could
     * not be parsed.
     */
    public boolean isBadDestinationMessage()
    {
        // Check the message for our Bad message marker property.
        boolean badMsg = false;
        // A failed property lookup is treated as not bad rather than thrown.
        try
        { badMsg = m_msg.propertyExists(BAD_DEST_MSG_PROP); }
        catch (JMSException jmsEx)
        {}
        return badMsg;
    }

    private long calculateTimeToLive(javax.jms.Message jmsMsg)
      throws JMSException
    /*  In JMS the message lifetime is an attribute of the message.  */
    {
        long timeToLive   = 0;
        // Example: an expiration 5000 ms after now gives 5000. Once the expiration has passed, the
        // result is negative.
        long jmsExpr = jmsMsg.getJMSExpiration();

        // If expiration is zero it does not have a lifetime.
        if (jmsExpr != 0)
            timeToLive = jmsExpr - System.currentTimeMillis();

        return timeToLive;
    }
}
