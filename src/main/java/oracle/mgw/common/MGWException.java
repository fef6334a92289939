/*
 * The base exception for this package, pairing a numeric code with a reason and linking an
 * optional cause through the LinkedException chain.
 */
package oracle.mgw.common;

//*****************************************************************************
// class MGWException
//   exception to be thrown by code internal to MGW

public class MGWException extends LinkedException
{
   protected int     m_code;
   protected String  m_reason;

   public MGWException(int code, String reason)
   {
      super(reason);
      m_code   = code;
      m_reason = reason;
   }

   public MGWException(int code, String reason, Throwable excp)
   {
      // The cause is passed through ThrowableWrap.wrap before it is linked.
      super(reason, ThrowableWrap.wrap(excp));
      m_code   = code;
      m_reason = reason;
   }

   public int getCode()
   {
      return m_code;
   }

   public String getReason()
   {
      return m_reason;
   }

   public String getMessage()
   {
      // Example: code 7 with base message "bad" gives "[7]  bad", with two spaces after the
      // bracket.
      return "[" + m_code + "]  " + super.getMessage();
   }
}
