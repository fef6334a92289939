/*
 * Records one AQ subscriber: an id, the queue it subscribes to, the agent's name, address and
 * protocol code, a subscriber type code, and an optional transformation and rule name. All values
 * are set once by the constructor and are read back through the getters and toTraceString.
 */
package oracle.mgw.drivers.aq;

/**
 * class to hold AQ Subscriber details.
 */
public class SubscriberData
{
  // basic subscriber data
  long   m_subsId;
  String m_queue;
  String m_agentName;
  String m_agentAddress;
  int    m_agentProtocol;
  int    m_subsType;
  String m_transformation;
  String m_ruleName;

  public SubscriberData(long subsId, String queue, String agentName, String agentAddress, int agentProtocol,
                        int subsType, String transformation, String ruleName) {
    m_subsId = subsId;
    m_queue = queue;
    m_agentName = agentName;
    m_agentAddress = agentAddress;
    m_agentProtocol = agentProtocol;
    m_subsType = subsType;
    m_transformation = transformation;
    m_ruleName = ruleName;
  }

  public long getSubscriberId(){ return m_subsId; }

  public String getQueue() { return m_queue; }

  public String getAgentName() { return m_agentName; }

  public String getAgentAddress() { return m_agentAddress; }
  
  public int getAgentProtocol() { return m_agentProtocol; }

  public int getSubscriberType() { return m_subsType; }

  public String getTransformation() { return m_transformation; }

  public String getRuleName() { return m_ruleName; }

  /**
   * A subscriber has a rule whenever the rule name is non-null, so even an empty string counts as
   * having one.
   */
  public boolean hasRule() { return (null != m_ruleName); }
  
  public String toTraceString() {
    StringBuffer sb = new StringBuffer(250);
    sb.append("AQ subscriber: ");
    sb.append("subsId=").append(m_subsId);
    sb.append(", agentName=").append(m_agentName);
    sb.append(", agentAddress=").append(m_agentAddress);
    sb.append(", agentProtocol=").append(m_agentProtocol);
    sb.append(", queue=").append(m_queue);
    sb.append(", subsType=").append(m_subsType);
    // Absent transformation or rule names are printed as the text null rather than left out, so
    // every trace line has the same fields.
    sb.append(", transformation=").append(m_transformation);
    sb.append(", ruleName=").append(m_ruleName);
    return sb.toString();
  }

}
