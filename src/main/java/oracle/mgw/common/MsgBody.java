package oracle.mgw.common;

/**
 * The body of a gateway message.
 */
public interface MsgBody
{
  /**
   * @return the size of the body in bytes
   */
  public int size();
}
