package oracle.mgw.admin;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.mgw.admin.sqlj.MgwMqseriesProperties;
import oracle.mgw.admin.sqlj.MgwProperties;
import oracle.mgw.admin.sqlj.MgwProperty;
import oracle.mgw.admin.sqlj.MgwTibrvProperties;
import oracle.mgw.admin.sqlj.MgwiForeignQueue;
import oracle.mgw.admin.sqlj.MgwiMsgLink;
import oracle.mgw.admin.sqlj.MgwiSchedule;
import oracle.mgw.admin.sqlj.MgwiSubscriber;
import oracle.mgw.common.ApiTrace;
import oracle.mgw.common.DBParams;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.SchParams;
import oracle.mgw.common.SubParams;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.aq.AQLinkParamsNFactory;
import oracle.mgw.drivers.mq.MQLinkParamsNFactory;
import oracle.mgw.drivers.rv.RVLinkParamsNFactory;
import oracle.mgw.engine.Agent;
import oracle.mgw.engine.AgentParams;
import oracle.mgw.engine.Config;

/**
 * Class AdminMgr manages all data interactions with the SYS.MGW$ dictionary tables used for 
 * agent configuration and status.
 */
public class AdminMgr {
    private final static String FACILITY = "AdminMgr";

    private Trace m_tracer;
    private ApiTrace m_apiTracer;
    private Agent m_agent;
    private Connection m_conn = null;
    private String m_connString;
    private DBParams m_dbparams;
    
    /**
     * These loaders are bound to m_conn and are rebuilt by checkAndResetConnection whenever the
     * connection is replaced.
     */
    private MgwiMsgLink m_staticLink;
    private MgwiForeignQueue m_staticQ;

    private MgwiSubscriber m_staticSub;
    private MgwiSchedule   m_staticSched;

    /**
     * Starts true and is cleared by getMgwInfo, which then returns the cached fields on every
     * later call.
     */
    private boolean m_mgwInfoNotObtained = true;
    private AgentParams m_ap;
    private String m_mgwguid;
    private int m_mgwjob;
    private int m_dbinst;

/**
 * Shared SQL for setSubStatistic. The GUID parameter is bound as raw bytes, not as the hex string.
 */
private static final String s_subStateStmt =
                  "update sys.mgw$_subscribers set curr_prop_msgs = ?,curr_exq_msgs = ? where guid = ?";

    /**
     * AdminMgr Constructor
     * 
     * @param DBParams dbParams
     * @param Agent agent
     */
    public AdminMgr(DBParams dbParams, Agent agent)
                            throws MgwAdminException
    {
        String methodName = "AdminMgr";
        m_tracer = new Trace(MgwLog.getLogger(), MgwLog.ADMIN_MGR,
                                                         FACILITY, methodName);
        m_apiTracer = new ApiTrace(m_tracer, 
                               ApiTrace.DEFAULT_ENTRY_LEVEL,
                               ApiTrace.DEFAULT_ENTRY_EVENT,
                               ApiTrace.DEFAULT_EXIT_LEVEL,
                               ApiTrace.DEFAULT_EXIT_EVENT);

        m_dbparams = dbParams;
        m_connString = AdminUtil.getConnectionString(m_dbparams);
        m_agent = agent;
        String errRsn;
        
        // try to connect to DB
        try 
        {
            m_tracer.log("Connecting to database using connect string = " + m_connString);
            
            // A null connection forces checkAndResetConnection to open a new connection and build
            // the loaders.
            m_conn = null;
            checkAndResetConnection();
        }
        catch (SQLException ex) 
        {
            int msgId = 241;
            errRsn = m_tracer.getLogger().getMsg(msgId, String.valueOf(ex.getErrorCode()), m_connString);
            AdminUtil.packageSQLError(m_tracer, ex, msgId, errRsn);
        }
    } // AdminMgr

    /**
     * This method provides all of the configuration data which is governing the MQS 
     * Agent including the following:
     * * AgentParams Object
     * * Links Vector
     * * Destinations Vector
     * * Subscribers Vector
     * * Schedules Vector
     * 
     * May throw an exception if it was unable to retrieve the information from 
     * the database.
     * 
     * Return a Config object with instances of the above members.
     * 
     * @return Config
     */
    public Config getConfig() throws MgwAdminException
    {
        m_apiTracer.methodEntry("getConfig");

        Config cf = new Config();

        try
        {
            // at start of configuration retrieval - set transaction isolation to serializable
            m_conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);

            // Java properties are applied before the links are built, so link factories created
            // below already see them.
            setAgentJavaProps();

            cf.agentParams = getAgentParams();

            // get links, foreign queues and subscribers for this agent
            cf.links = getLinks();
            cf.dests = getForeignQueues(cf.links);
            cf.subscribers = getSubscribers();
            cf.schedules = getSchedules();

            // need to commit at this point to apply new isolation level
            m_conn.commit();
            // The isolation level is switched back only after the commit has ended the
            // serializable transaction. Later status updates and statistics then run at read
            // committed.
            m_conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

            // Statement caching is turned on only after configuration loading, with a cache of one
            // statement. pSetSubInfo opts its statements out of the cache.
            if (MgwConstants.isStatementCaching())
            {
                ((OracleConnection)m_conn).setImplicitCachingEnabled(true);
                ((OracleConnection)m_conn).setStatementCacheSize(1);

                if (m_tracer.isLevel(1))
                    m_tracer.trace("JDBC statement caching enabled", 1);
            }
        } 
        catch (SQLException ex)
        {
            AdminUtil.packageSQLError(m_tracer, ex, 600, null);
        }

        m_apiTracer.methodExit("getConfig");

