/*
 * Maps the three-attribute SYS.MGW_MSMQ_PROPERTIES database object to Java, with one Integer and
 * two String values kept in a MutableStruct in the order of _sqlType. The object gets its database
 * access from one of a Connection, a SQLJ DefaultContext or a DataSource, resolved lazily by
 * getConnection and getConnectionContext, and release clears all three before a new source is
 * taken. toDatum converts the struct for binding, and the shared factory's create wraps values
 * read back. construct and alterConstruct run the type's PL/SQL functions with no arguments and
 * retry once on a fresh connection only when a DataSource is set.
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
 * Java mapping of the SYS.MGW_MSMQ_PROPERTIES object type.
 */
public class MgwMsmqProperties implements ORAData, ORADataFactory
{
    public static final String _SQL_NAME = "SYS.MGW_MSMQ_PROPERTIES";
    public static final int _SQL_TYPECODE = 2002;
    protected java.sql.Connection __onn = null;
    protected javax.sql.DataSource __dataSource = null;
    protected DefaultContext __tx = null;
    protected MutableStruct _struct;
    /**
     * Slot 0 is 4 (Types.INTEGER) and slots 1 and 2 are 12 (Types.VARCHAR); the accessors' indices
     * and casts depend on this order.
     */
    protected static int[] _sqlType = {4,12,12 };
    /**
     * Left all null because none of the three attributes is an object type.
     */
    protected static ORADataFactory[] _factory = new ORADataFactory[3];
    /**
     * Instance returned by getORADataFactory, created with the no-argument constructor and
     * therefore holding the default context.
     */
    protected static final MgwMsmqProperties _MgwMsmqPropertiesFactory = new MgwMsmqProperties();
   
    public void setDataSource(javax.sql.DataSource dataSource) throws SQLException
    {
        release();
        __dataSource = dataSource;
    }
    
    /**
     * The JNDI name is "java:comp/env/" plus location; any failure, including a result that is not
     * a DataSource, is rethrown as SQLException naming the location.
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
     * Prefers the held connection, then the context's connection without caching it, then opens
     * one from the data source and caches it; null when nothing is set.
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
     * The context is closed with false, which keeps its connection open, and only when a
     * connection is also held; afterwards the object has no source until one is set again.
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
     * Does nothing without a data source; with one, it closes the connection and context it
     * opened, ignores close errors and keeps the data source for a fresh connection on the next
     * getConnectionContext.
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
     * Built lazily: the default context when no connection resolves, else a new context over the
     * resolved connection.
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
    { return _MgwMsmqPropertiesFactory; }
    
    /* constructor */
    protected void _init_struct(boolean init) { if(init) _struct = new MutableStruct(new Object[3], _sqlType, _factory); }
    public MgwMsmqProperties() 
    { 
      _init_struct(true);
      __tx = DefaultContext.getDefaultContext();
    }
   
    public MgwMsmqProperties(DefaultContext ctx)
    { 
      _init_struct(true);
      __tx = ctx;
    }
   
    public MgwMsmqProperties(java.sql.Connection onn) 
    { 
      _init_struct(true);
      __onn = onn;
    }
   
    public MgwMsmqProperties(Integer transactional, String username, 
                             String password
    ) throws SQLException 
    {
      // No source is set here, so later database calls fall back to the default context unless one
      // is supplied.
      _init_struct(true);
      setTransactional(transactional);
      setUsername(username);
      setPassword(password);
    }
  
    /* ORAData interface */
    public Datum toDatum(java.sql.Connection c) throws SQLException {
      // Adopting a different connection first releases the old context and data source; the same
      // connection leaves them in place.
      if(__tx!=null && __onn!=c)
          release();
      __onn = c;
      return _struct.toDatum(c, _SQL_NAME);
    }
    
    /**
     * Delegating with a null target makes each call produce a new instance, or null for SQL NULL.
     */
    public ORAData create(Datum d, int sqlType) throws SQLException { return create(null, d, sqlType); }
    
    
    
