/*
 * Holds the settings for one AQ message link and builds that link. The first constructor serves
 * the agent's own link: it takes connection data from DBParams and derives log queue names from
 * the agent name, then swaps to the JMS link name and JMS log queues when the link type is a JMS
 * one. The second builds a foreign link from explicit values plus an optional property table that
 * sets the database, connection type, link type and topic logging. createMsgLink logs
 * msgLinkDescription and then returns an AQJmsLink or an AQLink, chosen by the link type.
 */
package oracle.mgw.drivers.aq;

import java.text.MessageFormat;
import java.util.Hashtable;

import oracle.mgw.common.DBParams;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.drivers.aq.jms.AQJmsLink;

public class AQLinkParamsNFactory extends MsgLinkParamsNFactory
{
  /**
   * AQ link type using the native interface
   */
  public static final int       NATIVE_LINK                 = 1;
  /**
   * AQ JMS unified destination link
   */
  public static final int       JMS_UNIFIED_LINK            = 2;
  /**
   * AQ JMS queue destination link
   */
  public static final int       JMS_QUEUE_LINK              = 3;
  /**
   * AQ JMS topic destination link
   */
  public static final int       JMS_TOPIC_LINK              = 4;


  /**
   * Used as both guid and name for the first constructor's links, whatever the agent name is.
   */
  private final static String        AQ_LINK_NAME           = "oracleMgwAq";

  /* special link name for JMS */
  private final static String        AQ_JMS_LINK_NAME       = "oracleMgwAqJms";

  /**
   * Fixed log queue names, used only when the agent name counts as the default one.
   */
  private final static String        NATIVE_IN_LOGQ         = "SYS.MGW_RECV_LOG";
  private final static String        NATIVE_OUT_LOGQ        = "SYS.MGW_SEND_LOG";
  private final static String        JMS_IN_LOGQ            = "SYS.MGW_JMS_RECV_LOG";
  private final static String        JMS_OUT_LOGQ           = "SYS.MGW_JMS_SEND_LOG";

  /**
   * For any other agent the name is appended to these prefixes, so agent "A1" gets inbound native
   * queue "SYS.MGW_ILOG_A1".
   */
  private final static String        NATIVE_IN_LOGQ_PREFIX  = "SYS.MGW_ILOG_";
  private final static String        NATIVE_OUT_LOGQ_PREFIX = "SYS.MGW_OLOG_";
  private final static String        JMS_IN_LOGQ_PREFIX     = "SYS.MGW_JILOG_";
  private final static String        JMS_OUT_LOGQ_PREFIX    = "SYS.MGW_JOLOG_";



  private String                     m_agentName;
  private String                     m_database;
  private int                        m_connType;
  private int                        m_linkType;
  /**
   * True for links made by the second constructor, or after setForeignLink(true).
   */
  private boolean                    m_foreignLink               = false;
  /**
   * Only the second constructor can set this to true.
   */
  private boolean                    m_logTopic                  = false;
  /**
   * Stays null for foreign links.
   */
  private OCIPoolHolder              m_ociPoolHolder;
  
  public AQLinkParamsNFactory(String         agentName,
                             DBParams       dbParams,
                             int            conns,
                             int            linkType,
                             OCIPoolHolder  ociPoolHolder)
  {
    // The log queues passed here are always the native ones, because the link type is not yet
    // known to the superclass; initJmsLinkParams replaces them for JMS links.
    super(MgwUtil.isDefaultAgentName(agentName) ? AQ_LINK_NAME : 
                                                  AQ_LINK_NAME,
          MgwUtil.isDefaultAgentName(agentName) ? AQ_LINK_NAME : 
                                                  AQ_LINK_NAME, 
          dbParams.getUserName(),
          dbParams.getPassword(),
          conns, 
          propLogQueue(agentName, true, true), 
          propLogQueue(agentName, false, true));

    m_agentName      = agentName;
    m_database       = dbParams.getDatabase();
    m_connType       = dbParams.getConnType();
    m_linkType       = linkType;

    m_foreignLink    = false;
    m_logTopic       = false;
    m_ociPoolHolder  = ociPoolHolder;

    // Must run after m_linkType and m_agentName are assigned, since isJMSLink and
    // initJmsLinkParams read them.
    if ( isJMSLink() )
      initJmsLinkParams();

  }


