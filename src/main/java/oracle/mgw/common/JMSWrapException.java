package oracle.mgw.common;

import javax.jms.JMSException;

/**
 * Class for wrapping JMS exceptions.
 */
public class JMSWrapException extends LinkWrapperException
{
  /**
   * Creates the wrapped JMS exception.
   * @param jmse the JMS exception to wrap
   */
  public JMSWrapException(JMSException jmse)
  {
    super(jmse);

    setLinkedException(ThrowableWrap.wrap(jmse.getLinkedException()));
  }
}
