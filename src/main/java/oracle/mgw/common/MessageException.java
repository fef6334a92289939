/*
 * An MGWException that also carries the ID of the message it concerns, in a public field.
 */
package oracle.mgw.common;

public class MessageException extends MGWException
{
   public MessageID msgid;
   public MessageException(MessageID  msgid,
                           int code,
                           String reason,
                           Throwable excp)
   {
      super(code, reason, excp);
      this.msgid = msgid;
   }
}
