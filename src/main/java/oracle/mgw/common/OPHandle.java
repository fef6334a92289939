package oracle.mgw.common;

/**
 * An operation handle of a link: the connection or session that one operation runs on. Each link casts it back to its own class.
 */
public interface OPHandle
{
}
