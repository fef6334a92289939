/*
 * Holds an AQ producer's settings plus a foreign-agent flag, and alterParamsCheck decides how a
 * requested transformation and property change affects a cached producer. A transformation change
 * forces cache invalidation unless the agent is foreign; otherwise the base class's property check
 * decides the result.
 */
package oracle.mgw.drivers.aq;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.ProducerParams;

/**
 * Producer parameters.
 * A Producer stores these parameters, which are later compared to new
 * parameters when a cache hit is found.
 */
public class AQProducerParams extends ProducerParams
{
  private Trace m_tracer;
  private boolean m_isForeign;
  
  public AQProducerParams(String prodID,
                    DestData dest,
                    String transformation,
                    boolean isLogProducer,
                    Hashtable props,
                    boolean isForeignAgent,
                    Trace tracer)
  {
    super(prodID, dest, transformation, isLogProducer, props);
    m_isForeign = isForeignAgent;
    m_tracer = tracer;
  }

  /**
   * Copies the id, destination, log flag, foreign flag, tracer and reference count from an
   * existing params object, while taking the new transformation and properties.
   */
  public AQProducerParams(AQProducerParams aqPP, String transformation,
                      Hashtable props)
  {
    super(aqPP.m_id,
          aqPP.m_destination,
          transformation,
          aqPP.m_isLogProducer,
          props);
    m_isForeign = aqPP.m_isForeign;
    m_tracer = aqPP.m_tracer;
    setRefCount(aqPP.getRefCount());
  }

  public int alterParamsCheck(String transformation, Hashtable hashProps)
  {
    int result = NO_CHANGE;
    
    boolean isLevelDetail = m_tracer.isLevel(3);
    String changeMsg = null;
    
    // Foreign agents skip the transformation comparison entirely, so only property changes can
    // affect their result.
    if (!m_isForeign && !MgwUtil.isEqual(transformation, m_transformation, false))
    {
      result = CACHE_INVALIDATE;
      if (isLevelDetail)
      {
        changeMsg = MgwUtil.format("transformation change: new={0}, old={1}",
                                   transformation, m_transformation);
      }
    }

    // Result codes are compared numerically, with higher values meaning stronger action. Once
    // CACHE_INVALIDATE is reached the property check is skipped; otherwise the larger of the two
    // results is kept.
    if (result < CACHE_INVALIDATE)
    {
      int superResult = super.alterParamsCheck(hashProps);
      if (superResult > result)
        result = superResult;
    }

    if (isLevelDetail)
    {
      StringBuffer buf = new StringBuffer(300);
      buf.append("AQProducerParams.alterParamsCheck: ");
      buf.append("prodId=").append(m_id);
      buf.append(", result=").append(result);
      if (null != changeMsg)
        buf.append("\n ").append(changeMsg);
      m_tracer.trace(buf.toString(), 3);
    }
    
    return result;
  }

}
