// Part of the stand-in for com.ibm.mq.jms: an MQ JMS session, the shared BrokerSession over an
// ActiveMQ session. createQueue and createTopic hand out MQQueue and MQTopic; where such a
// destination comes back, it is turned into the ActiveMQ queue or topic of the same name. Its
// consumers are MQMessageConsumer, which a rollback makes give their rolled-back messages back to
// the queue, as an MQ get under syncpoint does.
package com.ibm.mq.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQSession;

import standin.jms.BrokerConsumer;
import standin.jms.BrokerSession;

class MQSession extends BrokerSession
{
  MQSession(ActiveMQSession session)
  {
    super(session);
  }

  protected BrokerConsumer newConsumer(Destination destination, boolean noLocal,
                                       BrokerConsumer.Opener opener)
    throws JMSException
  {
    return new MQMessageConsumer(this, destination, noLocal, opener);
  }

  public Queue createQueue(String queueName) throws JMSException
  {
    return new MQQueue(queueName);
  }

  public Topic createTopic(String topicName) throws JMSException
  {
    return new MQTopic(topicName);
  }
}