    public void setFrom(MgwMsmqProperties d) throws SQLException
    {
        setContextFrom(d);
        setValueFrom(d);
    }
    
    protected void setContextFrom(MgwMsmqProperties d) throws SQLException
    {
        release();
        __onn = d.__onn;
        __tx = d.__tx;
    }
    
    protected void setValueFrom(MgwMsmqProperties d)
    {
        // Both objects then share one MutableStruct, so a setter on either is seen by both.
        _struct = d._struct;
    }
    
    protected ORAData create(MgwMsmqProperties o, Datum d, int sqlType) throws SQLException {
      // A null datum gives null and releases the unused target.
      if (d == null) { 
          if(o!=null)
            o.release();
          return null; 
      }
      if(o==null)
        o = new MgwMsmqProperties();
      o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
      // Takes the connection from the STRUCT so later calls use the connection the value was read
      // on.
      o.__onn = ((STRUCT) d).getJavaSqlConnection();
      return o;
    }
  
    /* accessor methods */
    public Integer getTransactional() throws SQLException 
    {
      // Slot 0 is typed INTEGER in _sqlType, hence the Integer cast; slots 1 and 2 below are
      // VARCHAR and read as String.
      return (Integer) _struct.getAttribute(0);
    }
    
    public void setTransactional(Integer transactional) throws SQLException 
    {
      _struct.setAttribute(0, transactional);
    }
  
    public String getUsername() throws SQLException 
    {
      return (String) _struct.getAttribute(1);
    }
    
    public void setUsername(String username) throws SQLException 
    {
      _struct.setAttribute(1, username);
    }
  
    public String getPassword() throws SQLException 
    {
      return (String) _struct.getAttribute(2);
    }
    
    public void setPassword(String password) throws SQLException 
    {
      _struct.setAttribute(2, password);
    }
  
