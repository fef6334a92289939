package oracle.mgw.drivers;

import oracle.mgw.common.GatewayException;

/**
 * Creates the operation handles of an OPHandlePool.
 */
public interface PooledOPHandleFactory
{
  public PooledOPHandle createOPHandle() throws GatewayException;

  public PooledOPHandle createOPHandle(OPHandlePool pool) throws GatewayException;
}
