package oracle.mgw.drivers.rv;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTransport;

import java.util.Hashtable;

import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;

class RVTransactQueue
{
  private String  m_subID;       /* subscription ID */
  private String  m_subject;
  private TibrvTransport m_transport;
  private Hashtable m_options;
  private TibrvQueue     m_queue;
  private TibrvListener  m_listener;
  private boolean  m_withAQProp;           //take AQ message properties from message fields
  private boolean  m_testBadMsg;           //for testing bad messages
  private boolean  m_checkBadMsg;          //recognize bad messages
  private int m_limit   = 0;
  private int m_maxEvent = 0;
  private int m_discard  = 0;

  //Tibrv message buffer with circular list
  private RVQueueElement[] m_msgBuffer;
  private int m_head;
  private int m_next;
  private int m_tail;
  private int m_bufsize;
  
  private MgwLog m_logger = MgwLog.getMgwLogger();

  private static final String FACILITY = "RVD";
  private static final int COMPONENT = 1024;
  private static final int MAX_NUM_MSGS_IN_REQUEST = MgwConstants.MAX_BATCH_SIZE;

  /**
   *Sole constructor.
   *Creates the event listener and event queue.
   */
  RVTransactQueue(String subID, String subject, TibrvTransport transport, Hashtable options, int batchCount) 
    throws GatewayException
  {
    String optWithAQProp = null;
    String optLimitPolicy = null;
    String optMaxEvents = null;
    String optDiscardAmount = null;
    String optTestBadMsg = null;
    String optCheckBadMsg = null;

    m_subID = subID;
    m_subject = subject;
    m_transport = transport;
    m_options = options;
    if (m_options != null) {
      optWithAQProp = (String)m_options.get(RVSubscriber.WITH_AQPROPERTIES);
      optLimitPolicy = (String)m_options.get(RVSubscriber.LIMIT_POLICY);
      optMaxEvents = (String)m_options.get(RVSubscriber.MAX_EVENTS);
      optDiscardAmount = (String)m_options.get(RVSubscriber.DISCARD_AMOUNT);
      optTestBadMsg = (String)m_options.get("TEST_BAD_MESSAGES");
      optCheckBadMsg = (String)m_options.get("CHECK_BAD_MESSAGES");
    }

    /* create listener and event Queue */
    try {
      m_queue = new TibrvQueue();
    } catch (TibrvException e) {
      throw MgwUtil.GatewayException(e, 902, m_subject, m_subID);
    }
    
    try {
      m_listener = new TibrvListener(m_queue, new MessageHandler(), m_transport, m_subject, null);
    } catch (TibrvException e) {
      m_queue.destroy();
      throw MgwUtil.GatewayException(e, 903, m_subject, m_subID);
    }
      
    /* validate options and set property for TibrvQueue*/
    if (optLimitPolicy == null || optLimitPolicy.equals("DISCARD_NONE")) {
      m_limit = 0;  
    } else if (optLimitPolicy.equals("DISCARD_FIRST")) {
      m_limit = 2;
    } else if (optLimitPolicy.equals("DISCARD_LAST")) {
      m_limit = 3;
    } else if (optLimitPolicy.equals("DISCARD_NEW")) {
      m_limit = 1;
    } else {
      //need to destroy listener and queue
      m_listener.destroy();
      m_queue.destroy();

      throw MgwUtil.GatewayException(null, 908, m_subject, m_subID);
    }
  
    try {
        if (optMaxEvents != null) {
          m_maxEvent = Integer.parseInt(optMaxEvents);
        }
        if (optDiscardAmount != null) {
          m_discard = Integer.parseInt(optDiscardAmount);
        }
    } catch (NumberFormatException e) {
        //need to destroy listener and queue
        m_listener.destroy();
        m_queue.destroy();
        throw MgwUtil.GatewayException(e, 908, m_subject, m_subID);
    }

    try {
      m_queue.setLimitPolicy(m_limit, m_maxEvent, m_discard);
    } catch (TibrvException e) {
      //need to destroy listener and queue
      m_listener.destroy();
      m_queue.destroy();
        
      throw MgwUtil.GatewayException(e, 909, m_subject, m_subID);
    }

    if (m_logger.isTRACE_LITE(COMPONENT)) {
      m_logger.trace(FACILITY, "listener and event queue have been created for subscriber " + m_subID + 
                     " limitPolicy = " + optLimitPolicy + " MaxEvent = " + optMaxEvents + " discardAmount = " + optDiscardAmount,
                     1, COMPONENT);
    }

    m_withAQProp = MgwUtil.str2boolean(optWithAQProp, false);
    m_testBadMsg = MgwUtil.str2boolean(optTestBadMsg, false);
    m_checkBadMsg = MgwUtil.str2boolean(optCheckBadMsg, false);

    //buffer holds a full batch per consumer, plus one slot
    m_bufsize = MAX_NUM_MSGS_IN_REQUEST * batchCount + 1;
    m_head = 0;
    m_next = 0;
    m_tail = 0;

    m_msgBuffer = new RVQueueElement[m_bufsize];
    for (int i=0; i<m_bufsize; i++) {
      m_msgBuffer[i] = null;
    } 
  }
  
