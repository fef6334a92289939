// Stand-in for oracle.jdbc.OracleDriver: a java.sql.Driver for jdbc:oracle:thin:@X and
// jdbc:oracle:oci:@X URLs that opens a PostgreSQL connection (see StandInConnection) wrapped as
// an OracleConnection.
package oracle.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver
{
  public OracleDriver()
  {
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
    {
      return null;
    }
    return StandInConnection.open(url, info.getProperty("user"), info.getProperty("password"));
  }

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith("jdbc:oracle:");
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    // Gives a fixed major version of 1 in this stub, unlike the vendor driver, which reports its
    // own release.
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("no logger");
  }
}
