// Stand-in for com.ibm.mq.jms.MQTopicConnectionFactory: the MQ JMS factory of topic connections.
// Not yet working: creating a connection throws UnsupportedOperationException.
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
    throw notYet("createTopicConnection");
  }

  public TopicConnection createTopicConnection(String userName, String password)
    throws JMSException
  {
    throw notYet("createTopicConnection");
  }
}
