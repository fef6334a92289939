// Shared code of the JMS stand-ins over the ActiveMQ broker: a vendor's destination that is not
// the broker's own (MQ JMS's MQQueue and MQTopic). The sessions and connections of BrokerSession
// and BrokerConnection hand the broker the destination it names instead.
package standin.jms;

import javax.jms.Destination;
import javax.jms.JMSException;

public interface BrokerDestination
{
  /** The broker's queue or topic of the same name. */
  Destination toBroker() throws JMSException;
}
