package oracle.mgw.drivers.aq;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleDataSource;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.Trace;

/**
 * Manages creation of JDBC connections.
 */
public class JdbcConnFactory 
{
  private Trace m_tracer;
  
  /* use OracleDataSource when provided */
  private OracleDataSource m_dataSource;
  
  /* connection parameters when OracleDataSource not provided */
  private int m_connType;
  private String m_database;
  private String m_username;
  private String m_password;
  
  public JdbcConnFactory(int connType, String database, String username, String password,
      Trace tracer)
  {
    m_tracer = tracer;
    m_dataSource = null;
    
    m_connType = connType;
    m_database = database;
    m_username = username;
    m_password = password;
  }
  
  /**
   * With a data source, the connection type, database and credentials stay unset and are never
   * used.
   */
  public JdbcConnFactory(OracleDataSource dataSource, Trace tracer)
  {
    m_tracer = tracer;
    m_dataSource = dataSource;
  }
  
  /**
   * Get a connection, based on the configured OracleDataSource or
   * the connection parameters (connection type, db name, username, password)
   * if no OracleDataSource.
   * <p>
   * Minimal Connection initialization is performed.
   * It is expected that additional initialization will be performed by
   * the connection's consumer.
   * <p>
   * @return the initialized connection
   * @throws GatewayException
   */
  public synchronized Connection getConnection()
    throws GatewayException
  {
    if (m_tracer.isLevel(1))
      m_tracer.trace("creating database connection", 1);
    
    Connection conn = null;
    if (null != m_dataSource)
    {
      conn = getConnection_ODS();
    } else {
      conn = getConnection_ConnMgr();
    }
    
    // Runs for both sources and also rejects a null connection with error 201.
    initConnection(conn);

    if (m_tracer.isLevel(3))
      m_tracer.trace("JdbcConnFactory: created connection: "+conn,
          3);
    
    return conn;
  }

  /**
   * Manage factory resources. Current implementation does nothing.
   * @throws GatewayException
   */
  public synchronized void close()
    throws GatewayException
  {
    // nothing to cleanup
  }

  /**
   * Get a connection using the configured OracleDataSource.
   * @return the connection
   * @throws GatewayException
   */
  protected Connection getConnection_ODS()
    throws GatewayException
  {
    Connection conn = null;
    try {
      conn = m_dataSource.getConnection();
    } catch (SQLException e) {
      // If the URL lookup fails it is ignored and reported as null; the original exception e stays
      // the cause.
      String url = null;
      try {
        url = m_dataSource.getURL();
      } catch (SQLException sqlEx) {
        // ignored; the URL is only reported in the error
      }
      throw MgwUtil.GatewayException(e, 241, 
        String.valueOf(e.getErrorCode()), url);
    }
    return conn;
  }
  
  /**
   * Get a connection using AQConnectionMgr and the configured
   * connection parameters.
   * @return the connection
   * @throws GatewayException
   */
  protected Connection getConnection_ConnMgr()
    throws GatewayException
  {
    return AQConnectionMgr.getConnection(m_connType, m_database, m_username, m_password);
  }
  
  /**
   * Perform minimal initialization of the connection, such as to
   * set autocommit to false.
   * Sub-classes can override to perform alternate initialization.
   * @param con
   * @throws GatewayException
   */
  protected void initConnection(Connection con) throws GatewayException 
  {
    if (null == con)
      throw MgwUtil.GatewayException(null, 201, 
        "JDBC Connection is NULL");
    try {
      // With autocommit off, work is made durable only by an explicit commit. Uncommitted work is
      // discarded by rollback, as AQOPHandle.close does.
      con.setAutoCommit(false);
    } catch (SQLException e) {
      try { con.close(); } catch (SQLException closeEx) { }
      throw MgwUtil.GatewayException(e, 243,
        String.valueOf(e.getErrorCode()));
    }
  }
}
