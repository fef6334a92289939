/*
 * Holds the settings of one destination: guid, ID, link name, native name, topic flag and an
 * options table. The fields are protected, so subclasses in and out of this package can reach them
 * directly, and getters return them unchanged.
 */
package oracle.mgw.common;

import java.util.Hashtable;

public class DestParams
{
    protected String m_guid;
    protected String m_destID;
    protected String m_linkName;
    protected String m_nativeName;
    protected Boolean m_isTopic;
    /**
     * The table passed in is kept by reference, so later changes by the caller show through
     * getOptions.
     */
    protected Hashtable m_options;

    public DestParams(String guid, String destID, String linkName,
                      String nativeName, Boolean isTopic, Hashtable options)
    {
        m_guid = guid;
        m_destID = destID;
        m_linkName = linkName;
        m_nativeName = nativeName;
        m_isTopic = isTopic;
        m_options = options; 
    }

    public String getLinkName()
    { return m_linkName; }

    public String getGuid()
    { return m_guid; }

    public String getDestID()
    { return m_destID; }

    public String getNativeName()
    { return m_nativeName; }

    public Boolean isTopic()
    { return m_isTopic; }

    public Hashtable getOptions()
    { return m_options; }
}
