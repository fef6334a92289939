// Stand-in for oracle.jms.AQjmsSession: a JMS session of the database's queue provider, the
// shared BrokerSession over an ActiveMQ session; queue and topic names such as OWNER.NAME are
// ActiveMQ destination names as they are. It adds getDBConnection, which opens the stand-in
// database (through the data source of the session's factory, with the connection's user) on
// first use and keeps it until the session closes, and unsubscribe by topic, which reports a
// missing subscriber as ORA-24035. Its consumers are AQjmsConsumer, which a rollback makes give
// their rolled-back messages back to the queue, as an AQ dequeue does.
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Topic;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.activemq.ActiveMQSession;

import standin.jms.BrokerConsumer;
import standin.jms.BrokerSession;

public class AQjmsSession extends BrokerSession
{
  private final OracleDataSource m_dataSource;
  private final String m_userName;
  private final String m_password;
  private Connection m_dbConnection;

  AQjmsSession(ActiveMQSession session, OracleDataSource dataSource, String userName,
               String password)
  {
    super(session);
    m_dataSource = dataSource;
    m_userName = userName;
    m_password = password;
  }

  protected BrokerConsumer newConsumer(Destination destination, boolean noLocal,
                                       BrokerConsumer.Opener opener)
    throws JMSException
  {
    return new AQjmsConsumer(this, destination, noLocal, opener);
  }

  public Connection getDBConnection() throws JMSException
  {
    if (m_dbConnection == null)
    {
      try
      {
        m_dbConnection = m_userName == null ? m_dataSource.getConnection()
                                            : m_dataSource.getConnection(m_userName, m_password);
      }
      catch (SQLException e)
      {
        throw new AQjmsException(e);
      }
    }
    return m_dbConnection;
  }

  public void unsubscribe(Topic topic, String subscriptionName) throws JMSException
  {
    try
    {
      unsubscribe(subscriptionName);
    }
    catch (InvalidDestinationException e)
    {
      String reason = "ORA-24035: AQ agent " + subscriptionName + " is not a subscriber for queue "
                      + topic;
      throw new AQjmsException(new SQLException(reason, "99999", 24035));
    }
  }

  public void close() throws JMSException
  {
    try
    {
      super.close();
    }
    finally
    {
      closeDBConnection();
    }
  }

  private void closeDBConnection() throws JMSException
  {
    if (m_dbConnection != null)
    {
      try
      {
        m_dbConnection.close();
      }
      catch (SQLException e)
      {
        throw new AQjmsException(e);
      }
      finally
      {
        m_dbConnection = null;
      }
    }
  }
}
