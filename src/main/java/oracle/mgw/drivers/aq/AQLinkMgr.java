package oracle.mgw.drivers.aq;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import oracle.mgw.common.ApiTrace;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.Event;
import oracle.mgw.common.EventHandler;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.BaseLink;

/**
 * Class that handles and manages AQ MsgLinks
 *
 */


public class AQLinkMgr implements EventHandler
{
  // Tracing component information.
  public static final String  CLASS_PREFIX = "AQLinkMgr.";
  public static final String  FACILITY = "AQLM";
  public static final int     COMPONENT = 8192;

  /**
   * Field initializers run before the constructor body. The tracers must already exist because
   * makeOCIPoolHolder and ociPoolMaxLimit use them from the constructor.
   */
  private Trace     m_tracer  = new Trace(MgwLog.getMgwLogger(), COMPONENT, FACILITY, "AQLinkMgr");
  private ApiTrace  m_apiTracer = new ApiTrace(m_tracer, 0, 3, 1, 3);

  // link is either JMS or Native
  private String      m_agentName;
  private DBParams    m_dbParams;
  private int         m_maxConns;
  private int         m_maxThreads;
  private boolean     m_useOCIPool;
  private OCIPoolHolder m_ociPoolHolder;
  private MsgLink     m_nativeLink;
  private MsgLink     m_jmsLink;


  public AQLinkMgr(String agentName, DBParams dbParams,
                   int maxConnections, int maxConsThreads)
  {
    m_agentName   = agentName;
    m_dbParams    = dbParams;
    m_maxThreads  = maxConsThreads;
    // The connection limit follows the consumer thread count.
    m_maxConns    = m_maxThreads;
    m_nativeLink  = null; // will be constructed only on use
    m_jmsLink     = null;
    // The property defaults to true. Even then, a pool is only built for OCI connections (see
    // makeOCIPoolHolder).
    m_useOCIPool  = MgwUtil.getBoolProperty("oracle.mgw.aq_use_ociconnpool", true);
    // This must stay after m_dbParams, m_maxThreads and m_useOCIPool are set, because
    // makeOCIPoolHolder reads all three.
    m_ociPoolHolder = makeOCIPoolHolder();
  } // AQLinkMgr


  public synchronized MsgLink getNativeLink()
  {
    boolean  link_created = false;
    m_apiTracer.methodEntry(CLASS_PREFIX + "getNativeLink");

    // The link is created lazily under the instance lock, so concurrent callers share one native
    // link. Both links share the same pool holder.
    if (null == m_nativeLink)
    {
      // link type 1 = native
      m_nativeLink = new AQLinkParamsNFactory(m_agentName, m_dbParams, m_maxConns, AQLinkParamsNFactory.NATIVE_LINK, m_ociPoolHolder).createMsgLink(this, m_maxThreads);
      link_created = true;
    }
    
    if (m_apiTracer.isTraceExit()) m_apiTracer.methodExit(CLASS_PREFIX+"getNativeLink", "created="+link_created);
    return m_nativeLink;
  } // getNativeLink


  public synchronized MsgLink getJmsLink()
  {
    boolean  link_created = false;
    m_apiTracer.methodEntry(CLASS_PREFIX + "getJmsLink");

    if (null == m_jmsLink)
    {
      // link type 2 = JMS
      m_jmsLink = new AQLinkParamsNFactory(m_agentName, m_dbParams, 
                                           m_maxConns, AQLinkParamsNFactory.JMS_UNIFIED_LINK, m_ociPoolHolder).createMsgLink(this, m_maxThreads);
        link_created = true;
    }
    
    if (m_apiTracer.isTraceExit()) m_apiTracer.methodExit(CLASS_PREFIX+"getJmsLink", "created="+link_created);
    return m_jmsLink;
  } // getJmsLink


