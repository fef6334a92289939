/*
 * Maps the ten-attribute SYS.MGW_MQSERIES_PROPERTIES database object to Java, keeping the
 * attribute values in a MutableStruct whose slots 0 to 9 follow the order of _sqlType. The object
 * draws its database access from an explicit Connection, a SQLJ DefaultContext or a DataSource,
 * resolved lazily by getConnection and getConnectionContext; each setter for a new source calls
 * release first so the old source is dropped. toDatum turns the struct into a database value, and
 * the shared factory's create wraps values read back from the database. construct and
 * alterConstruct call the type's PL/SQL functions on the resolved context and, only when a
 * DataSource is set, retry once on a fresh connection.
 */
package oracle.mgw.admin.sqlj;

import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

import sqlj.runtime.ExecutionContext;
import sqlj.runtime.error.RuntimeRefErrors;
import sqlj.runtime.ref.DefaultContext;

/**
 * Java mapping of the SYS.MGW_MQSERIES_PROPERTIES object type.
 */
public class MgwMqseriesProperties implements ORAData, ORADataFactory
{
    /**
     * Passed to MutableStruct.toDatum so the driver builds a value of this object type; the
     * typecode 2002 below is java.sql.Types.STRUCT.
     */
    public static final String _SQL_NAME = "SYS.MGW_MQSERIES_PROPERTIES";
    public static final int _SQL_TYPECODE = 2002;
    protected java.sql.Connection __onn = null;
    protected javax.sql.DataSource __dataSource = null;
    protected DefaultContext __tx = null;
    protected MutableStruct _struct;
    /**
     * JDBC type of each attribute by index: 12 is Types.VARCHAR and 4 is Types.INTEGER, so slots
     * 2, 4 and 5 hold Integer and the others String; the accessor indices must keep this order.
     */
    protected static int[] _sqlType = {12,12,4,12,4,4,12,12,12,12 };
    /**
     * All ten entries stay null because no attribute is itself an object type that would need a
     * nested factory.
     */
    protected static ORADataFactory[] _factory = new ORADataFactory[10];
    /**
     * Shared instance handed out by getORADataFactory; it is built with the no-argument
     * constructor, so it also holds the default context.
     */
    protected static final MgwMqseriesProperties _MgwMqseriesPropertiesFactory = new MgwMqseriesProperties();
   
    /**
     * release runs first so a connection or context from an earlier source is not kept next to the
     * new data source.
     */
    public void setDataSource(javax.sql.DataSource dataSource) throws SQLException
    {
        release();
        __dataSource = dataSource;
    }
    
    /**
     * Looks up "java:comp/env/" plus location through reflection, so javax.naming is only loaded
     * when this is called; a missing class, an unbound name or a lookup result that is not a
     * DataSource all surface as one SQLException carrying the location.
     */
    public void setDataSourceLocation(String location) throws SQLException
    {
        try
        {
            Class jndiCtxClass = Class.forName("javax.naming.InitialContext");
            Object jndiCtx = jndiCtxClass.newInstance();
            setDataSource((javax.sql.DataSource)
                    jndiCtxClass.getMethod("lookup", new Class[] {String.class}).invoke(jndiCtx, 
                            new Object[] {"java:comp/env/"+location}));
        }
        catch(Exception e)
        {
         throw new SQLException("Error initializing DataSource at "+location+": "+e.getMessage());
        }
    }
    
    /**
     * Resolution order is the held connection, then the context's connection (returned but not
     * cached), then a new connection from the data source, which is cached in __onn so later calls
     * reuse it; with no source at all the result is null.
     */
    public java.sql.Connection getConnection() throws SQLException
    {
        if(__onn != null)
            return __onn;
        else if(__tx!=null)
            return __tx.getConnection();
        else if(__dataSource!=null)
            __onn = __dataSource.getConnection();
        return __onn;
    }
    
    /**
     * close(false) ends the SQLJ context but leaves its connection open, and runs only when both a
     * context and a connection are held; clearing all three fields means the next
     * getConnectionContext falls back to the default context.
     */
    public void release() throws SQLException
    {
        if(__tx!=null && __onn!=null)
            __tx.close(false);
        __onn = null;
        __tx = null;
        __dataSource = null;
    }
    
    /**
     * Acts only when a data source is set, since only then did this object open the connection
     * itself; close errors are ignored, and __dataSource is kept so the next getConnectionContext
     * draws a fresh connection, which the retry path in construct and alterConstruct relies on.
     */
    public void closeConnection() 
    {
        if(__dataSource!=null)
        {
            try
            {
                if(__onn!=null) __onn.close();
            }
            catch(SQLException e) {}
            try
            {
                if(__tx!=null) __tx.close();
            }
            catch(SQLException e) {}
            __onn = null;
            __tx = null;
        }
    }
  