  public AQLinkParamsNFactory(String     agentName,
                             String     guid, 
                             String     name, 
                             String     user,
                             String     password,
                             int        conns,
                             String     inboundLogQ,
                             String     outboundLogQ,
                             Hashtable  props)
  {
    // Log queue names are used as given, not derived from the agent name.
    super(guid, name, user, password, conns, inboundLogQ, outboundLogQ);

    // Locals start at the defaults and are copied to the fields at the end, so a null table or an
    // unrecognised value leaves OCI, no database, a native link and no topic logging.
    int     connType    = DBParams.CONN_TYPE_OCI;
    String  database    = null;
    int     linkType    = NATIVE_LINK; 
    boolean logTopic    = false;

    m_foreignLink       = true;
    m_agentName         = agentName;
    m_connType          = DBParams.CONN_TYPE_OCI;
    m_database          = null;
    m_linkType          = NATIVE_LINK;
    m_logTopic          = false;
    m_ociPoolHolder     = null;

    if ( null != props )
    {
      String s;
      database = (String)props.get("AQ_DATABASE");
      s = (String)props.get("AQ_DBCONN_TYPE");
      if ( null != s )
      {
        // Matching ignores case, so "THIN" selects thin; any other value, such as "jdbc", keeps
        // OCI.
        s = s.toLowerCase();
        if ( s.equals("oci") )
          connType = DBParams.CONN_TYPE_OCI;
        else if ( s.equals("thin") )
          connType = DBParams.CONN_TYPE_THIN;
      }
      s = (String)props.get("AQ_LINK_TYPE");
      if ( null != s )
      {
        // "jms" and "jms-unified" both give a unified link; an unknown value stays native.
        s = s.toLowerCase();
        if ( s.equals("native") )
          linkType = NATIVE_LINK;
        else if ( s.equals("jms") || s.equals("jms-unified") )
          linkType = JMS_UNIFIED_LINK;
        else if ( s.equals("jms-queue") )
          linkType = JMS_QUEUE_LINK;
        else if ( s.equals("jms-topic") )
          linkType = JMS_TOPIC_LINK;
      }
      // Topic links always log to a topic, unified links follow AQ_LOG_TOPIC, and queue and native
      // links never do; only "true", in any case, turns it on.
      logTopic = false;
      if ( JMS_TOPIC_LINK == linkType )
      {
        logTopic = true;
      }
      else if ( JMS_UNIFIED_LINK == linkType )
      {
        s = (String)props.get("AQ_LOG_TOPIC");
        if ( null != s )
          logTopic = s.equalsIgnoreCase("true");
      }
    }

    // Unlike the first constructor, JMS initialisation is not called, so a foreign JMS link keeps
    // the guid, name and log queues it was given.
    m_connType  = connType;
    m_database  = database;
    m_linkType  = linkType;
    m_logTopic  = logTopic;
  }

  
  public MsgLink createMsgLink(int maxThreads)
  {
    // Passes no link manager; the created link receives null for it.
    return createLink(null, maxThreads);
  }

  
  public MsgLink createMsgLink(AQLinkMgr mgr, int maxThreads)
  {
    return createLink(mgr, maxThreads);
  }

  

