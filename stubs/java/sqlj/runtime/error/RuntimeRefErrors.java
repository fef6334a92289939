// Stand-in for sqlj.runtime.error.RuntimeRefErrors: the error raised by generated SQLJ code when
// it has no connection context.
package sqlj.runtime.error;

import java.sql.SQLException;

public class RuntimeRefErrors
{
  public static void raise_NULL_CONN_CTX() throws SQLException
  {
    throw new SQLException("found null connection context");
  }
}
