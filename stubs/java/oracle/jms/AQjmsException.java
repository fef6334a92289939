// Stand-in for oracle.jms.AQjmsException: a JMS failure of the database's queue provider, with
// its error number (the agent tests for 108). A database error keeps its code as the error number
// and the SQLException as the linked exception.
package oracle.jms;

import java.sql.SQLException;

import javax.jms.JMSException;

public class AQjmsException extends JMSException
{
  private final int m_errorNumber;

  public AQjmsException(String reason, int errorNumber)
  {
    super(reason, String.valueOf(errorNumber));
    m_errorNumber = errorNumber;
  }

  AQjmsException(SQLException cause)
  {
    this(cause.getMessage(), cause.getErrorCode());
    setLinkedException(cause);
    initCause(cause);
  }

  public int getErrorNumber()
  {
    return m_errorNumber;
  }
}
