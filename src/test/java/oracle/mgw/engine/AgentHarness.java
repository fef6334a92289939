package oracle.mgw.engine;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: the database stand-in loaded afresh, an agent started through Agent.agentMain in
 * its own thread as a user starts it, and the psql-level calls a user makes to drive it.
 */
public class AgentHarness
{
  /** The database the tests use; -Dmgw.test.database=NAME picks another one (made beforehand). */
  public static final String DATABASE = System.getProperty("mgw.test.database", "mgw");
  public static final String URL = "jdbc:postgresql://localhost:5432/" + DATABASE;

  private static final ExecutorService s_pool = Executors.newCachedThreadPool();

  public File logFile;
  private Future<Integer> m_agent;

  /** Loads stubs/db/mgw.sql into the mgw database, as the README does. */
  public static void loadDatabase() throws Exception
  {
    ProcessBuilder pb = new ProcessBuilder("psql", "-qX", "-v", "ON_ERROR_STOP=1", "-h", "localhost",
                                           "-U", "mgw", "-d", DATABASE, "-f", "stubs/db/mgw.sql");
    pb.environment().put("PGPASSWORD", "mgw");
    Process p = pb.redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    if (p.waitFor() != 0)
      fail("loading stubs/db/mgw.sql failed: " + out);
  }

  public static Connection db() throws SQLException
  {
    return DriverManager.getConnection(URL, "mgw", "mgw");
  }

  /** Runs one statement with the given binds; returns the first column of the first row, or null. */
  public static Object sql(String stmt, Object... binds) throws SQLException
  {
    try (Connection c = db(); PreparedStatement ps = c.prepareStatement(stmt))
    {
      for (int i = 0; i < binds.length; i++)
        ps.setObject(i + 1, binds[i]);
      if (!ps.execute())
        return null;
      try (ResultSet rs = ps.getResultSet())
      {
        return rs.next() ? rs.getObject(1) : null;
      }
    }
  }

  /** Polls a query until its first value prints as expected, at most 30 s. */
  public static void await(String expected, String stmt, Object... binds) throws Exception
  {
    Object v = null;
    for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200))
    {
      v = sql(stmt, binds);
      if (String.valueOf(v).equals(expected))
        return;
    }
    fail(stmt + ": expected " + expected + " but was " + v);
  }

  /** Sends a notification (action, name/value pairs) on one of the agent's queues. */
  public static void sendNotification(String queue, int action, String... pairs) throws SQLException
  {
    StringBuilder s = new StringBuilder("select mgw_setup.send_notification(?, ?, null");
    for (int i = 0; i < pairs.length; i++)
      s.append(", ?");
    Object[] binds = new Object[pairs.length + 2];
    binds[0] = queue;
    binds[1] = action;
    System.arraycopy(pairs, 0, binds, 2, pairs.length);
    sql(s.append(")").toString(), binds);
  }

  /** Sends the change of one sys.mgw$_* row (mgw_setup.send_config_change: action, row id, extra pairs). */
  public static void sendConfigChange(int action, String id, String... pairs) throws SQLException
  {
    StringBuilder s = new StringBuilder("select mgw_setup.send_config_change(?, ?");
    for (int i = 0; i < pairs.length; i++)
      s.append(", ?");
    Object[] binds = new Object[pairs.length + 2];
    binds[0] = action;
    binds[1] = id;
    System.arraycopy(pairs, 0, binds, 2, pairs.length);
    sql(s.append(")").toString(), binds);
  }

  /** Starts the agent DEFAULT_AGENT, job 1, on the stand-in; extra arguments are appended. */
  public void start(String... extra) throws Exception
  {
    logFile = File.createTempFile("mgw", ".log");
    logFile.deleteOnExit();
    List<String> args = new ArrayList<String>(Arrays.asList(
      "-database", "localhost:5432/" + DATABASE, "-username", "mgw", "-password", "mgw", "-connType", "thin",
      "-agentName", "DEFAULT_AGENT", "-jobid", "1", "-logFile", logFile.getPath()));
    args.addAll(Arrays.asList(extra));
    String[] a = args.toArray(new String[0]);
    m_agent = s_pool.submit(() -> Agent.agentMain(a, 64));
  }

  /** Waits for the agent to end; returns its exit code. */
  public int exitCode() throws Exception
  {
    return m_agent.get(60, TimeUnit.SECONDS).intValue();
  }

  /** Shuts down an agent that is still running (after a failed test), so the next test can reload the database. */
  public void stopIfRunning() throws Exception
  {
    if (m_agent != null && !m_agent.isDone())
    {
      sendNotification("SYS.Mgw_Notify_Queue", 1, "sdmode", "0");
      m_agent.get(60, TimeUnit.SECONDS);
    }
  }

  public String log() throws Exception
  {
    return new String(Files.readAllBytes(logFile.toPath()));
  }

  /** Waits until the log holds the text, at most 30 s. */
  public void awaitLog(String text) throws Exception
  {
    for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200))
      if (log().contains(text))
        return;
    fail("log has no " + text + ":\n" + log());
  }
}
