package oracle.mgw.drivers.rv;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.drivers.ProducerParams;

/**
 * RV producer parameters include producer options. Packages and methods are created for
 * the RV message producer.
 * 
 */
public class RVProducerParams extends ProducerParams
{

  private boolean m_withAQProp = false;

  /**
   * Constructor for RV producer.
   * 
   * @param producerId
   * @param destData
   * @param transformation
   * @param options
   */
  RVProducerParams(String producerId, DestData destData, String transformation,
      Hashtable options)
  {
    super(producerId, destData, transformation, false, options);
    // The options also reach setCommonOptions here, after the superclass constructor has received
    // them.
    this.setOptions(options);
  }

  void setOptions(Hashtable options)
  {
    // A null table leaves the current setting unchanged, which is false for a new instance.
    if (options != null)
    {
      super.setCommonOptions(options);
      String strValue = MgwUtil.getString(options, "AQ_MSGPROPERTIES", null);
      // AQ properties are added only when AQ_MSGPROPERTIES parses as true. A missing option falls
      // back to false.
      m_withAQProp = MgwUtil.str2boolean(strValue, false);
    }
  }

  /**
   * Returns m_withAQProp, a boolean indicating whether to use AQ properties.
   * 
   * @return m_withAQProp
   */
  boolean getWithAQProp()
  {
    return m_withAQProp;
  }

}
