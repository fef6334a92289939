package oracle.mgw.drivers.mq;

import java.text.MessageFormat;
import java.util.Hashtable;

import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.drivers.mq.jms.MQJmsLink;

/**
 * Link parameters and factory object for creation of WebSphere MQ messaging link instances.
 * To create a link instance, call 'createMsgLink(int maxThreads)' as described by MsgLinkParamsNFactory.
 * The following types of link instances may be created:
 * <UL>
 * <LI> Base Java interface: Messaging link using the base Java interface of WebSphere MQ
 * <LI> JMS Queue interface: Messaging link using the JMS queue interface of the MQ JMS API
 * <LI> JMS Topic interface: Messaging link using the JMS topic interface of the MQ JMS API
 * <LI> JMS Unified interface: Messaging link using the JMS unified interface of the MQ JMS API
 * </UL>
*/
public class MQLinkParamsNFactory extends MsgLinkParamsNFactory {

  /**
   * Interface type constant. Link instances using the base Java interface for WebSphere MQ.
   */
  public  static final int     MQ_BASE_JAVA_INTERFACE   = 1;

  /**
   * Interface type constant. Link instances using the queue interface of the WebSphere MQ JMS API.
   */
  public  static final int     MQ_JMS_QUEUE_INTERFACE   = 8;

  /**
   * Interface type constant. Link instances using the topic interface of the WebSphere MQ JMS API.
   */
  public  static final int     MQ_JMS_TOPIC_INTERFACE   = 9;

  /**
   * Interface type constant. Link instances using the unified interface of the WebSphere MQ JMS API.
   */
  public  static final int     MQ_JMS_UNIF_INTERFACE   = 10;

  private String  m_qmgr;              // name of Queue Manager
  private String  m_host;              // mqseries server to connect to
  private Integer m_port;              // server port
  private String  m_channel;           // mqseries SVRCONN channel
  private Integer m_ccsid;             // ccsid

  /**
   * Exit class names are read from the extra properties for every interface type, but their init
   * strings only for the JMS types.
   */
  private String m_receiveExit;        // Java class name for receive exit
  private String m_sendExit;           // Java class name for send exit
  private String m_securityExit;       // Java class name for security exit
  private String m_receiveExitInit;    // Init info for receive exit
  private String m_sendExitInit;       // Init info for send exit
  private String m_securityExitInit;   // Init info for security exit

  // MQSeries JMS opts:  Model A
  private String  m_brokerConQ;
  /**
   * Model A broker settings, filled from the extra properties only for the JMS interface types.
   */
  private String  m_brokerPubQ;
  private String  m_brokerQMgr;
  private String  m_brokerSubQ;
  private Integer m_brokerVer;
  private Integer m_pubAckInt;
  private String  m_jmsDurSubQ;

  /**
   * SSL and CCDT settings, filled from the extra properties for every interface type.
   */
  private String  m_ccdtUrl;
  private String  m_sslCipherSuite;
  private String  m_sslPeerName;
  private Integer m_sslResetCount;
  private Boolean m_sslFipsRequired;
  private String  m_sslCRL;

  /**
   * Any int is accepted; only 8, 9 and 10 select the JMS link, and all others give the base Java
   * link.
   */
  private int  m_interfaceType;

  // other properties (and all of the above)
  private Hashtable m_extraProps;


