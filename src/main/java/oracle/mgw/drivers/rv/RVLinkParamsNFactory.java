package oracle.mgw.drivers.rv;

import java.text.MessageFormat;
import java.util.Hashtable;

import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;

/**
 * RVLinkParamsNFactory contains common parameters to consumers and producers of a RV link,
 * and provides a factory method to create a RV link based on the link parameters.
 * 
 */
public class RVLinkParamsNFactory extends MsgLinkParamsNFactory
{

  /**
   * These are stored as given and may be null. msgLinkDescription prints each through MgwUtil.nvl
   * with "" as the fallback.
   */
  private String m_service;
  private String m_network;
  private String m_daemon;
  private String m_cmName;
  private String m_cmLedger;
  private Hashtable m_options;

  private static final String FACILITY = "RVD";

  /**
   * Constructor for RVLinkParamsNFactory.
   * 
   * @param guid link GUID
   * @param linkName link name
   * @param service Tibrv "service" parameter
   * @param network Tibrv "network" parameter
   * @param daemon Tibrv "daemon" parameter
   * @param cmName Tibrv certified messaging (CM) parameter
   * @param cmLedger Tibrv CM ledger parameter
   * @param options various parameters to control consumer sessions.
   */
  public RVLinkParamsNFactory(String guid, String linkName, String service,
      String network, String daemon, String cmName, String cmLedger, Hashtable options)
  {
    // the maximum number of Rv consumer sessions is one
    super(guid, linkName, "", "", 1, null, null);

    m_service = service;
    m_network = network;
    m_daemon = daemon;
    m_cmName = cmName;
    m_cmLedger = cmLedger;
    m_options = options;
  }

  /**
   * Redirection method returning Rv service parameter.
   * 
   * @return service parameter.
   */
  public String getService()
  {
    return m_service;
  }

  /**
   * Redirection method returning Rv network parameter.
   * 
   * @return network parameter.
   */
  public String getNetwork()
  {
    return m_network;
  }

  /**
   * Redirection method returning Rv daemon parameter.
   * 
   * @return daemon parameter.
   */
  public String getDaemon()
  {
    return m_daemon;
  }

  /**
   * Redirection method returning Rv certified messaging (CM) parameter.
   * 
   * @return CM parameter.
   */
  public String getCmName()
  {
    return m_cmName;
  }

  /**
   * Redirection method returning Rv CM ledger parameter.
   * 
   * @return CM ledger parameter.
   */
  public String getCmLedger()
  {
    return m_cmLedger;
  }

  /**
   * Redirection method returning the RV link options.
   * 
   * @return options parameter.
   */
  public Hashtable getOptions()
  {
    return m_options;
  }

  /**
   * Util method to create a message link based on link parameters and factory type.
   * 
   * @param maxThreads maximum number of agent worker threads, used as the link's op handle limit
   */
  public MsgLink createMsgLink(int maxThreads)
  {
    // The link description is logged as inactive before the link object is built, once for each
    // link created.
    this.logMsgLink(false);
    return new RVLink(this, maxThreads);
  }

  /**
   * Redirection method returning the RV link description containing RV link
   * parameters.
   * 
   * @param active true, if the link is active; false otherwise.
   */
  public String msgLinkDescription(boolean active)
  {
    MgwLog ml = MgwLog.getMgwLogger();

    // Message 31 is used for an inactive link and 32 for an active one. Both get
    // "Tibco/Rendezvous" as argument.
    String activeStr = (!active) ? ml.getMsg(31, "Tibco/Rendezvous") : ml.getMsg(32,
        "Tibco/Rendezvous");

    // 300 is only the starting capacity. The buffer grows if the description is longer.
    StringBuffer sb = new StringBuffer(300);
    // MessageFormat fills placeholders in argument order: link name, service, network, daemon, CM
    // name, CM ledger. The text of message 35 must use that order.
    sb.append(MessageFormat.format(activeStr + "\n" + ml.getMsg(35), getName(), MgwUtil.nvl(m_service, ""),
        MgwUtil.nvl(m_network, ""), MgwUtil.nvl(m_daemon, ""), MgwUtil.nvl(
            m_cmName, ""), MgwUtil.nvl(m_cmLedger, "")));
    return sb.toString();
  }

  /**
   * Util method to log the RV link description.
   * 
   * @param active true, if the link is active; false otherwise.
   */
  void logMsgLink(boolean active)
  {
    MgwLog ml = MgwLog.getMgwLogger();
    // The description is written under the "RVD" facility with no message number.
    ml.log(FACILITY, msgLinkDescription(active));
  }

}
