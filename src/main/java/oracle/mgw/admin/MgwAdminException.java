/*
 * Carries an MGWException message id and text plus an int error type, one of the ERROR_ constants
 * below. Callers such as NotificationProcessor pick their recovery by these types.
 */
package oracle.mgw.admin;

import oracle.mgw.common.MGWException;

/**
  This class extends MGWException and allows for an error type
  to be included along with the exception.
*/

public class MgwAdminException extends MGWException
{

  public static final int ERROR_NORMAL = 0;
  public static final int ERROR_DB_SHUTDOWN = 1;
  public static final int ERROR_BROKEN_AGENT = 2;
  public static final int ERROR_RESET = 3;
  public static final int ERROR_ROGUE_AGENT = 4;

  /**
   * Stays ERROR_NORMAL unless a constructor taking an errorType is used.
   */
  protected int  m_errorType    = ERROR_NORMAL;

  MgwAdminException(int msgid, String msg, Throwable tp)
  {
    super(msgid, msg, tp);
  }

  MgwAdminException(int msgid, String msg)
  {
    super(msgid, msg, null);
  }

  MgwAdminException(int msgid, String msg, Throwable tp, int errorType)
  {
    super(msgid, msg, tp);
    setErrorType(errorType);
  }

  MgwAdminException(int msgid, String msg, int errorType)
  {
    super(msgid, msg, null);
    setErrorType(errorType);
  }
  
  public int getErrorType()
  {
    return m_errorType;
  }

  protected void setErrorType(int errorType)
  {
    m_errorType = errorType;
  }
}