  /**
   * Constructs a new set of parameters and a factory object to create instances of MQ messaging links.
   * Possible MQ-link-specific options are shown below:<BR>
   * <UL>
   * <LI> MQ.CCSID : client CCSID
   * <LI> MQ.SENDEXIT : optional MQ send exit
   * <LI> MQ.RECEIVEEXIT : optional MQ receive exit
   * <LI> MQ.SECURITYEXIT : optional MQ security exit
   * <LI> MQ.SENDEXITINIT : initialization info for optional MQ send exit
   * <LI> MQ.RECEIVEEXITINIT : initialization info for optional MQ receive exit
   * <LI> MQ.SECURITYEXITINIT : initialization info for optional MQ security exit
   * <LI> MQ.CCDTURL        : URL specifying location of a CCDT (Client Channel Definition Table)
   * <LI> MQ.SSLCIPHERSUITE : Mnemonic of the cipher suite used for an SSL MQ connection
   * <LI> MQ.SSLPEERNAME    : Pattern for matching the identification information of the SSL server
   * <LI> MQ.SSLRESETCOUNT  : Value for the number of bytes sent and received over an SSL connection before the encryption keys are renegotiated
   * <LI> MQ.SSLFIPSREQUIRED : Specifies if only FIPS-approved encryption algorithms should be used
   * <LI> MQ.BROKERCONTROLQUEUE : queue name for MQ JMS Model A (only for JMS interface)
   * <LI> MQ.BROKERPUBQUEUE     : queue name for MQ JMS Model A (only for JMS interface)
   * <LI> MQ.BROKERSUBQUEUE     : queue name for MQ JMS Model A (only for JMS interface)
   * <LI> MQ.BROKERQUEUEMANAGER : queue name for MQ JMS Model A (only for JMS interface)
   * <LI> MQ.BROKERVERSION      : Numeric value for MQ JMS Model A (only for JMS interface)
   * <LI> MQ.PUBACKINTERVAL     : Numeric value for MQ JMS Model A (only for JMS interface)
   * <LI> MQ.JMS.DURSUBQUEUE    : queue name for durable subscription (only for JMS interface)
   * </UL>
   * @param guid            Unique GUID of the MQ link
   * @param name            Name of MQ link parameter set (arbitrary key value, not used for MQ connection)
   * @param user            Name of user
   * @param passwd          Password of user
   * @param nConns          Number of connections to establish for the link
   * @param qmgr            Name of local Queue Manager to connect to
   * @param host            Host name of the server running the Queue Manager
   * @param port            Port of the server on which the Queue Manager is running
   * @param channel         MQSeries SVRCONN channel to use for connections
   * @param inboundLogQ     Name of logging queue for inbound MQ messages
   * @param outboundLogQ    Name of logging queue for outbound MQ messages
   * @param interfaceType   Interface type: refer to the following valid values:
   *                        MQ_BASE_JAVA_INTERFACE MQ_JMS_QUEUE_INTERFACE MQ_JMS_TOPIC_INTERFACE MQ_JMS_UNIF_INTERFACE
   *                        If the value is null MQ_BASE_JAVA_INTERFACE is assumed.
   * @param extraProps      Implementation-specific options (key/value pairs) for parameterization of the
   *                        underlying messaging provider or for other implementation-specific purposes.
   */
  public MQLinkParamsNFactory(String guid, String name, String user, String passwd, int nConns,
                              String qmgr, String host, Integer port, String channel,
                              String inboundLogQ, String outboundLogQ, Integer interfaceType, Hashtable extraProps) {
    super(guid, name, user, passwd, nConns, inboundLogQ, outboundLogQ);
    m_qmgr     = qmgr;
    m_host     = host;
    m_port     = port;
    m_channel  = channel;

    // m_interfaceType must be set before the extra properties are parsed, because propAsInteger
    // logs parse errors under logFacility(), which reads it. Only null is mapped to the default.
    // Any other value is kept, and every value other than 8, 9 or 10 is later treated as the base
    // Java interface.
    if(interfaceType==null)
      m_interfaceType = MQ_BASE_JAVA_INTERFACE;
    else
      m_interfaceType = interfaceType.intValue();

    // With no extra properties every optional field below stays null and getOptions() returns
    // null. The table itself is kept, not copied, so getOptions() sees later changes the caller
    // makes to it. It does not see values changed through the setters of this class.
    if(extraProps != null) {
      //extract extra properties
      m_extraProps = extraProps;
      // Every value is cast to String, so a table entry of another type, for example an Integer
      // under MQ_CCSID, throws ClassCastException here instead of being converted.
      m_ccsid = propAsInteger(extraProps, "MQ_CCSID");
      m_sendExit     = (String)extraProps.get("MQ_SENDEXIT");      // optional MQ send exit
      m_receiveExit  = (String)extraProps.get("MQ_RECEIVEEXIT");   // optional MQ receive exit
      m_securityExit = (String)extraProps.get("MQ_SECURITYEXIT");  // optional MQ security exit
      m_ccdtUrl = (String)extraProps.get("MQ_CCDTURL");            // URL specifying location of a CCDT (Client Channel Definition Table)
      m_sslCipherSuite = (String)extraProps.get("MQ_SSLCIPHERSUITE"); // mnemonic of the cipher suite used for an SSL MQ connection
      m_sslPeerName    = (String)extraProps.get("MQ_SSLPEERNAME");    // pattern for matching the identification information of the SSL server
      m_sslResetCount  =  propAsInteger(extraProps, "MQ_SSLRESETCOUNT"); /*Number of bytes sent and received over an SSL connection before the encryption-keys used for encryption of the data are renegotiated*/
      m_sslFipsRequired = propAsBoolean(extraProps, "MQ_SSLFIPSREQUIRED"); // specify whether only FIPS-approved encryption algorithms should be used
      m_sslCRL          = (String)extraProps.get("MQ_SSLCRL");

      // Exit init strings and Model A broker options are read only for the three JMS interface
      // types. With the base Java interface they stay null even when present in the table, unless
      // set through the setters.
      if(MQ_JMS_QUEUE_INTERFACE == m_interfaceType || MQ_JMS_TOPIC_INTERFACE == m_interfaceType || MQ_JMS_UNIF_INTERFACE == m_interfaceType) {
        // JMS interface specific:
        m_sendExitInit     = (String)extraProps.get("MQ_SENDEXITINIT");    // initialization info for optional MQ send exit
        m_receiveExitInit  = (String)extraProps.get("MQ_RECEIVEEXITINIT"); // initialization info for optional MQ receive exit
        m_securityExitInit = (String)extraProps.get("MQ_SECURITYEXITINIT"); // initialization info for optional MQ security exit
        // MQ JMS Model A:
        m_brokerConQ =  (String)extraProps.get("MQ_BROKERCONTROLQUEUE");
        m_brokerPubQ =  (String)extraProps.get("MQ_BROKERPUBQUEUE");
        m_brokerQMgr =  (String)extraProps.get("MQ_BROKERQUEUEMANAGER");
        m_brokerSubQ =  (String)extraProps.get("MQ_BROKERSUBQUEUE");
        m_jmsDurSubQ =  (String)extraProps.get(MgwConstants.LINK_OPT_MQJMS_DURSUBQ);

        // A missing or non-numeric value leaves the broker version or interval null. A bad value
        // is logged but does not fail construction.
        m_brokerVer  =  propAsInteger(extraProps, "MQ_BROKERVERSION");
        m_pubAckInt  =  propAsInteger(extraProps, "MQ_PUBACKINTERVAL");
      }
    }
  }


