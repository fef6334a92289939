/*
 * Runs a managed thread that owns a database connection, repeatedly dequeues notification messages
 * from a source that subclasses create, and passes each message to handleMessage. start() blocks
 * until the thread's initLoop has opened and primed the connection. setConnectionInfo, called from
 * another thread, only sets a reset flag under m_paramsSyncObj, and the loop rebuilds the
 * connection and message sources before its next dequeue. SQL errors are classified: resets
 * reconnect, while database shutdown, fatal and unclassified errors shut down the agent and end
 * the loop.
 */
package oracle.mgw.admin;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.mgw.admin.sqlj.MgwNotifMsg;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.Event;
import oracle.mgw.common.EventHandler;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.MGWException;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.Trace;
import oracle.mgw.engine.Agent;
import oracle.mgw.engine.ManagedThr;
import oracle.mgw.engine.NotifHandler;

public abstract class NotificationProcessor extends ManagedThr implements EventHandler
{

  protected Agent       m_agent;
  protected DBParams    m_dbparams;
  protected String      m_connString;
  protected Connection  m_conn;
  protected DBMsgSrc    m_dbMsgSrc;
  protected DBMsgSrc    m_dbMsgDest;
  protected NotifHandler m_notifHandler;
  protected boolean     m_resetConn = false;
  protected boolean     m_shutdownStarted = false;
  protected Trace       m_tracer;
  /**
   * Guards m_dbparams and m_resetConn; resetConnection holds it for the whole reset so the
   * parameters cannot change midway.
   */
  protected byte        m_paramsSyncObj[] = new byte[0];
  /**
   * Monitor for the idle wait in checkConnectionIdleTimeout, released by wakeThread.
   */
  protected Object      m_syncObj = new Object();

  /**
   * The NO_CONN_IDLE_TIMEOUT value turns off idle closing altogether.
   */
  protected long        m_idleTimeout = MgwConstants.NO_CONN_IDLE_TIMEOUT;
  /**
   * Set at init, on each received message and after an idle reconnect.
   */
  protected long        m_lastUseTime;

  protected int         m_primeCount = 0;

  public Integer m_timeout = new Integer(3);
  protected boolean m_sendMessages;

  /**
   * Together with m_initialized, this is the handshake between start() and initLoop.
   */
  protected Object m_initSyncObj = new Object();
  protected boolean m_initialized = false;

  protected NotificationProcessor(
    DBParams         dbparams,
    NotifHandler     notifHandler,
    Agent            agent,
    Integer          timeout,
    boolean          sendMessages,
    String           threadName,
    int              component)
  {
    super(threadName);

    m_dbparams = dbparams;
    m_notifHandler = notifHandler;
    m_agent = agent;
    m_timeout = timeout;
    m_sendMessages = sendMessages;
    
    m_tracer = new Trace(MgwLog.getLogger(), component, threadName, null);
  }

  protected void setIdleTimeout(long timeout)
  {
    m_idleTimeout = timeout;
  }

  protected abstract DBMsgSrc createMsgSrc(
    Connection conn, 
    boolean isDest) 
    throws SQLException, MgwAdminException;

  public void handleEvent(Event e)
  {
  }

  /**
   * The destination source exists only when messages are sent; a SQL error becomes message 241
   * with its error code and the connection string.
   */
  public void purgeMessageSources() throws MgwAdminException
  {
    try
    {
      if (m_conn == null || m_resetConn)
        resetConnection();

      m_dbMsgSrc.purge();
        
      if (m_dbMsgDest != null) m_dbMsgDest.purge();

      if (m_tracer.isLevel(3))
        m_tracer.trace("Purged message sources.", 3);
    }
    catch(SQLException e)
    {
      String errMsg = m_tracer.getLogger().getMsg
        (241,
         String.valueOf(e.getErrorCode()),
         m_connString);

      AdminUtil.packageSQLError
        (m_tracer,
         e,
         241,
         errMsg);
    }
  }

  /**
   * The finally block sets m_initialized and notifies even when connecting fails, so start()
   * returns and the exception then reaches myRun's outer catch, which shuts down the agent.
   */
  protected void initLoop() throws SQLException, MgwAdminException
  {
    try {
      if (m_conn == null || m_resetConn) resetConnection();
      m_lastUseTime = System.currentTimeMillis();
      AdminUtil.primeConnection(getConnection(), m_tracer);
    }
    finally {
      synchronized (m_initSyncObj) {
        m_initialized = true;
        m_initSyncObj.notify();
      }
    }
  }

  protected void msgLoopProcessing1 () throws SQLException, MgwAdminException
  {
    if (++m_primeCount > 200) { // re-prime every 200 iterations
      AdminUtil.primeConnection(getConnection(), m_tracer); 
      m_primeCount = 0;
    }
  }