        return cf;
    } // getConfig

    /**
     * Modify the Connection Info.
     * 
     * Attempts to close the existing connection and to get a new connection based on the
     * new connection info.
     * Shuts the agent down if unable to close the old or open the new connection.
     * 
     */
    public synchronized void setConnectionInfo(DBParams dbParams)
    {
        m_apiTracer.methodEntry("setConnectionInfo");

        m_dbparams = dbParams;
        String errRsn;
        int msgId;

        try
        {
            // The new connect string is computed before the old connection closes, so an error
            // message names the connection being attempted. Closing first makes
            // checkAndResetConnection reconnect with the new parameters.
            m_connString = AdminUtil.getConnectionString(m_dbparams);
            if (m_conn != null)
                m_conn.close();
            checkAndResetConnection();

            if(m_tracer.isLevel(1))
            {
                StringBuffer buf = new StringBuffer(m_connString.length()+25);
                buf.append("reset connection: ").append(m_connString);
                m_tracer.trace(buf.toString(),1);
            }
        }
        catch(SQLException ree)
        {
            msgId = 241;
            errRsn = m_tracer.getLogger().getMsg(msgId, String.valueOf(ree.getErrorCode()), m_connString);

            int errType = AdminUtil.classifySQLException(ree);

            // Errors classified as type 1 shut the agent down with mode 2, and every other SQL
            // error uses mode 5.
            if (errType == MgwAdminException.ERROR_DB_SHUTDOWN)
                m_agent.shutdown(errRsn, ree, MgwConstants.SHUTDOWN_DBSHUTDOWN_ERR);
            else
                m_agent.shutdown(errRsn, ree, MgwConstants.SHUTDOWN_ERROR);
        }
        catch(MgwAdminException mge)
        {
            m_agent.shutdown(mge.getReason(), mge);
        }
        m_apiTracer.methodExit("setConnectionInfo");
    } // setConnectionInfo


    /**
     * Update the following information in the MGW$_SUBSCRIBERS table for the 
     * specified subscriber state:
     *  * num_fails 
     *  * err_time 
     *  * err_message
     * 
     * May throw an exception for the following reasons:
     * * unable to acquire database information
     * * incorrect subscriber row identifier
     *   
     * @param String arg_GUID The GUID of the subscriber which is to be updated.
     * @param int numFails as per the database definition of the table, field NUM_FAILS.
     * @param String errMessage string used if there was an error, is errMessage field for 
     *        the specified subscriber row. If null then error message field will be null
     *        and current time will be null as well.
     * 
     * @return void
     */
    public void setSubInfo(String arg_GUID, int numFails, String errMessage)
                                          throws MgwAdminException
    {
        Timestamp cTime = null;
        // Passing no message clears the error: both err_message and err_time are written as null.
        if (errMessage != null)
            cTime = new Timestamp(System.currentTimeMillis());

        pSetSubInfo(arg_GUID, null, numFails, errMessage, cTime);
    } // setSubInfo

    /**
     * Update the following information in the MGW$_SUBSCRIBERS table for the 
     * specified subscriber state:
     *  * num_fails 
     *  * err_time
     *  * err_message
     *  * config_state (only if confStat is not null)
     * 
     * May throw an exception for the following reasons:
     * * unable to acquire database information
     * * unable to write database information - example violated database constraint
     * * incorrect subscriber row identifier
     * 
     * @param String arg_GUID The GUID of the subscriber which is to be updated.
     * @param Integer confStat new configuration state, or null to leave it unchanged.
     * @param int numFails as per the database definition of the table, field NUM_FAILS.
     * @param String errMessage string used if there was an error, is errMessage field for 
     *        the specified subscriber row.
     * @param Timestamp cTime the error time
     * 
     * @return void
     */
    synchronized void pSetSubInfo(String arg_GUID, Integer confStat,
                              int numFails, String errMessage, Timestamp cTime) 
                              throws MgwAdminException
    {
        m_apiTracer.methodEntry("pSetSubInfo");

        String errRsn;
        String setStr = "update sys.mgw$_subscribers set num_fails = ?,err_time = ?," +
                            "err_message = ? where guid = ?";

        // A null GUID is rejected before any database work, so nothing is rolled back.
        if (arg_GUID== null)
        {
            throw new MgwAdminException(201,
                                        "subscriber GUID is null");
        }

        PreparedStatement putStmt = null;
        try 
        {
            checkAndResetConnection();

            // update subscriber state information associated with arg_GUID;
            // num_fails, err_time & err_message are always set together
            if (confStat == null)
                setStr = "update sys.mgw$_subscribers set num_fails = ?,err_time = ?," +
                            "err_message = ? where guid = ?";
            else
                setStr = "update sys.mgw$_subscribers set num_fails = ?,err_time = ?," +
                        "err_message = ?,config_state = ?  where guid = ?";

		    // Disable implicit caching
		    putStmt = m_conn.prepareStatement(setStr);
		    ((OraclePreparedStatement) putStmt).setDisableStmtCaching(true);

            // Parameters 1 to 3 are the same in both statement forms. The GUID is parameter 4, or
            // parameter 5 when config_state is also set.
            putStmt.setInt(1, numFails);
            putStmt.setTimestamp(2,cTime);
            putStmt.setString(3,errMessage);
            if (confStat != null) 
            {
                putStmt.setInt(4,confStat.intValue());
                // GUIDs travel as hex strings in the agent and are converted to raw bytes to match
                // the guid column. getMgwInfo reads the gateway GUID back with rawtohex.
                putStmt.setBytes(5, MgwUtil.hexToBytes(arg_GUID));
            }
            else
                putStmt.setBytes(4, MgwUtil.hexToBytes(arg_GUID));
            putStmt.execute();

            // Each update commits on its own, so a later failure never undoes it.
            m_conn.commit();
        }
        catch (SQLException ex) 
        {
            try 
            {
                m_conn.rollback();
            }
            catch (SQLException e2) // ignore
            {} 
            int msgId = 601;
            errRsn = m_tracer.getLogger().getMsg(msgId, arg_GUID);
            AdminUtil.packageSQLError(m_tracer, ex, msgId, errRsn);
        }
        finally
        {
            try 
            {
                if (putStmt != null)
                    putStmt.close();
                putStmt = null;
            }
            catch (SQLException ignored) {}
        }

        m_apiTracer.methodExit("pSetSubInfo");
    } // pSetSubinfo

    /**
     * Update the following information in the MGW$_SUBSCRIBERS table for the 
     * specified subscriber state:
     * * numPropMsgs
     * * numQueuedMsgs
     * 
     * May throw an exception for the following reasons:
     * * unable to acquire database information
     * * unable to write database information - example violated database constraint
     * * incorrect subscriber row identifier
     * 
     * @param String arg_GUID The GUID of the subscriber which is to be updated.
     * @param int numPropMsgs 
     * @param int numExQMsgs 
     * 
     * @return void
     */
    public synchronized void setSubStatistic(String arg_GUID,
                  int numPropMsgs, int numExQMsgs) throws MgwAdminException
    {
        m_apiTracer.methodEntry("setSubStatistic");

        PreparedStatement stmt = null;

        String errRsn;
        if (arg_GUID == null)
        {
            throw new MgwAdminException(201,
                                        "subscriber GUID is null");
        }
        try
        {
            checkAndResetConnection();

            // update subscriber statistics associated with arg_GUID
            stmt = m_conn.prepareStatement(s_subStateStmt);

            stmt.setInt(1, numPropMsgs);
            stmt.setInt(2, numExQMsgs);
            stmt.setBytes(3, MgwUtil.hexToBytes(arg_GUID));

            stmt.execute();
            m_conn.commit();
            
        }
        catch (SQLException ex)
        {
            try 
            {
                m_conn.rollback();
            }
            catch (SQLException e2) // ignore
            {} 
            int msgId = 601;
            errRsn = m_tracer.getLogger().getMsg(msgId, arg_GUID);
            AdminUtil.packageSQLError(m_tracer, ex, msgId, errRsn);
        }
        finally
        {
            try 
            {
                if (stmt != null)
                    stmt.close();
                stmt = null;
            }
            catch (SQLException ignored) {}
        }

        m_apiTracer.methodExit("setSubStatistic");
    } // setSubStatistic

    /**
     * Update the following information in the MGW$_GATEWAY table for this agent:
     * * agent_status
     *   
     * May throw an exception for the following reasons:
     * * unable to acquire database information
     * * unable to write database information - example violated database constraint
     * * the agent was stopped or its job instance changed
     * 
     * @param int status the new agent status.
     * 
     * @return void
     */
    public synchronized void setAgentStateInfo(int status, String msg)
              throws MgwAdminException
    {
        m_apiTracer.methodEntry("setAgentStateInfo");

        String errRsn;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            /* 
             * Select agent status and job instance for update, locking the
             * gateway row of this agent.
             */ 
            String strSelect =
                "select agent_status, job_instance_id from sys.mgw$_gateway where agent_name=? for update";

            int errNumber = 0;
            int errType   = -1;
            checkAndResetConnection();
            stmt = m_conn.prepareStatement(strSelect);
            stmt.setString(1, m_agent.getAgentName());
            rs = stmt.executeQuery();

            // The for update locks this agent's gateway row until the commit or rollback below.
            // This keeps a concurrent stop or job change from slipping in between the check and
            // the update.
            if (rs.next()) 
            {
                // Status 6 is reported as error 609 with error type 2.
                if (rs.getInt("agent_status") == 6)
                {
                    errNumber = 609;
                    errType = MgwAdminException.ERROR_BROKEN_AGENT;
                }
                // The job check runs second, so when both checks fail, error 610 with type 4 is
                // the one thrown.
                if (! m_agent.getJobId().equals(rs.getString("job_instance_id")))
                {
                    errNumber = 610;
                    errType = MgwAdminException.ERROR_ROGUE_AGENT;
                }
                if (errNumber != 0) 
                {
                    errRsn = m_tracer.getLogger().getMsg(errNumber);
                    try 
                    {
                        // The rollback releases the row lock before the exception leaves the
                        // method.
                        m_conn.rollback();
                    }
                    catch (SQLException e) 
                    {
                        m_tracer.exception(e);
                        AdminUtil.packageSQLError(m_tracer, e,errNumber, errRsn);
                    }
                    throw new MgwAdminException(errNumber, errRsn, errType);
                }
            }

            // If no gateway row exists, the checks are skipped and the update below matches no
            // rows, which is not treated as an error.
            stmt.close();
            stmt = null;
            final String setStr =
                "update sys.mgw$_gateway set agent_status = ? where agent_name = ?";

            // update agent status
            stmt = m_conn.prepareStatement(setStr);
            stmt.setInt(1, status);
            stmt.setString(2, m_agent.getAgentName());
            stmt.execute();
            // This commit both stores the status and releases the row lock taken by the select.
            m_conn.commit();
        }
        catch (SQLException ex) 
        {
            try 
            {
                m_conn.rollback();
            }
            catch (SQLException e2) // ignore
            {} 
            int msgId = 602;
            AdminUtil.packageSQLError(m_tracer, ex, msgId, null);
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                rs = null;
            }
            catch (SQLException ignored) {}

            try 
            {
                if (stmt != null)
                    stmt.close();
                stmt = null;
            }
            catch (SQLException ignored) {}
        }

        m_apiTracer.methodExit("setAgentStateInfo");
    } // setAgentStateInfo


    /**
    * Method getMgwComponentVersion gets MGW component version from 
    * SYS.MGW utility package.
    *
    * @return the version string
    */
   public synchronized String getMgwComponentVersion() throws MgwAdminException
   {
       // The PL/SQL function result is bound as parameter 1 and read back as a VARCHAR.
       String sql = "begin ?:=sys.mgwi_admin.mgw_component_version; end;";
       OracleCallableStatement cs = null;
       String vstr = null;

       try
       {
           checkAndResetConnection();

           cs = (OracleCallableStatement)m_conn.prepareCall(sql);
           cs.registerOutParameter(1, Types.VARCHAR);
           cs.execute();
           vstr = cs.getString(1);
           // The commit ends the transaction opened by the call, so no open transaction is left on
           // the shared connection.
           m_conn.commit();
       }
       catch (SQLException ex)
       {
           try 
           {
               m_conn.rollback();
           }
           catch (SQLException e2) { }  // ignore

           int msgId = 608;
           AdminUtil.packageSQLError(m_tracer, ex, msgId, null);
       }
       finally
       {
           try 
           {
               if (cs != null)
                   cs.close();
               cs = null;
           }
           catch (SQLException ignored) {}
       }

       return vstr;
   } // getMgwComponentVersion

 /**
 * Retrieves and fills up private data members with:
 * * AgentParams
 * * mgwGuid
 * * mgwJob
 * * dbInst
 * 
 * With use of private boolean m_mgwInfoNotObtained the retrieval will only occur on 
 * the first call to the method. Multiple calls go to the cached values.
 * 
 * Throws a SQLException should it be unable to retrieve the values from the database.
 * 
 * @return void
 */
