// Part of the stand-in for oracle.jdbc (no vendor counterpart): a PostgreSQL prepared statement for
// plain SQL seen as an OraclePreparedStatement. It takes the Oracle value types in setObject and
// setORAData and ignores setDisableStmtCaching; everything else is PostgreSQL's own.
package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.ORAData;

final class StandInStatement
{
  private final OracleConnection conn;
  private final PreparedStatement pg;

  private StandInStatement(OracleConnection conn, PreparedStatement pg)
  {
    this.conn = conn;
    this.pg = pg;
  }

  static OraclePreparedStatement create(OracleConnection conn, PreparedStatement pg)
  {
    return Forwarder.proxy(OraclePreparedStatement.class, new StandInStatement(conn, pg), pg);
  }

  public void setDisableStmtCaching(boolean disable)
  {
  }

  public void setORAData(int index, ORAData value) throws SQLException
  {
    setObject(index, value);
  }

  public void setObject(int index, Object value) throws SQLException
  {
    if (value instanceof ORAData)
    {
      throw new SQLException("stand-in: object values are bound only in PL/SQL calls");
    }
    else if (value instanceof BLOB)
    {
      pg.setBytes(index, ((BLOB) value).getBytes());
    }
    else if (value instanceof CLOB)
    {
      pg.setString(index, ((CLOB) value).stringValue());
    }
    else
    {
      pg.setObject(index, value);
    }
  }

  public java.sql.Connection getConnection()
  {
    return conn;
  }

  public String toString()
  {
    return "OraclePreparedStatement stand-in: " + pg;
  }
}
