// Stand-in for com.ibm.mq.jms.MQQueueConnectionFactory: the MQ JMS factory of queue connections.
// Its connections go to the broker as MQConnectionFactory's do.
package com.ibm.mq.jms;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

public class MQQueueConnectionFactory extends MQConnectionFactory
  implements QueueConnectionFactory
{
  public MQQueueConnectionFactory()
  {
  }

  public QueueConnection createQueueConnection() throws JMSException
  {
    return createQueueConnection(null, null);
  }

  public QueueConnection createQueueConnection(String userName, String password)
    throws JMSException
  {
    return new MQConnection(openBroker(userName, password));
  }
}