  public synchronized MsgLink getLinkByName(String linkName)
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "getLinkByName", linkName);
    MsgLink foundLink = null;

    // The native link is checked first, so it wins if both links carry the same name. A null name
    // or an absent link never matches.
    if (isLinkNameMatch(linkName, m_nativeLink))
    {
      foundLink = m_nativeLink;
    }
    else if (isLinkNameMatch(linkName, m_jmsLink))
    {
      foundLink = m_jmsLink;
    }

    if (m_apiTracer.isTraceExit()) m_apiTracer.methodExit(CLASS_PREFIX+"getLinkByName", "found="+(null!=foundLink));
    return foundLink;
  } // getLinkByName


  // Check a link name against a single link if the link exists.
  private boolean isLinkNameMatch(String linkName, MsgLink link)
  {
    // caller should have synched, if this method is not specifically called via
    // getLinkByName then the caller must have synchronized.
    if (null != link && null != linkName)
    {
      return linkName.equals( link.getLinkParamsNFactory().getName() );
    }
    return false;
  } // isLinkNameMatch


  /**
   * Close all links managed.
   */
  public synchronized  void closeLinks()
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "closeLinks");
    // The fields are not cleared here; only linkClose clears them. Monitors are reentrant, so a
    // callback into linkClose from the same thread does not block.
    MsgLink  link = m_nativeLink;
    if (null != link) link.close();
    link = m_jmsLink;
    if (null != link) link.close();
    m_apiTracer.methodExit(CLASS_PREFIX + "closeLinks");
  } // closeLinks


  public synchronized void linkClose(MsgLink  link)
  {
    AQLinkParamsNFactory linkParams = (AQLinkParamsNFactory)link.getLinkParamsNFactory();
    String linkName = linkParams.getName();
    m_apiTracer.methodEntry(CLASS_PREFIX + "linkClose", linkName);

    // A field is cleared only when it still holds this exact link. A link that is no longer the
    // one held cannot drop the one now held.
    if ( linkParams.isJMSLink() ) // JMS link, test match
    {
      if (link == m_jmsLink) { m_jmsLink = null; }
    }
    else if (link == m_nativeLink)
    {
      m_nativeLink = null;
    }
    m_apiTracer.methodExit(CLASS_PREFIX + "linkClose", linkName);
  } // linkClose


  /**
   * The manager may receive events which may be needed by all links.
   * JVM property events are handled here, all others are routed to the links.
   *
   * @param  event Event to be handled
   */
  @Override
  public synchronized void handleEvent(Event event)
  {
    if ( m_apiTracer.isTraceEntry() )
    {
      m_apiTracer.methodEntry(CLASS_PREFIX + "handleEvent", event.trcString());
    }
    // setJVMProp events are consumed here and are not forwarded to the links.
    if (event.isEventName("setJVMProp"))
    {
      setJVMProperties(event);
    }
    else // else all events are sent to links
    {
      sendEventToLinks(event);
    }
    m_apiTracer.methodExit(CLASS_PREFIX + "handleEvent");
  } // handleEvent


  private void setJVMProperties(Event event)
  {
    // Event data must be a Hashtable of String to String, otherwise a ClassCastException is
    // thrown. The values are set process-wide, for everything in the JVM.
    Hashtable  properties = (Hashtable)event.getEventData();
    if (null != properties)
    {
      Properties jvmProps = System.getProperties();
      for (Enumeration enumeration = properties.keys() ; enumeration.hasMoreElements() ;)
      {
        String key = (String)enumeration.nextElement();
        jvmProps.setProperty(key, (String)properties.get(key));
      }
      if (m_apiTracer.isTraceEntry(3))
      {
        m_apiTracer.trace(CLASS_PREFIX + "setJVMProperties",
                          "JVM properties added:\n" + properties.toString(),
                          3);
      }
    }
  } // setJVMProperties


  private void sendEventToLinks(Event event)
  {
    MsgLink  link = m_nativeLink;
    if (null != link) link.handleEvent(event);
    link = m_jmsLink;
    if (null != link) link.handleEvent(event);
  } // sendEventToLinks


  /**
   * If altered, the db parameters impact all links. So only alter the links
   * if the db parameters are in fact altered.
   *
   * @param  newDBParams  Database parameters that changed from config.
   */
  public synchronized void alterLink_dbParams(DBParams newDBParams)
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "alterLink_dbParams");
    int  changeMask = alterCompare_dbParams(newDBParams, m_dbParams);

    // A zero mask means nothing relevant changed, and neither the parameters nor the links are
    // touched.
    if (0 != changeMask)
    {
      if(m_useOCIPool) // special handling for pool to be reset
      {
        // Mask bits used here: 1 user, 2 password, 0x100 database or connection type, 16 max
        // connections, 0x200 pool reset.
        changeMask |= AQBaseLink.ALTER_OCI_POOL; // close pool since it needs to use new values
      }
      m_dbParams     = newDBParams;
      // The new holder is built from the new parameters before the links are altered, so their new
      // link parameters reference it.
      m_ociPoolHolder = makeOCIPoolHolder();
      alterAllLinks(changeMask);
    }
    m_apiTracer.methodExit(CLASS_PREFIX + "alterLink_dbParams");
  } // alterLink_dbParams


  public synchronized void alterLink_maxConns(int newMaxOutboundCons)
  {
    m_apiTracer.methodEntry(CLASS_PREFIX + "alterLink_maxConns");
    int  changeMask = 0;
    int newMaxQueueCons = m_maxThreads; // based on queue consumer threads
    if (newMaxQueueCons != m_maxConns)
    {
      changeMask |= BaseLink.ALTER_MAX_CONNS; // max connections changed
      m_maxConns = newMaxQueueCons;
      alterAllLinks(changeMask);
    }
    m_apiTracer.methodExit(CLASS_PREFIX + "alterLink_maxConns");
  } // alterLink_maxConns


  private void alterAllLinks(int changeMask)
  {
    alterLink(m_nativeLink, changeMask);
    alterLink(m_jmsLink, changeMask);
  } // alterAllLinks
  
  
  // alter a single link, only called if change occurs
  private void alterLink(MsgLink link, int changeMask)
  {
    if (null != link)
    {
      AQLinkParamsNFactory oldLinkParams = (AQLinkParamsNFactory)link.getLinkParamsNFactory();
      m_apiTracer.trace(CLASS_PREFIX + "alterLink",
                        oldLinkParams.getName(), 1);
      // Each link keeps its own link type but takes the current DB parameters, connection limit
      // and pool holder.
      AQLinkParamsNFactory newLinkParams = new AQLinkParamsNFactory(
                                                 m_agentName, m_dbParams,
                                                 m_maxConns, 
                                                 oldLinkParams.getLinkType(), m_ociPoolHolder);
      ((AQBaseLink)link).alterLinkParams(newLinkParams, changeMask);
    }
  } // alterLink


  // if the new db parameters are not the same as old, determine which ones changed
  // and flag those changes. And if none changed, return 0.
  private int alterCompare_dbParams(DBParams newParams, DBParams oldParams)
  {
    int  changeMask = 0;
    if (!MgwUtil.isEqual(oldParams.getUserName(), newParams.getUserName(), true))
    {
      changeMask |= BaseLink.ALTER_USERNAME; // user name
    }
    if (!MgwUtil.isEqual(oldParams.getPassword(), newParams.getPassword(), true))
    {
      changeMask |= BaseLink.ALTER_PASSWORD; // password
    }
    if (!MgwUtil.isEqual(oldParams.getDatabase(), newParams.getDatabase(), true))
    {
      changeMask |= AQBaseLink.ALTER_DATABASE; // database
    }
    // A connection type change changes the URL, so it is flagged with the same bit as a database
    // change.
    if (oldParams.getConnType() != newParams.getConnType())
    {
      changeMask |= AQBaseLink.ALTER_DATABASE; // database
    }
    return changeMask;
  } // alterCompare_dbParams

  
