// Stand-in for com.ibm.mq.jms.MQMessageConsumer: a message consumer of an MQ JMS session (queue
// receiver and topic subscriber at once), the shared BrokerConsumer over an ActiveMQ consumer. As
// an MQ get under syncpoint does, a rollback of its session gives the rolled-back messages back to
// the queue for every consumer.
package com.ibm.mq.jms;

import javax.jms.Destination;
import javax.jms.JMSException;

import standin.jms.BrokerConsumer;

public class MQMessageConsumer extends BrokerConsumer
{
  MQMessageConsumer(MQSession session, Destination destination, boolean noLocal, Opener opener)
    throws JMSException
  {
    super(session, destination, noLocal, opener);
  }
}
