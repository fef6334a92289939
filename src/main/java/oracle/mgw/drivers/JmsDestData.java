package oracle.mgw.drivers;

import javax.jms.Destination;
import javax.jms.Session;

import oracle.mgw.common.GatewayException;

/**
 * A registered destination that a JMS session can look up.
 */
public interface JmsDestData
{
  /**
   * @param session  the session to look the destination up in
   * @param destType the session type
   * @return the JMS destination
   */
  public Destination getJmsDestination(Session session, int destType)
    throws GatewayException;
}
