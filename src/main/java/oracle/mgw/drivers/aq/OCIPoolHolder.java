package oracle.mgw.drivers.aq;

import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.pool.OracleOCIConnectionPool;
import oracle.mgw.common.ApiTrace;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.Trace;

/**
 * Oracle OCI connection pool holder<br>
 * wraps oracle.jdbc.pool.OracleOCIConnectionPool and manages the <br>
 * reference counts/usage of the connection pool
 */
public class OCIPoolHolder
{
  private ApiTrace m_apiTracer;
  private String m_username;    // user name for connection
  private String m_password;    // password for connection
  private String m_url;         // the connection URL
  private OracleOCIConnectionPool m_ociPool;
  private int m_cpMaxLimit;
  /**
   * Count of requestPool calls not yet matched by releasePool. The pool is created when this goes
   * from 0 to 1 and closed when it returns to 0.
   */
  private int m_refCount;
  
  /**
   * constructor
   * @param dbParams (DBParams) Database parameters (connection user/password, target db, connection type) 
   * @param cpMaxLimit (int) Maximum limit of the connection pool
   * @param traceLog (Trace) The trace logger
   */
  public OCIPoolHolder(DBParams dbParams, int cpMaxLimit, Trace traceLog)
    throws GatewayException
  {
    m_apiTracer = new ApiTrace(traceLog, MgwUtil.classNRef(this));
    // build the connection URL from the connection type and target database
    String url = AQConnectionMgr.getConnectionURL(dbParams.getConnType(),
                                                  dbParams.getDatabase());
    m_username = dbParams.getUserName();
    m_password = dbParams.getPassword();
    m_url      = url;
    m_cpMaxLimit = cpMaxLimit;   
    m_ociPool  = null; 
    m_refCount = 0;
  }
  
  /**
   * request the OCI connection pool
   * - creates the connection pool as required (on first request)
   * @return (OracleOCIConnectionPool) The OCI connection pool 
   */
  public synchronized OracleOCIConnectionPool requestPool() throws GatewayException
  {
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry("requestPool", "ref=" + m_refCount);
    boolean poolCreated = false;
    // If createPool throws, the count is not raised, so the next request tries to create the pool
    // again.
    if (0 == m_refCount)
    {
      createPool();         
      poolCreated = true;
    }
    m_refCount++;
    if (m_apiTracer.isTraceExit())
    {
      StringBuffer sb = new StringBuffer(150);
      sb.append("ref=");
      sb.append(m_refCount);
      sb.append(", created=");
      sb.append(poolCreated);
      m_apiTracer.methodExit("requestPool", sb.toString());
    }
    return m_ociPool;
  }

  /**
   * release the OCI connection pool
   * - closes the connection pool when the last user
   *    releases the pool 
   */
  public synchronized void releasePool() throws GatewayException
  {
    if (m_apiTracer.isTraceEntry())
      m_apiTracer.methodEntry("releasePool", "ref=" + m_refCount);
    boolean poolClosed = false;
    // An unmatched release never drives the count below 0. It closes again, which does nothing
    // once the pool is null.
    if (m_refCount > 0)
      m_refCount--;
    if (0 == m_refCount)
    {
      closePool();         
      poolClosed = true;
    }
    if (m_apiTracer.isTraceExit())
    {
      m_apiTracer.methodExit("releasePool", 
                             "ref=" + m_refCount + ", closed=" + poolClosed);
    }
    return;
  }
  
  /**
   * get the OCI connection pool
   * - the caller must make sure that the pool exists
   * @return (OracleOCIConnectionPool) The OCI connection pool 
   */
  public synchronized OracleOCIConnectionPool getPool()
  {
    // Returns null before the first request and after the last release.
    return m_ociPool;
  }

  /**
   * changes the connection pool maximum limit
   * @param maxLimit (int) The new maximum limit for the connection pool
   */
  public synchronized void setMaxLimit(int maxLimit) throws GatewayException
  {
    if (m_apiTracer.isTraceEntry()) 
      m_apiTracer.methodEntry("setMaxLimit", String.valueOf(maxLimit));
    // Values below 1 are raised to 1. The new limit applies at once to a running pool and is kept
    // for any pool created later.
    m_cpMaxLimit = Math.max(1, maxLimit);   
    setPoolConfig(getPoolProp());
    m_apiTracer.methodExit("setMaxLimit");
    return;
  }

