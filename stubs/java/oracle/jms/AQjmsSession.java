// Stand-in for oracle.jms.AQjmsSession: a JMS session of the database's queue provider, which the
// stand-in will run on the ActiveMQ broker. It adds the database connection the session works
// in and unsubscribe by topic. Not yet working: no session is made yet, so the class is
// abstract and its two members throw UnsupportedOperationException.
package oracle.jms;

import java.sql.Connection;

import javax.jms.JMSException;
import javax.jms.QueueSession;
import javax.jms.Topic;
import javax.jms.TopicSession;

public abstract class AQjmsSession implements QueueSession, TopicSession
{
  public Connection getDBConnection() throws JMSException
  {
    throw new UnsupportedOperationException(
      "stand-in for AQjmsSession getDBConnection: not yet working");
  }

  public void unsubscribe(Topic topic, String subscriptionName) throws JMSException
  {
    throw new UnsupportedOperationException(
      "stand-in for AQjmsSession unsubscribe: not yet working");
  }
}
