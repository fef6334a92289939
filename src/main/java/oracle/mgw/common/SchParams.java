package oracle.mgw.common;

/**
 * Propagation schedule parameters for a link schedule
 * from a propagation source queue to a remote
 * destination queue (case sensitive) over a given
 * propagation driver.
 */
public class SchParams
{
  private String m_guid;
  private String m_schID;
  private String m_srcQName;
  private String m_destQName;
  /**
   * Held as an Integer, so it may be null; callers that unbox it must check first.
   */
  private Integer m_latency;
  private boolean m_isInbound;
  private boolean m_enabled;
  
  /**
   * Initializes the schedule params.
   * @param guid the unique GUID for the propagation driver
   * @param schID the schedule ID
   * @param srcQName the source queue
   * @param destQName the remote destination queue (case sensitive)
   * @param latency schedule latency
   * @param isInbound indicates the direction of the link hosted by this driver
   * @param enabled indicates whether the schedule is enabled
   */
  public SchParams(String guid, String schID,
                   String srcQName, String destQName, Integer latency,
                   boolean isInbound, boolean enabled)
  {
    m_guid = guid;
    m_schID = schID;
    m_srcQName = srcQName;
    m_destQName = destQName;
    m_latency = latency;
    m_isInbound = isInbound;
    // Initial state only. This class can switch a schedule on with enable() but offers no way to
    // switch it off again.
    m_enabled = enabled;
  }
  
  /**
   * Returns the GUID for for the propagation driver.
   * @return driver GUID
   */
  public String getGuid()
  {
    return m_guid;
  }
  
  /**
   * Returns the propagation schedule ID.
   * @return schedule ID
   */
  public String getScheduleID()
  {
    return m_schID;
  }
  
  /**
   * Returns the source queue for the link
   * the propagation driver is hosting.
   * @return source queue name
   */
  public String getSrcQueueName()
  {
    return m_srcQName;
  }

  /**
   * Returns the destination queue name at the remote side.
   * The queue name may include case sensitive aspects.
   * @return special destination queue name
   */
  public String getDestQueueName()
  {
    return m_destQName;
  }
  
  /**
   * Returns the latency at which the propagation schedule is
   * configured.
   * @return schedule latency
   */
  public Integer getLatency()
  {
    return m_latency;
  }

  /**
   * Returns the direction of the link, that is hosted
   * by the propagation driver.
   * @return true if inbound link; false otherwise (outbound)
   */
  public boolean isInbound()
  {
    return m_isInbound;
  }
  
  /**
   * Whether the schedule is enabled.
   * @return true if schedule is enabled
   */
  public boolean isEnabled()
  {
    return m_enabled;
  }

  /**
   * Enables the schedule.
   */
  public void enable()
  {
    // One-way change: nothing in this class sets m_enabled back to false.
    m_enabled = true;
  }
}
