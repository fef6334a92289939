package oracle.mgw.drivers.aq;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.ConsumerParams;

/**
 * Class that holds the parameters for an AQ Consumer.
 *
 */


public class AQConsumerParams extends ConsumerParams
{
  private Trace    m_tracer;
  private boolean  m_isForeign;


  public AQConsumerParams(String id, DestData dest, String subName,
                          String filter, String transformation,
                          boolean browser, boolean isLogConsumer,
                          Hashtable destProperties,
                          boolean isForeign, Trace tracer)
  {
    super(id, dest, subName, filter, transformation, browser, isLogConsumer,
          destProperties);
    m_isForeign = isForeign;
    m_tracer    = tracer;
  } // AQConsumerParams


  /**
   * This keeps identity from defParams (id, destination, subscriber, browse and log flags, foreign
   * flag, tracer). Only the filter, transformation and properties are replaced.
   */
  public AQConsumerParams(AQConsumerParams defParams, String filter,
                          String transformation, Hashtable destProperties)
  {
    super(defParams.m_id, defParams.m_destination, defParams.m_subName, filter,
          transformation, defParams.m_browser, defParams.m_isLogConsumer,
          destProperties);
    m_isForeign = defParams.m_isForeign;
    m_tracer    = defParams.m_tracer;
    // The reference count is carried over from defParams instead of starting again from its
    // initial value.
    setRefCount(defParams.getRefCount()); // copy references
  } // AQConsumerParams


  // Compare this instance of ConsumerParams that may be altered
  // with the new parameters and return the kind of change. For AQ, the
  // transformation is an AQ specific parameter.
  public int alterParamsCheck(String consFilter, String transformation,
                              Hashtable destProperties)
  {
    // Assume filter same for consumer and subscriber.
    int  alterType = NO_CHANGE;
    String traceStr = null;
    // The level is checked once, so trace strings are only built when detailed tracing is on.
    boolean traceDetail = m_tracer.isLevel(3);

    // Check if transformation has been added or removed, or if changed.
    // Ignored if this is a foreign queue (transformation not valid for foreign).
    if (!m_isForeign && !MgwUtil.isEqual(transformation, m_transformation, false))
    {
      alterType = CACHE_INVALIDATE; // requires cache to recreate object
      if (traceDetail)
      {
        traceStr = MgwUtil.format("transformation change: new={0}, old={1}", transformation, m_transformation);
      }
    }
    else if (!MgwUtil.isEqual(consFilter, m_filter, true))
    {
      alterType = PARAM_CHANGE;
      if (traceDetail)
      {
        traceStr = "filter change";
      }
    }

    // The base property check is skipped once the strongest change is already found. Keeping the
    // larger value relies on NO_CHANGE < PARAM_CHANGE < CACHE_INVALIDATE.
    if (alterType < CACHE_INVALIDATE)
    {
      int baseChange = super.alterParamsCheck(destProperties);
      if (baseChange > alterType)
      {
        alterType = baseChange;
      }
    }

    if (traceDetail)
    {
      StringBuffer trcBuff = new StringBuffer(300);
      trcBuff.append("AQConsumerParams.alterParamsCheck: ")
             .append("consId=").append(m_id)
             .append(", result=").append(alterType);
      if (null != traceStr)
      {
        trcBuff.append("\n ").append(traceStr);
      }
      m_tracer.trace(trcBuff.toString(), 3);
    }
    return alterType;
  } // alterParamsCheck


} // AQConsumerParams