// OCI Connection Pool methods

  // returns the pool holding object or null if pool not needed or not possible
  private OCIPoolHolder makeOCIPoolHolder()
  {
    OCIPoolHolder pool = null;
    
    // connection type 1 = OCI
    if (m_useOCIPool && (DBParams.CONN_TYPE_OCI == m_dbParams.getConnType()))
    {
      try
      {
        pool = new OCIPoolHolder(m_dbParams, ociPoolMaxLimit(m_maxThreads), m_tracer);
      }
      catch (GatewayException ge)
      {
        m_tracer.exception(ge);
      }
    }
    return pool;
  } // makeOCIPoolHolder

  
  private void updateOCIPoolLimit()
  {
    if (null != m_ociPoolHolder)
    {
      try
      {
        m_ociPoolHolder.setMaxLimit(ociPoolMaxLimit(m_maxThreads));
      }
      catch (GatewayException ge)
      {
        m_tracer.exception(ge);
      }
    }
  } // updateOCIPoolLimit


  private int ociPoolMaxLimit(int consThreads)
  {
    // With the property unset, the extra is 3, so 10 threads give 13. A property of 20 is capped
    // at 15, giving 25. Zero threads count as 1, giving 4. A negative property is not floored.
    int extraLimit = Math.min(15, 
                              MgwUtil.getIntProperty("oracle.mgw.aq_ociconnpool_max_limit", 3));
    int limit =  Math.max(1, consThreads) + extraLimit;
    m_apiTracer.trace(CLASS_PREFIX + "ociPoolMaxLimit", String.valueOf(limit), 3);
    return limit;
  } // ociPoolMaxLimit


} // AQLinkMgr
