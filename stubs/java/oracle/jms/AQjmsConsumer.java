// Stand-in for oracle.jms.AQjmsConsumer: a message consumer of an AQjmsSession (queue receiver and
// topic subscriber at once), the shared BrokerConsumer over an ActiveMQ consumer. As an AQ dequeue
// does, a rollback of its session gives the rolled-back messages back to the queue for every
// consumer.
package oracle.jms;

import javax.jms.Destination;
import javax.jms.JMSException;

import standin.jms.BrokerConsumer;

public class AQjmsConsumer extends BrokerConsumer
{
  AQjmsConsumer(AQjmsSession session, Destination destination, boolean noLocal, Opener opener)
    throws JMSException
  {
    super(session, destination, noLocal, opener);
  }
}