public synchronized  void getMgwInfo()
        throws MgwAdminException, SQLException
{
    // The values are loaded once per AdminMgr. A later change to the gateway row is not seen until
    // a new AdminMgr is created.
    if (! m_mgwInfoNotObtained) return;

    final String selectStr =
                    "select max_connections, max_memory, max_threads," +
                    " rawtohex(gw_guid) mgw_guid, agent_job, agent_instance" +
                    " from sys.mgw$_gateway where agent_name=?";

    PreparedStatement stmt = null;
    ResultSet rs = null;

    // to get info from gateway table - more specifically gw_guid and agent info
    try
    {
        // This uses m_conn as it is, without checkAndResetConnection, so the connection must
        // already be open.
        stmt = m_conn.prepareStatement(selectStr);
        stmt.setString(1, m_agent.getAgentName());
        rs = stmt.executeQuery();

        // If the agent has no gateway row, m_ap and m_mgwguid stay null and the numeric fields
        // stay 0.
        if (rs.next())
        {
            m_ap = new AgentParams(rs.getInt("max_memory"),
                                   rs.getInt("max_connections"),
                                   rs.getInt("max_threads"));
            m_mgwguid = rs.getString("mgw_guid");
            m_mgwjob = rs.getInt("agent_job");
            m_dbinst = rs.getInt("agent_instance");
        }
    }
    finally
    {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
        rs = null;
        stmt = null;
    }

    // The flag is set even when no row was found, so an empty result is cached too. It stays unset
    // only if the query throws.
    m_mgwInfoNotObtained = false;
} // getMgwInfo

    /**
     * @return AgentParams
     */
    protected AgentParams getAgentParams()
                            throws SQLException, MgwAdminException
    {
        getMgwInfo();  // possibly load up the required private data members
        return m_ap;
    } // getAgentParams
    
    /**
     * @return String (GUID)
     */
    public String getMgwGuid()
                            throws SQLException, MgwAdminException
    {
        getMgwInfo();  // possibly load up the required private data members
        return m_mgwguid;
    } // getMgwGuid
    
    /**
     * @return int
     */
    public int getMgwJob()
                            throws SQLException, MgwAdminException
    {
        getMgwInfo();  // possibly load up the required private data members
        return m_mgwjob;
    } // getMgwJob

    /**
     * @return int
     */
    public int getDbInst()
                            throws SQLException, MgwAdminException
    {
        getMgwInfo();  // possibly load up the required private data members
        return m_dbinst;
    } // getDbInst

    /**
     * removeSubscriber() drops a subscriber from configuration tables
     *
     * Statement remSubName references a stored procedure which removes
     * a subscriber. If the subscriber is associated with a schedule, it
     * will also remove the schedule.
     *
     **/
    public void removeSubscriber(String subscriberGuid)
                             throws MgwAdminException
    {
      String methodName = "removeSubscriber";
      m_apiTracer.methodEntry(methodName);

      if (m_tracer.isLevel(1))
        m_tracer.trace("removing subscriber, " + subscriberGuid +
                                      ", from configuration", 1);
      OracleCallableStatement procStmt = null;
      String remSubName = "begin ?:=sys.mgwi_admin.remove_subscriber_by_agent(?); end;";

      int ret = -1;

      try 
      {
        // This runs on m_conn without checkAndResetConnection, so the connection must already be
        // open.
        procStmt = (OracleCallableStatement) m_conn.prepareCall(remSubName);
        procStmt.registerOutParameter(1, Types.NUMERIC);
        procStmt.setBytes(2, MgwUtil.hexToBytes(subscriberGuid));
        procStmt.execute();

        ret = procStmt.getInt(1);

        // ret stays -1 if the call fails before returning, and the trace below then reports it as
        // an unknown return code.
        m_conn.commit();
      }
      catch(SQLException ex) 
      {
        try
        {
          m_conn.rollback();
        }
        catch (SQLException e2 ) {} // ignore

        String rsn = m_tracer.getLogger().
                      getMsg(603, 
                                                   subscriberGuid);
        AdminUtil.packageSQLError(m_tracer, ex, 603, rsn);
      }
      finally
      {
        try
        {
          if (procStmt != null)
            procStmt.close();
          procStmt = null;
        }
        catch (SQLException e) {}
      }

      if (m_tracer.isLevel(2)) 
      {
        String msg = "AdminMgr.removeSubscriber: ";
        switch(ret) 
        {
        case 0: msg += "subscriber does not exist";
                break;
        case 1: msg += "removed old-style subscriber";
                break;
        case 2: msg += "removed subscriber and schedule";
                break;
        case 3: msg += "removed subscriber, schedule is missing";
                break;
        default: msg += "unknown return code, " + ret;
        }

        m_tracer.trace(msg, 2);
      }

      m_apiTracer.methodExit(methodName);

    } // removeSubscriber

    /**
     * Shutdown the gateway database connection
     */
    public synchronized void shutdown(){
        // The status update needs the open connection, so it runs before the close.
        try
        {
            setAgentStateInfo(5, "Shutting down");

            if (! m_conn.isClosed())
                m_conn.close();
        }
        catch (MgwAdminException mge) 
        { 
            // log error, it is possible that the connection
            // was terminated from the database
            m_tracer.exception(mge);
            // The error types come from setAgentStateInfo: 1 maps to exit mode 2, 2 (status 6)
            // maps to 4, and 4 (job mismatch) maps to 3. Other types leave the exit value
            // unchanged.
            if (mge.getErrorType() == MgwAdminException.ERROR_DB_SHUTDOWN)
                m_agent.setExitValueFromMode(MgwConstants.SHUTDOWN_DBSHUTDOWN_ERR);
            else if (mge.getErrorType() == MgwAdminException.ERROR_BROKEN_AGENT)
                m_agent.setExitValueFromMode(MgwConstants.SHUTDOWN_BROKEN);
            else if (mge.getErrorType() == MgwAdminException.ERROR_ROGUE_AGENT)
                m_agent.setExitValueFromMode(MgwConstants.SHUTDOWN_ROGUE);
        }
        catch(SQLException ee) 
        {
            m_tracer.exception(ee);
            int errType = AdminUtil.classifySQLException(ee);
            // Only SQL errors classified as connection errors change the exit value. Other SQL
            // errors are logged only.
            if (errType == MgwAdminException.ERROR_DB_SHUTDOWN) 
            {
                // for connection error must set exitValue manually
                m_agent.setExitValueFromMode(MgwConstants.SHUTDOWN_DBSHUTDOWN_ERR);
            }
        }
    }

    /**
     * Locks configuration for this gateway, waiting at most 30.
     */
    public synchronized void lockAgentConfig() throws MgwAdminException 
    {
        // 30 is passed unchanged to sys.mgwi_admin.lock_admin.
        lockAgentConfig(30);        
    }

    /**
     * Locks configuration for this gateway.
     */
    public synchronized void lockAgentConfig(int timeout) throws MgwAdminException 
    {
        // This neither commits nor rolls back, and the connection is not checked or reopened
        // first. Release the lock with unlockAgentConfig.
        m_apiTracer.methodEntry("lockAgentConfig");

        OracleCallableStatement procStmt = null;
        String lockName = "begin sys.mgwi_admin.lock_admin(?); end;";

        try 
        {
            procStmt = (OracleCallableStatement) m_conn.prepareCall(lockName);
            procStmt.setInt(1, timeout);
            procStmt.execute();
        }
        catch (SQLException ex) 
        {
            AdminUtil.packageSQLError(m_tracer, ex, 604, null);
        }
        finally
        {
            try
            {
                if (procStmt != null)
                    procStmt.close();
                procStmt = null;
            }
            catch (SQLException e) {}
        }      
        m_apiTracer.methodExit("lockAgentConfig");
    }

    /**
    * unlocks configuration for this gateway.
    */
    public synchronized void unlockAgentConfig() throws MgwAdminException 
   {
       m_apiTracer.methodEntry("unlockAgentConfig");

       OracleCallableStatement procStmt = null;
       String unlockName = "begin sys.mgwi_admin.unlock_admin; end;";

       try 
       {
           procStmt = (OracleCallableStatement) m_conn.prepareCall(unlockName);
           procStmt.execute();
       }
       catch (SQLException ex) 
       {
           AdminUtil.packageSQLError(m_tracer, ex, 605, null);
       }
       finally
       {
           try
           {
               if (procStmt != null)
                   procStmt.close();
               procStmt = null;
           }
           catch (SQLException e) {}
       }      
        
       m_apiTracer.methodExit("unlockAgentConfig");
   } // unlockAgentConfig

   /**
    * getSchedules gets schedules for an agent
    *
    * Schedules are loaded into an vector of SchParams objects.
    *
    **/
   protected Vector getSchedules()
   throws SQLException, MgwAdminException
   {
       // The connection is checked before loading because the loaders used below must be bound to
       // a live connection.
       checkAndResetConnection();

       Vector schIds = getSchedIds(m_conn);
       Vector scheds = new Vector();

       // Connection is valid at this point.
       // Get other properties from config tables
       for (int i = 0; i < schIds.size(); i++)
       {
           MgwiSchedule mgwiSch = null;

           // A listed schedule that cannot be loaded aborts the whole load, while getSubscribers
           // and getLinks skip missing entries.
           mgwiSch  = m_staticSched.loadEntry(( String )schIds.elementAt(i));
           if (mgwiSch == null)
           {
               String rsn = "schedule, " + schIds.elementAt(i) + ", is null";
               throw new MgwAdminException(201, rsn);
           }

           Integer temp1 = mgwiSch.getMProptype();
           if (temp1 == null)
           {
               String rsn = "attribute, propType, is null";
               throw new MgwAdminException(201, rsn);
           }
           // Only propagation type 2 counts as inbound, and only state 1 counts as active. Any
           // other value gives false.
           boolean isInbound = (temp1.intValue() == 2);

           temp1 = mgwiSch.getMState();
           if (temp1 == null)
           {
               String rsn = "attribute, state, is null";
               throw new MgwAdminException(201, rsn);
           }
           boolean isActive = (temp1.intValue() == 1);

           BigDecimal temp2 = mgwiSch.getMLatency();
           Integer latency = null;
           if (temp2 != null) { 
               // The latency is truncated toward zero, so 12.7 becomes 12 and -0.5 becomes 0.
               // Values outside the int range keep only their low 32 bits.
               latency = new Integer(temp2.toBigInteger().intValue());
           }
           
           SchParams sch = new SchParams(MgwUtil.bytesToHex(mgwiSch.getMGuid()),
                                         mgwiSch.getMId(),
                                         mgwiSch.getMSource(),
                                         mgwiSch.getMDestination(),
                                         latency,
                                         isInbound,
                                         isActive);
           scheds.addElement(sch);
       }

       return(scheds);
   }
    /**
     * getSubscribers() gets subscribers for an agent
     * 
     * Subscribers are loaded into a Vector of SubParams objects.
     * 
     **/
    protected Vector getSubscribers() 
        throws SQLException, MgwAdminException
    {
        checkAndResetConnection();
        
        Vector subIds = getSubIds(m_conn);
        Vector subs = new Vector();
        
        // Connection is valid at this point.
        // Get other properties from config tables
        for (int i = 0; i < subIds.size(); i++) 
        {
            MgwiSubscriber mgwSub = null;            

            mgwSub = m_staticSub.loadEntry((String)subIds.elementAt(i));
            // A subscriber listed by getSubIds but not found by loadEntry is silently left out.
            if (mgwSub != null) 
            {
                // This writes to the database and commits for each subscriber while the
                // configuration is being read.
                mgwSub = resetSubInfo(mgwSub);
                
                Integer temp = mgwSub.getMProptype();
                boolean isInbound = (temp.intValue() == 2);

                temp = mgwSub.getMConfigstate();
                boolean isActive = false;
                // Only CREATE_AGENT makes a subscriber active. resetSubInfo has already turned
                // CREATE_USER into CREATE_AGENT, so both count as active. Any other or null state
                // is inactive.
                if (temp != null) 
                {
                    if (temp.equals(DBConstants.CREATE_AGENT)) 
                        isActive = true;
                    else if (temp.equals(DBConstants.DELETE_PENDING))
                        isActive = false;
                }

                // builds hashtable for fast seek later
                Hashtable options = getOptionHashtable(mgwSub.getMOptions(),
                                      "AdminMgr: Subscriber options");
                                      
                // convert number flag to boolean
                boolean jmsSubscriber = false;
                Integer iiflags = mgwSub.getMFlags();
                if (iiflags != null)
                {
                    int iflags = iiflags.intValue();
                    // Only bit 0 is tested: flags 1 or 3 mark a JMS subscriber,
                    // while 2 does not.
                    if ((iflags & 1) != 0)
                    {
                        jmsSubscriber = true;
                    }
                }
                                      
                SubParams sub = new SubParams(MgwUtil.bytesToHex(mgwSub.getMGuid()),
                                              mgwSub.getMId(),
                                              mgwSub.getMSource(),
                                              mgwSub.getMDestination(),
                                              mgwSub.getMRule(), 
                                              mgwSub.getMTransformation(),
                                              isInbound,
                                              mgwSub.getMExceptionqueue(), 
                                              isActive,
                                              jmsSubscriber,
                                              options);
                subs.addElement(sub);
            }
        }
        return(subs);    
    } // getSubscribers
    
    /**
     * getForeignQueues() gets destinations for an agent
     * 
     * Destinations are loaded into a Vector of DestParams objects.
     * 
     * @param Vector links  A Vector of MsgLinkParams objects.
     * 
     * @return Vector
     */
    protected Vector getForeignQueues(Vector links)
        throws SQLException, MgwAdminException
      {
        checkAndResetConnection();
              
        Vector dests = getForeignQueueNames(m_conn);
        Vector dparms = new Vector();

        // The step of two matches the name and link pairs from getForeignQueueNames, where each
        // row always adds exactly two elements.
        for (int i = 0; i < dests.size(); i+=2) 
        {
            MgwiForeignQueue mgwQ = null;

            mgwQ= 
                m_staticQ.loadEntry((String)dests.elementAt(i),
                                    (String)dests.elementAt(i+1));
            if (mgwQ != null) 
            {
                Integer temp = mgwQ.getMDomain();
                // A null domain leaves isRemote null rather than false. Domain 2 gives TRUE and
                // any other domain gives FALSE.
                Boolean isRemote = null;
                if (temp != null) 
                {
                    isRemote = new Boolean((temp.intValue() == 2));
                }
                Hashtable options = getOptionHashtable(mgwQ.getMOptions(),
                                "AdminMgr: Foreign Queue options");
                String linkXRef = mgwQ.getMLink();
                                
                DestParams dest = new DestParams(MgwUtil.bytesToHex(mgwQ.getMGuid()), 
                                                 mgwQ.getMName(), 
                                                 linkXRef, 
                                                 mgwQ.getMProviderQueue(),
                                                 isRemote, 
                                                 options);
                dparms.addElement(dest);
            }
        }
        return(dparms);
      } // getForeignQueues

    /**
     * getLinks gets all messaging links for an agent.
     *
     * Links are loaded into an Vector of MsgLinkParamsNFactory objects.
     *
    **/
  protected Vector getLinks()
          throws SQLException, MgwAdminException
  {
        checkAndResetConnection();

        Vector links = getLinkNames(m_conn);
        Vector lparms = new Vector();


        // Links that loadEntry cannot find come back as null from getLink and are skipped.
        for (int i = 0; i < links.size(); i++) 
     {
         MsgLinkParamsNFactory tl = null;

            tl = getLink((String)links.elementAt(i));
            if (tl != null) {
                lparms.addElement(tl);
            }
        }

        return(lparms);
  } // getLinks


    /**
     * Builds the parameter factory for one link. Type 1 gives an MQ factory, or an AQ factory when
     * overridden. Type 2 gives an RV factory. A missing link returns null, and a null or unknown
     * type throws error 201.
     */
    public MsgLinkParamsNFactory getLink(String link) throws SQLException, MgwAdminException
    {
        MgwMqseriesProperties mp = null;
        MgwTibrvProperties    trp = null;
        
        MsgLinkParamsNFactory tmpPs = null;
        
        MgwiMsgLink mgwLink = null;        
        mgwLink  = m_staticLink.loadEntry(link);
        if (mgwLink == null) {
            return null;
        }

        if (mgwLink.getMLinktype() == null) {
            String rsn = "link type is null for, " + link;
            throw new MgwAdminException(201, rsn);
        }

	    	
        // builds hashtable for fast seek later
        Hashtable options = getOptionHashtable(mgwLink.getMOptions(),
                               "AdminMgr: Message Link options");
        
        // check for AQ override
        boolean useAQ = false;

        // options may be null when the link has no options, so every lookup must guard against
        // null.
        switch(mgwLink.getMLinktype().intValue())
        {
        case 1:
            mp= mgwLink.getMMqseriesprop();

            if (mp == null) {
                String rsn = "mqseries props is null for, " + link;
                throw new MgwAdminException(201, rsn);
            }

            Integer maxConnsI = mp.getMaxConnections();
            if ( maxConnsI == null)
              throw new MgwAdminException(201,
                                          "Invalid value: maxConns");

            // Only the presence of the key matters, and its value is ignored. getOptionHashtable
            // uppercases names, so an option stored in any case triggers the override.
            if ((options != null) &&
                (options.get("AQ_FOREIGN_MSGLINK") != null)) 
            {
                useAQ = true;
            }
            if (useAQ) 
            {
                tmpPs = new AQLinkParamsNFactory( m_agent.getAgentName(),
                                              MgwUtil.bytesToHex(mgwLink.getMGuid()),
                                              mgwLink.getMLinkname(),
                                              mp.getUsername(),
                                              mp.getPassword(),
                                              maxConnsI.intValue(),
                                              mp.getInboundLogQueue(),
                                              mp.getOutboundLogQueue(), options);
            }
            else 
            {
                // The MQ factory takes the Integer for max connections, while the AQ factory above
                // takes the unboxed int.
                tmpPs= new  MQLinkParamsNFactory(MgwUtil.bytesToHex(mgwLink.getMGuid()),
                                              mgwLink.getMLinkname(),
                                              mp.getUsername(),
                                              mp.getPassword(),
                                              maxConnsI,
                                              mp.getQueueManager(),
                                              mp.getHostname(),
                                              mp.getPort(),
                                              mp.getChannel(),
                                              mp.getInboundLogQueue(),
                                              mp.getOutboundLogQueue(),
                                              mp.getInterfaceType(),
                                              options);
            }
            break;
        case 2:
            trp = mgwLink.getMTibrvprop();
            if (trp == null) {
                String rsn = "tibrv props is null for, " + link;
                throw new MgwAdminException(201, rsn);
            }
            tmpPs=  new RVLinkParamsNFactory(MgwUtil.bytesToHex(mgwLink.getMGuid()),
                                          mgwLink.getMLinkname(),
                                          trp.getService(),
                                          trp.getNetwork(),
                                          trp.getDaemon(),
                                          trp.getCmName(),
                                          trp.getCmLedger(),
                                          options);
            break;
        default: 
            String rsn = "unsupported link type for, " + link;
            throw new MgwAdminException(201, rsn);
        }
        return tmpPs;
    }
 
    /**
     * Retrieve link names
     *
     * @param Connection con The connection for SQL database access.
     *
     **/
    public  Vector getLinkNames(Connection con) throws SQLException
    {
        Vector vec = new Vector();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Only links owned by this agent are returned, in whatever order the database yields them.
        String selectLink = "select link_name from sys.mgw$_links where agent_name=?";

        try
        {             
            stmt = con.prepareStatement(selectLink);
            stmt.setString(1, m_agent.getAgentName());
            rs = stmt.executeQuery(); 
      
            while (rs.next())
            {
              vec.addElement(rs.getString("link_name"));
            } 
        }
        finally
        {
            if (rs != null) 
                rs.close();
            if (stmt != null) 
                stmt.close();
      
            rs = null;
            stmt =null;
        }     
        return vec;    
    } // getLinkNames
        

    /**
     * Retrieve destination names and their associating links
     *
     * Contents of the vector:
     *  dest 1
     *  link 1
     *  dest 2
     *  link 2
     *  ....
     *
     *  @param Connection con The connection for SQL database access.
     *
     **/
    public  Vector getForeignQueueNames(Connection con) throws SQLException
    {
        Vector destNames = new Vector();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String selectQ = 
                "select f.name, f.link_name from sys.mgw$_foreign_queues f, " +
                            "sys.mgw$_links l where f.link_name=l.link_name and l.agent_name=?";

        try
        {
            stmt = con.prepareStatement(selectQ);
            stmt.setString(1, m_agent.getAgentName());
            rs = stmt.executeQuery();

            // Each row adds its queue name followed by its link name, so even indexes hold names
            // and odd indexes hold the owning links. Callers rely on this order.
            while (rs.next()) 
            {
                 destNames.addElement(rs.getString("name"));
                 destNames.addElement(rs.getString("link_name"));
            }
       }
       finally
       {
           if (rs != null) 
               rs.close();
           if (stmt != null) 
               stmt.close();

           rs = null;
           stmt =null;
       }     

       return destNames;
     }

    /**
     * Only subscribers whose link belongs to this agent are returned.
     */
    public  Vector  getSubIds(Connection con) throws SQLException 
    {
        Vector v= new Vector();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String selectSub  = "select s.subscriber_id  from sys.mgw$_subscribers s," + 
                                    " sys.mgw$_links l where s.link_name=l.link_name and l.agent_name=?";

        try
        {
            stmt = con.prepareStatement(selectSub);
            stmt.setString(1, m_agent.getAgentName());

            rs = stmt.executeQuery();

            while (rs.next()) {
                v.addElement(rs.getString("subscriber_id"));
            }
        }
        finally
        {
            if (rs != null) 
               rs.close();
            if (stmt != null) 
               stmt.close();

           rs = null;
           stmt =null;
        }
        return v;
    } //getSubIds


    /**
     * The BITAND test drops schedules whose lowest flag bit is set: flags 1 or 3 are skipped,
     * while flags 0 or 2 are kept.
     */
    public Vector getSchedIds(Connection con) throws SQLException
    {
        Vector b = new Vector();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        /* get all schedules of this agent whose flag bit 1 is not set */
        String selectSch ="select s.schedule_id from sys.mgw$_schedules s, " +
                 "sys.mgw$_links l where s.link_name=l.link_name and l.agent_name=? and BITAND(s.flags,1)!=1" ;

        try
        {
            stmt = con.prepareStatement(selectSch);
            stmt.setString(1, m_agent.getAgentName());

            rs = stmt.executeQuery();

            while (rs.next()) 
            {
                b.addElement(rs.getString("schedule_id"));
            }
        }
        finally
        {
            if (rs != null) 
               rs.close();
            if (stmt != null) 
               stmt.close();

           rs = null;
           stmt =null;
        }
        return b;
    } // getSchedIds

    /**
     * A null config state throws error 201 before anything is written. Otherwise the error fields
     * are cleared, the failure count and statistics are zeroed, and the state is stored, with
     * CREATE_USER changed to CREATE_AGENT. Each write commits on its own.
     */
    MgwiSubscriber resetSubInfo(MgwiSubscriber mgwSub) throws SQLException, MgwAdminException
    {
        Integer temp = mgwSub.getMConfigstate();

        if (temp == null) 
        {
            throw new MgwAdminException(201,
                                        "subscriber status is null");
        }

        Integer iVal = temp;
        
        // CREATE_USER becomes CREATE_AGENT
        if (temp.equals(DBConstants.CREATE_USER)) 
        {
            iVal = DBConstants.CREATE_AGENT;
            mgwSub.setMConfigstate(DBConstants.CREATE_AGENT);
        }

        // numFails 0 with a null message and a null time clears the previous error, and the
        // current or converted state is written back.
        pSetSubInfo(MgwUtil.bytesToHex(mgwSub.getMGuid()), iVal, 0, null, null);

        // we reset the statistics also
        setSubStatistic(MgwUtil.bytesToHex(mgwSub.getMGuid()), 0, 0);
                        
        return mgwSub;
    } // resetSubInfo
    
    /**
     * Reconnects only when there is no connection or it is closed. Every replacement gets
     * auto-commit turned off and fresh loaders, so they never point at a dead connection.
     */
    private void checkAndResetConnection() throws SQLException, MgwAdminException
    {
        if (m_conn == null || m_conn.isClosed()) 
        {
            if (m_conn != null)
                m_conn.close();

            m_conn = AdminUtil.getJdbcConnection(m_dbparams);

            if (m_tracer.isLevel(1)) 
                m_tracer.trace("connection internal set/reset", 1);

            // With auto-commit off, every method here must end its own work with a commit or
            // rollback.
            m_conn.setAutoCommit(false);

            m_staticLink = new MgwiMsgLink(m_conn);
            m_staticQ = new MgwiForeignQueue(m_conn);
            m_staticSub = new MgwiSubscriber(m_conn);
            m_staticSched = new MgwiSchedule(m_conn);
        }
    } // checkAndResetConnection
    
	/**
	 * Turns a property array into a map keyed by uppercased names. Null properties give null, not
	 * an empty map.
	 */
	private Hashtable getOptionHashtable(MgwProperties mgwProps,
								String msg) throws SQLException 
	{
		Hashtable ht = null;

		if (mgwProps != null) 
		{
			MgwProperty [] mgwProp = mgwProps.getArray();
			ht = new Hashtable(mgwProp.length);
			for (int i = 0; i < mgwProp.length; i++) 
			{
				String key = mgwProp[i].getName();
				String val = mgwProp[i].getValue();

				// Entries with a null name or null value are dropped. Names that differ only in
				// case collapse to one key, and the later entry wins.
				if ((key != null) && (val != null)) 
				{
					// don't want duplicates just last one...
					ht.put(key.toUpperCase(), val);        						
					if (m_tracer.isLevel(3)) 
					{
						// The buffer size is the three texts plus 7 characters for the ": " and "
						// = " separators, with 2 to spare.
						StringBuffer buf = new StringBuffer(msg.length()+mgwProp[i].getName().length()+val.length()+7);
						buf.append(msg).append(": ").append(mgwProp[i].getName().toUpperCase()).
						                                   append(" = ").append(val);
						m_tracer.trace(buf.toString(), 3);                                
					}        		
				}				
			}
		}
		return ht;
	}

    /**
     * Copies this agent's type 1 rows from sys.mgw$_agent_options into the JVM-wide system
     * properties. If there are no rows, nothing is changed. Existing properties with other names
     * are kept, and matching ones are overwritten.
     */
    public void setAgentJavaProps() throws SQLException, MgwAdminException 
     {
         java.sql.ResultSet rs = null;
         java.sql.PreparedStatement stmt = null;
         HashMap hmap = null;
         // The decode runs in SQL, so encrypted options come back already decrypted as plain
         // strings, and the third column is read only to mask them in the trace.
         String select = "select name," +
                                 "  decode(encrypted,1,sys.mgwi_crypto.decrypt_str_11g(enc_value),value)," +
                                 " encrypted from sys.mgw$_agent_options " +
                                 "where agent_name=? and type=1";

         try
         {
             stmt = m_conn.prepareStatement (select);
             stmt.setString (1, m_agent.getAgentName());
             rs = stmt.executeQuery();
             while (rs.next())
             {
                 String mname = rs.getString(1);
                 String value = rs.getString(2);
                 boolean encrypt = (1 == rs.getInt(3));

                 if (null == hmap)
                 {
                     hmap = new HashMap();
                 }
                 // A name that appears in more than one row keeps the value of the last row read.
                 hmap.put(mname, value);
                 if (m_tracer.isLevel(3))
                 {
                     // The trace shows "<<encrypted>>" in place of the decrypted value so secrets
                     // never reach the log.
                     StringBuffer msg = new StringBuffer(300);
                     msg.append("Java System property: ").append(mname).append(" = ").
                         append(encrypt ? "<<encrypted>>" : value);
                     m_tracer.trace(msg.toString(), 3);
                 }
             }

         }
         finally
         {
             if (rs != null)
                 rs.close();
             if (stmt != null)
                 stmt.close();
             rs = null;
             stmt = null;
         }

         // set the properties
         if (null != hmap)
         {
             java.util.Properties props = System.getProperties();
             // This runs only after every row is read, so a failing query leaves the system
             // properties untouched. Properties rejects null values, so a row whose value column
             // is null makes putAll throw NullPointerException.
             props.putAll(hmap);
         }
     } // setAgentJavaProps
}