  /**
   * Parses a decimal integer option, and an absent key gives null. A value that does not parse
   * also gives null after being logged as message 212 with the key name. Examples are "1414 " with
   * a trailing space, or "99999999999", which overflows int. Callers therefore cannot tell bad
   * input from no input.
   */
  private Integer propAsInteger(Hashtable extraProps, String prop) {
    Integer retInt =null;
    String s = (String)extraProps.get(prop);
    if(null!=s) {
      try {
        retInt = new Integer(s);
      }
      catch(NumberFormatException nfEx ) {
        MgwLog.getMgwLogger().logMsgEx(logFacility(), 212, prop, nfEx);
      }
    }
    return retInt;
  } // propAsInteger


  /**
   * An absent key gives null. Otherwise the result is TRUE only for "true" in any letter case. Any
   * other text, such as "yes" or "1", gives FALSE, and unlike propAsInteger nothing is logged.
   */
  private Boolean propAsBoolean(Hashtable extraProps, String prop) {
    Boolean retBool=null;
    String s = (String)extraProps.get(prop);
    if(null!=s) {
      retBool = new Boolean(s);
    }
    return retBool;
  } // propAsBoolean


  /**
   * Set the mqseries queue manager
   * @param qmgr   queue manager name, e.g. 'mqm'
   */
  public void setQMgr(String qmgr)
  { m_qmgr=qmgr; }


