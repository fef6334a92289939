/*
 * Adds checkout, validity, idle and close calls for a pool of operation handles; checkIdle takes
 * the current time from its caller.
 */
package oracle.mgw.drivers;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.OPHandle;

/**
 * An operation handle kept in an OPHandlePool.
 */
public interface PooledOPHandle extends OPHandle
{
  public void checkout();

  public boolean isCheckedOut();

  public void markInvalid();

  public boolean isClosed();

  public boolean isViable();

  public boolean checkIdle(long now);

  public void close() throws GatewayException;
}
