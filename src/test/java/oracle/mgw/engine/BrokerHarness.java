package oracle.mgw.engine;

import java.net.ServerSocket;

import org.apache.activemq.broker.BrokerService;

/**
 * Test helper: an embedded ActiveMQ broker on a free port of this machine, the one broker that the
 * MQ, MQ JMS, AQ JMS and Rendezvous stand-ins use.
 */
public class BrokerHarness
{
  public int port;
  private BrokerService m_broker;

  public void start() throws Exception
  {
    if (port == 0)
    {
      try (ServerSocket s = new ServerSocket(0))
      {
        port = s.getLocalPort();
      }
    }
    m_broker = new BrokerService();
    m_broker.setPersistent(false);
    m_broker.setUseJmx(false);
    m_broker.setBrokerName("mgwtest" + port);
    m_broker.addConnector("tcp://localhost:" + port);
    m_broker.start();
    m_broker.waitUntilStarted();
    System.setProperty("oracle.jms.standin.broker", "tcp://localhost:" + port);
  }

  /** Stops the broker; start() brings it back on the same port. */
  public void stop() throws Exception
  {
    m_broker.stop();
    m_broker.waitUntilStopped();
  }
}
