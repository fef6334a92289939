// Stand-in for sqlj.runtime.ref.DefaultContext: a JDBC connection with one execution context, as
// the generated classes in admin/sqlj build it (new DefaultContext(conn)).
package sqlj.runtime.ref;

import java.sql.Connection;
import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;

public class DefaultContext implements ConnectionContext
{
  private final Connection connection;
  private final ExecutionContext executionContext = new ExecutionContext();

  public DefaultContext(Connection connection) throws SQLException
  {
    if (connection == null)
    {
      throw new SQLException("stand-in: null connection for DefaultContext");
    }
    this.connection = connection;
  }

  /** The static default context: none is installed, so this is null. */
  public static DefaultContext getDefaultContext()
  {
    return null;
  }

  public Connection getConnection()
  {
    return connection;
  }

  public ExecutionContext getExecutionContext()
  {
    return executionContext;
  }

  public void close() throws SQLException
  {
    close(CLOSE_CONNECTION);
  }

  public void close(boolean closeConnection) throws SQLException
  {
    executionContext.close();
    if (closeConnection)
    {
      connection.close();
    }
  }
}
