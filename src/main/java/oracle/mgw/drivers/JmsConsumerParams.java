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
  public JmsConsumerParams(String id, DestData destInfo, String subName, String jmsMsgSelector,
    String transformation, boolean isBrowser, boolean isLogConsumer, Hashtable conProps) 
  {
    super(id, destInfo, subName, jmsMsgSelector, transformation, isBrowser, isLogConsumer, conProps);
    m_noLocal = MgwUtil.str2boolean(MgwUtil.getString(conProps, "JMS_NOLOCAL", "false"), false);
  }

  /** 
   * Constructs a JmsConsumerParams object from an existing object, setting new
   * selector string and new properties.
   * 
   * @param jmsConsumerParams the consumer params used to get destination and isLogConsumer properties.
   * @param jmsMessageSelector the new selector string.
   * @param transformation the transformation.
   * @param conProps a hashtable of the consumer properties.
   */
  public JmsConsumerParams(JmsConsumerParams jmsConsumerParams, String jmsMessageSelector, String transformation, Hashtable conProps)
  {
    // Keeps the id, destination, subscriber name and browser and log flags of the source. The
    // selector, transformation and properties are replaced, and noLocal is re-read from the new
    // conProps.
    this(jmsConsumerParams.getId(), jmsConsumerParams.getDestination(), jmsConsumerParams.getSubName(), jmsMessageSelector,
      transformation, jmsConsumerParams.isBrowser(), jmsConsumerParams.isLogConsumer(), conProps); 
    // The reference count carries over from the source instead of restarting.
    setRefCount(jmsConsumerParams.getRefCount());
  }
  
 /** 
  * Compare Consumer Properties to see if they match those defined for an existing 
  * durable subscription.
  */
  public int alterParamsCheck(String selector, String transformation, Hashtable conProps)
  {
    // The result is the larger of NO_CHANGE and the consumer property check. The selector and
    // transformation arguments do not affect it.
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
