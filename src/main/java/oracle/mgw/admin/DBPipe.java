/*
 * Wraps one named database pipe on a JDBC connection so it can serve as a DBMsgSrc for
 * MGW_NOTIF_MSG objects. The constructor can drop the pipe and recreate it as a public one.
 * getMessage and sendMessage go through sys.mgw_notify PL/SQL functions, while purge and cleanup
 * call dbms_pipe directly. Each method prepares its own callable statement and closes it in a
 * finally block, so no statement outlives a call.
 */
package oracle.mgw.admin;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleCallableStatement;
import oracle.mgw.admin.sqlj.MgwNotifMsg;

// ****************************************************************************
// 
//   class DBPipe
//   ===============
//
// Message source backed by a DBMS_PIPE database pipe.
//
// ****************************************************************************
public class DBPipe implements DBMsgSrc
{

  // Class Fields
  // ============
  //
  String         m_pipeName;
  /**
   * Every call uses this connection and this class never closes it; purge also commits on it.
   */
  Connection     m_conn;


  // Constructors
  // ============
  //
  public DBPipe(Connection conn, String pipeName, boolean create)
      throws SQLException
  {

    OracleCallableStatement stmt;

    m_pipeName = pipeName;
    m_conn = conn;
    // Because the pipe is removed before it is created, any existing pipe with this name, and its
    // contents, is replaced by an empty public one.
    if (create)
    {
      stmt = (OracleCallableStatement)m_conn.prepareCall("begin "+
                 "?:= dbms_pipe.remove_pipe(?); "+
                 "?:= dbms_pipe.create_pipe(pipename => ?, private => false); "+
                 "end;");
      try
      {
        stmt.registerOutParameter(1, Types.NUMERIC);
        stmt.setString(2, m_pipeName);
        stmt.registerOutParameter(3, Types.NUMERIC);
        stmt.setString(4, m_pipeName);
        stmt.execute();
        stmt.getInt(1);
      } 
      finally
      {
        stmt.close();
        stmt = null;
      }
    }
  }


  // DBMsgSrc Interface implementation
  // ====================
  //
  public MgwNotifMsg getMessage(Integer timeout)
      throws SQLException, MgwAdminException
  {

    OracleCallableStatement stmt;
    MgwNotifMsg             notifMsg;

    notifMsg = null;
    stmt = (OracleCallableStatement)m_conn.prepareCall("begin "+
               "?:= sys.mgw_notify.get_pipe_message(?,?,?); "+
               "end;");
    try
    {
      stmt.registerOutParameter(1, Types.INTEGER);
      stmt.setString(2, m_pipeName);
      // A null timeout is bound as SQL NULL instead of a number.
      if (timeout != null)
      {
        stmt.setInt(3, timeout);
      }
      else
      {
        stmt.setNull(3, Types.INTEGER);
      }
      stmt.registerOutParameter(4, Types.STRUCT, "SYS.MGW_NOTIF_MSG");
      stmt.execute();
      // A status of 0 means a message was read into the STRUCT out parameter. Any other status
      // leaves the result null, so callers must treat null as no message.
      if (stmt.getInt(1) == 0)
      {
        notifMsg = (MgwNotifMsg)stmt.getORAData(4,
                                                MgwNotifMsg.getORADataFactory());
      }
    } 
    finally
    {
      stmt.close();
      stmt = null;
    }

    return notifMsg;
  }

  /**
   * Sends the given message to this pipe without a timeout.
   *
   * @param msg         Message to be sent
   *
   * @throws MgwAdminException        if a general error occurs
   * @throws SQLException             if a database access error occurs
   */
  public void sendMessage(MgwNotifMsg msg)
      throws MgwAdminException, SQLException
  {
    sendMessage(msg, null);
  }

  public void sendMessage(MgwNotifMsg msg, Integer timeout)
      throws SQLException
  {

    OracleCallableStatement stmt;

    stmt = (OracleCallableStatement)m_conn.prepareCall("begin "+
                    "?:= sys.mgw_notify.send_pipe_message(?,?,?); "+
                    "end;");
    try 
    {
      stmt.registerOutParameter(1, Types.INTEGER);
      stmt.setString(2, m_pipeName);
      if (timeout != null)
      {
        stmt.setInt(3, timeout);
      }
      else
      {
        stmt.setNull(3, Types.INTEGER);
      }
      // The message object is bound with setObject as the function's third argument.
      stmt.setObject(4, msg);
      stmt.execute();
    } 
    finally
    {
      stmt.close();
      stmt = null;
    }
  }

  /**
   * Removes all messages in this pipe.
   *
   * @throws SQLException             if a database access error occurs
   */
  public void purge()
      throws SQLException
  {

    OracleCallableStatement stmt;

    stmt = (OracleCallableStatement)m_conn.prepareCall("begin "+
                 "dbms_pipe.purge(?); "+
                 "end;");
    try
    {
      stmt.setString(1, m_pipeName);
      stmt.execute();
      // The commit covers the whole connection, so any other uncommitted work on m_conn is
      // committed as well.
      m_conn.commit();
    } 
    finally
    {
      stmt.close();
      stmt = null;
    }
  }
  
  /**
   * Removes this pipe.
   *
   * @throws SQLException             if a database access error occurs
   */
  public void cleanup()
      throws SQLException
  {

    OracleCallableStatement stmt;

    stmt = (OracleCallableStatement)m_conn.prepareCall("begin "+
               "? := dbms_pipe.remove_pipe(?); "+
               "end;");
    try
    {
      stmt.registerOutParameter(1, Types.NUMERIC);
      stmt.setString(2, m_pipeName);
      stmt.execute();
      stmt.getInt(1);
    } 
    finally
    {
      stmt.close();
      stmt = null;
    }
  }
}