  private MsgLink createLink(AQLinkMgr mgr, int maxThreads)
  {
    MsgLink link = null;

    // Unified, queue and topic types build an AQJmsLink; native and any other value build an
    // AQLink.
    if ( isJMSLink() )
    {
      MgwLog.getLogger().log("AQJMS", msgLinkDescription(false));
      link = new AQJmsLink(mgr, this, maxThreads);
    }
    else
    {
      MgwLog.getLogger().log("AQN",    msgLinkDescription(false));
      link = new AQLink(mgr, this, maxThreads);
    }
    return link;
  }
  
  
  public String msgLinkDescription(boolean admin)
  {
    // The admin flag picks which logger message, 32 or 31, forms the header line, with "AQ" as its
    // argument; message 33 is the pattern for the detail line.
    int           m    = (admin ? 32 : 31);
    MgwLog        lgr  = MgwLog.getMgwLogger();
    String        fmt  = lgr.getMsg(33);
    StringBuffer  buff = new StringBuffer(500);
    String        linkTypeText = "";
    String        connTypeText = "";
    
    // An unknown link or connection type is printed as empty text.
    switch ( m_linkType )
    {
    case NATIVE_LINK:
      linkTypeText = "native";
      break;
    case JMS_UNIFIED_LINK:
      linkTypeText = "JMS";
      break;
    case JMS_QUEUE_LINK:
      linkTypeText = "JMS Queue";
      break;
    case JMS_TOPIC_LINK:
      linkTypeText = "JMS Topic";
      break;
    default:
      break;
    }
    switch ( m_connType )
    {
    case DBParams.CONN_TYPE_OCI:
      connTypeText = "JDBC OCI";
      break;
    case DBParams.CONN_TYPE_THIN:
      connTypeText = "JDBC Thin";
      break;
    default:
      break;
    }
    // Null values become empty strings; each array position is the placeholder index MessageFormat
    // fills, so reordering changes the output.
    Object[] params = new Object[] {MgwUtil.nvl(getName(), ""), linkTypeText,
                                    MgwUtil.nvl(getDatabase(), ""), 
                                    MgwUtil.nvl(getUser(), ""), connTypeText,
                                    String.valueOf(getConns()), 
                                    MgwUtil.nvl(getInboundLogQ(), ""),
                                    MgwUtil.nvl(getOutboundLogQ(), "")};
    
    // Header line, newline, then the formatted details.
    buff.append(lgr.getMsg(m, "AQ")).append("\n");
    buff.append(MessageFormat.format(fmt, params));
    return buff.toString();
  }
  
  
  public String getAgentName()      { return m_agentName;                 }
  public String getDatabase()       { return m_database;                  }
  public int    getConnType()       { return m_connType;                  }
  public int    getLinkType()       { return m_linkType;                  }
  public OCIPoolHolder  getOCIPoolHolder() { return m_ociPoolHolder;      }
  public boolean isLogTopic()       { return m_logTopic;                  }
  public boolean isForeignLink()    { return m_foreignLink;               }
  public boolean isJMSLink()        { 
                    // True only for types 2, 3 and 4.
                    return (JMS_UNIFIED_LINK == m_linkType) || 
                           (JMS_QUEUE_LINK   == m_linkType) ||
                           (JMS_TOPIC_LINK   == m_linkType);     }
  
  public void setForeignLink(boolean foreignLink)
                                    { m_foreignLink = foreignLink;        }
  
  /**
   * Overwrites the guid, name and log queue fields set by the superclass constructor.
   */
  private void   initJmsLinkParams()
  {
    /* JMS links use their own link name and JMS log queues. */
    link_guid        = AQ_JMS_LINK_NAME;
    link_name        = AQ_JMS_LINK_NAME;
    link_inboundLogQ = propLogQueue(m_agentName, true,  false);
    link_outboundLogQ= propLogQueue(m_agentName, false, false);
  }

  /**
   * Static because it is called inside the super(...) arguments, before the instance exists.
   * boundToDB picks the inbound queue and isNative picks the native names over the JMS ones; for
   * example, agent "A1", outbound, JMS gives "SYS.MGW_JOLOG_A1".
   */
  private static String propLogQueue(String agentName, 
                                     boolean boundToDB, 
                                     boolean isNative)
  {
    String q  = null;
    boolean defaultLink  = MgwUtil.isDefaultAgentName(agentName);
    
    if ( isNative )
    {
      if ( boundToDB )
        q = defaultLink ? NATIVE_IN_LOGQ  : NATIVE_IN_LOGQ_PREFIX  + agentName;
      else
        q = defaultLink ? NATIVE_OUT_LOGQ : NATIVE_OUT_LOGQ_PREFIX + agentName;
    }
    else
    {
      if ( boundToDB )
        q = defaultLink ? JMS_IN_LOGQ  : JMS_IN_LOGQ_PREFIX + agentName;
      else
        q = defaultLink ? JMS_OUT_LOGQ : JMS_OUT_LOGQ_PREFIX + agentName;
    }
    return q;
  }
  
}
