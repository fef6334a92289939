/*
 * Builds AQOPHandle instances, pooled or standalone, each on its own new connection from the
 * JdbcConnFactory. After construction it applies the configured implicit statement cache size when
 * one was given, and always sets the idle timeout from MgwConstants.connIdleTimeout().
 */
package oracle.mgw.drivers.aq;

import java.sql.Connection;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.OPHandlePool;
import oracle.mgw.drivers.PooledOPHandle;
import oracle.mgw.drivers.PooledOPHandleFactory;

/**
 * OPHandle Factory for AQ.
 */
public class AQOPHandleFactory implements PooledOPHandleFactory
{
  /**
   * Sentinel meaning the connection's statement caching is left untouched.
   */
  public final static int NO_IMPLICIT_STMT_CACHE = -1;
  
  private Trace m_tracer;
  private String m_id;
  private JdbcConnFactory m_connFactory;
  private int m_implicitStmtCacheSize;
  
  public AQOPHandleFactory(JdbcConnFactory jdbcConnFactory, String id, Trace tracer)
  {
    this(jdbcConnFactory, NO_IMPLICIT_STMT_CACHE, id, tracer);
  }
  
  public AQOPHandleFactory(JdbcConnFactory jdbcConnFactory,
      int implicitStmtCacheSize, String id, Trace tracer)
  {
    m_connFactory = jdbcConnFactory;
    m_implicitStmtCacheSize = implicitStmtCacheSize;
    m_id = id;
    m_tracer = tracer;
  }
  
  /**
   * Return a new OPHandle.
   * @return new AQOPHandle
   * @throws GatewayException e
   */
  @Override
  public PooledOPHandle createOPHandle() throws GatewayException
  {
    // A null pool selects the standalone AQOPHandle constructor below.
    return createOPHandle(null);
  }
  
  @Override
  public PooledOPHandle createOPHandle(OPHandlePool pool) throws GatewayException
  {
    AQOPHandle handle = null;
    Connection con = createConnection();
    if (null == pool)
    {
      handle = new AQOPHandle(con, m_id, m_tracer);
    } else {
      // The pooled constructor takes its id from pool.getPoolId(), so m_id is not used there.
      handle = new AQOPHandle(con, m_id, pool, m_tracer);
    }

    // Any other value is applied: 0 or a negative such as -2 turns implicit caching off, while a
    // positive value like 20 enables a 20-statement cache.
    if (NO_IMPLICIT_STMT_CACHE != m_implicitStmtCacheSize)
    {
      handle.setImplicitStmtCache(m_implicitStmtCacheSize);
    }
    handle.setIdleTimeout(MgwConstants.connIdleTimeout());
    return handle;
  }
  
  protected Connection createConnection()
    throws GatewayException
  {
    return m_connFactory.getConnection();
  }
}
