// Part of the stand-in for oracle.jms: a connection of the database's queue provider, the shared
// BrokerConnection over an ActiveMQ connection, which wraps its sessions in AQjmsSession, with the
// database and the user that the sessions' getDBConnection opens.
package oracle.jms;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQSession;

import standin.jms.BrokerConnection;
import standin.jms.BrokerSession;

class AQjmsConnection extends BrokerConnection
{
  private final OracleDataSource m_dataSource;
  private final String m_userName;
  private final String m_password;

  AQjmsConnection(ActiveMQConnection connection, OracleDataSource dataSource, String userName,
                  String password)
  {
    super(connection);
    m_dataSource = dataSource;
    m_userName = userName;
    m_password = password;
  }

  protected BrokerSession wrap(ActiveMQSession session)
  {
    return new AQjmsSession(session, m_dataSource, m_userName, m_password);
  }
}
