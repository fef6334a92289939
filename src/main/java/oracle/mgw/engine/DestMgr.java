package oracle.mgw.engine;

import java.util.Hashtable;

import oracle.mgw.admin.AdminMgr;
import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.Event;
import oracle.mgw.common.EventHandler;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;
import oracle.mgw.drivers.aq.AQLinkMgr;

/**
 * Keeps two registries, each guarded by its own lock. Foreign destinations are indexed both by
 * destID@linkName and by guid, and native AQ queues are reference-counted by queue name.
 */
public class DestMgr implements EventHandler {
  // foreign system destinations: one map keyed by destID@linkName and the other keyed by foreignGuid
  // destData is not created by admin and is associated during getForeignDest  
  private Hashtable dest_foreign;     
  private Hashtable dest_foreignByGuid; 
  // native system destinations: one map keyed by queue name
  private Hashtable dest_aq;           
  private AdminMgr adminMgr;
  private AQLinkMgr aqLinkMgr;
  private MsgLink aqLink;
  private MsgLink aqJmsLink;
  private Object sync_foreign;        //sync for foreign dests
  private Object sync_aq;             //sync for aq queues
  private MgwLog logger;
  private static final String FACILITY = "Engine";


  public DestMgr(AdminMgr adminMgr, AQLinkMgr aqLinkMgr) {
    this.aqLinkMgr = aqLinkMgr;
    this.adminMgr = adminMgr;

    dest_foreign = new Hashtable();
    dest_foreignByGuid = new Hashtable();
    dest_aq = new Hashtable();
    
    sync_foreign = new Object(); 
    sync_aq = new Object(); 
    logger = MgwLog.getMgwLogger();   
  }
  
  //////////////////////////////////////////////////////////////////////////////
  //
  //                              Foreign Dests
  //
  //////////////////////////////////////////////////////////////////////////////
  
  // ======================== public DestData getForeignDest(String) ==========================
  /**
   * Get registered dest data for a foreign queue or topic based on the input destination key.
   * 
   * @param  destKey the key to retrieve the dest data
   * @return dest data for a foreign queue, or null if register fails
   * @exception  FatalException if no destination exists for the input key
   * 
   */
  public DestData getForeignDest(String destKey) throws FatalException {
    // Registration is lazy and happens under the lock, so only one caller registers a given
    // destination. If it fails, the error is logged, null is returned and ddata stays null, so the
    // next call tries again.
    synchronized (sync_foreign) {
      ForeignDestInfo destInfo = (ForeignDestInfo) dest_foreign.get(destKey);
      if (destInfo == null) {
        throw MgwUtil.FatalException(null, 424, destKey);
      }
      if (destInfo.ddata == null) {
        try {
          destInfo.ddata = destInfo.dlink.registerDestination(destInfo.dparams);
        } catch (GatewayException ge) {
          logger.logMsgEx(FACILITY, 434, destKey, destInfo.dparams.getNativeName(),
              ge);    
        }
      }
      
      return destInfo.ddata; 
    }
  }
  
  // addForeignDest
  public void addForeignDest(MsgLinkMgr msgLinkMgr, DestParams dparams) throws FatalException {
    MsgLink dlink = msgLinkMgr.getLinkByName(dparams.getLinkName());
    if (dlink == null) {
      throw MgwUtil.FatalException(null, 423, dparams.getLinkName());
    }
    
    synchronized (sync_foreign) {
      Object dobj;
      Object dobjByGuid;
      ForeignDestInfo info = new ForeignDestInfo(dparams, dlink, null);
      // For example, destID "Q1" on link "L1" gives the key "Q1@L1".
      String destKey = dparams.getDestID() + "@" + dparams.getLinkName();
      // Both maps are checked before either is written. A key or guid that is already present in
      // either map raises error 444.
      dobj =  dest_foreign.get(destKey);
      dobjByGuid =  dest_foreignByGuid.get(dparams.getGuid());
      if (dobj != null || dobjByGuid != null) {          
        throw MgwUtil.FatalException(null, 444, destKey, dparams.getGuid());
      }
      dest_foreign.put(destKey, info);
      dest_foreignByGuid.put(dparams.getGuid(), destKey);
    } //sync_foreign     
    
  }
  
  
  // removeForeignDest
  public String removeForeignDest(String guid) throws FatalException {
    synchronized (sync_foreign) {
      Object dobj = null;
      // The guid index drives removal. An unknown guid returns null and leaves both maps
      // unchanged.
      String destKey = (String)dest_foreignByGuid.remove(guid);
      if (destKey != null) {
        ForeignDestInfo info = (ForeignDestInfo) dest_foreign.remove(destKey);
        if (info == null) {
          throw MgwUtil.FatalException(null, 201, "unexpected null in DestMgr for " +
              destKey);
        }
        // Only a destination that getForeignDest managed to register is unregistered from its
        // link.
        if (info.ddata != null) {
          info.dlink.unregisterDestination(info.ddata);
        }
      }
      return destKey; 
    }
  }
  
