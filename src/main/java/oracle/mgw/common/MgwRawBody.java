package oracle.mgw.common;

// MgwRawBody holds a raw (byte array) message body

public class MgwRawBody implements MsgBody
{
    /**
     * May be null, and size() then reports 0. The array is stored as given, so later changes by
     * the caller show through.
     */
    private byte[] m_rawValue;

    // default constructor
    public MgwRawBody()
    {
    }

    public MgwRawBody(byte[] rawValue)
    {
        setRawValue(rawValue);
    }

    public byte[] getRawValue()
    {
        return m_rawValue;
    }

    public void setRawValue(byte[] rawValue)
    {
        m_rawValue = rawValue;
    }

    /**
     * size returns the number of the bytes
     * in the raw message body.
     */
    public int size()
    {
        return (null == m_rawValue) ? 0 : m_rawValue.length;
    }

}
