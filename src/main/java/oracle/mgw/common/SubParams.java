package oracle.mgw.common;

import java.util.Hashtable;

/**
 * Subscription parameters for a subscriber consuming
 * messages from a given source queue. The messages
 * are forwarded over a driver for the link. The driver
 * is specified by the GUID.
 */
public class SubParams
{
  private String m_guid;
  private String m_subID;
  private String m_srcQName;
  private String m_destQName;
  private String m_selector;
  private String m_transformation;
  private boolean m_isInbound;
  /**
   * Holds the exception queue name that getExQueueName returns.
   */
  private String m_exQueueName;
  private boolean m_isValid;
  private boolean m_jmsSubscriber;
  /**
   * The caller's Hashtable is stored by reference, not copied. Changes made by either side
   * afterwards are seen by the other, and Hashtable itself rejects null keys and values.
   */
  private Hashtable m_options;
  
  /**
   * Initializes the subscription params.
   * @param guid the unique GUID for the propagation driver
   * @param subID the subscription identifying <i>ID</i>
   * @param srcQName the source queue for which messages
   *        are consumed
   * @param destQName the destination queue consuming
   *        messages from the <i>srcQName</i>
   * @param selector the subscription selector (filter)
   * @param transformation subscription transformation 
   * @param isInbound indicates the direction of the link hosted by this driver
   * @param exQueueName the exception queue to use for undeliverable messages
   * @param isValid whether the subscription is valid
   * @param jmsSubscriber whether the receiver is a JMS subscriber
   * @param options subscription options as hashtable
   */
  public SubParams(String guid, String subID,
                   String srcQName, String destQName, String selector,
                   String transformation, boolean isInbound, String exQueueName,
                   boolean isValid, boolean jmsSubscriber, Hashtable options)
  {
    m_guid = guid;
    m_subID = subID;
    m_srcQName = srcQName;
    m_destQName = destQName;
    m_selector = selector;
    m_transformation = transformation;
    m_isInbound = isInbound;
    m_exQueueName = exQueueName;
    m_isValid = isValid;
    m_jmsSubscriber = jmsSubscriber;
    // No argument is validated. Null strings are kept, and the getters return them unchanged.
    m_options = options;
  }
    
  /**
   * Returns the GUID for for the propagation driver.
   * @return driver GUID
   */
  public String getGuid()
  {
    return m_guid;
  }
  
  /**
   * Returns the subscription identifying ID.
   * @return subscription identifying ID
   */
  public String getSubscriberID()
  {
    return m_subID;
  }
  
  /**
   * Returns the source queue from which messages
   * are consumed.
   * @return subscribed queue name.
   */
  public String getSrcQueueName()
  {
    return m_srcQName;
  }

  /**
   * Returns the destination queue name.
   * The queue name may include case sensitive parts.
   * @return special destination queue name
   */
  public String getDestQueueName()
  {
    return m_destQName;
  }
  
  /**
   * Returns the selector that is used by the consumer
   * for filtering.
   * @return subscription selector
   */
  public String getSelector()
  {
    return m_selector;
  }

  /**
   * Returns the transformation applicable for this subscriber.
   * @return subscription transformation
   */
  public String getTransformation()
  {
    return m_transformation;
  }
  
  /**
   * Returns the direction of the link, that is hosted
   * by the propagation driver.
   * @return true if inbound link; false otherwise (outbound)
   */
  public boolean isInbound()
  {
    return m_isInbound;
  }
  
  /**
   * Returns the name of the queue that is specified
   * as exception queue for this subscriber.
   * @return exception queue name
   */
  public String getExQueueName()
  {
    // Returns m_exQueueName, the exception queue for this subscriber's undeliverable messages.
    return m_exQueueName;
  }
  
  /**
   * Returns whether the subscription is valid.
   * @return true = subscription is valid; false = subscription is not valid
   */
  public boolean isValid()
  {
    return m_isValid;
  }
  
  /**
   * Returns whether this subscriber is a JMS subscriber.
   * @return true if JMS subscriber
   */
  public boolean jmsSubscriber()
  {
    return m_jmsSubscriber;
  }
  
  /**
   * Returns the OPTIONS set for this subscriber.
   * @return options in a hashtable
   */
  public Hashtable getOptions()
  {
    // Returns the same Hashtable instance passed to the constructor, so callers see and can change
    // the shared options.
    return m_options;
  }
}
