// Stand-in for oracle.jms.AQjmsException: a JMS failure of the database's queue provider, with
// its error number (the agent tests for 108).
package oracle.jms;

import javax.jms.JMSException;

public class AQjmsException extends JMSException
{
  private final int m_errorNumber;

  public AQjmsException(String reason, int errorNumber)
  {
    super(reason, String.valueOf(errorNumber));
    m_errorNumber = errorNumber;
  }

  public int getErrorNumber()
  {
    return m_errorNumber;
  }
}
