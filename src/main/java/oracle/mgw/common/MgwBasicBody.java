/*
 * Holds a message body as raw bytes, text, or both, with an optional foreign header. The
 * m_bodyType bit flags record which values have been set.
 */
package oracle.mgw.common;

public class MgwBasicBody implements MsgBody
{
   /** Optional; a body may have no header. */
   private MsgExtHeader    m_foreignHdr= null;

   /** Might be null if not needed. */
   private byte[]          m_rawValue;

   /** Might be null if not needed. */
   private String          m_textValue;

   /**
    * A bitwise OR of TEXT_VALUE and RAW_VALUE: 3 means both setters have been called, and 0 means
    * neither.
    */
   private int             m_bodyType  = 0;

   private static final int TEXT_VALUE = 1;
   private static final int RAW_VALUE  = 2;

   public MgwBasicBody()
   {
   }

   public MgwBasicBody(MsgExtHeader    foreignHdr, 
                       byte[]          rawValue)
   {
      setForeignHdr(foreignHdr);
      setRawValue(rawValue);
   }

   public MgwBasicBody(MsgExtHeader    foreignHdr, 
                       String          textValue)
   {
      setForeignHdr(foreignHdr);
      setTextValue(textValue);
   }

   public MgwBasicBody(MsgExtHeader    foreignHdr, 
                       byte[]          rawValue,
                       String          textValue)
   {
      setForeignHdr(foreignHdr);
      setRawValue(rawValue);
      setTextValue(textValue);
   }

   public void reset()
   {
      // Clears the header, both values and the flags, so the body becomes the same as one built
      // with the no-argument constructor.
      m_foreignHdr = null;
      m_rawValue = null;
      m_textValue = null;
      m_bodyType = 0;
   }

   public boolean hasTextValue()
   {
      return (0 != (m_bodyType & TEXT_VALUE));
   }

   public boolean hasRawValue()
   {
      return (0 != (m_bodyType & RAW_VALUE));
   }

   public String getTextValue()
   {
      return m_textValue;
   }

   public void setTextValue(String value)
   {
      m_textValue = value;
      // The flag is set even when the value is null, so hasTextValue reports that the setter was
      // called, not that the text is non-null.
      m_bodyType |= TEXT_VALUE;
   }

   public byte[] getRawValue()
   {
      return m_rawValue;
   }

   public void setRawValue(byte[] rawValue)
   {
      m_rawValue = rawValue;
      m_bodyType |= RAW_VALUE;
   }

   public MsgExtHeader getForeignHdr()
   {
      return m_foreignHdr;
   }

   public void setForeignHdr(MsgExtHeader foreignHdr)
   {
      m_foreignHdr = foreignHdr;
   }

   /**
    * Adds the byte count to the character count. For example, 10 bytes plus "abc" gives 13, and a
    * null part adds nothing.
    */
   public int size()
   {
      int len = 0;
      if (null != m_rawValue)
      {
         len += m_rawValue.length;
      }

      if (null != m_textValue)
      {
         len += m_textValue.length();
      }
      return len;
   }
}
