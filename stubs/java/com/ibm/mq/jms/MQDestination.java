// Stand-in for com.ibm.mq.jms.MQDestination: the common part of the MQ JMS queue and topic, with
// the target client (0 JMS, 1 plain MQ) and the character set, which the setters keep. Neither
// changes what the ActiveMQ broker does.
package com.ibm.mq.jms;

import javax.jms.Destination;
import javax.jms.JMSException;

public class MQDestination implements Destination
{
  private int m_targetClient = 0;
  private int m_ccsid = 1208;

  public void setTargetClient(int targetClient) throws JMSException
  {
    m_targetClient = targetClient;
  }

  public void setCCSID(int ccsid) throws JMSException
  {
    m_ccsid = ccsid;
  }
}
