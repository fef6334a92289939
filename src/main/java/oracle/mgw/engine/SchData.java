package oracle.mgw.engine;

import oracle.mgw.common.SchParams;

/*
***  Data container for a single schedule. 
*/

public class SchData
{
  protected String  m_guid;          // internal GUID of schedule
  protected String  m_schID;         // schedule ID
  protected String  m_srcQName;      // source queue name  
  protected String  m_destQName;     // destination queue name  
  /**
   * Latency in seconds; callers multiply it by 1000 for milliseconds. Null means the default
   * polling interval.
   */
  protected Integer m_latency;       // latency as specified in schedule
  protected boolean m_isInbound;     // flag indicating inbound schedule
  /**
   * Changed directly by NotifHandler when the schedule is enabled or disabled.
   */
  protected boolean m_enabled;       // flag indicating if schedule is enabled
  
 /*
 ***  Constructor. Get attributes as specified in parameter object.
 */
   public SchData (SchParams p)
   {
     m_guid        = p.getGuid();
     m_schID       = p.getScheduleID();
     m_srcQName    = p.getSrcQueueName();
     m_destQName   = p.getDestQueueName();
     m_latency     = p.getLatency();
     m_isInbound   = p.isInbound();
     m_enabled     = p.isEnabled();   
   }
   
  protected Integer getSchLatency()
  {
      return m_latency;
  }
  protected void setSchLatency(Integer latency)
  {
      m_latency = latency;
  }
}