    public void setConnectionContext(DefaultContext ctx) throws SQLException
    {
        release();
        __tx = ctx;
    }
    
    /**
     * Builds the context on first use: the default context when no connection can be resolved,
     * otherwise a context over that connection; with a data source the first getConnection call
     * caches the connection, so both calls see the same one.
     */
    public DefaultContext getConnectionContext() throws SQLException
    {
        if(__tx == null)
        {
            __tx = (getConnection()==null)?
                    DefaultContext.getDefaultContext() :
                        new DefaultContext(getConnection());
        }
        return __tx;
    }   
    
    public static ORADataFactory getORADataFactory()
    { return _MgwMqseriesPropertiesFactory; }
    
    /* constructor */
    protected void _init_struct(boolean init) { if(init) _struct = new MutableStruct(new Object[10], _sqlType, _factory); }
    public MgwMqseriesProperties() 
    { 
      _init_struct(true);
      // Starting on the default context lets construct and alterConstruct run without any further
      // setup.
      __tx = DefaultContext.getDefaultContext();
    }
   
    public MgwMqseriesProperties(DefaultContext ctx)
    { 
      _init_struct(true);
      __tx = ctx;
    }
       
    public MgwMqseriesProperties(java.sql.Connection onn) 
    { 
      _init_struct(true);
      __onn = onn;
    }
   
    public MgwMqseriesProperties(String queueManager, String hostname, Integer port, 
                                 String channel, Integer interfaceType, 
                                 Integer maxConnections, String username, String password, 
                                 String inboundLogQueue,  String outboundLogQueue
    ) throws SQLException
    {
      // Leaves __onn, __tx and __dataSource null, so unless a source is set later,
      // getConnectionContext falls back to the default context.
      _init_struct(true);
      setQueueManager(queueManager);
      setHostname(hostname);
      setPort(port);
      setChannel(channel);
      setInterfaceType(interfaceType);
      setMaxConnections(maxConnections);
      setUsername(username);
      setPassword(password);
      setInboundLogQueue(inboundLogQueue);
      setOutboundLogQueue(outboundLogQueue);
    }
  
    /* ORAData interface */
    public Datum toDatum(java.sql.Connection c) throws SQLException {
      // When a context exists and c is a different connection, release drops the context and any
      // data source before c is adopted, so later calls run on c; the same connection keeps its
      // context.
      if(__tx!=null && __onn!=c)
          release();
      __onn = c;
      return _struct.toDatum(c, _SQL_NAME);
    }
    
    /**
     * Passing null as the target means every call yields a new object, or null for SQL NULL.
     */
    public ORAData create(Datum d, int sqlType) throws SQLException { return create(null, d, sqlType); }
    
    
    public void setFrom(MgwMqseriesProperties d) throws SQLException
    {
        setContextFrom(d);
        setValueFrom(d);
    }
    
    protected void setContextFrom(MgwMqseriesProperties d) throws SQLException
    {
        release();
        __onn = d.__onn;
        __tx = d.__tx;
    }
    
    protected void setValueFrom(MgwMqseriesProperties d)
    {
        // Copies the reference, so both objects share one MutableStruct and a setter called on
        // either changes the other.
        _struct = d._struct;
    }
    
    protected ORAData create(MgwMqseriesProperties o, Datum d, int sqlType) throws SQLException {
      // SQL NULL maps to Java null, and a supplied target is released since it will not be filled.
      if (d == null) { 
          if(o!=null)
            o.release();
          return null; 
      }
      if(o==null)
        o = new MgwMqseriesProperties();
      o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
      // The connection the STRUCT was read on becomes this object's connection, so follow-up calls
      // run on it.
      o.__onn = ((STRUCT) d).getJavaSqlConnection();
      return o;
    }
  
    /* accessor methods */
    public String getQueueManager() throws SQLException 
    {
      // Each accessor reads or writes one struct slot, and its index and cast must match _sqlType;
      // for example getPort reads slot 2, typed 4 (INTEGER), hence Integer.
      return (String) _struct.getAttribute(0);
    }
    
    public void setQueueManager(String queueManager) throws SQLException 
    {
      _struct.setAttribute(0, queueManager);
    }
  
    public String getHostname() throws SQLException 
    {
      return (String) _struct.getAttribute(1);
    }
    
    public void setHostname(String hostname) throws SQLException 
    {
      _struct.setAttribute(1, hostname);
    }
  
    public Integer getPort() throws SQLException 
    {
      return (Integer) _struct.getAttribute(2);
    }
    