  /**
   * Set the mqseries server machine
   * @param host   name of server machine, e.g. 'mqhost.example'
   */
  public void setHost(String host)
  { m_host=host; }


  /**
   * Set the mqseries server port
   * @param port   port of the mqseries server
   */
  public void setPort(Integer port)
  { m_port=port; }


  /**
   * Set the mqseries SVRCONN channel
   * @param channel  MQSeries SVRCONN channel
   */
  public void setChannel(String channel)
  { m_channel=channel; }


  /**
   * Set the mqseries ccsid
   * @param ccsid   MQSeries client ccsid
   */
  public void setCcsid(Integer ccsid)
  {m_ccsid = ccsid; }


  /**
   * Set the Java class name of a custom send exit
   * @param sendExit   Java class name of custom send exit
   */
  public void setSendExit(String sendExit)
  { m_sendExit=sendExit; }


  /**
   * Set the Java class name of a custom receive exit
   * @param receiveExit   Java class name of custom receive exit
   */
  public void setReceiveExit(String  receiveExit)
  { m_receiveExit = receiveExit; }


  /**
   * Set the Java class name of a custom security exit
   * @param securityExit Java class name of custom security exit
   */
  public void setSecurityExit(String securityExit)
  { m_securityExit = securityExit; }


  /**
   * Get the MQSeries queue manager
   * @return  queue_manager   name of queue manager
   */
  public String getQMgr()
  { return m_qmgr; }


  /**
   * Get the MQSeries server machine
   * @return  host   name of server machine
   */
  public String getHost()
  { return m_host; }


  /**
   * Get the MQSeries server port
   * @return  port   port of server
   */
  public Integer getPort()
  { return m_port; }


  /**
   * Get the MQSeries SVRCONN channel
   * @return  channel   name of MQSeries server channel
   */
  public String getChannel()
  { return m_channel; }


  /**
   * Get the interface type
   * @return interfaceType   Refer to the following valid values:
   *                         MQ_BASE_JAVA_INTERFACE|MQ_JMS_QUEUE_INTERFACE|MQ_JMS_TOPIC_INTERFACE|MQ_JMS_UNIF_INTERFACE
   */
  public int getInterfaceType()
  { return m_interfaceType; }


  /**
   * Get the mqseries ccsid
   * @return ccsid   MQSeries client ccsid
   */
  public Integer getCcsid()
  { return m_ccsid; }


  /**
   * Get the Java class name of an optional custom send exit
   * @return sendExit   Java class name of optional custom send exit
   */
  public String getSendExit()
  { return m_sendExit; }


  /**
   * Get the Java class name of an optional custom receive exit
   * @return receiveExit   Java class name of optional custom receive
   */
  public String getReceiveExit()
  { return m_receiveExit; }


  /**
   * Get the Java class name of a custom security exit
   * @return securityExit   Java class name of optional custom security exit
   */
  public String getSecurityExit()
  { return m_securityExit; }

  /**
   * Get the URL specifying location of a CCDT (Client Channel Definition Table)
   * @return ccdtUrl   CCDT URL such as 'http://localhost:8080/ccdt/ccdt.tab'
   */
  public String getCcdtUrl()
  { return m_ccdtUrl; }


  /**
   * Get the extra properties specified for this link
   * @return props
   */
  public Hashtable getOptions()
  { return m_extraProps; }


  /**
   * Set the initialization info for an optional custom send exit
   * @param sendExitInit   Initialization info for optional send exit
   */
  public void setSendExitInit(String sendExitInit)
  { m_sendExitInit=sendExitInit; }


  /**
   * Set the initialization info for an optional custom receive exit
   * @param receiveExitInit   Initialization info for optional receive exit
   */
  public void setReceiveExitInit(String receiveExitInit)
  { m_receiveExitInit = receiveExitInit; }


  /**
   * Set the initialization info for an optional custom security exit
   * @param securityExitInit Initialization info for optional security exit
   */
  public void setSecurityExitInit(String securityExitInit)
  { m_securityExitInit = securityExitInit; }


