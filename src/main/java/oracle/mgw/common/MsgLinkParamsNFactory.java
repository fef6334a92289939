package oracle.mgw.common;

/**
 * Abstract class with common methods for message link parameters and the message
 * link factories they are associated with. Concrete instances are used
 * to obtain a concrete implementation for a MsgLink.
 */
public abstract class MsgLinkParamsNFactory
{  
  /**
   * Unique identifier of the link, returned by getGuid.
   */
  protected String link_guid;
  protected String link_name;
  protected String link_user;
  /**
   * The password is held in plain form. It must stay out of msgLinkDescription and any trace
   * output.
   */
  protected String link_passwd;
  /**
   * The number of connections to establish per link. No range check is done here.
   */
  protected int link_nConns;
  protected String link_inboundLogQ;
  protected String link_outboundLogQ;
  
  /**
   * Creates link parameters and link factory.
   * @param guid The unique GUID for the message link
   * @param name message link name
   * @param user user name for the message link
   * @param passwd password for the message link
   * @param nConns number of connections to establish per message link
   * @param inboundLogQ logging queue name for inbound messages
   * @param outboundLogQ logging queue name for outbound messages
   */
  public MsgLinkParamsNFactory(String guid, String name,
                               String user, String passwd, int nConns,
                               String inboundLogQ, String outboundLogQ)
  {
    link_guid = guid;
    link_name = name;
    link_user = user;
    link_passwd = passwd;
    link_nConns = nConns;
    link_inboundLogQ = inboundLogQ;
    link_outboundLogQ = outboundLogQ;
  }
  
  /**
   * Returns the GUID for the message link. This attribute serves
   * as a unique identifier for the message link.
   * @return GUID attribute for the message link.
   */
  public String getGuid()
  {
    return link_guid;
  }
  
  /**
   * Gets the message link name.
   * @return message link name.
   */
  public String getName()
  {
    return link_name;
  }
  
  /**
   * Gets the user name to use when establishing the message link.
   * @return user name for the message link task.
   */
  public String getUser()
  {
    return link_user;
  }
  
  /**
   * Gets the password to use when establishing the message link.
   * @return password for the message link task.
   */
  public String getPassword()
  {
    return link_passwd;
  }

  /**
   * Gets the number of connections that will be established for
   * the message link.
   * @return number of connections for the message link task.
   */
  public int getConns()
  {
    return link_nConns;
  }

  /**
   * Gets the inbound logging queue name.
   * @return name of inbound logging queue name
   */
  public String getInboundLogQ()
  {
    return link_inboundLogQ;
  }
  
  /**
   * Gets the outbound logging queue name.
   * @return name of outbound logging queue name
   */
  public String getOutboundLogQ()
  {
    return link_outboundLogQ;
  }
  
  /**
   * Returns a concrete instance of a MsgLink with
   * this attributes represented by the this instance.
   * @param connId the identifier for this message link instance.
   * @return the factory implemented message link
   */
  public abstract MsgLink createMsgLink(int connId);
  
  /**
   * Returns a description of this message link parameters in human readable form.
   * The default implementation returns null and should be overridden in the
   * concrete derived classes implementing a given message link.
   * It is recommended to include only non sensitive attributes in the
   * generated description. NEVER include any authentication related attributes.
   * @param verbose indicates that a verbose description should be returned
   * @return message link parameters in human readable form,
   *         null if no such information is available
   */
  public String msgLinkDescription(boolean verbose)
  {
    // Returns null by default, so callers must handle a missing description. Overrides must never
    // include link_user credentials or link_passwd.
    return null;
  }
  
}