  /**
   *Inner class MessageHandler
   *Implements the Tibrv's onMsg method defined in TibrvMsgCallback interface
   */
  class MessageHandler implements TibrvMsgCallback 
  {
    public void onMsg(TibrvListener listener, TibrvMsg rvMsg) 
    {
      RVQueueElement tmData = new RVQueueElement(rvMsg);
      m_msgBuffer[m_tail++] = tmData;
      if (m_tail == m_bufsize) {
        m_tail = 0;
      }
    }
  } /* End Inner class MessageHandler */
  
  /**
   *move a msg to another subject.
   *@param newSubject the exception Queue as String
   *@param messageID the RVD MessageID for searching in the pre-fetch message buffer
   *@return messageID
   *@exception GatewayException the message could not be found or sent, see code
   */
  synchronized MessageID moveMsg(String newSubject, MessageID messageID)
    throws GatewayException
  {
    if ((m_msgBuffer[m_next] == null) || (m_msgBuffer[m_next].isConsumed()) ||
        !(m_msgBuffer[m_next].getID()).equals(messageID)) {
      throw MgwUtil.GatewayException(null, 201, "the message to move with messgae id " +
                                     messageID.getIDAsString() + " is not in the buffer");
    }
    try {
      TibrvMsg rvMsg = m_msgBuffer[m_next].getRVMsg();
      rvMsg.setSendSubject(newSubject);
      m_transport.send(rvMsg);
      m_msgBuffer[m_next].setConsumed(true);
      m_next++;
      if (m_next == m_bufsize) {
        m_next = 0;
      }
      if (m_logger.isTRACE_HIGH(COMPONENT)) {
        m_logger.trace(FACILITY, "moved a message to exception queue " + newSubject + " for subscriber " + m_subID,
                       2, COMPONENT);
      }
    } catch (TibrvException e) {
      throw MgwUtil.GatewayException(e, 904, newSubject);
    }
    return messageID;
  } /* moveMsg */

  /**
   *receiveByID - receive the next buffered message if it has the given ID
   *@param messageID the RVD MessageID for searching in the pre-fetch message buffer
   *@return the message, or null if the next buffered message does not match
   */
  synchronized Message receiveByID(MessageID messageID)
    throws MessageException, GatewayException
  {
    Message msg = null;

    RVQueueElement mqelem = m_msgBuffer[m_next];
    if ((mqelem != null) && 
        (!mqelem.isConsumed()) && 
        mqelem.getID().equals(messageID)) {
      msg = mqelem.getMessage(m_withAQProp, m_testBadMsg, m_checkBadMsg);
      mqelem.setConsumed(true);
      m_next++;
      if (m_next == m_bufsize) {
         m_next = 0;
      }
      if(m_logger.isTRACE_HIGH(COMPONENT)) {
        m_logger.trace(FACILITY, "receiveByID is returning a message for subscriber " + m_subID,
                       2, COMPONENT);
      }
    }
    return msg;                                     
  } /* receiveByID */

