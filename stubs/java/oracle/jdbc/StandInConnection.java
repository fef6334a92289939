// Part of the stand-in for oracle.jdbc (no vendor counterpart): a PostgreSQL connection seen as an
// OracleConnection. It maps the Oracle URL to a PostgreSQL one, hands PL/SQL blocks to StandInCall
// and plain SQL to PostgreSQL, and ignores the statement caching calls. The PostgreSQL driver runs
// with autosave=always, so a failed statement undoes only itself, as in Oracle, and the
// transaction goes on.
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInConnection
{
  private static final Pattern ORACLE_URL = Pattern.compile("(?i)^jdbc:oracle:(thin|oci8?):@?(.*)$");
  private static final Pattern HOST_PORT_DB = Pattern.compile("^([^:/]+):(\\d+)[:/](.*)$");
  private static final Pattern HOST_DB = Pattern.compile("^([^:/]+)/(.*)$");
  private static final Pattern SQLJ_BIND = Pattern.compile("(?<!:):\\d+");
  private static final Pattern SYS_FUNCTION =
    Pattern.compile("(?i)\\bsys\\s*\\.\\s*([A-Za-z_][\\w$#]*)\\s*\\.\\s*([A-Za-z_][\\w$#]*)\\s*\\(");

  private final Connection pg;
  private final Consumer<Connection> onClose;
  private OracleConnection self;
  private boolean closed;

  private StandInConnection(Connection pg, Consumer<Connection> onClose)
  {
    this.pg = pg;
    this.onClose = onClose;
  }

  /**
   * jdbc:oracle:thin:@X or jdbc:oracle:oci:@X to jdbc:postgresql://host:port/db, where X is
   * host:port/db, host:port:db, host/db or a bare db (host localhost, port 5432).
   */
  public static String toPostgresUrl(String url) throws SQLException
  {
    Matcher m = url == null ? null : ORACLE_URL.matcher(url.trim());
    if (m == null || !m.matches())
    {
      throw new SQLException("Invalid Oracle URL specified: " + url, "08001", 17067);
    }
    String x = m.group(2).trim();
    if (x.startsWith("//"))
    {
      x = x.substring(2);
    }
    String query = "";
    int q = x.indexOf('?');
    if (q >= 0)
    {
      query = x.substring(q);
      x = x.substring(0, q);
    }
    String host = "localhost";
    String port = "5432";
    String db = x;
    Matcher hpd = HOST_PORT_DB.matcher(x);
    Matcher hd = HOST_DB.matcher(x);
    if (hpd.matches())
    {
      host = hpd.group(1);
      port = hpd.group(2);
      db = hpd.group(3);
    }
    else if (hd.matches())
    {
      host = hd.group(1);
      db = hd.group(2);
    }
    return "jdbc:postgresql://" + host + ":" + port + "/" + db + query;
  }

  /** Opens a PostgreSQL connection for an Oracle URL, without the OracleConnection wrapper. */
  public static Connection openPostgres(String url, String user, String password) throws SQLException
  {
    Properties p = new Properties();
    if (user != null)
    {
      p.setProperty("user", user);
    }
    if (password != null)
    {
      p.setProperty("password", password);
    }
    p.setProperty("autosave", "always");
    p.setProperty("cleanupSavepoints", "true");
    try
    {
      return new org.postgresql.Driver().connect(toPostgresUrl(url), p);
    }
    catch (SQLException e)
    {
      throw Forwarder.toOracle(e);
    }
  }

  public static OracleConnection open(String url, String user, String password) throws SQLException
  {
    return wrap(openPostgres(url, user, password), null);
  }

  /**
   * Wraps a PostgreSQL connection; closing the wrapper hands the PostgreSQL connection to onClose
   * (a pool) or, when onClose is null, closes it.
   */
  public static OracleConnection wrap(Connection pg, Consumer<Connection> onClose)
  {
    StandInConnection own = new StandInConnection(pg, onClose);
    own.self = Forwarder.proxy(OracleConnection.class, own, pg);
    return own.self;
  }

  public CallableStatement prepareCall(String sql) throws SQLException
  {
    checkOpen();
    return StandInCall.create(self, pg, sql);
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
    throws SQLException
  {
    return prepareCall(sql);
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException
  {
    checkOpen();
    if (StandInCall.isBlock(sql))
    {
      return StandInCall.create(self, pg, sql);
    }
    return StandInStatement.create(self, pg.prepareStatement(toPostgresSql(sql)));
  }

  /**
   * Takes effect from the next transaction on, also when called inside a transaction (where the
   * PostgreSQL driver would refuse).
   */
  public void setTransactionIsolation(int level) throws SQLException
  {
    String name;
    switch (level)
    {
      case Connection.TRANSACTION_SERIALIZABLE:
        name = "serializable";
        break;
      case Connection.TRANSACTION_REPEATABLE_READ:
        name = "repeatable read";
        break;
      case Connection.TRANSACTION_READ_UNCOMMITTED:
        name = "read uncommitted";
        break;
      default:
        name = "read committed";
    }
    try (java.sql.Statement s = pg.createStatement())
    {
      s.execute("set session characteristics as transaction isolation level " + name);
    }
  }

  public void setImplicitCachingEnabled(boolean enabled)
  {
  }

  public void setStatementCacheSize(int size)
  {
  }

  public void close() throws SQLException
  {
    if (closed)
    {
      return;
    }
    closed = true;
    if (onClose != null)
    {
      onClose.accept(pg);
    }
    else
    {
      pg.close();
    }
  }

  public boolean isClosed() throws SQLException
  {
    return closed || pg.isClosed();
  }

  public String toString()
  {
    return "OracleConnection stand-in over " + pg;
  }

  private void checkOpen() throws SQLException
  {
    if (closed)
    {
      throw new SQLException("Closed Connection", "08003", 17008);
    }
  }

  /**
   * Plain SQL for PostgreSQL: outside quoted literals, SQLJ-style :1, :2 binds become ? and a
   * function named SYS.PKG.FN( becomes pkg.fn( (the same mapping as for PL/SQL calls).
   */
  static String toPostgresSql(String sql)
  {
    String[] parts = sql.split("'", -1);
    for (int i = 0; i < parts.length; i += 2)
    {
      parts[i] = SQLJ_BIND.matcher(parts[i]).replaceAll("?");
      parts[i] = SYS_FUNCTION.matcher(parts[i]).replaceAll("$1.$2(");
    }
    return String.join("'", parts);
  }
}
