package oracle.mgw.admin;

import java.sql.SQLException;

import oracle.mgw.admin.sqlj.MgwNotifMsg;

/**
 * A database source and destination of notification messages: a queue or a pipe.
 */
public interface DBMsgSrc
{
  /**
   * @param timeout wait in seconds, or null
   * @return the next message, or null when none came in time
   */
  public MgwNotifMsg getMessage(Integer timeout)
    throws SQLException, MgwAdminException;

  public void sendMessage(MgwNotifMsg msg, Integer timeout)
    throws MgwAdminException, SQLException;

  public void purge() throws SQLException;

  public void cleanup() throws SQLException;
}
