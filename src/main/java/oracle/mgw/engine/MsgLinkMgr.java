/*
 * Registry of message links, looked up by name or by guid through two maps that point guid to name
 * and name to link. addLink fills both maps, while alterLink and delLink resolve the guid to a
 * name first. handleEvent sends admin events to one named link, falling back to the AQ link
 * manager, or to every link plus that manager. shutdown closes every registered link and the AQ
 * manager's links. Each method that touches the maps is synchronized on the instance, so the two
 * maps are changed together.
 */
package oracle.mgw.engine;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.mgw.common.Event;
import oracle.mgw.common.EventHandler;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.drivers.aq.AQLinkMgr;

/**
 * This class manages a hashtable of MsgLinks, looked up by name or guid.
 */

class MsgLinkMgr implements EventHandler
{
    // MessageLink Hashtable
    private Hashtable nameLinks;
    // GUID name Hashtable
    private Hashtable guidNname;
    // AQ Processing Handler Object
    private AQLinkMgr aqLinkMgr;
    private MgwLog    logger;
    
    private static final String FACILITY = "Engine";
    
    // Event Variables
    protected static final String EVO_LINK_NAME = "LINKNAME";

    /**
     * aqLinkMgr stays null until setAQLinkMgr; handleEvent and shutdown skip it while it is null.
     */
    protected MsgLinkMgr()
    {
        nameLinks = new Hashtable();
        guidNname = new Hashtable();
        aqLinkMgr = null;
        logger = MgwLog.getMgwLogger();
    }

    protected AQLinkMgr getAQLinkMgr()
    { return aqLinkMgr; }

    protected void setAQLinkMgr(AQLinkMgr aqLinkMgr)
    { this.aqLinkMgr = aqLinkMgr; }

    protected synchronized MsgLink getLinkByName(String linkName)
    {
        MsgLink link = 
            (MsgLink)(nameLinks.get(linkName));
        return link;
    }

    /**
     * Two-step lookup; an unknown guid, or a guid whose name has no link, yields null.
     */
    protected synchronized MsgLink getLinkByGuid(String linkGuid)
    {
        MsgLink retlink = null;
        String linkName = (String)(guidNname.get(linkGuid));
        if (linkName != null)
            retlink = (MsgLink)(nameLinks.get(linkName));
        return retlink;
    }

	protected synchronized void addLink(MsgLinkParamsNFactory params, 
                                        int maxThreads)
        throws FatalException
    {
        MsgLink retlink = null;

        // Check for existing link with same linkGuid or linkName 
        if ( guidNname.get(params.getGuid()) != null || 
		     nameLinks.get(params.getName()) != null )
            throw MgwUtil.FatalException(null, 443, 
                                    params.getName(), params.getGuid());

        // The duplicate check above runs first, so a clash on either name or guid throws 443
        // before any link is created. Both maps are then filled together, keeping every registered
        // guid pointed at a name present in nameLinks.
        retlink = params.createMsgLink(maxThreads);
        guidNname.put(params.getGuid(), params.getName());
        nameLinks.put(params.getName(), retlink);

        logger.logMsg(FACILITY, 4, params.getName());
    }

    /**
     * Method to update a link.
     * 
     * @param params
     */
    protected synchronized void alterLink(MsgLinkParamsNFactory params)
    {
        // An unknown guid is only logged with 423, not thrown, unlike addLink.
        String linkName = (String)guidNname.get(params.getGuid());
        if (linkName == null)
        {
            logger.logMsg(FACILITY, 423, params.getGuid());
            return;
        }
        MsgLink link = (MsgLink)(nameLinks.get(linkName));
        link.alterLinkParams(params);
            
        logger.logMsg(FACILITY, 6, linkName);
    }

    /**
     * Method to delete a link.
     * 
     * @param linkGuid
     */
    protected synchronized void delLink(String linkGuid)
    {
        // The guid entry is removed first to find the name; the link is closed only after it has
        // left both maps.
        String linkName = (String)guidNname.remove(linkGuid);
        if (linkName == null)
        {
            logger.logMsg(FACILITY, 423, linkGuid);
            return;
        }
        MsgLink retlink = (MsgLink)nameLinks.remove(linkName);

        retlink.close();
                
        logger.logMsg(FACILITY, 5, linkName);
    }

    @Override
    public synchronized void handleEvent(Event event )
    {
	    if (( null != event ))
	    {
	        event.getEventName();
            
	        int evType = event.getEventType();
            String linkName = null;
            // event type 2: admin event
            if ( evType == 2 )
            {
                Hashtable evonvs = (Hashtable)event.getEventData();
                if ( null != evonvs )
                    linkName = (String)evonvs.get( EVO_LINK_NAME );
            }
            
            // A null name covers non-admin events and admin events without a LINKNAME entry;
            // these, and "all" in any case, go to every link and to the AQ manager.
            if ( (null == linkName) ||
                 "all".equalsIgnoreCase(linkName) )
            {
                Enumeration e = nameLinks.elements();
                while (e.hasMoreElements() )
                {
				    ( (MsgLink)e.nextElement() ).handleEvent(event);
				}
                if ( null != aqLinkMgr )
                    aqLinkMgr.handleEvent(event);
            }
            else
            {
                // Falls back to the AQ manager's links; a name found in neither place drops the
                // event silently.
                MsgLink link = getLinkByName(linkName);
                if (null == link && null != aqLinkMgr )
                    link = aqLinkMgr.getLinkByName(linkName);
                
                if ( null != link )
                    link.handleEvent(event);
            }
		}
	}
    
    /**
     * Closes the links but leaves both maps filled.
     */
    protected synchronized void shutdown()
    {
        Enumeration e = nameLinks.elements();

        while (e.hasMoreElements())
            ((MsgLink)e.nextElement()).close();

        if (aqLinkMgr != null)
            aqLinkMgr.closeLinks();
    }

}
