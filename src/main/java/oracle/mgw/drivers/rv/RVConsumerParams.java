package oracle.mgw.drivers.rv;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.drivers.ConsumerParams;

/**
 * RV consumer parameters include consumer options.
 * <p>
 * Packages and methods are created for the RV message consumer.
 */
public class RVConsumerParams extends ConsumerParams
{

  /**
   * This keeps its own reference to the table given to the superclass constructor. setOptions
   * replaces only this reference, not what the superclass received.
   */
  private Hashtable m_options = null;

  /**
   * Constructor for RV consumer.
   * 
   * @param consumerId
   * @param dest
   * @param subName
   * @param selector
   * @param transformation
   * @param browse
   * @param options
   */
  RVConsumerParams(String consumerId, DestData dest, String subName, String selector, String transformation, boolean browse, Hashtable options)
  {
    // The false argument is fixed for every RV consumer.
    super(consumerId, dest, subName, selector, transformation, browse, false, options);
    m_options = options;
  }

  /**
   * Get consumer options.
   * 
   * @return consumer options contained in a hashtable.
   */
  Hashtable getOptions()
  {
    // This returns the stored table itself, not a copy.
    return m_options;
  }

  /**
   * Set consumer options.
   * 
   * @param options
   */
  void setOptions(Hashtable options)
  {
    m_options = options;
  }
}
