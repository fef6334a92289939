package oracle.mgw.drivers.rv;

import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.OPHandle;

/**
 * RV operation handle stores a consumer and a producer associated with a RV session.
 * <p>
 * Methods are developed to commit and rollback all consumers in the session, remove a
 * message from the consumer, move a message from the source file to the consumer, and add
 * consumer and producer to a operation handle.
 */
public class RVOPHandle implements OPHandle
{

  /**
   * A handle is single-use. It is valid until commit or rollback returns, and afterwards every
   * method throws 201.
   */
  private int m_state;

  private RVMsgConsumer m_consumer;
  private RVMsgProducer m_producer;

  private static final int OPH_VALID = 0;
  private static final int OPH_INVALID = 1;

  private static final String FACILITY = "RVD";

  /**
   * Constructor for RV operation handle.
   */
  public RVOPHandle()
  {
    m_state = OPH_VALID;
    m_consumer = null;
    m_producer = null;
  }

  /**
   * Commits a RV consumer in a session.
   * 
   * @throws GatewayException, FatalException
   */
  void commit() throws GatewayException, FatalException
  {

    if (m_state == OPH_INVALID) throw MgwUtil.GatewayException(null, 201, "commit with an invalid rv handle.");

    if (m_consumer != null) m_consumer.commit();

    // The handle becomes invalid only after the consumer's commit returns. If commit throws, the
    // handle stays valid. A handle with no consumer simply becomes invalid.
    m_state = OPH_INVALID;
  }

  /**
   * Rolls back a RV consumer in a session.
   * 
   * @throws GatewayException, FatalException
   */
  void rollback() throws GatewayException, FatalException
  {

    if (m_state == OPH_INVALID) throw MgwUtil.GatewayException(null, 201, "rollback with an invalid rv handle.");

    if (m_consumer != null) m_consumer.rollback();

    m_state = OPH_INVALID;
  }

  /**
   * Removes a message from a RV consumer for a session.
   * 
   * @param msgId
   * @param subscriber
   * @return true if the message is removed; otherwise, false.
   * @throws GatewayException, FatalException
   */
  boolean removeMsg(MessageID msgId, RVSubscriber subscriber) throws GatewayException,
      FatalException
  {

    // removeMsg and moveMessage create the consumer from the subscriber on first use. A later
    // addConsumer would then throw.
    if (m_state == OPH_INVALID) throw MgwUtil.GatewayException(null, 201, "removeMsg with an invalid rv handle.");

    // create the consumer on first use
    if (m_consumer == null) m_consumer = subscriber.createConsumer();

    return m_consumer.removeMsg(msgId);
  }

  /**
   * Moves a message from the queue file to a RV consumer for a session.
   * 
   * @param queueFileName
   * @param msgId
   * @param subscriber
   * @return message ID
   */
  MessageID moveMessage(String queueFileName, MessageID msgId, RVSubscriber subscriber)
      throws GatewayException
  {
    if (m_state == OPH_INVALID) throw MgwUtil.GatewayException(null, 201, "moveMessage with an invalid rv handle.");

    // create the consumer on first use
    if (m_consumer == null) m_consumer = subscriber.createConsumer();
    return m_consumer.moveMsg(queueFileName, msgId);
  }

  /**
   * Adds a RV consumer to a RV session.
   * 
   * @param consumer
   * @throws GatewayException
   */
  void addConsumer(RVMsgConsumer consumer) throws GatewayException
  {
    if (m_state == OPH_INVALID) throw MgwUtil.GatewayException(null, 201, "add consumer with an invalid rv handle.");

    // A handle holds at most one consumer. A second one is rejected with 201.
    if (m_consumer == null) m_consumer = consumer;
    else
      // this should never happen
      throw MgwUtil.GatewayException(null, 201, "add the second consumer to a rv handle.");
  }

  /**
   * Adds a RV producer to a RV session.
   * 
   * @param producer
   * @throws GatewayException
   */
  void addProducer(RVMsgProducer producer) throws GatewayException
  {
    if (m_state == OPH_INVALID) throw MgwUtil.GatewayException(null, 201, "add producer with an invalid rv handle.");

    // A handle holds at most one producer. A second one is rejected with 201.
    if (m_producer == null) m_producer = producer;
    else
      // this should never happen
      throw MgwUtil.GatewayException(null, 201, "add the second producer to a rv handle.");
  }
}
