package oracle.mgw.drivers.rv;

import com.tibco.tibrv.TibrvTransport;

import java.util.Hashtable;

import oracle.mgw.common.GatewayException;

/**
 *A Subscriber represents a subscription to a Rendezvous subject.
 *It owns one transaction queue, shared by the message consumers it creates;
 *only the most recently created consumer keeps receiving.
 */
class RVSubscriber
{
  private String m_subid;
  private String m_nativeSubject;
  private TibrvTransport m_transport;
  private Hashtable m_options;
  private int m_maxCons;
  private RVMsgConsumer m_currCons;
  private RVTransactQueue m_tranQueue;

  private static final String FACILITY = "RVD";

  /**
   *Whether AQ message properties are taken from the Rendezvous message fields
   */
  protected static final String WITH_AQPROPERTIES = "AQ_MSGPROPERTIES";
  
  /**
   *RV Limitpolicy option
   */
  protected static final String LIMIT_POLICY = "RV_LIMITPOLICY";
  
  /**
   *RV MaxEvent option
   */
  protected static final String MAX_EVENTS = "RV_MAXEVENTS";
  
  /**
   *RV discard amount option
   */
  protected static final String DISCARD_AMOUNT = "RV_DISCARDAMOUNT";
  
  /**
   *RV message sender allowMsgSendSubject option
   */
  protected static final String ALLOW_SEND_SUBJECT = "RV_ALLOWMSGSENDSUBJECT";

  /**
   *Creates a Subscriber for a given RV subject.
   *
   *@param subid subscription id
   *@param nativeSubject subscription RV subject
   *@param transport TibrvTransport
   *@param options Hashtable of non-application options
   *@param maxCons number of consumers, used to size the message buffer
   */
  RVSubscriber(String subid, String nativeSubject, 
               TibrvTransport transport, Hashtable options, int maxCons)
    throws GatewayException
  {
    m_subid = subid;
    m_nativeSubject = nativeSubject;
    m_transport = transport;
    m_options = options;
    m_maxCons = maxCons;  
    
    m_currCons = null;
    

    //One transaction queue per subscriber, shared by all of its consumers.
    m_tranQueue = new RVTransactQueue(m_subid, m_nativeSubject, m_transport, m_options, m_maxCons);

  }
  
  /**
   *Create a message consumer, stopping the previous one
   *@return RVMsgConsumer
   */
  RVMsgConsumer createConsumer()
  {
    if (m_currCons != null) {
      m_currCons.stopRecv();
    }
    m_currCons = new RVMsgConsumer(m_tranQueue);
    return m_currCons;
  }
  
  /**
   *Destroy this Subscriber's transaction queue.
   */
  void destroy()
    throws GatewayException
  {
    m_tranQueue.destroy();
    m_tranQueue = null;
  }
  
  
  /**
   *Get the current message count
   */
  int getCount()
    throws GatewayException
  {
    return m_tranQueue.getCount();
  }
  
  void setOptions(Hashtable options)
  {
    m_options = options;
    m_tranQueue.setOptions(m_options);
  }

} /* RVSubscriber */