     /* object methods */
    public oracle.mgw.admin.sqlj.MgwMsmqProperties alterConstruct() throws SQLException 
    {
        // No attribute of this object is bound into the call; only its context is used, and the
        // function's result becomes a new instance.
        oracle.mgw.admin.sqlj.MgwMsmqProperties __JPT_result = null;
    
        try 
        {
          sqlj.runtime.ref.DefaultContext __JPT_cc = null;
          
          
          __JPT_cc = getConnectionContext();
          if ( __JPT_cc == null )
            RuntimeRefErrors.raise_NULL_CONN_CTX();
          ExecutionContext.OracleContext __JPT_ec = ( __JPT_cc.getExecutionContext() == null ) ? ExecutionContext.raiseNullExecCtx() : __JPT_cc.getExecutionContext().getOracleContext();
          
          try {
            OracleCallableStatement  __JPT_stmt = (OracleCallableStatement)__JPT_ec.prepareOracleCall(__JPT_cc,"0oracle.mgw.admin.sqlj.MgwMsmqProperties","BEGIN :1 := SYS.MGW_MSMQ_PROPERTIES.ALTER_CONSTRUCT()  \n; END;");
            
            // Registers the STRUCT out parameter only for a freshly prepared statement; a reused
            // one keeps its registration.
            if (__JPT_ec.isNew()) {
              
              __JPT_stmt.registerOutParameter(1,2002,"SYS.MGW_MSMQ_PROPERTIES");
              
              
            }
            
            __JPT_ec.oracleExecuteUpdate();
            
            __JPT_result = (oracle.mgw.admin.sqlj.MgwMsmqProperties) __JPT_stmt.getORAData(1,getORADataFactory());
            
            
          }
          finally {
            // Frees the statement's resources on both success and failure.
            __JPT_ec.oracleClose();
          }
        }
        catch(SQLException __JPT_sqle) {
          // If no data source is set the first exception is rethrown; otherwise the connection is
          // closed and the call is retried once on a fresh one.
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
              OracleCallableStatement  __JPT_stmt = (OracleCallableStatement)__JPT_ec.prepareOracleCall(__JPT_cc,"1oracle.mgw.admin.sqlj.MgwMsmqProperties","BEGIN :1 := SYS.MGW_MSMQ_PROPERTIES.ALTER_CONSTRUCT()  \n; END;");
              if (__JPT_ec.isNew()) {
                
                __JPT_stmt.registerOutParameter(1,2002,"SYS.MGW_MSMQ_PROPERTIES");
                
                
              }
              
              __JPT_ec.oracleExecuteUpdate();
              
              __JPT_result = (oracle.mgw.admin.sqlj.MgwMsmqProperties) __JPT_stmt.getORAData(1,getORADataFactory());
              
              
            }
            finally {
              __JPT_ec.oracleClose();
            }
          }
          catch(SQLException __JPT_realex) {
            // A failed retry, or the rethrow above, ends here: close errors are ignored and the
            // first exception is thrown.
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

    public oracle.mgw.admin.sqlj.MgwMsmqProperties construct() throws SQLException 
    {
        // Mirrors alterConstruct, including the single data-source retry, but calls CONSTRUCT().
        oracle.mgw.admin.sqlj.MgwMsmqProperties __JPT_result = null;
        
        try 
        {
          sqlj.runtime.ref.DefaultContext __JPT_cc = null;
          
          
          __JPT_cc = getConnectionContext();
          if ( __JPT_cc == null )
            RuntimeRefErrors.raise_NULL_CONN_CTX();
          ExecutionContext.OracleContext __JPT_ec = ( __JPT_cc.getExecutionContext() == null ) ? ExecutionContext.raiseNullExecCtx() : __JPT_cc.getExecutionContext().getOracleContext();
          
          try {
            OracleCallableStatement  __JPT_stmt = (OracleCallableStatement)__JPT_ec.prepareOracleCall(__JPT_cc,"2oracle.mgw.admin.sqlj.MgwMsmqProperties","BEGIN :1 := SYS.MGW_MSMQ_PROPERTIES.CONSTRUCT()  \n; END;");
            
            if (__JPT_ec.isNew()) {
              
              __JPT_stmt.registerOutParameter(1,2002,"SYS.MGW_MSMQ_PROPERTIES");
              
              
            }
            
            __JPT_ec.oracleExecuteUpdate();
            
            __JPT_result = (oracle.mgw.admin.sqlj.MgwMsmqProperties) __JPT_stmt.getORAData(1,getORADataFactory());
            
          }
          finally {
            __JPT_ec.oracleClose();
          }
        }
        catch(SQLException __JPT_sqle) {
          try {
            getConnectionContext().getExecutionContext().close();
            closeConnection();
            // The same exception-preserving rule holds here: whether the retry is skipped or
            // fails, the caller gets the first error.
            if ( __dataSource == null )
              throw __JPT_sqle;
            // retry once on a fresh connection from the data source
            sqlj.runtime.ref.DefaultContext __JPT_cc = getConnectionContext();
            if ( __JPT_cc == null )
              RuntimeRefErrors.raise_NULL_CONN_CTX();
            ExecutionContext.OracleContext __JPT_ec = ( __JPT_cc.getExecutionContext() == null ) ? ExecutionContext.raiseNullExecCtx() : __JPT_cc.getExecutionContext().getOracleContext();
            try {
              OracleCallableStatement  __JPT_stmt = (OracleCallableStatement)__JPT_ec.prepareOracleCall(__JPT_cc,"3oracle.mgw.admin.sqlj.MgwMsmqProperties","BEGIN :1 := SYS.MGW_MSMQ_PROPERTIES.CONSTRUCT()  \n; END;");
              if (__JPT_ec.isNew()) {
                
                __JPT_stmt.registerOutParameter(1,2002,"SYS.MGW_MSMQ_PROPERTIES");
                
                
              }
              
              __JPT_ec.oracleExecuteUpdate();
              
              __JPT_result = (oracle.mgw.admin.sqlj.MgwMsmqProperties) __JPT_stmt.getORAData(1,getORADataFactory());
              
              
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