  protected void msgLoopProcessing2() throws MgwAdminException
  {
    // this will be executed after handling each message
    // derived classes can implement it
  }

  protected void noMessageAvailable() throws MgwAdminException, SQLException
  {
    // this method is called when dequeue times out.
    // subclasses can override it, to perform some action
    // when no message is available for dequeue.
    // we do nothing here.
  }

  protected abstract void handleMessage(MgwNotifMsg msg)
  throws SQLException, MgwAdminException, MGWException, FatalException;

  protected void myRun()
  {
    try
    {
      initLoop(); // will force a connection initialization
      while (!getStop() && !m_shutdownStarted)
      {
        try
        {
          if (m_conn.isClosed() || m_resetConn)
            resetConnection();
          
          if (m_tracer.isLevel(3))
            m_tracer.trace("Waiting for notification.", 3);

          MgwNotifMsg msg = m_dbMsgSrc.getMessage(m_timeout);

          // Runs after every dequeue attempt, message or not, so the re-prime count is in dequeues
          // rather than in messages.
          msgLoopProcessing1();

          // A shutdown already started ends the loop before a received message is committed or
          // handled.
          if (m_shutdownStarted)
            break;
          
          if (null == msg) {
            noMessageAvailable();
          }
          else {
            // Commits the dequeue before the message is handled.
            m_conn.commit();
            if (m_tracer.isLevel(1))
              m_tracer.trace("received notification message of type: " + msg.getAction().intValue(), 1);

            m_lastUseTime = System.currentTimeMillis();

            handleMessage(msg);
          }

          msgLoopProcessing2();
        }
        catch(MgwAdminException e)
        {
          m_tracer.exception(e);
        }
        catch(FatalException e)
        {
          shutdownAgent("Caught FatalException", e, MgwConstants.SHUTDOWN_ERROR);
        }
        catch(MGWException e)
        {
          m_tracer.exception(e);
        }
        catch(SQLException e)
        {
          // The MgwAdminException thrown in the default case is not caught by this try's own
          // handlers; it leaves the loop and reaches the outer catch for Exception, which shuts
          // down the agent.
          int class_ = AdminUtil.classifySQLException(e);
          
          switch (class_)
          {
            case MgwAdminException.ERROR_DB_SHUTDOWN:
              shutdownAgent(m_tracer.getFacility()+": Database is shutting down", e, MgwConstants.SHUTDOWN_DBSHUTDOWN_ERR);
              break;
            case MgwAdminException.ERROR_RESET:
              if (m_tracer.isLevel(1))
                m_tracer.trace(m_tracer.getFacility()+": Resetting connection due to error", 1);
              // If reconnecting throws a SQLException, it escapes to the outer catch and ends the
              // thread.
              resetConnection();
              break;
            default:
              throw new MgwAdminException(200,
                m_tracer.getFacility()+": "+e.getMessage(), e);
          }
        }
      }
    }
    catch (SQLException e)
    {
      int class_ = AdminUtil.classifySQLException(e);
      
      if (class_ == MgwAdminException.ERROR_DB_SHUTDOWN)
      {
        shutdownAgent(m_tracer.getFacility()+": Database is shutting down", e, MgwConstants.SHUTDOWN_DBSHUTDOWN_ERR);
      }
      else
      {
        shutdownAgent(
          "Error in notification handler",
          e, 
          MgwConstants.SHUTDOWN_ERROR);
      }
    }
    catch(RuntimeException e)
    {
      shutdownAgent(
        "RTX in notification handler",
        e, 
        MgwConstants.SHUTDOWN_ERROR);
    }
    catch(Error e)
    {
      shutdownAgent(
        "Error in notification handler",
        e, 
        MgwConstants.SHUTDOWN_ERROR);
    }
    catch(Exception e)
    {
      shutdownAgent(
        "Error in notification handler",
        e, 
        MgwConstants.SHUTDOWN_ERROR);
    }

    // After shutdownAgent this runs cleanup a second time; closeConnection skips the work once the
    // connection is null.
    cleanup();
    
    if (m_tracer.isLevel(1))
      m_tracer.trace("NotificationProcessor is closed", 1);
  }

  /**
   * Only flags the reset; the worker thread rebuilds the connection at the top of its next loop
   * pass.
   */
  public void setConnectionInfo(DBParams dbparams)
  {
    synchronized (m_paramsSyncObj)
    {
      m_dbparams = dbparams;   
      m_resetConn = true;
    }

    if (m_tracer.isLevel(1))
    {
      StringBuffer buf = new StringBuffer(300);
      
      buf.append("Connection reset flag set: ").
          append("\nusername: ").append(m_dbparams.getUserName()).
          append("\ndatabase: ").append(m_dbparams.getDatabase()).
          append("\nconntype: ").append(m_dbparams.getConnTypeStr());

      m_tracer.trace(buf.toString(), 1);
    }
 }

