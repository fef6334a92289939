package oracle.mgw.common;

/**
 * Singleton wrapper class for the MGW engine and driver logging system. 
 * Sets up the user defined components of the Messaging Gateway engine for logging.
 * 
 */
public class MgwLog extends Log {

    // Singleton variable
    private static MgwLog s_logger = null;
     
    /**
     * Define the product code and the resource bundle.
     */
    private static final String PRODUCT_NAME = "MGW";
    private static final String MGW_RESOURCE_BUNDLE = "oracle.mgw.common.MgwBundle";
        
    /**
     * Log Levels.
     */
    public static final int LOGGING_ONLY = 0;
    /**
     * Levels are ordered from 0 to 4 and fit in the low four bits that setLogCompLevels()
     * separates out.
     */
    public static final int TRACE_LITE = 1;
    public static final int TRACE_HIGH = 2;
    public static final int TRACE_DEBUG = 3;
    public static final int TRACE_DEBUG_HIGH = 4;
   
    /**
     * Logging events.
     */
    public static final int LOG_EVENT_API_TRACE = (1 << 0);
    public static final int LOG_EVENT_API_TRACE_MSGLINK = (1 << 1);
    public static final int LOG_EVENT_OPHANDLE = (1 << 2);
    
    /**
     * Logging component bits, starting above the four level bits.
     */
    public static final int ENGINE = (1 << 4);
    public static final int ADMIN_MGR = (1 << 5);
    public static final int CFNOTIFIER = (1 << 6);
    public static final int CMNOTIFIER = (1 << 7);
    public static final int AQDRIVER = (1 << 8);
    public static final int MQDRIVER = (1 << 9);
    public static final int RVDRIVER = (1 << 10);
    public static final int MQJMSDRIVER = (1 << 11);
    public static final int AQJMSDRIVER = (1 << 12);
    public static final int AQLINKMGR = (1 << 13);
    /**
     * TEST sits far above the other components but is still covered by the Integer.MAX_VALUE mask
     * in setLogCompEvents().
     */
    public static final int TEST = (1 << 28);

