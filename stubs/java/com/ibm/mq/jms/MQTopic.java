// Stand-in for com.ibm.mq.jms.MQTopic: an MQ JMS topic, as the MQ JMS sessions hand it out, with
// the broker's durable subscription queue, which the setter keeps. The sessions use the ActiveMQ
// topic of the same name for it.
package com.ibm.mq.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Topic;

import org.apache.activemq.command.ActiveMQTopic;

import standin.jms.BrokerDestination;

public class MQTopic extends MQDestination implements Topic, BrokerDestination
{
  private final String m_topicName;
  private String m_brokerDurSubQueue;

  public MQTopic(String topicName)
  {
    m_topicName = topicName;
  }

  public String getTopicName() throws JMSException
  {
    return m_topicName;
  }

  public void setBrokerDurSubQueue(String brokerDurSubQueue) throws JMSException
  {
    m_brokerDurSubQueue = brokerDurSubQueue;
  }

  public Destination toBroker()
  {
    return new ActiveMQTopic(m_topicName);
  }

  public String toString()
  {
    return m_topicName;
  }
}
