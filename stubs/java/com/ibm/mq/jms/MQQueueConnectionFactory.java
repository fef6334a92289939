// Stand-in for com.ibm.mq.jms.MQQueueConnectionFactory: the MQ JMS factory of queue connections.
// Not yet working: creating a connection throws UnsupportedOperationException.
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
    throw notYet("createQueueConnection");
  }

  public QueueConnection createQueueConnection(String userName, String password)
    throws JMSException
  {
    throw notYet("createQueueConnection");
  }
}
