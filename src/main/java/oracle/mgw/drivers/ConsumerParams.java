package oracle.mgw.drivers;

import java.util.Hashtable;

import oracle.mgw.common.DestData;
import oracle.mgw.common.MgwUtil;

/**
 * Class for holding and retrieving consumer parameters.
 */
public class ConsumerParams
  extends ConsumerProducerParams
{
  /**
   * The durable subscription name for a topic.
   */
  protected String m_subName;
  
  /**
   * The selection filter for a consumer.
   */
  protected String m_filter;
  
  /**
   * Whether dequeue from queue is implemented with 'browse'
   */
  protected boolean m_browser;

  /**
   * Whether this consumer is a log consumer.
   */
  protected boolean m_isLogConsumer;
  
  /**
   * Constructs a consumer params instance with the consumer
   * identifier and the specified consumer properties.
   * The destination data is owned by this instance.
   */
  public ConsumerParams(String id, DestData dd, String subName,
      String filter, String trans, boolean browser, boolean isLogConsumer,
      Hashtable alterParams)
  {
    // A new consumer starts with reference count 0. Common options are read from alterParams by
    // the base constructor.
    super(id, dd, trans, alterParams, 0);
    
    m_subName = subName;
    m_filter = filter;
    m_browser = browser;
    m_isLogConsumer = isLogConsumer;
  }

  /**
   * Returns the durable subscription name
   * for a consumer of a topic.
   * @return durable subscription name
   */
  public String getSubName()
  {
    return m_subName;
  }

  /**
   * Returns the jms message selector (filter).
   * @return message selector
   */
  public String getFilter()
  {
    return m_filter;
  }
  
  /**
   * Returns whether dequeue from queue is implemented with 'browse'
   * @return true if the consumer browses
   */
  public boolean isBrowser()
  {
    return m_browser;
  }
  
  /**
   * Returns whether the consumer represents a log consumer.
   * @return true if this is a log consumer
   */
  public boolean isLogConsumer()
  {
    return m_isLogConsumer;
  }
  
  /**
   * Checks whether consumer parameters vary from alter parameters
   * in the specified hashtable. Delegates to the common check
   * of the base class.
   * @param alterParams the hashtable with optional alter since last call
   * @return NO_CHANGE if no changes, CACHE_CHANGE if a common option has changed.
   */
  public int alterParamsCheck(Hashtable alterParams)
  {
    // No consumer-specific option is compared, so only the common options can report a change. A
    // changed filter or subscription name yields NO_CHANGE.
    return super.alterParamsCheck(alterParams);
  }
  
  /**
   * Returns the consumer params as trace string.
   * @return consumer params in trace string format
   */
  public String toTraceString()
  {
    // Unlike getDestNativeName, this does not guard against a null destination. dd and its
    // DestParams must be set.
    DestData dd = getDestination();
    StringBuffer buf =
        new StringBuffer(500).append("object: ").append(this)
        .append("\n consumerId  : ").append(getId())
        .append("\n logConsumer : ").append(isLogConsumer())
        .append("\n destination : ").append(dd.getDestParams().getNativeName())
        .append("\n isTopic     : ").append(dd.isTopic())
        .append("\n isTx        : ").append(dd.isTransactional())
        .append("\n subName     : ").append(MgwUtil.nvl_empty(getSubName()))
        .append("\n filter      : ").append(MgwUtil.nvl_empty(getFilter()))
        .append("\n transform   : ").append(MgwUtil.nvl_empty(getTransformation()))
        .append("\n isBrowser   : ").append(isBrowser());
    
    // The optional flags appear only when true, which keeps the default trace short.
    if (isExceptionMsgHandler())
    {
      buf.append("\n excMsgHndlr : ").append(isExceptionMsgHandler());
    }
    
    if (testBadMsgs())
    {
      buf.append("\n testBadMsgs : ").append(testBadMsgs());
    }

    if (checkBadMsgs())
    {
      buf.append("\n checkBadMsgs: ").append(checkBadMsgs());
    }

    return buf.toString();
  }
  
}