 /**
  * Releases a thread parked in the idle wait of checkConnectionIdleTimeout.
  */
 public void wakeThread()
 {
   synchronized (m_syncObj)
   {
     m_syncObj.notify();
   }
 }
 
  // Blocks until the thread has finished its initialization
  public void start() {
    super.start();
    synchronized (m_initSyncObj) {
      // If initLoop already finished before this lock was taken, m_initialized is true and no wait
      // happens, so its notify is not missed.
      if (!m_initialized) {
        if (m_tracer.isLevel(3))
          m_tracer.trace("Waiting on " + m_initSyncObj, 3);
        try { m_initSyncObj.wait(); } catch (InterruptedException e) {}
        if (m_tracer.isLevel(3))
          m_tracer.trace("Thread is initialized.", 3);
      }
    }
  }
  
  /**
   * Wakes both a caller blocked in start() and a thread parked in the idle wait.
   */
  protected void forceStop() {
    synchronized (m_initSyncObj) {
      m_initSyncObj.notify();
    }
    wakeThread();
  }

  /**
   * Cleanup comes first so the connection is closed before the agent shuts down; the flag then
   * makes the loop exit.
   */
  protected void shutdownAgent(String errMsg, 
                               Throwable t,
                               int exitMode)
  {
    cleanup();
    m_agent.shutdown(errMsg, t, exitMode);
    m_shutdownStarted = true;
  }

  /**
   * Rollback discards uncommitted work; a failed rollback is only traced, so the close is still
   * tried.
   */
  protected void closeConnection() throws SQLException
  {
    Connection conn=getConnection();
    if (conn != null)
    {
      try
      {
        conn.rollback();
      }
      catch(SQLException e)
      {
        m_tracer.exception(e);
      }      
      
      conn.close();
      
      setConnection(null);
      
      if (m_tracer.isLevel(1))
        m_tracer.trace("closing connection", 1);
    }
  }

  /**
   * Each step catches its own errors so that a failure does not stop the later steps.
   */
  protected void cleanup()
  {
    if (m_dbMsgSrc != null)
    {
      try
      {
        m_dbMsgSrc.cleanup();
      }
      catch(SQLException ignore) {}
    }    

    if (m_dbMsgDest != null)
    {
      try
      {
        m_dbMsgDest.cleanup();
      }
      catch(SQLException ignore) {}
    }    

    try
    {
      closeConnection();
    }
    catch (SQLException e)
    {
      m_tracer.exception(e);
    }
  }

  /**
   * The message sources are recreated because each one is built on a given connection; m_resetConn
   * is cleared only after a new connection is obtained, so a failed connect leaves it set.
   */
  protected void resetConnection() throws SQLException, MgwAdminException
  {
    if (m_tracer.isLevel(1))
      m_tracer.trace("Creating/Resetting connection", 1);
    
    synchronized (m_paramsSyncObj)
    {
      closeConnection();
      
      m_connString = AdminUtil.getConnectionString(m_dbparams);
      
      setConnection(AdminUtil.getJdbcConnection(m_dbparams));
      
      m_resetConn = false;    
      
      m_dbMsgSrc = createMsgSrc(getConnection(), false);
      
      if (m_sendMessages)
        m_dbMsgDest = createMsgSrc(getConnection(), true);
    }
  }

  protected Connection  getConnection()       { return m_conn; }
  protected void        setConnection(Connection conn)
                                              { m_conn = conn; }

  /**
   * With m_idleTimeout 60000 and m_lastUseTime 0, curTime 60001 gives 60001 > 60000, so the
   * connection is closed and the thread waits until woken, then reconnects.
   */
  protected void checkConnectionIdleTimeout(long curTime)
  throws SQLException, MgwAdminException
  {
    if (m_idleTimeout != MgwConstants.NO_CONN_IDLE_TIMEOUT && (curTime - m_lastUseTime > m_idleTimeout))
    {
      closeConnection();
      
      
      // Wait until another thread wakes me up
      synchronized (m_syncObj)
      {
        try { m_syncObj.wait(); } catch (InterruptedException e) {}
      }

      resetConnection();

      m_lastUseTime = System.currentTimeMillis();

      // Restarts the 200-dequeue count in msgLoopProcessing1 for the new connection.
      m_primeCount = 0; // reset the count to prime connection
    }
  }
}
