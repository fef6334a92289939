package oracle.mgw.drivers.rv;

import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;

/**
 * RV message consumer encapsulates a transact queue to control message consumption.
 * <p>
 * A message consumer is associated with a transact queue (controlling the message
 * consumption).
 * <p>
 * Methods are developed to pass a message from a Rv file into the callback transact
 * queue, and receive a message from the transact queue, stop receiving message, and
 * commit or rollback message consumption.
 */
public class RVMsgConsumer implements MsgConsumer
{

  /**
   * A consumer covers a contiguous range of the transact queue. The range starts at the queue's
   * next position when the consumer is created and is m_count messages long. commit and rollback
   * pass exactly this range back.
   */
  private RVTransactQueue m_transQueue;
  private boolean m_stopped;
  private int m_start;
  private int m_count;
  private boolean m_msgSent;

  private static final String FACILITY = "RVD";

  /**
   * Constructor for RV message consumer.
   * 
   * @param queue
   */
  RVMsgConsumer(RVTransactQueue queue)
  {
    m_transQueue = queue;
    m_stopped = false;
    // m_start must be read at construction. Reading it later could skip positions taken by other
    // consumers.
    m_start = m_transQueue.getNextPosition();
    m_count = 0;
    m_msgSent = false;
  }

  /**
   * Passes a message from a RV file into the transact queue.
   * 
   * @param queueFileName
   * @param msgId
   * @return message ID
   * @throws GatewayException
   */
  MessageID moveMsg(String queueFileName, MessageID msgId) throws GatewayException
  {
    // After stopRecv, commit or rollback, every receive path throws 201. A consumer is single-use.
    if (m_stopped) // this should never happen
      throw MgwUtil.GatewayException(null, 201, "trying to receive a message from a invalid consumer");

    MessageID msgID = m_transQueue.moveMsg(queueFileName, msgId);
    // A null result is not counted and does not set m_msgSent, so it leaves the rollback choice
    // unchanged.
    if (msgID != null)
    {
      m_msgSent = true;
      m_count++;
    }

    return msgID;
  }

  /**
   * Removes a message from the message transact queue.
   * 
   * @param msgId
   * @return true if the message is removed; false otherwise.
   * @throws GatewayException
   */
  boolean removeMsg(MessageID msgId) throws GatewayException
  {

    if (m_stopped) // this should never happen
      throw MgwUtil.GatewayException(null, 201, "trying to receive a message from a invalid consumer");

    Message msg = null;
    try
    {
      // A MessageException here is rethrown as GatewayException 201, so callers see only gateway
      // errors from removeMsg.
      msg = m_transQueue.receiveByID(msgId);
    }
    catch (MessageException ex)
    {
      throw MgwUtil.GatewayException(ex, 201, "unexpected MessageException in removeMsg");
    }
    if (msg != null)
    {// message is removed
      m_count++;
      return true;
    }
    else
    {// message is not removed
      return false;
    }

  }

  /**
   * Extracts a RV message from the transact queue and forwards it to where it is to be
   * processed.
   * 
   * @return a message extracted from the transact queue
   * @throws MessageException, GatewayException
   */
  Message receive() throws MessageException, GatewayException
  {
    if (m_stopped) // this should never happen
      throw MgwUtil.GatewayException(null, 201, "trying to receive a message from a invalid consumer");

    Message msg = m_transQueue.receiveMsg();
    // Only non-null messages extend the range that is later committed or rolled back.
    if (msg != null) m_count++;
    return msg;
  }

  /**
   * Stops consumption from the transact queue.
   */
  void stopRecv()
  {
    m_stopped = true;
  }

  /**
   * Commits the consumed messages from tranact queue.
   * 
   * @throws GatewayException, FatalException
   */
  void commit() throws GatewayException, FatalException
  {
    // The consumer is marked stopped before the queue call, so it stays unusable even if commit
    // throws.
    m_stopped = true;
    m_transQueue.commit(m_start, m_count);
  }

  /**
   * Rolls back consumed messages to the transact queue.
   * 
   * @throws GatewayException, FatalException
   */
  void rollback() throws GatewayException, FatalException
  {
    m_stopped = true;
    // once a message has been moved in, the consumption is committed
    if (m_msgSent)
      m_transQueue.commit(m_start, m_count);
    else
      m_transQueue.rollback(m_start, m_count);
  }

}// end of RVMsgConsumer
