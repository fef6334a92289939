/*
 * Wraps one named database notification queue on a fixed connection, calling mgw_notify stored
 * procedures to dequeue, enqueue and purge MgwNotifMsg objects. Each call prepares its own
 * callable statement and closes it in a finally block, so no statement outlives the call.
 */
package oracle.mgw.admin;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.mgw.admin.sqlj.MgwNotifMsg;

public class DBQueue implements DBMsgSrc
{

  String            m_queueName;
  Connection m_conn;


  public DBQueue(Connection conn, String queueName) throws SQLException
  {
    m_queueName = queueName;
    m_conn = conn;
  }

  /**
   * A null result means the dequeue timed out, and any other SQL error reaches the caller; a null
   * timeout is bound as SQL NULL, which leaves the wait to the procedure.
   */
  public MgwNotifMsg getMessage (Integer timeout) throws MgwAdminException, SQLException
  {
    OracleCallableStatement stmt = null;
    MgwNotifMsg msg = null;

    try
    {
      stmt = (OracleCallableStatement) m_conn.prepareCall("begin sys.mgw_notify.dequeue(?,?,?,?); end;");
      stmt.setString(1, m_queueName);
      if (timeout != null)
        stmt.setInt(2, timeout.intValue());
      else
        stmt.setNull(2, java.sql.Types.INTEGER);
      // The struct out parameter is turned into an MgwNotifMsg below through its ORAData factory.
      stmt.registerOutParameter(3, java.sql.Types.STRUCT, "SYS.MGW_NOTIF_MSG");
      stmt.registerOutParameter(4, OracleTypes.RAW);
      stmt.execute();
      msg = (MgwNotifMsg)stmt.getORAData(3, MgwNotifMsg.getORADataFactory());
      stmt.getBytes(4); // returned id is not used
    }
    catch (SQLException e)
    {
      // 25228: dequeue timed out, no message available
      switch ( e.getErrorCode() ) {
        case 25228:
          break;
        default:
          throw e;
      }
    }
    finally
    {
      if (stmt != null)
        stmt.close();
      stmt = null;
    }
    return msg;
  }

  public void sendMessage(MgwNotifMsg msg, Integer timeout) throws MgwAdminException, SQLException
  {
    sendMessage(msg);
  }

  /**
   * Nothing is committed here, so the enqueue stays part of the connection's open transaction
   * until the caller commits.
   */
  public void sendMessage(MgwNotifMsg msg) throws MgwAdminException, SQLException
  {
    OracleCallableStatement stmt = null;

    try
    {
      stmt = (OracleCallableStatement) m_conn.prepareCall("begin sys.mgw_notify.enqueue(?,?,?); end;");
      stmt.setString(1, m_queueName);
      stmt.setObject(2, msg);
      stmt.registerOutParameter(3, OracleTypes.RAW);
      stmt.execute();

      stmt.getBytes(3); // returned id is not used
    }
    finally
    {
      if (stmt != null)
        stmt.close();
      stmt = null;
    }
  }


  public void purge() throws SQLException
  {
    DBQueue.purge(m_conn, m_queueName);
  }


  public void cleanup() throws SQLException
  {
  }

  /**
   * The commit after the purge also commits any other uncommitted work pending on the same
   * connection.
   */
  static void purge(Connection conn, String queueName) throws SQLException
  {
    OracleCallableStatement stmt = null;

    try
    {
      stmt = (OracleCallableStatement) conn.prepareCall("begin sys.mgw_notify.purge_queue(?); end;");
      stmt.setString(1, queueName);
      stmt.execute();
      conn.commit();
    }
    finally
    {
      if (stmt != null)
        stmt.close();
      stmt = null;
    }
  }
}
