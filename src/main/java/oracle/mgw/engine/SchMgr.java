package oracle.mgw.engine;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.mgw.common.Event;
import oracle.mgw.common.EventHandler;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.SubParams;

/*
 *  Class for handling the actual registry of all schedules and for handling
 *  attributes related to schedules.
 */

public class SchMgr implements EventHandler
{
  /**
   * Maps schedule ID to SchData, while schs_guidNname maps GUID to schedule ID. Lookups by GUID go
   * through both maps.
   */
  private Hashtable schs_byname = new Hashtable();
  private Hashtable schs_guidNname = new Hashtable();
  private MgwLog logger;

  public SchMgr()
  {
    logger = MgwLog.getMgwLogger();
  }

  // Add schedule to registry. Both hash maps will be extended.
  public void addSch(SchData p) throws FatalException
  {
    // A GUID or schedule ID that is already registered raises fatal error 413.
    if (schs_guidNname.containsKey(p.m_guid))
      throw MgwUtil.FatalException(null, 413, p.m_guid);       
    if (schs_byname.containsKey(p.m_schID))
      throw MgwUtil.FatalException(null, 413, p.m_schID);       
    schs_guidNname.put(p.m_guid, p.m_schID);
    schs_byname.put(p.m_schID, p);
  }

  // Delete/unregister schedule. Found schedule is returned for further 
  // propagation. 
  public SchData delSchByGuid(String guid) throws GatewayException 
  {
    // An unknown GUID, or an ID missing from schs_byname, throws 426 rather than returning null,
    // so callers do not check for null.
    String schname = (String)schs_guidNname.remove(guid);
    if (schname == null)
      throw MgwUtil.GatewayException(null, 426, guid);

    SchData schData = (SchData)schs_byname.remove(schname);
    if (schData == null)
      throw MgwUtil.GatewayException(null, 426, schname);
    
    return schData;
  }
  
  // Get schedule with specified guid.
  public SchData getSchByGuid(String guid) throws GatewayException
  {
    String schname = (String)schs_guidNname.get(guid);
    if (schname == null)
      throw MgwUtil.GatewayException(null, 426, guid);
    
    SchData schData = (SchData)schs_byname.get(schname);
    if (schData == null)
      throw MgwUtil.GatewayException(null, 426, schname);    
    return schData;
  }
  /*
   * Check if the given subscriber gets registered with or within a schedule.
   *  If so, the SchData of the schedule is returned for further evaluation of the
   *  schedule. If subscriber is not registered within a schedule null is returned.
   */
  public SchData findScheduleForSub(SubParams p)
  {
    // The first schedule with the same source queue, destination queue and direction is returned.
    // If several match, which one comes first depends on Hashtable order.
    Enumeration sch_list = schs_byname.elements();
    while (sch_list.hasMoreElements())
    {
      SchData sch_data = (SchData)sch_list.nextElement();
      if (sch_data.m_srcQName.equals(p.getSrcQueueName()) &&
	         sch_data.m_destQName.equals(p.getDestQueueName()) &&
	         (sch_data.m_isInbound == p.isInbound()))
	       return sch_data;                          // schedule related to job found
    }
    return null;                                     // no schedule for subscriber found
  }
  
  // Implements handleEvent from EventHandler interface.
  public void handleEvent(Event ev)
  {
  }
}
