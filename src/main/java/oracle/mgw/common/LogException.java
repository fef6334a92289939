/*
 * A MGWException raised when the logger cannot open its file or load its bundle; the one-argument
 * form uses code 0 and no cause.
 */
package oracle.mgw.common;

public class LogException extends MGWException
{
   public LogException(int code, String reason, Throwable excp)
   {
      super(code, reason, excp);
   }

   public LogException(String reason)
   {
      super(0, reason, null);
   }
}
