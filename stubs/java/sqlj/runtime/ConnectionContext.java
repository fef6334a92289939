// Stand-in for sqlj.runtime.ConnectionContext: the connection context type of the SQLJ code in
// admin/sqlj. KEEP_CONNECTION is false: closing a context with it leaves the JDBC connection open.
package sqlj.runtime;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionContext
{
  boolean KEEP_CONNECTION = false;
  boolean CLOSE_CONNECTION = true;

  Connection getConnection();

  ExecutionContext getExecutionContext();

  void close() throws SQLException;

  void close(boolean closeConnection) throws SQLException;
}
