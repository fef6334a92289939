package oracle.mgw.common;

import java.util.ArrayList;

/**
 * Message body with subjects, optional certified-message attributes and a list of MgwRvField
 * entries. Every attribute may be null.
 */
public class MgwRvBody implements MsgBody
{
    // Name of the text field containing the raw message
    public static final String RAW_MSG_FIELD_NAME = "MGW_RAW_MSG";
    // Name of the text field that has a failure message:
    public static final String BAD_MSG_FIELD_NAME = "MGW_BAD_MSG";

    private String m_sendSubject;
    private String m_replySubject;
    private Double m_cmTimeLimit;
    private String m_cmSenderName;
    private Long m_cmSequenceNum;
    /**
     * Elements are expected to be MgwRvField. findRvField and size() cast each one.
     */
    private ArrayList m_fields;

    // default constructor
    public MgwRvBody()
    {
        // Every attribute starts as null.
        this(null, null, null, null, null, null);
    }

    public MgwRvBody(
      String sendSubject,
      String replySubject,
      Double cmTimeLimit,
      String cmSenderName,
      Long cmSequenceNum,
      ArrayList fields)
    {
        m_sendSubject = sendSubject;
        m_replySubject = replySubject;
        m_cmTimeLimit = cmTimeLimit;
        m_cmSenderName = cmSenderName;
        m_cmSequenceNum = cmSequenceNum;
        // The list is kept by reference, not copied.
        m_fields = fields;
    }

    public String getSendSubject()
    {
        return m_sendSubject;
    }

    public void setSendSubject(String sendSubject)
    {
        m_sendSubject = sendSubject;
    }

    public String getReplySubject()
    {
        return m_replySubject;
    }

    public void setReplySubject(String replySubject)
    {
        m_replySubject = replySubject;
    }

    public Double getCmTimeLimit()
    {
        return m_cmTimeLimit;
    }

    public void setCmTimeLimit(Double cmTimeLimit)
    {
        m_cmTimeLimit = cmTimeLimit;
    }

    public String getCmSenderName()
    {
        return m_cmSenderName;
    }

    public void setCmSenderName(String cmSenderName)
    {
        m_cmSenderName = cmSenderName;
    }

    public Long getCmSequenceNumber()
    {
        return m_cmSequenceNum;
    }

    public void setCmSequenceNumber(Long cmSequenceNum)
    {
        m_cmSequenceNum = cmSequenceNum;
    }

    /**
     * Returns instance of java.util.ArrayList or null
     */
    public ArrayList getRvFields()
    {
       return m_fields;
    }

    /**
     * Takes instance of java.util.ArrayList or null
     */
    public void setRvFields(ArrayList fields)
    {
        m_fields = fields;
    }

    /**
     * findRvField finds field in the fields list.
     * @param fieldName name of field to search for
     * @return MgwRvField object or null if field not found
     */
    public MgwRvField findRvField(String fieldName)
    {
        MgwRvField field;
        int size;
        // A null name is rejected rather than treated as matching nothing.
        if (null == fieldName)
            throw new IllegalArgumentException();

        if (null != m_fields) {
            size = m_fields.size();
            // Returns the first match, so with duplicate names a later field is never found. Null
            // entries are skipped.
            for (int i=0; i<size; i++) {
                field = (MgwRvField) m_fields.get(i);
                if ((null != field) && fieldName.equals(field.getName())) {
                    return field;
                }
            }
        }

        return null;
    }

    /**
     * size returns the number of the bytes for the 
     * RV message body attributes.
     */
    public int size()
    {
        // Sums the string lengths, adds 8 each for the time limit and sequence number when
        // present, then adds each field's size(). Example: send subject "A.B" plus a sequence
        // number and no fields gives 3 + 8 = 11.
        int sz = 0;

        if (null != m_replySubject)
            sz += m_replySubject.length();

        if (null != m_sendSubject)
            sz += m_sendSubject.length();

        if (null != m_cmSenderName)
            sz += m_cmSenderName.length();

        if (null != m_cmTimeLimit)
            sz += 8;

        if (null != m_cmSequenceNum)
            sz += 8;

        if (null != m_fields) {
            int nfields = m_fields.size();
            for (int i=0; i<nfields; i++)
                sz += ((MgwRvField) m_fields.get(i)).size();
        }

        return sz;
    }
}
