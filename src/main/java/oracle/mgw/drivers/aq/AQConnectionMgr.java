package oracle.mgw.drivers.aq;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jdbc.OracleDriver;
import oracle.jdbc.pool.OracleDataSource;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwUtil;

/**
 * Class that handles Connections for messaging gateway configuration and runtime.
 * The main method to obtain a connection is with <b>getConnection()</b> which
 * builds the connection URL based on the connType parameter.
 * The connection returned is ready to use, i.e. disabling autocommit. One can
 * customize the setup, i.e. enable autocommit, after the connection is returned.
 *
 */

public class AQConnectionMgr
{

  public static final String OCI_PROTOCOL_URL   = "jdbc:oracle:oci:@";
  public static final String THIN_PROTOCOL_URL  = "jdbc:oracle:thin:@";

  // Flag to indicate that JDBC OracleDriver is registered with DriverManager.
  // Flag is used if getConnection_DriverManager called. Flag is not needed
  // if getConnection called.
  private static boolean s_registered = false;


  // package protected
  static Connection getConnection(int connType, String tnsName,
                                  String userName, String password)
    throws GatewayException
  {
    Connection dbConn = null;
    String connURL = null;

    // Get connection URL
    connURL = getConnectionURL(connType, tnsName);

    // Obtain connection using Oracle's java DataSource objects.
    try
    {
      // A new data source is built on every call, so the connection it returns shares no state
      // with connections from earlier calls.
      OracleDataSource oracleSource = new OracleDataSource();
      oracleSource.setURL(connURL);
      dbConn = oracleSource.getConnection(userName, password);
    }
    catch (SQLException sqle)
    {
      // Error 241 carries the vendor error code and the URL tried, so the message shows the driver
      // type and TNS name. The user name and password are not included.
      throw MgwUtil.GatewayException(sqle, 241,
                   String.valueOf(sqle.getErrorCode()), connURL);
    }

    // Callers always get a connection with autocommit off and must commit or roll back themselves.
    // Error 243 keeps this failure apart from a connect failure (241).
    try
    {
      dbConn.setAutoCommit(false);
    }
    catch (SQLException sqle)
    {
      try { dbConn.close(); } catch (SQLException closeEx) { }
      throw MgwUtil.GatewayException(sqle, 243,
                                     String.valueOf(sqle.getErrorCode()));
    }

    return dbConn;
  }


  // Is set package protected.
  static Connection getConnection_DriverManager(int connType, String tnsName,
                                                String userName, String password)
    throws GatewayException
  {
    Connection dbConn = null;
    String connURL = null;

    // Get connection URL
    connURL = getConnectionURL(connType, tnsName);

    // Get JDBC connection using DriverManager
    try
    {
      // DriverManager can only resolve a jdbc:oracle URL once an Oracle driver is registered. The
      // registration happens at most once per class load.
      registerDriver(); // creates OracleDriver if needed
      dbConn = DriverManager.getConnection(connURL, userName, password);
    }
    catch (SQLException sqle)
    {
      throw MgwUtil.GatewayException(sqle, 241,
                   String.valueOf(sqle.getErrorCode()), connURL);
    }

    try
    {
      dbConn.setAutoCommit(false);
    }
    catch (SQLException sqle)
    {
      try { dbConn.close(); } catch (SQLException closeEx) { }
      throw MgwUtil.GatewayException(sqle, 243,
                                     String.valueOf(sqle.getErrorCode()));
    }

    return dbConn;
  }



  // Called to get the JDBC connection url, which is based on
  // connection type (1 = OCI, 2 = thin).
  public static String getConnectionURL(int connType,
                                        String tnsName)
    throws GatewayException
  {
    String connURL = null;

    // Determine JDBC connection string based on type of driver.
    if (DBParams.CONN_TYPE_OCI == connType)
    {
      connURL = OCI_PROTOCOL_URL;
    }
    else if (DBParams.CONN_TYPE_THIN == connType)
    {
      connURL = THIN_PROTOCOL_URL;
    }
    else
    {
      throw MgwUtil.GatewayException(null, 201,
                                     "invalid connection type: " + connType);
    }
    // A null tnsName leaves the bare prefix "jdbc:oracle:thin:@". With type 1 and "mydb", the
    // result is "jdbc:oracle:oci:@mydb".
    if (null != tnsName)
    {
      connURL += tnsName;
    }
    return connURL;
  } // getConnectionURL



  private static void registerDriver()
    throws SQLException
  {
    // Synchronized because may be called concurrently.
    synchronized (AQConnectionMgr.class)
    {
      // The flag is read and set under the class lock, so concurrent first callers register only
      // one driver instance.
      if (!s_registered)
      {
        DriverManager.registerDriver( new OracleDriver() );
        s_registered = true;
      }
    }
  } // registerDriver


} // AQConnectionMgr