  // creates and starts the OCI pool
  protected void createPool() throws GatewayException
  {
    // When called from requestPool this runs under the holder's lock; the password is kept out of
    // the trace.
    if (m_apiTracer.isTraceEntry())
    {
      StringBuffer sb = new StringBuffer(100);
      sb.append("url=");
      sb.append(m_url);
      sb.append(", user=");
      sb.append(m_username);
      m_apiTracer.methodEntry("createPool", sb.toString());
    }
    Properties poolProp = getPoolProp();
    // help trace the oci pool configuration
    if (m_apiTracer.isLevel(3)) 
      m_apiTracer.trace("createPool", 
                        "OCI Pool Config:\n" + poolProp.toString(), 3);
    try
    {
      m_ociPool = new OracleOCIConnectionPool(m_username, m_password, 
                                              m_url, poolProp);
    }
    catch (SQLException e)
    {
      throw MgwUtil.GatewayException(e, 
                                     241,
                                     String.valueOf(e.getErrorCode()),
                                     m_url); 
    }
    return;
  }
  
  // stops the OCI pool if it exists
  protected void closePool() throws GatewayException
  {
    if (null != m_ociPool)
    {    
      // If close fails, the exception leaves before the reference is cleared, so the pool object
      // is kept.
      try
      {
        m_ociPool.close();
      }
      catch (SQLException e)
      {
        throw MgwUtil.GatewayException(e, 
                                       242,
                                       String.valueOf(e.getErrorCode())); 
      }
    }
    m_ociPool = null;
    return;
  }

  /**
   * applies the given configuration to the OCI pool if it exists
   * @param propConfig (Properties) The OCI pool configuration
   * @throws GatewayException
   */
  protected void setPoolConfig(Properties propConfig) throws GatewayException
  {
    m_apiTracer.methodEntry("setPoolConfig");
    // help trace the oci pool configuration
    if (m_apiTracer.isLevel(3))
      m_apiTracer.trace("setPoolConfig",
                        "OCI Pool Config:\n" + propConfig.toString(), 3);
    boolean poolSet = false;
    // Without a pool only the stored limit changes; createPool applies it later.
    if (null != m_ociPool)
    {    
      try
      {
        m_ociPool.setPoolConfig(propConfig);
        poolSet = true;   
      }
      catch (SQLException e)
      {
        throw MgwUtil.GatewayException(e,
                                       243,
                                       String.valueOf(e.getErrorCode()));
      }
    }
    if (m_apiTracer.isTraceExit())
      m_apiTracer.methodExit("setPoolConfig", String.valueOf(poolSet));
    return;
  }
  
  /**
   * generate a JDBC OCI connection pool property record
   * - sets min/max/increment parameters, max must be >= 1
   * - MIN_LIMIT ... min number of connections
   * - MAX_LIMIT ... max number of connections that can be created
   * - INCREMENT ... increment for the # of connections that are opened  
   * @return (Properties) OracleOCI connection pool properties
   */
  protected Properties getPoolProp()
  {
    // Example: a limit of 0 or 1 gives min 1, max 1, increment 0; a limit of 5 gives min 1, max 5,
    // increment 1.
    Properties poolProp = new Properties();
    final int DEF_MIN_LIMIT = 1;  // min number of connections 
    // scale pool
    int maxLimit = Math.max(DEF_MIN_LIMIT, m_cpMaxLimit);
    // if maxLimit is 1 -> increment for number of connections created is 0
    int increment = (maxLimit == DEF_MIN_LIMIT) ? 0 : 1;
    poolProp.put("connpool_min_limit",
                 String.valueOf(DEF_MIN_LIMIT)); 
    poolProp.put("connpool_max_limit",
                 String.valueOf(maxLimit));
    poolProp.put("connpool_increment",
                 String.valueOf(increment));
    return poolProp;
  }  
}
