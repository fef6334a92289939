package oracle.mgw.common;

/**
 * The identifier of a message in the messaging system of a link.
 */
public interface MessageID
{
  public byte[] getIDAsBytes();

  public String getIDAsString();
}
