package oracle.mgw.drivers;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.common.MgwUtil;

/** 
 * Parameters used for a JMS Message Consumer.
 *
 */
public class JmsConsumerParams extends ConsumerParams
{
  /**
   * Stays false unless JMS_NOLOCAL parses as true; an absent or unparseable value gives false.
   */
  private boolean m_noLocal = false;
  
  /** 
   * Constructs a JmsConsumerParams object.
   * 
   * The JMS_NOLOCAL consumer property sets the noLocal flag.
   * 
   * @param id the consumer ID.
   * @param destInfo the Message Gateway Destination metadata.
   * @param conProps a hashtable of the consumer properties.
   */
  public JmsConsumerParams(String id, DestData destInfo, String jmsClientId, String jmsMsgSelector,
    String jmsDurableSubName, boolean isBrowser, boolean isLogConsumer, Hashtable conProps) 
  {
    super(id, destInfo, jmsClientId, jmsMsgSelector, jmsDurableSubName, isBrowser, isLogConsumer, conProps);
    m_noLocal = MgwUtil.str2boolean(MgwUtil.getString(conProps, "JMS_NOLOCAL", "false"), false);
  }

  /** 
   * Constructs a JmsConsumerParams object from an existing object, setting new
   * selector string and new properties.
   * 
   * @param jmsConsumerParams the consumer params used to get destination and isLogConsumer properties.
   * @param jmsMessageSelector the new selector string.
   * @param jmsDurableSubName the durable Subscriber name.
   * @param conProps a hashtable of the consumer properties.
   */
  public JmsConsumerParams(JmsConsumerParams jmsConsumerParams, String jmsMessageSelector, String jmsDurableSubName, Hashtable conProps)
  {
    // Keeps the id, destination, subscriber name and browser and log flags of the source. The
    // selector, durable name and properties are replaced, and noLocal is re-read from the new
    // conProps.
    this(jmsConsumerParams.getId(), jmsConsumerParams.getDestination(), jmsConsumerParams.getSubName(), jmsMessageSelector,
      jmsDurableSubName, jmsConsumerParams.isBrowser(), jmsConsumerParams.isLogConsumer(), conProps); 
    // The reference count carries over from the source instead of restarting.
    setRefCount(jmsConsumerParams.getRefCount());
  }
  
 /** 
  * Compare Consumer Properties to see if they match those defined for an existing 
  * durable subscription.
  */
  public int alterParamsCheck(String jmsClientId, String jmsDurableSubName, Hashtable conProps)
  {
    // The result is the larger of NO_CHANGE and the consumer property check. The client ID and
    // durable name arguments do not affect it.
    int altersStatus = NO_CHANGE;
    int subsequentChecksResult = NO_CHANGE;
    // Check the consumer properties.
    subsequentChecksResult = super.alterParamsCheck(conProps);
    if (subsequentChecksResult > altersStatus)
    {
      altersStatus = subsequentChecksResult;
    }  
    return altersStatus;
  }
  
  public boolean getNoLocal()
  {
    return m_noLocal;
  }
}