  /**
   *receiveMsg
   */
  synchronized Message receiveMsg()
    throws MessageException, GatewayException
  {
    Message msg = null;
    RVQueueElement mqelem;
    boolean dispatched = true;
    
    if (m_msgBuffer[m_next] == null) {
      if (m_logger.isTRACE_HIGH(COMPONENT)) {
        m_logger.trace(FACILITY, "dispatching a message for subscriber " + m_subID, 2, COMPONENT);
      }
      try {
        dispatched = m_queue.poll();                  
      } catch (TibrvException e) {
        throw MgwUtil.GatewayException(e, 905, m_subject, m_subID);
      } catch (InterruptedException ie) {
        throw MgwUtil.GatewayException(ie, 905, m_subject, m_subID);
      }
    }

    if (dispatched) {
      mqelem = m_msgBuffer[m_next];
      msg = mqelem.getMessage(m_withAQProp, m_testBadMsg, m_checkBadMsg);
      mqelem.setConsumed(true);
      m_next++; 
      if (m_next == m_bufsize) {
        m_next = 0;
      } 
    }
    if (m_logger.isTRACE_HIGH(COMPONENT)) {
      if (msg == null) {
        m_logger.trace(FACILITY, "receive is NOT returning a message for subscriber " + m_subID, 2, COMPONENT);
      } else {
        m_logger.trace(FACILITY, "receive is returning a message for subscriber " + m_subID, 2, COMPONENT);
      }
    }  
    return msg;
  } /* receiveMsg */

  
  /**
   *commit messsages
   *@param startPos startPosition
   *@param numElems numElems
   *@exception FatalException buffer status and startPos are not synced
   */
  synchronized void commit(int startPos, int numElems)
    throws FatalException
  {
    if (startPos != m_head) {
      throw MgwUtil.FatalException(null, 201, "RV driver commits out of order." ); 
    }

    RVQueueElement mqelem;
    int head = m_head;
    
    for (int i = 0; i< numElems; i++) {
      if (head == m_bufsize) {
         head = 0;
      }
      mqelem = m_msgBuffer[head];
      if ((mqelem == null) || (!mqelem.isConsumed())) {
        throw MgwUtil.FatalException(null, 201, "RV commit error.");
      }
      m_msgBuffer[head] = null; /* dispose committed message which is in the circular pre_fetch buffer*/
      head++;
    }
    m_head = head;
    if (m_head == m_bufsize) {
      m_head = 0;
    }
    if (m_logger.isTRACE_HIGH(COMPONENT)) {
      m_logger.trace(FACILITY, "commit a transaction  for subscriber " + m_subID + 
                     " with startPost = " + startPos + " numElems = " + numElems,
                     2, COMPONENT);
    } 
  } /* commit */

  
  /**
   *rollback messages
   *@param startPos startPosition
   *@param numElems numElems
   *@exception FatalException buffer status and startPos are not synced
   */
  synchronized void rollback(int startPos, int numElems)
    throws FatalException
  { 
    int head = startPos;
    RVQueueElement mqelem;
    
    for (int i = 0; i< numElems; i++) {
        if (head == m_bufsize) {
           head = 0;
        }
        mqelem = m_msgBuffer[head];
        if ((mqelem == null) || (!mqelem.isConsumed())) { /* abnormality happens */
          throw MgwUtil.FatalException(null, 201, "RV rollback error.");
        }
        mqelem.setConsumed(false);
        head++;
    } 

    /* recalculate m_next (consumed position):
     * if no message between m_head and m_next is still consumed,
     * m_next is reset to m_head.
     * - don't change m_head, because it is only adjusted after commit.
     */
    boolean bRollbackAll = true;
    head = m_head;
    while (bRollbackAll) {  
      if (head == m_bufsize) {
        head = 0;
      }
      if (head == m_next) {
        break;
      } else if (m_msgBuffer[head].isConsumed()) {
        bRollbackAll = false;
      }
      head ++;
    }
    if (bRollbackAll) {
      m_next = m_head; 
    }
    if (m_logger.isTRACE_HIGH(COMPONENT)) {
      m_logger.trace(FACILITY, "rollback a transaction  for subscriber " + m_subID + 
                     " with startPost = " + startPos + " numElems = " + numElems + " m_next = " +  m_next
                     + " allRollback = " +bRollbackAll,
                     2, COMPONENT);
   }

  } /* rollback */

  
  /**
   *Returns the buffer position of the next message to receive
   */
  synchronized int getNextPosition()
  {
    return m_next;
  } /* getNextPosition */

  /**
   *get Event count in queue
   */
  synchronized int getCount()
    throws GatewayException
  {
    int bufCount = 0;
    int queueCount = 0;
    
    if (m_tail >= m_next) {
        bufCount = m_tail - m_next;
    } else {
        bufCount = m_bufsize - m_next + m_tail;
    }
    
    try {
      queueCount = m_queue.getCount();
    } catch (TibrvException e) {
      throw MgwUtil.GatewayException(e, 906, m_subject);
    }

    if (m_logger.isTRACE_HIGH(COMPONENT)) {
      m_logger.trace(FACILITY, bufCount + " msgs in buffer, " + queueCount + " msgs in event queue for subscriber " + m_subID,  
                     2, COMPONENT);
    }
    return (bufCount + queueCount);
  } /* getCount */
  
  
  /**
   *destroy the Event listener and Event queue.
   */
  synchronized void destroy()
  {
    if (m_logger.isTRACE_LITE(COMPONENT)) {
      m_logger.trace(FACILITY, "listener and event queue are closed for subscriber " + m_subID,
                     1, COMPONENT);
    }
    m_listener.destroy();
    m_queue.destroy();
  } /* destroy */
  

  /**
   * Sets the property options
   */
  void setOptions(Hashtable options)
  {
    m_options = options;
    if (m_options != null) {
      m_withAQProp = MgwUtil.str2boolean(MgwUtil.getString(m_options, RVSubscriber.WITH_AQPROPERTIES, null), false);
      m_testBadMsg = MgwUtil.str2boolean(MgwUtil.getString(m_options, "TEST_BAD_MESSAGES", null), false);
      m_checkBadMsg = MgwUtil.str2boolean(MgwUtil.getString(m_options, "CHECK_BAD_MESSAGES", null), false);
    }
  } /* setOptions */

  
} /* class RVTransactQueue */
