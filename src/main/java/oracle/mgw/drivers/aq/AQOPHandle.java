package oracle.mgw.drivers.aq;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;

import oracle.jdbc.OracleConnection;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.BaseOPHandle;
import oracle.mgw.drivers.OPHandlePool;

/**
 * Oracle Queuing (AQ driver) operation handle
 */
public class AQOPHandle extends BaseOPHandle
{
  /** trace event type */
  private final static int TRACE_EVENT = 4;

  /** jdbc connection
   * A handle has at most one connection, assigned during creation.
   */
  private Connection m_connection;
  /**
   * Last cache size applied to the driver. CACHE_SIZE_NOT_SET (-1) means none applied yet, so the
   * first setImplicitStmtCache call always reaches the driver, even for 0.
   */
  private int m_stmtCacheSize;
  private static final int CACHE_SIZE_NOT_SET = -1;
  
  /**
   * Create an OP Handle.
   * @param conn - jdbc connection
   * @param id - OPHandle id
   * @throws GatewayException
   */
  public AQOPHandle(Connection conn, String id, Trace tracer)
    throws GatewayException
  {
    super(tracer, id);
    initInstance(conn);
  }

  /**
   * Create a pooled OP Handle.
   * @param conn - jdbc connection
   * @param id - OPHandle id
   * @param pool - OPHandlePool
   */
  public AQOPHandle(Connection conn, String id, OPHandlePool pool, Trace tracer)
    throws GatewayException
  {
    // A pooled handle takes its id from pool.getPoolId(); the id argument is not used here.
    super(tracer, pool.getPoolId(), pool);
    initInstance(conn);
  }

