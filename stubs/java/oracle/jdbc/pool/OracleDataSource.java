// Stand-in for oracle.jdbc.pool.OracleDataSource: hands out stand-in connections (PostgreSQL
// behind an OracleConnection) for its jdbc:oracle:thin/oci URL.
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.StandInConnection;

public class OracleDataSource
{
  private String url;

  public OracleDataSource() throws SQLException
  {
  }

  public void setURL(String url)
  {
    this.url = url;
  }

  public String getURL() throws SQLException
  {
    return url;
  }

  /** Credentials from the URL only (a PostgreSQL URL may carry ?user=...&password=...). */
  public Connection getConnection() throws SQLException
  {
    return getConnection(null, null);
  }

  public Connection getConnection(String user, String password) throws SQLException
  {
    return StandInConnection.open(url, user, password);
  }
}
