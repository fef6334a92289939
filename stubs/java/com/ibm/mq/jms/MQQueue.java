// Stand-in for com.ibm.mq.jms.MQQueue: an MQ JMS queue, as the MQ JMS sessions hand it out. The
// sessions use the ActiveMQ queue of the same name for it.
package com.ibm.mq.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Queue;

import org.apache.activemq.command.ActiveMQQueue;

import standin.jms.BrokerDestination;

public class MQQueue extends MQDestination implements Queue, BrokerDestination
{
  private final String m_queueName;

  public MQQueue(String queueName)
  {
    m_queueName = queueName;
  }

  public String getQueueName() throws JMSException
  {
    return m_queueName;
  }

  public Destination toBroker()
  {
    return new ActiveMQQueue(m_queueName);
  }

  public String toString()
  {
    return m_queueName;
  }
}