  /**
   * Get the initialization string for an optional custom send exit
   * @return sendExitInit   Initialization info for optional send exit
   */
  public String getSendExitInit()
  { return m_sendExitInit; }


  /**
   * Get the initialization string for an optional custom receive exit
   * @return receiveExitInit   Initialization info for optional receive exit
   */
  public String getReceiveExitInit()
  { return m_receiveExitInit; }


  /**
   * Get the initialization string for an optional custom security exit
   * @return securityExitInit   Initialization info for optional security exit
   */
  public String getSecurityExitInit()
  { return m_securityExitInit; }




  //MQSeries JMS support:
  /**
   * ControlQueue: Saves broker registrations
   * @param brokerConQ ControlQueue name
   */
  public void setBrokerControlQueue(String brokerConQ)
  { m_brokerConQ = brokerConQ; }


  /**
   * PublishQueue: A broker picks up PUB-messages to be published from this queue.
   * @param brokerPubQ PublishQueue name
   */
  public void setBrokerPubQueue(String brokerPubQ)
  { m_brokerPubQ = brokerPubQ; }


  /**
   * SubscriberQueue: Broker places published messages in this queue.
   * @param brokerSubQ SubscriberQueue name
   */
  public void setBrokerSubQueue(String brokerSubQ)
  { m_brokerSubQ = brokerSubQ; }


  /**
   * BrokerQueueManager: Queue manager where the above queues resides
   * @param brokerQMgr QueueManager name
   */
  public void setBrokerQueueManager(String brokerQMgr)
  { m_brokerQMgr = brokerQMgr; }


  /**
   * Set broker version: Numeric value for MQ JMS Model A
   * @param brokerVer Broker version
   */
  public void setBrokerVersion(Integer brokerVer)
  { m_brokerVer = brokerVer; }


  /**
   * Set the queue: queue name for durable subscription
   * @param jmsDurSubQ queue name for durable subscription
   */
  public void setJmsDurSubQueue(String jmsDurSubQ)
  { m_jmsDurSubQ = jmsDurSubQ; }


  /**
   * Set PubAckInterval: Numeric value for MQ JMS Model A
   * @param pubAckInt Interval for JMS model A
   */
  public void setPubAckInterval(Integer pubAckInt)
  { m_pubAckInt = pubAckInt; }


  /**
   * Get the brokerControlQueue
   * @return ControlQueue name
   */
  public String getBrokerControlQueue()
  { return m_brokerConQ; }


  /**
   * Get the brokerPubQueue
   * @return PublishQueue name
   */
  public String getBrokerPubQueue()
  { return m_brokerPubQ; }


  /**
   * Get the brokerSubQueue
   * @return SubscriberQueue name
   */
  public String getBrokerSubQueue()
  { return m_brokerSubQ; }


  /**
   * Get the brokerQueueManager
   * @return QueueManager name
   */
  public String getBrokerQueueManager()
  { return m_brokerQMgr; }


  /**
   * Get the broker version
   * @return Broker version
   */
  public Integer getBrokerVersion()
  { return m_brokerVer; }


  /**
   * Get the PubAckInterval
   * @return Interval for JMS model A
   */
  public Integer getPubAckInterval()
  { return m_pubAckInt; }


  /**
   * @return Value of attribute jmsDurSubQueue
   */
  public String getJmsDurSubQueue()
  { return m_jmsDurSubQ; }


  /**
   * Return the mnemonic of the cipher suite that is used for an SSL connection
   * @return value of property MQ.SSLCIPHERSUITE
   */
  public String getSslCipherSuite()
  { return m_sslCipherSuite; }


  /**
   * Return pattern for matching the identification information of the SSL server
   * @return value of property MQ.SSLPEERNAME
   */
  public String getSslPeerName()
  { return m_sslPeerName; }


  /**
   * Return value for the number of bytes sent and received over an SSL connection before
   * the encryption keys used in the connection are renegotiated.
   * @return value of property MQ.SSLRESETCOUNT
   */
  public Integer getSslResetCount()
  { return m_sslResetCount; }