  // share code for all constructors
  private void initInstance(Connection conn)
    throws GatewayException
  {
    if (getTracer().isEventLevel(0, TRACE_EVENT))
    {
      String msg = MgwUtil.format(
        "creating OPHandle: {0}; connection: {1}", toString(),conn.toString());
      getTracer().trace(msg, 0);
    }
    m_connection = conn;
    m_stmtCacheSize = CACHE_SIZE_NOT_SET;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void close() throws GatewayException
  {
    if (isClosed())
      return;  
    if (getTracer().isEventLevel(0, TRACE_EVENT))
    {
      String msg = MgwUtil.format(
        "closing OPHandle: {0}; connection: {1}", toString(),m_connection.toString());
      getTracer().trace(msg, 0);
    }
    
    // set CLOSED first
    setClosed();
    
    // A failed rollback is only traced, so producers, consumers and the connection are still
    // released.
    try {
      if (null != m_connection)
        m_connection.rollback();   // discard uncommitted work before closing
    } catch (SQLException e) {
      getTracer().trace("rollback during close failed; SQL error: " + e.getErrorCode(), e, 0);
    }

    // wipe out all producers and consumers explictly
    for (Enumeration en = m_producers.elements(); en.hasMoreElements();)
      destroyProducer((AQMsgProducer)en.nextElement());
    m_producers.clear();
    for (Enumeration en = m_consumers.elements(); en.hasMoreElements();)
      destroyConsumer((AQMsgConsumer)en.nextElement());
    m_consumers.clear();

    // close the database connection
    if (null != m_connection)
    {
      // If close fails, the exception is thrown after the handle was marked closed and its
      // producers and consumers destroyed. m_connection then keeps the failed connection, because
      // the reset below is skipped.
      try{
        m_connection.close();
      } catch (SQLException e) {
        if (getTracer().isLevel(3))
          getTracer().trace("close failed; SQL error: " + e.getErrorCode(), e, 3);
        throw MgwUtil.GatewayException(e, 242, String.valueOf(e.getErrorCode()));
      }
    }
    m_connection = null;
    m_stmtCacheSize = CACHE_SIZE_NOT_SET;
    if (getTracer().isEventLevel(3, TRACE_EVENT))
    {
      getTracer().trace("closed OPHandle: "+toString(), 3);
    }
  }
  
  @Override
  public boolean isConnected()
  {
    // A handle with no connection, or whose isClosed call throws, reports not connected; the
    // exception is only traced.
    boolean isConnected = false;
    if (null != m_connection)
    {
      try {
        isConnected = !m_connection.isClosed();
      } catch (SQLException e) {
        getTracer().trace(
          "Connection.isClosed failed; SQL error: " + e.getErrorCode(), e, 0);
      }
    }
    return isConnected;
  }
  
  /**
   * Perform commit, using jdbc Connection.commit.
   * @throws GatewayException e
   */
  @Override
  public void commit() throws GatewayException
  {
    // After close() m_connection is null, so commit fails with error 201 instead of a
    // NullPointerException.
    if (null == m_connection)
      throw MgwUtil.GatewayException(null, 201, 
        "no connection established");
    try{
      m_connection.commit(); 
    } catch (SQLException e) {
      if (getTracer().isLevel(3))
      {
        String errMsg = "Connection.commit failed; SQL error: " + e.getErrorCode();
        getTracer().trace(errMsg, e, 3);
      }
      throw MgwUtil.GatewayException(e, 215);
    }
  }

  /**
   * Perform rollback, using jdbc Connection.rollback.
   * @throws GatewayException e
   */
  @Override
  public void rollback() throws GatewayException
  {
    if (null == m_connection)
      throw MgwUtil.GatewayException(null, 201, 
        "no connection established");
    try{
      m_connection.rollback(); 
    } catch (SQLException e) {
      if (getTracer().isLevel(3))
      {
        String errMsg = "Connection.rollback failed; SQL error: " + e.getErrorCode();
        getTracer().trace(errMsg, e, 3);
      }
      throw MgwUtil.GatewayException(e, 216);
    }
  }

  /**
   * Return the jdbc Connection for the OP Handle.
   * @return connection
   */
  public Connection getConnection()
  {
    return m_connection;
  }

  /**
   * Set the size of the PreparedStatement implicit cache size.
   * If the cache size is > zero, then implicit caching for PreparedStatements
   * will be turned on; otherwise implicit caching is turned off.
   * Nothing is done if the requested size equals the current setting.
   *  
   * @param numToCache desired size of the statement cache
   * @throws GatewayException
   */
  public void setImplicitStmtCache(int numToCache)
    throws GatewayException
  {
    // This check runs before the connection check, so a request equal to the recorded size returns
    // quietly even with no connection. After close() that size is -1.
    if (m_stmtCacheSize == numToCache)
      return;
    
    if (null == m_connection)
      throw MgwUtil.GatewayException(null, 201, 
        "no connection established");

    try{
      // Requires an Oracle JDBC connection; any other Connection raises ClassCastException, which
      // is not wrapped.
      OracleConnection oConn = (OracleConnection) m_connection;
      if (numToCache > 0)
      {
        oConn.setImplicitCachingEnabled(true);
        oConn.setStatementCacheSize(numToCache);
      } else {
        oConn.setImplicitCachingEnabled(false);
        oConn.setStatementCacheSize(0);
      }
      
      // Recorded only after both driver calls succeed, so after a failure the old size stays and a
      // retry is not skipped.
      m_stmtCacheSize = numToCache;
      if (getTracer().isEventLevel(0, TRACE_EVENT))
      {
        StringBuffer traceMsg = new StringBuffer(200);
        traceMsg.append("statement cache size: ").append(numToCache);
        getTracer().trace(traceMsg.toString(), 0);
      }
    } catch (SQLException e) {
      if (getTracer().isLevel(3))
      {
        String errMsg = "set implicit caching failed; SQL error: " + e.getErrorCode();
        getTracer().trace(errMsg, e, 3);
      }
      throw MgwUtil.GatewayException(
        e, 243, String.valueOf(e.getErrorCode()));
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void destroyConsumer(MsgConsumer consumer) throws GatewayException 
  {
    if (null != consumer)
    {
      AQMsgConsumer aqConsumer = (AQMsgConsumer)consumer;
      aqConsumer.destroy();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void destroyProducer(MsgProducer producer) throws GatewayException 
  {
    if (null != producer)
    {
      AQMsgProducer aqProducer = (AQMsgProducer)producer;
      aqProducer.destroy();
    }
  }
}