    /**
     * Constructor that initializes parent Log class.
     * 
     * @param logFile name of the log file.
     * @param defaultLevel default logging level.
     * @param defaultEvents default event mask.
     * @param throwableWrap throwable wrapper passed to the parent Log.
     * @throws LogException if the parent Log cannot be initialized.
     */
    public MgwLog(String logFile, int defaultLevel, int defaultEvents, ThrowableWrap throwableWrap) throws LogException {
        // The parent must be initialized first (Java requires super() first), so the per-component
        // settings below are applied on top of it.
        super(PRODUCT_NAME, logFile, defaultLevel, MGW_RESOURCE_BUNDLE, throwableWrap);

        // initialize the logging configuration values
        int engineLevel = MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_ENGINE, defaultLevel);
        int adminMgrLevel = MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_ADMIN_MGR, defaultLevel);
        int cfNotifierLevel = MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_CFNOTIFIER, defaultLevel);
        int cmNotifierLevel = MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_CMNOTIFIER, defaultLevel);
        int aqDriverLevel = MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_AQDRIVER, defaultLevel);
        int rvDriverLevel = MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_RVDRIVER, defaultLevel);
        int mqDriverLevel = MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_MQDRIVER, defaultLevel);
        int mqJMSDriverLevel = MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_MQJMSDRIVER, defaultLevel);
        int aqJMSDriverLevel = MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_AQJMSDRIVER, defaultLevel);
        int aqLinkMgrLevel = MgwUtil.getIntProperty(MgwConstants.LOG_LEVEL_AQLINKMGR, defaultLevel);

        // LOG_EVENTS_ALL falls back to defaultEvents, and each per-component event property falls
        // back to allEvents. For example, setting only log_events.all=3 gives every component mask
        // 3 unless a component property overrides it.
        int allEvents = MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_ALL, defaultEvents);
        int engineEvents = MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_ENGINE, allEvents);
        int adminMgrEvents = MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_ADMIN_MGR, allEvents);
        int cfNotifierEvents = MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_CFNOTIFIER, allEvents);
        int cmNotifierEvents = MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_CMNOTIFIER, allEvents);
        int aqDriverEvents = MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_AQDRIVER, allEvents);
        int rvDriverEvents = MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_RVDRIVER, allEvents);
        int mqDriverEvents = MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_MQDRIVER, allEvents);
        int mqJMSDriverEvents = MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_MQJMSDRIVER, allEvents);
        int aqJMSDriverEvents = MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_AQJMSDRIVER, allEvents);
        int aqLinkMgrEvents = MgwUtil.getIntProperty(MgwConstants.LOG_EVENTS_AQLINKMGR, allEvents);

        // set the values on the logger
        if (engineLevel >= 0) {
            setLogLevel(engineLevel, ENGINE);
        }
        if (adminMgrLevel >= 0) {
            setLogLevel(adminMgrLevel, ADMIN_MGR);
        }
        if (cfNotifierLevel >= 0) {
            setLogLevel(cfNotifierLevel, CFNOTIFIER);
        }
        if (cmNotifierLevel >= 0) {
            setLogLevel(cmNotifierLevel, CMNOTIFIER);
        }
        if (aqDriverLevel >= 0) {
            setLogLevel(aqDriverLevel, AQDRIVER);
        }
        if (rvDriverLevel >= 0) {
            setLogLevel(rvDriverLevel, RVDRIVER);
        }
        if (mqDriverLevel >= 0) {
            setLogLevel(mqDriverLevel, MQDRIVER);
        }
        if (mqJMSDriverLevel >= 0) {
            setLogLevel(mqJMSDriverLevel, MQJMSDRIVER);
        }
        if (aqJMSDriverLevel >= 0) {
            setLogLevel(aqJMSDriverLevel, AQJMSDRIVER);
        }
        if (aqLinkMgrLevel >= 0) {
            setLogLevel(aqLinkMgrLevel, AQLINKMGR);
        }

        // set the event masks
        if (allEvents != 0) {
            setAllEventMask(allEvents);
        }
        if (engineEvents != 0) {
            setEventMask(engineEvents, ENGINE);
        }
        if (adminMgrEvents != 0) {
            setEventMask(adminMgrEvents, ADMIN_MGR);
        }
        if (cfNotifierEvents != 0) {
            setEventMask(cfNotifierEvents, CFNOTIFIER);
        }
        if (cmNotifierEvents != 0) {
            setEventMask(cmNotifierEvents, CMNOTIFIER);
        }
        if (aqDriverEvents != 0) {
            setEventMask(aqDriverEvents, AQDRIVER);
        }
        if (rvDriverEvents != 0) {
            setEventMask(rvDriverEvents, RVDRIVER);
        }
        if (mqDriverEvents != 0) {
            setEventMask(mqDriverEvents, MQDRIVER);
        }
        if (mqJMSDriverEvents != 0) {
            setEventMask(mqJMSDriverEvents, MQJMSDRIVER);
        }
        if (aqJMSDriverEvents != 0) {
            setEventMask(aqJMSDriverEvents, AQJMSDRIVER);
        }
        if (aqLinkMgrEvents != 0) {
            setEventMask(aqLinkMgrEvents, AQLINKMGR);
        }

    }

    /**
     * Creates the MGW logger if none exists yet.
     * @param logFile
     * @param defaultLevel
     * @param defaultEvents
     * @param throwableWrap
     * @throws LogException
     */
    public static void createLogger(String logFile, int defaultLevel, int defaultEvents, ThrowableWrap throwableWrap)
        throws LogException {
        // Only the first call creates a logger; later calls with different arguments are ignored.
        if (null == getLogger()) {
            setLogger(new MgwLog(logFile, defaultLevel, defaultEvents, throwableWrap));
        }
    }

    /**
     * Throws ClassCastException if the installed logger is a Log that is not an MgwLog; a null
     * logger is returned as null.
     */
    public static MgwLog getMgwLogger() {
        return (MgwLog) getLogger();
    }
    
    /**
     * Applies a combined level and component value to the current logger.
     */
    public void setLogCompLevels(int compLevels) {
        
        // the low four bits hold the log level
        int logLevel = compLevels & 0xF;
        
        // bits 4 through 30 hold the components
        int components = compLevels & 0x7FFFFFF0;
        // The low four bits are the level and bits 4..30 are components; the sign bit is dropped
        // by the mask. For example, 0x112 gives level 2 for ENGINE and AQDRIVER, while a plain 3
        // sets TRACE_DEBUG on every component.
        if (components == 0) {
            // if components are zero, then they want all, set all to this level
            setAllLogLevel(logLevel);
        }
        else {
            setLogLevel(logLevel, components);
        }
    }
    
    /**
     * Sets the event mask on the given components; zero means all components.
     * @param eventMask
     * @param components
     */
    public void setLogCompEvents(int eventMask, int components) {
        // Integer.MAX_VALUE sets bits 0..30, so every component bit, including TEST, receives the
        // mask.
        if (components == 0) {
            setEventMask(eventMask, Integer.MAX_VALUE);
        }
        else {
            setEventMask(eventMask, components);
        }
    }
    
    public boolean isTRACE_DEBUG(int subComponent) {
        return isLevel(TRACE_DEBUG, subComponent);
    }

    public boolean isTRACE_DEBUG(int subComponent, int event) {
        return isEventLevel(TRACE_DEBUG, subComponent, event);
    }

    public boolean isTRACE_DEBUG_HIGH(int subComponent) {
        return isLevel(TRACE_DEBUG_HIGH, subComponent);
    }

    public boolean isTRACE_DEBUG_HIGH(int subComponent, int event) {
        return isEventLevel(TRACE_DEBUG_HIGH, subComponent, event);
    }

    public boolean isTRACE_HIGH(int subComponent) {
        return isLevel(TRACE_HIGH, subComponent);
    }

    public boolean isTRACE_HIGH(int subComponent, int event) {
        return isEventLevel(TRACE_HIGH, subComponent, event);
    }

    public boolean isTRACE_LITE(int subComponent) {
        return isLevel(TRACE_LITE, subComponent);
    }

    public boolean isTRACE_LITE(int subComponent, int event) {
        return isEventLevel(TRACE_LITE, subComponent, event);
    }

    public boolean isEventSet(int subComponent, int event) {
        // Checks the event at LOGGING_ONLY (0), the lowest defined level.
        return isEventLevel(LOGGING_ONLY, subComponent, event);
    }

    // returns -1 if the property is unset, -2 if it is not a number
    private int getIntProperty(String propNameString) {
        int rc = -1;
        String propString = System.getProperty(propNameString);
        if (propString == null) {
            rc = -1;
        } else {
            try {
                rc = Integer.parseInt(propString);
            } catch (NumberFormatException nfe) {
                rc = -2;
            }
        }
        return rc;
    }

}