    public void setPort(Integer port) throws SQLException 
    {
      _struct.setAttribute(2, port);
    }
  
    public String getChannel() throws SQLException 
    {
      return (String) _struct.getAttribute(3);
    }
    
    public void setChannel(String channel) throws SQLException 
    {
      _struct.setAttribute(3, channel);
    }
  
    public Integer getInterfaceType() throws SQLException 
    {
      return (Integer) _struct.getAttribute(4);
    }
    
    public void setInterfaceType(Integer interfaceType) throws SQLException 
    {
      _struct.setAttribute(4, interfaceType);
    }
  
    public Integer getMaxConnections() throws SQLException 
    {
      return (Integer) _struct.getAttribute(5);
    }
    
    public void setMaxConnections(Integer maxConnections) throws SQLException 
    {
      _struct.setAttribute(5, maxConnections);
    }
  
    public String getUsername() throws SQLException 
    {
      return (String) _struct.getAttribute(6);
    }
    
    public void setUsername(String username) throws SQLException 
    {
      _struct.setAttribute(6, username);
    }
  
    public String getPassword() throws SQLException 
    {
      return (String) _struct.getAttribute(7);
    }
    
    public void setPassword(String password) throws SQLException 
    {
      _struct.setAttribute(7, password);
    }
  
    public String getInboundLogQueue() throws SQLException 
    {
      return (String) _struct.getAttribute(8);
    }
    
    public void setInboundLogQueue(String inboundLogQueue) throws SQLException 
    {
      _struct.setAttribute(8, inboundLogQueue);
    }
  
    public String getOutboundLogQueue() throws SQLException 
    {
      return (String) _struct.getAttribute(9);
    }
    
    public void setOutboundLogQueue(String outboundLogQueue) throws SQLException 
    {
      _struct.setAttribute(9, outboundLogQueue);
    }
  
     /* object methods */
    public MgwMqseriesProperties alterConstruct() throws SQLException 
    {
        // Calls ALTER_CONSTRUCT() with no arguments, so none of this object's attribute values are
        // sent; only its connection context is used, and the function's result returns as a new
        // instance.
        MgwMqseriesProperties __JPT_result = null;
        
        try 
        {
          sqlj.runtime.ref.DefaultContext __JPT_cc = null;
          
          
          __JPT_cc = getConnectionContext();
          if ( __JPT_cc == null )
            RuntimeRefErrors.raise_NULL_CONN_CTX();
          // A missing execution context raises an error through raiseNullExecCtx; otherwise its
          // Oracle-specific context prepares and runs the call.
          ExecutionContext.OracleContext __JPT_ec = ( __JPT_cc.getExecutionContext() == null ) ? ExecutionContext.raiseNullExecCtx() : __JPT_cc.getExecutionContext().getOracleContext();
          
          try {
            OracleCallableStatement  __JPT_stmt = (OracleCallableStatement)__JPT_ec.prepareOracleCall(__JPT_cc,"0oracle.mgw.admin.sqlj.MgwMqseriesProperties","BEGIN :1 := SYS.MGW_MQSERIES_PROPERTIES.ALTER_CONSTRUCT()  \n; END;");
            
            // The out parameter is registered only when the statement was freshly prepared, so a
            // statement that is reused keeps its earlier registration.
            if (__JPT_ec.isNew()) {
              
              __JPT_stmt.registerOutParameter(1,2002,"SYS.MGW_MQSERIES_PROPERTIES");
              
              
            }
            
            __JPT_ec.oracleExecuteUpdate();
            
            // Reading through this class's factory builds the result via create, giving null when
            // the function returns SQL NULL.
            __JPT_result = (MgwMqseriesProperties) __JPT_stmt.getORAData(1,getORADataFactory());
            
            
          }
          finally {
            // Runs whether or not the execute succeeded, so the statement's resources are always
            // freed.
            __JPT_ec.oracleClose();
          }
        }
        catch(SQLException __JPT_sqle) {
          // Without a data source the original exception is rethrown at once; with one,
          // closeConnection drops the failed connection so getConnectionContext below builds a
          // context on a fresh connection.
          try {
            getConnectionContext().getExecutionContext().close();
            closeConnection();
            if ( __dataSource == null )
              throw __JPT_sqle;
            // retry once on a fresh connection from the data source
            sqlj.runtime.ref.DefaultContext __JPT_cc = getConnectionContext();
            if ( __JPT_cc == null )
              RuntimeRefErrors.raise_NULL_CONN_CTX();
            ExecutionContext.OracleContext __JPT_ec = ( __JPT_cc.getExecutionContext() == null ) ? ExecutionContext.raiseNullExecCtx() : __JPT_cc.getExecutionContext().getOracleContext();
            try {
              OracleCallableStatement  __JPT_stmt = (OracleCallableStatement)__JPT_ec.prepareOracleCall(__JPT_cc,"1oracle.mgw.admin.sqlj.MgwMqseriesProperties","BEGIN :1 := SYS.MGW_MQSERIES_PROPERTIES.ALTER_CONSTRUCT()  \n; END;");
              if (__JPT_ec.isNew()) {
                
                __JPT_stmt.registerOutParameter(1,2002,"SYS.MGW_MQSERIES_PROPERTIES");
                
                
              }
              
              __JPT_ec.oracleExecuteUpdate();
              
              __JPT_result = (oracle.mgw.admin.sqlj.MgwMqseriesProperties) __JPT_stmt.getORAData(1,getORADataFactory());
              
              
            }
            finally {
              __JPT_ec.oracleClose();
            }
          }
          catch(SQLException __JPT_realex) {
            // Whether the retry fails or no retry was possible, the first exception propagates,
            // not the retry's; errors while closing the execution context here are ignored.
            try {
              getConnectionContext().getExecutionContext().close();
            }
            catch(SQLException __JPT_sqleXX) {}
            throw __JPT_sqle;
          }
        }
        
        // Null when the function returned SQL NULL.
        return __JPT_result;
    }

