package oracle.mgw.common;

/**
 * A message moved by the propagation engine: a gateway message, a JMS message or a log message.
 */
public interface Message
{
  public MessageID getMsgId();

  public boolean expires();

  public boolean isPersistent();

  public int size();

  public boolean isBadSourceMessage();

  public boolean isBadDestinationMessage();
}
