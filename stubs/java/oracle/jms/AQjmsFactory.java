// Stand-in for oracle.jms.AQjmsFactory: the connection factories of the database's queue
// provider, which the stand-in will make for the ActiveMQ broker. Not yet working: every
// member throws UnsupportedOperationException.
package oracle.jms;

import java.util.Properties;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;

import oracle.jdbc.pool.OracleDataSource;

public class AQjmsFactory
{
  private AQjmsFactory()
  {
  }

  public static ConnectionFactory getConnectionFactory(String jdbcURL, Properties info,
                                                       boolean j2eeCompliant)
    throws JMSException
  {
    throw notYet("getConnectionFactory");
  }

  public static QueueConnectionFactory getQueueConnectionFactory(String jdbcURL,
                                                                 Properties info,
                                                                 boolean j2eeCompliant)
    throws JMSException
  {
    throw notYet("getQueueConnectionFactory");
  }

  public static TopicConnectionFactory getTopicConnectionFactory(String jdbcURL,
                                                                 Properties info,
                                                                 boolean j2eeCompliant)
    throws JMSException
  {
    throw notYet("getTopicConnectionFactory");
  }

  public static ConnectionFactory getConnectionFactory(OracleDataSource dataSource,
                                                       boolean j2eeCompliant)
    throws JMSException
  {
    throw notYet("getConnectionFactory");
  }

  public static QueueConnectionFactory getQueueConnectionFactory(OracleDataSource dataSource,
                                                                 boolean j2eeCompliant)
    throws JMSException
  {
    throw notYet("getQueueConnectionFactory");
  }

  public static TopicConnectionFactory getTopicConnectionFactory(OracleDataSource dataSource,
                                                                 boolean j2eeCompliant)
    throws JMSException
  {
    throw notYet("getTopicConnectionFactory");
  }

  private static UnsupportedOperationException notYet(String what)
  {
    return new UnsupportedOperationException("stand-in for AQjmsFactory " + what
                                             + ": not yet working");
  }
}
