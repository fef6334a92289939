// Stand-in for oracle.jdbc.pool.OracleOCIConnectionPool: a plain pool of stand-in connections for
// one user. Closing a connection from the pool rolls it back and keeps it for the next
// getConnection, up to connpool_max_limit idle connections.
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Properties;

import oracle.jdbc.StandInConnection;

/**
 * Only the pool's own user and password get a reused connection; other credentials open an
 * unpooled one, and min above max opens just max. Unlike Oracle's class, which needs the OCI
 * client libraries and honours connpool_increment and connpool_timeout, this stub loads no native
 * code and ignores both settings.
 */
public class OracleOCIConnectionPool extends OracleDataSource
{
  private final String user;
  private final String password;
  private final Deque<Connection> idle = new ArrayDeque<Connection>();
  private int maxLimit = 1;
  private boolean closed;

  public OracleOCIConnectionPool(String user, String password, String url, Properties config)
    throws SQLException
  {
    this.user = user;
    this.password = password;
    setURL(url);
    setPoolConfig(config);
    int min = limit(config, "connpool_min_limit", 1);
    for (int i = 0; i < Math.min(min, maxLimit); i++)
    {
      idle.push(StandInConnection.openPostgres(url, user, password));
    }
  }

  public synchronized void setPoolConfig(Properties config) throws SQLException
  {
    maxLimit = Math.max(1, limit(config, "connpool_max_limit", maxLimit));
    while (idle.size() > maxLimit)
    {
      idle.pop().close();
    }
  }

  public Connection getConnection() throws SQLException
  {
    return getConnection(user, password);
  }

  public Connection getConnection(String user, String password) throws SQLException
  {
    boolean pooled = equal(user, this.user) && equal(password, this.password);
    Connection pg = pooled ? take() : null;
    if (pg == null)
    {
      pg = StandInConnection.openPostgres(getURL(), user, password);
    }
    return StandInConnection.wrap(pg, pooled ? this::giveBack : null);
  }

  public synchronized void close() throws SQLException
  {
    closed = true;
    while (!idle.isEmpty())
    {
      idle.pop().close();
    }
  }

  private synchronized Connection take() throws SQLException
  {
    if (closed)
    {
      throw new SQLException("stand-in: OCI connection pool is closed", "08003", 17008);
    }
    while (!idle.isEmpty())
    {
      Connection pg = idle.pop();
      if (!pg.isClosed())
      {
        return pg;
      }
    }
    return null;
  }

  private synchronized void giveBack(Connection pg)
  {
    try
    {
      if (!pg.isClosed() && !pg.getAutoCommit())
      {
        pg.rollback();
        pg.setAutoCommit(true);
      }
      if (closed || idle.size() >= maxLimit || pg.isClosed())
      {
        pg.close();
      }
      else
      {
        idle.push(pg);
      }
    }
    catch (SQLException e)
    {
      try
      {
        pg.close();
      }
      catch (SQLException ignored)
      {
      }
    }
  }

  private static int limit(Properties config, String key, int dflt)
  {
    String v = config == null ? null : config.getProperty(key);
    return v == null ? dflt : Integer.parseInt(v.trim());
  }

  private static boolean equal(String a, String b)
  {
    return a == null ? b == null : a.equals(b);
  }
}
