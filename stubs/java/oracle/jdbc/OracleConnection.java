// Stand-in for oracle.jdbc.OracleConnection: the type of every connection the stand-in driver
// hands out (a PostgreSQL connection behind it). Statement caching calls are accepted and ignored.
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface OracleConnection extends Connection
{
  void setImplicitCachingEnabled(boolean enabled) throws SQLException;

  void setStatementCacheSize(int size) throws SQLException;
}