  // ============ public MsgLink getForeignDestlink(String) =================
  // get a link for the foreign queue/topic
  public MsgLink getForeignDestLink(String destKey) throws FatalException {
    synchronized (sync_foreign) {
      ForeignDestInfo destInfo = (ForeignDestInfo) dest_foreign.get(destKey);
      if (destInfo == null) {
        throw MgwUtil.FatalException(null, 424, destKey);
      }
      return destInfo.dlink;
    }
  }
  
  
  //////////////////////////////////////////////////////////////////////////////
  //
  //                              Native Oracle AQ Dests 
  //
  //////////////////////////////////////////////////////////////////////////////
  
  // ================ public MsgLink getAqLink() ==================
  public MsgLink getAqLink() {
    // The link is fetched once and cached. A null result is fetched again on the next call.
    if (null == aqLink) {
      aqLink = aqLinkMgr.getNativeLink();
    }
    return aqLink;
  }
  
  // ================ public MsgLink getAqJmsLink() ==================
  public MsgLink getAqJmsLink() {
    if (null == aqJmsLink) {
      aqJmsLink = aqLinkMgr.getJmsLink();
    }
    return aqJmsLink;
  }
  
  // ============ public DestData getAQDest(String, boolean) ===================
  // registers the AQ queue on first use and counts references
  public DestData getAQDest(String aqName, boolean isJMS) {
    synchronized (sync_aq) {
      AQDestInfo info = (AQDestInfo) dest_aq.get(aqName);
      if (info == null) {
        info = new AQDestInfo(aqName, null, 0);
        dest_aq.put(aqName, info);
      }
      if (info.aqdata == null) {
        try {
          // use aqName as the guid.
          DestParams dparams = new DestParams(null, aqName, null, aqName, null, null);
          if(isJMS) {
            info.aqdata = getAqJmsLink().registerDestination(dparams);
          } else {
            info.aqdata = getAqLink().registerDestination(dparams);
          }
        } catch (GatewayException ge) {
          logger.logMsgEx(FACILITY, 434, aqName, aqName, ge);
        }
      }
      if (info.aqdata != null) {
        info.refCount++;
      }
      return info.aqdata;
    }
  }
  
  // ========== public void ungetAQDest(String,boolean)  ===========
  public void ungetAQDest(String aqName, boolean isJMS) throws FatalException {
    synchronized (sync_aq) {
      AQDestInfo info = (AQDestInfo) dest_aq.get(aqName);
      if (info == null) {
        throw MgwUtil.FatalException(null, 201, 
            "Missing AQ queue entry.");
      }
      // When the count reaches zero or below, the link chosen by isJMS unregisters the queue, so
      // it must match the flag used in getAQDest. The entry is then dropped, and the next
      // getAQDest registers again.
      info.refCount--;
      if (info.refCount <= 0) {
        if(isJMS) {
          getAqJmsLink().unregisterDestination(info.aqdata);
        } else {
          getAqLink().unregisterDestination(info.aqdata);
        }
        info.aqdata = null;
        dest_aq.remove(aqName);
      }
    }
  }


  ////////////////////////////////////////////////////////////////////////////// 
  // 
  //                                EventHandler IF  
  //
  ////////////////////////////////////////////////////////////////////////////// 

  public void handleEvent(Event evt) {  
  }

    
  
  //////////////////////////////////////////////////////////////////////////////
  //
  //                              helper classes
  //
  //////////////////////////////////////////////////////////////////////////////
  
  class ForeignDestInfo {
    /**
     * ddata stays null until the first successful getForeignDest.
     */
    DestParams dparams;
    MsgLink dlink;
    DestData ddata;
    
    ForeignDestInfo(DestParams dparams, MsgLink dlink, DestData ddata) {
      this.dparams = dparams;
      this.dlink = dlink;
      this.ddata = ddata;
    }    
  } //ForeignDestInfo
  
  
  /**
   * refCount counts getAQDest calls that returned data and have not yet been matched by
   * ungetAQDest.
   */
  class AQDestInfo {
    String aqname;
    DestData aqdata;
    int refCount;
    
    AQDestInfo(String aqname, DestData aqdata, int refCount) {
      this.aqname = aqname;
      this.aqdata = aqdata;
      this.refCount = refCount;
    }    
  } //AQDestInfo

}
