package oracle.mgw.common;

/**
 * A message consumer handed out by a link. Each link casts it back to its own class.
 */
public interface MsgConsumer
{
}