    public MgwMqseriesProperties construct() throws SQLException 
    {
        // Same flow and single retry as alterConstruct, but calling CONSTRUCT().
        MgwMqseriesProperties __JPT_result = null;
        
        try 
        {
          sqlj.runtime.ref.DefaultContext __JPT_cc = null;
          
          
          __JPT_cc = getConnectionContext();
          if ( __JPT_cc == null )
            RuntimeRefErrors.raise_NULL_CONN_CTX();
          ExecutionContext.OracleContext __JPT_ec = ( __JPT_cc.getExecutionContext() == null ) ? ExecutionContext.raiseNullExecCtx() : __JPT_cc.getExecutionContext().getOracleContext();
          
          try {
            OracleCallableStatement  __JPT_stmt = (OracleCallableStatement)__JPT_ec.prepareOracleCall(__JPT_cc,"2oracle.mgw.admin.sqlj.MgwMqseriesProperties","BEGIN :1 := SYS.MGW_MQSERIES_PROPERTIES.CONSTRUCT()  \n; END;");
            
            if (__JPT_ec.isNew()) {
              
              __JPT_stmt.registerOutParameter(1,2002,"SYS.MGW_MQSERIES_PROPERTIES");
              
              
            }
            
            __JPT_ec.oracleExecuteUpdate();
            
            __JPT_result = (MgwMqseriesProperties) __JPT_stmt.getORAData(1,getORADataFactory());
            
          }
          finally {
            __JPT_ec.oracleClose();
          }
        }
        catch(SQLException __JPT_sqle) {
          try {
            getConnectionContext().getExecutionContext().close();
            closeConnection();
            if ( __dataSource == null )
              throw __JPT_sqle;
            // retry once on a fresh connection from the data source
            sqlj.runtime.ref.DefaultContext __JPT_cc = getConnectionContext();
            if ( __JPT_cc == null )
              RuntimeRefErrors.raise_NULL_CONN_CTX();
            ExecutionContext.OracleContext __JPT_ec = ( __JPT_cc.getExecutionContext() == null ) ? ExecutionContext.raiseNullExecCtx() : __JPT_cc.getExecutionContext().getOracleContext();
            try {
              OracleCallableStatement  __JPT_stmt = (OracleCallableStatement)__JPT_ec.prepareOracleCall(__JPT_cc,"3oracle.mgw.admin.sqlj.MgwMqseriesProperties","BEGIN :1 := SYS.MGW_MQSERIES_PROPERTIES.CONSTRUCT()  \n; END;");
              if (__JPT_ec.isNew()) {
                
                __JPT_stmt.registerOutParameter(1,2002,"SYS.MGW_MQSERIES_PROPERTIES");
                
                
              }
              
              __JPT_ec.oracleExecuteUpdate();
              
              __JPT_result = (oracle.mgw.admin.sqlj.MgwMqseriesProperties) __JPT_stmt.getORAData(1,getORADataFactory());
              
              
            }
            finally {
              __JPT_ec.oracleClose();
            }
          }
          catch(SQLException __JPT_realex) {
            try {
              getConnectionContext().getExecutionContext().close();
            }
            catch(SQLException __JPT_sqleXX) {}
            throw __JPT_sqle;
          }
        }
        
        return __JPT_result;
    }
}