  /**
   * Return flag for FIPS support for the SSL connection.
   * @return value of property MQ.SSLFIPSREQUIRED.
   */
  public Boolean getSslFipsRequired()
  { return m_sslFipsRequired; }


  /**
   * Get a location from where the certificate revocation list should be loaded.
   *   @return  value of property MQ.SSLCRL
   */
  public String getSslCRL() { return m_sslCRL; }


  /**
   * Creates a new link instance configured with the parameters of this link object.
   * This method is not intended to be used directly by applications.
   * @param maxThreads  Maximum number of agent worker threads; caps the link's messaging handle pool
   * @return            Instance of MsgLink (an MQLink or MQJmsLink instance)
   */
  @Override
  public MsgLink createMsgLink(int maxThreads) {
    // This three-way test must match logFacility(), so that link creation is logged under the same
    // facility as option parse errors for the same link.
    if (m_interfaceType == MQ_JMS_QUEUE_INTERFACE || m_interfaceType == MQ_JMS_TOPIC_INTERFACE || m_interfaceType == MQ_JMS_UNIF_INTERFACE) {
      MgwLog.getMgwLogger().log("MQJMS", msgLinkDescription(false));
      return(new MQJmsLink(this, maxThreads));
    }
    else {
      MgwLog.getMgwLogger().log("MQD", msgLinkDescription(false));
      return(new MQLink(this, maxThreads));
    }
  } // createMsgLink


  /** Description for a configured link instance */
  @Override
  public String msgLinkDescription(boolean shortDescr) {
    String descrBase;
    if(!shortDescr) {
      // Message 31 is the template used for the full description and 32 the one for the short
      // description. Both are then extended with message 34, and the combined text is used as a
      // MessageFormat pattern.
      descrBase = MgwLog.getMgwLogger().getMsg(31, "MQSeries");
    }
    else {
      descrBase = MgwLog.getMgwLogger().getMsg(32, "MQSeries");
    }

    descrBase += "\n" + MgwLog.getMgwLogger().getMsg(34);
    String interfaceType;
    if(m_interfaceType == MQ_JMS_QUEUE_INTERFACE) interfaceType = "JMS Queue interface";
    else if(m_interfaceType == MQ_JMS_TOPIC_INTERFACE) interfaceType = "JMS Topic interface";
    else if(m_interfaceType == MQ_JMS_UNIF_INTERFACE) interfaceType = "JMS unified interface";else interfaceType = "Base Java interface";
    // The argument order fixes placeholder indices {0} to {11}: name, interface type, queue
    // manager, channel, host, port, user, CCDT URL, cipher suite, connection count, inbound log
    // queue and outbound log queue. Reordering changes the printed text. Nullable values other
    // than the queue manager are replaced by empty strings. The port goes in as a String, so it
    // prints as 1414 rather than the locale-grouped 1,414 an Integer argument would give.
    return MessageFormat.format(descrBase, new Object[] {getName(), interfaceType, m_qmgr, MgwUtil.nvl(m_channel, ""), MgwUtil.nvl(m_host, ""), MgwUtil.nvl(m_port, "").toString(), MgwUtil.nvl(getUser(), ""), MgwUtil.nvl(getCcdtUrl(), ""), MgwUtil.nvl(getSslCipherSuite(), ""), new Integer(getConns()), MgwUtil.nvl(getInboundLogQ(), ""), MgwUtil.nvl(getOutboundLogQ(), "")});
  } // msgLinkDescription

  /** Returns logging facility for this factory */
  private String logFacility() {
    // Uses the same test as createMsgLink. It is called during construction, so it relies on
    // m_interfaceType being assigned first.
    if(m_interfaceType == MQ_JMS_QUEUE_INTERFACE || m_interfaceType == MQ_JMS_TOPIC_INTERFACE || m_interfaceType == MQ_JMS_UNIF_INTERFACE) {
      return "MQJMS";
    }
    else {
      return "MQD";
    }
  }


} // class MQLinkParamsNFactory
