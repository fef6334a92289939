package oracle.mgw.common;

/**
 * A message producer handed out by a link. Each link casts it back to its own class.
 */
public interface MsgProducer
{
}
