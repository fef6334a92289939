// Stand-in for sqlj.runtime.ExecutionContext and its OracleContext: runs the one statement that a
// generated SQLJ call prepares, through the stand-in OracleCallableStatement of the context's
// connection. Statements are not cached, so isNew() is always true and the caller registers its
// OUT parameters every time.
package sqlj.runtime;

import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import sqlj.runtime.ref.DefaultContext;

public class ExecutionContext
{
  private final OracleContext oracleContext = new OracleContext();

  public OracleContext getOracleContext()
  {
    return oracleContext;
  }

  /** Closes the statement in progress, if any. */
  public void close() throws SQLException
  {
    oracleContext.oracleClose();
  }

  public static OracleContext raiseNullExecCtx() throws SQLException
  {
    throw new SQLException("found null execution context");
  }

  public static class OracleContext
  {
    private OraclePreparedStatement statement;

    /** key names the call site (e.g. "0oracle.mgw.admin.sqlj.MgwiSchedule"); not used here. */
    public OracleCallableStatement prepareOracleCall(DefaultContext ctx, String key, String sql)
      throws SQLException
    {
      oracleClose();
      OracleCallableStatement s = (OracleCallableStatement) connectionOf(ctx).prepareCall(sql);
      statement = s;
      return s;
    }

    public OraclePreparedStatement prepareOracleStatement(DefaultContext ctx, String key, String sql)
      throws SQLException
    {
      return prepareOracleCall(ctx, key, sql);
    }

    public boolean isNew()
    {
      return true;
    }

    public int oracleExecuteUpdate() throws SQLException
    {
      if (statement == null)
      {
        throw new SQLException("no statement prepared in execution context");
      }
      return statement.executeUpdate();
    }

    public void oracleClose() throws SQLException
    {
      OraclePreparedStatement s = statement;
      statement = null;
      if (s != null)
      {
        s.close();
      }
    }

    private static java.sql.Connection connectionOf(DefaultContext ctx) throws SQLException
    {
      java.sql.Connection c = ctx == null ? null : ctx.getConnection();
      if (c == null)
      {
        throw new SQLException("found null connection context");
      }
      return c;
    }
  }
}
