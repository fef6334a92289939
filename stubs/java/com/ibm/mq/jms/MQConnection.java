// Part of the stand-in for com.ibm.mq.jms: an MQ JMS connection, the shared BrokerConnection over
// an ActiveMQ connection, which wraps its sessions in MQSession, so that they hand out MQQueue
// and MQTopic destinations.
package com.ibm.mq.jms;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQSession;

import standin.jms.BrokerConnection;
import standin.jms.BrokerSession;

class MQConnection extends BrokerConnection
{
  MQConnection(ActiveMQConnection connection)
  {
    super(connection);
  }

  protected BrokerSession wrap(ActiveMQSession session)
  {
    return new MQSession(session);
  }
}
