// Stand-in for oracle.jms.AQjmsFactory: the connection factories of the database's queue
// provider. Their connections go to the ActiveMQ broker named by the system property
// oracle.jms.standin.broker (default tcp://localhost:61616); the database, named by the JDBC URL
// or the data source, is what the sessions' getDBConnection opens. Each factory is queue, topic
// and unified at once; the J2EE flag changes nothing.
package oracle.jms;

import java.sql.SQLException;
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
    return new AQjmsConnectionFactory(dataSource(jdbcURL), info);
  }

  public static QueueConnectionFactory getQueueConnectionFactory(String jdbcURL,
                                                                 Properties info,
                                                                 boolean j2eeCompliant)
    throws JMSException
  {
    return new AQjmsConnectionFactory(dataSource(jdbcURL), info);
  }

  public static TopicConnectionFactory getTopicConnectionFactory(String jdbcURL,
                                                                 Properties info,
                                                                 boolean j2eeCompliant)
    throws JMSException
  {
    return new AQjmsConnectionFactory(dataSource(jdbcURL), info);
  }

  public static ConnectionFactory getConnectionFactory(OracleDataSource dataSource,
                                                       boolean j2eeCompliant)
    throws JMSException
  {
    return new AQjmsConnectionFactory(dataSource, null);
  }

  public static QueueConnectionFactory getQueueConnectionFactory(OracleDataSource dataSource,
                                                                 boolean j2eeCompliant)
    throws JMSException
  {
    return new AQjmsConnectionFactory(dataSource, null);
  }

  public static TopicConnectionFactory getTopicConnectionFactory(OracleDataSource dataSource,
                                                                 boolean j2eeCompliant)
    throws JMSException
  {
    return new AQjmsConnectionFactory(dataSource, null);
  }

  private static OracleDataSource dataSource(String jdbcURL) throws JMSException
  {
    try
    {
      OracleDataSource dataSource = new OracleDataSource();
      dataSource.setURL(jdbcURL);
      return dataSource;
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
  }
}
