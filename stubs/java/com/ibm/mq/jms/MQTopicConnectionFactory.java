// Stand-in for com.ibm.mq.jms.MQTopicConnectionFactory: the MQ JMS factory of topic connections.
// Its connections go to the broker as MQConnectionFactory's do.
package com.ibm.mq.jms;

import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

public class MQTopicConnectionFactory extends MQConnectionFactory
  implements TopicConnectionFactory
{
  public MQTopicConnectionFactory()
  {
  }

  public TopicConnection createTopicConnection() throws JMSException
  {
    return createTopicConnection(null, null);
  }

  public TopicConnection createTopicConnection(String userName, String password)
    throws JMSException
  {
    return new MQConnection(openBroker(userName, password));
  }
}
