package oracle.mgw.drivers;

import java.util.Hashtable;

import javax.jms.DeliveryMode;

import oracle.mgw.common.DestData;
import oracle.mgw.common.MgwUtil;

/**
 *  JMS specific producer parameters.
 *
 * Derived from ProducerParams with these additional parameter(s):
 *    JMS_DELIVERYMODE - PERSISTENT or NON_PERSISTENT
 *
 */
public class JmsProducerParams extends ProducerParams
{
  /**
   * A DeliveryMode constant, or null when JMS_DELIVERYMODE holds any other value, in which case
   * each message keeps its own mode.
   */
  private Integer
    m_persistence;

  /**
   * Constructor.
   *
   * @param id Producer id
   * @param destData Destination data for the producer of this message
   * @param transformation the transformation for this producer
   * @param isLogProducer flag to indicate if this is a log producer
   * @param producerProps additional producer properties
   */
   public JmsProducerParams(String id, DestData destData, String transformation, boolean isLogProducer,
                            Hashtable producerProps)
   {
     super(id, destData, transformation, isLogProducer, producerProps);
     m_persistence = calculatePersistence(producerProps);
   }

  /**
   * Constructor which substitutes a new transformation.
   *
   * @param producerParams the JmsProducerParams that is to be modified.
   * @param transformation the new transformation for this producer
   * @param producerProps additional producer properties
   */
   public JmsProducerParams(JmsProducerParams producerParams, String transformation,
                            Hashtable producerProps)
   {
     // Keeps the id, destination and log flag, replaces the transformation and properties, recomputes
     // persistence from the new properties, and carries over the ref count.
     this(producerParams.getId(), producerParams.getDestination(), transformation,
          producerParams.isLogProducer(), producerProps);
     setRefCount(producerParams.getRefCount());
   }

   /**
    * Determine whether or not the new parameters require re-creating
    * the MessageProducer and updating the producer info MTable.
    *
    * Checks the base parameters and the JMS specific ones,
    * for example: JMS_DELIVERYMODE
    */
   public int alterParamsCheck(String _transformation, Hashtable _producerProps)
   {
     // Results are combined by numeric comparison, which relies on larger caching constants
     // meaning stricter requirements.
     int caching = NO_CHANGE;
     Integer pers = calculatePersistence(_producerProps);
     // A change of persistence, including to or from null, requires CACHE_CHANGE.
     if (!isEqual(pers, m_persistence))
     {
       caching = CACHE_CHANGE;
     }
     int baseCaching = super.alterParamsCheck(_producerProps);
     // only return the most stringent caching requirement...
     return (caching > baseCaching) ? caching : baseCaching;
   }

   public Integer getPersistence()
   {
     return m_persistence;
   }

   private boolean isEqual(Integer first, Integer second)
   {
     if (null == first)
     {
       if (second == null) return true;
       else return false;
     }
     else if (null == second) return false;
     else return first.equals(second);
   }

   private Integer calculatePersistence(Hashtable _producerProps)
   {
     // Defaults to "PERSISTENT" when the key is absent. Matching ignores case, so "non_persistent"
     // gives NON_PERSISTENT, while an unrecognised value such as "FOO" gives null.
     String pers = MgwUtil.getString(_producerProps,
         "JMS_DELIVERYMODE", "PERSISTENT");
     Integer obj = null;
     if (pers.equalsIgnoreCase("NON_PERSISTENT"))
       obj = new Integer(DeliveryMode.NON_PERSISTENT);
     else if (pers.equalsIgnoreCase("PERSISTENT"))
       obj = new Integer(DeliveryMode.PERSISTENT);
     return obj;
   }
}
