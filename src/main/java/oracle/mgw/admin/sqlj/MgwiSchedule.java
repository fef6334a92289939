/*
 * Maps the database object type SYS.MGWI_SCHEDULE to a Java object whose eleven attributes live in
 * a MutableStruct, and calls that type's PL/SQL member and static routines through Oracle callable
 * statements. The connection fields are resolved by getConnection and getConnectionContext; every
 * database method obtains its statement from the resulting SQLJ context. Each call binds its
 * inputs, executes, and reads the result back through the shared factory, so returned schedules
 * are new instances rather than this one updated. On a SQLException the method closes the
 * execution context and the data-source connection, and retries once only when a DataSource is
 * configured.
 */
package oracle.mgw.admin.sqlj;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.sql.DataSource;

import oracle.jdbc.OracleCallableStatement;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

import sqlj.runtime.ExecutionContext;
import sqlj.runtime.error.RuntimeRefErrors;
import sqlj.runtime.ref.DefaultContext;

public class MgwiSchedule implements ORAData, ORADataFactory {

 public    static final String _SQL_NAME = "SYS.MGWI_SCHEDULE";
 /**
  * Equals java.sql.Types.STRUCT; the same code and the type name are used when the object is bound
  * or registered as a statement parameter below.
  */
 public    static final int _SQL_TYPECODE = 2002;

               /**
                * A connection can come from three places, checked by getConnection in this order:
                * an explicit connection, the connection of a SQLJ context, or a fresh one taken
                * from the DataSource and then cached here.
                */
               protected Connection __onn = null;
        protected DataSource   __dataSource = null;
 protected     DefaultContext __tx       = null;

 /**
  * Clears all existing connection state first, so a previously held connection or context is never
  * paired with the new source; release does not close a plain connection it drops.
  */
 public     void setDataSource(DataSource ds) throws SQLException {
      release();
      __dataSource = ds;
  }
 /**
  * Resolves the DataSource through JNDI, loading InitialContext reflectively so the lookup happens
  * only when this method runs.
  */
 public     void setDataSourceLocation(String dsLocation) throws SQLException {
     try {
         Class c = Class.forName("javax.naming.InitialContext");
         Object initctx = (Object) c.newInstance();
         Method lookup = c.getMethod("lookup", new Class[] {String.class});
         // The location is taken relative to the component environment, so "jdbc/mgw" is looked up
         // as "java:comp/env/jdbc/mgw".
         String lookupString = "java:comp/env/" + dsLocation;
         DataSource dataSource = 
(javax.sql.DataSource) lookup.invoke(initctx,
 new Object[] {lookupString});
        setDataSource(dataSource);
     }
     catch (Exception nameEx) {
         // Any failure (missing class, failed lookup, wrong object type) becomes a SQLException
         // carrying only the original message, not the cause.
         throw new SQLException("Error initializing DataSource at " 
 + dsLocation +
                                ": " + nameEx.getMessage());
     }
 }
 /**
  * Returns null when no connection, context or DataSource has been set.
  */
 public     Connection getConnection() throws SQLException {
      if (__onn != null) {
          return __onn;
      }
      if (__tx != null) {
          // The context's connection is returned each time and is not cached in __onn.
          return __tx.getConnection();
      }
      if (__dataSource != null) {
          // Caches the pooled connection so repeated calls, such as the two in
          // getConnectionContext, return the same one until closeConnection or release clears it.
          __onn = __dataSource.getConnection();
      } 
      return __onn;
 }

 /**
  * Forgets every connection source; afterwards the next database call resolves through the default
  * SQLJ context.
  */
 public  void release() throws SQLException {
     if (__tx != null && __onn != null) {
         // The false argument closes only the SQLJ context and leaves the underlying JDBC
         // connection open, so a connection supplied by the caller is not closed here.
         __tx.close(false);
     }
     __onn = null;
     __tx = null;
     // Clearing the DataSource also disables the retry path of the database methods until a new
     // source is set.
     __dataSource = null;
 }

 /**
  * Acts only when a DataSource is configured; a connection or context supplied directly by the
  * caller is left untouched. Close failures are swallowed so both resources are always attempted
  * and the fields are always reset.
  */
 public  void closeConnection() {
     if (__dataSource != null) {
         try {
             if (__onn != null) { 
                 __onn.close(); 
             }
         } catch (SQLException e) {}               
         try {
             if (__tx != null) { 
                 __tx.close(); 
             }
         } catch (SQLException e) {}     
         __onn = null;
         __tx = null;
     }
 }

 /**
  * release runs before the new context is stored, so any cached connection or DataSource from
  * earlier no longer takes part.
  */
 public   void setConnectionContext(DefaultContext ctx) 
throws SQLException {
   release();
   __tx = ctx;
 }

 /**
  * Builds the context lazily and keeps it in __tx, so every later call reuses it until release or
  * closeConnection clears the field.
  */
 public   DefaultContext getConnectionContext() throws SQLException {
  if (__tx == null) {
    // With no connection available this falls back to the process-wide default context, which
    // callers still check for null before use.
    __tx = (getConnection() == null)
         ? DefaultContext.getDefaultContext()
         : new DefaultContext(getConnection());    
  } 
  return __tx;
 }


/********** ORADataFactory Interface Implementation ***************/


  public static ORADataFactory getORADataFactory()
  { return _MgwiScheduleFactory; }

/* constructor */
  public MgwiSchedule()
  {
    // The default context is captured at construction time; a default installed later is not
    // picked up by this instance.
    this._init_struct(true);
    this.__tx = DefaultContext.getDefaultContext();
  }
  public MgwiSchedule(DefaultContext ctx)
  {   
    this._init_struct(true);
    this.__tx = ctx;
  }
  /**
   * Only the connection is stored; getConnectionContext wraps it in a DefaultContext on the first
   * database call.
   */
  public  MgwiSchedule(Connection onn)
  {
    this._init_struct(true);
    this.__onn = onn;
  }
  /**
   * Leaves all connection fields null, so the first database call on such an object resolves a
   * context lazily; arguments go into struct slots 0 to 10 in order.
   */
  public MgwiSchedule(String m_Id, Integer m_Proptype, String m_Source, 
String m_Destination, Timestamp m_Starttime, BigDecimal m_Duration, 
String m_Nexttime, BigDecimal m_Latency, Integer m_State, byte[] m_Guid, 
Integer m_Flags) throws SQLException
  {
     this._init_struct(true);
     setMId(m_Id);
     setMProptype(m_Proptype);
     setMSource(m_Source);
     setMDestination(m_Destination);
     setMStarttime(m_Starttime);
     setMDuration(m_Duration);
     setMNexttime(m_Nexttime);
     setMLatency(m_Latency);
     setMState(m_State);
     setMGuid(m_Guid);
     setMFlags(m_Flags);
  }
  public  Datum toDatum(Connection oc)
    throws SQLException
  {
     // When the object is bound on a different connection than the one it holds alongside a
     // context, all connection state is dropped first, including any DataSource.
     if (__tx != null && __onn != oc) {
         this.release();
     }         
     // Binding records the driver's connection on this object, so later calls here use the
     // connection it was last bound on.
     this.__onn = oc; 
     // The type name must match _SQL_NAME for the driver to build the STRUCT.
     return _struct.toDatum(oc, "SYS.MGWI_SCHEDULE");
  }
  /**
   * The typecode is not consulted; passing null makes every conversion produce a fresh instance
   * instead of reusing this factory object.
   */
  public ORAData create(Datum od, int typecode)
    throws SQLException
  { return this.create((MgwiSchedule) null, od, typecode); }


  /**
   * Context is copied before values because setContextFrom calls release, which would otherwise
   * run after the struct was taken over.
   */
  public void setFrom(MgwiSchedule o)
    throws SQLException
  {    
    setContextFrom(o);
    setValueFrom(o);
  }
  protected void setContextFrom(MgwiSchedule o) 
   throws SQLException
  {    
    this.release();
    this.__tx = o.__tx;
    this.__onn = o.__onn;
  }
  protected void setValueFrom(MgwiSchedule o) {   
    // Assigns the same MutableStruct reference, so after setFrom a setter on either object changes
    // the attributes seen by both.
    this._struct = o._struct;   
  } 
  /**
   * Converts a driver Datum into a schedule, reusing o when given. A null Datum releases o's
   * connection state and yields null, so a SQL NULL object comes back as a Java null.
   */
  protected ORAData create(MgwiSchedule o, Datum od, int typecode)
    throws SQLException
  {
    if (od == null)
    {
      if (o != null) {
         o.release();
      }
      return null;
    }

    if (o == null) {
      o = new MgwiSchedule();
    }
    // Wraps the STRUCT with the shared type codes and factories, so attribute values are converted
    // on access rather than here.
    o._struct = new MutableStruct((STRUCT) od, _sqlType, _factory);
    // The new object adopts the connection the STRUCT was read on, making follow-up calls on the
    // returned schedule use that same connection.
    o.__onn = ((STRUCT) od).getJavaSqlConnection(); 
    return (ORAData)o;
  }


  /**
   * Attribute indices follow the SQL type's attribute order and the _sqlType array: 0 id, 1
   * proptype, 2 source, 3 destination, 4 starttime, 5 duration, 6 nexttime, 7 latency, 8 state, 9
   * guid, 10 flags.
   */
  public String getMId() throws SQLException
  {
    return ((String) _struct.getAttribute(0));
  }

  public void setMId(String m_Id) throws SQLException
  {
    _struct.setAttribute(0, m_Id);
  }

  public Integer getMProptype() throws SQLException
  {
    return ((Integer) _struct.getAttribute(1));
  }

  public void setMProptype(Integer m_Proptype) throws SQLException
  {
    _struct.setAttribute(1, m_Proptype);
  }

  public String getMSource() throws SQLException
  {
    return ((String) _struct.getAttribute(2));
  }

  public void setMSource(String m_Source) throws SQLException
  {
    _struct.setAttribute(2, m_Source);
  }

  public String getMDestination() throws SQLException
  {
    return ((String) _struct.getAttribute(3));
  }

  public void setMDestination(String m_Destination) throws SQLException
  {
    _struct.setAttribute(3, m_Destination);
  }

  public Timestamp getMStarttime() throws SQLException
  {
    // Slot 4 is declared as SQL DATE in _sqlType, but callers receive it as a Timestamp, so the
    // time of day is kept.
    return ((Timestamp) _struct.getAttribute(4));
  }

  public void setMStarttime(Timestamp m_Starttime) throws SQLException
  {
    _struct.setAttribute(4, m_Starttime);
  }

  public BigDecimal getMDuration() throws SQLException
  {
    return ((BigDecimal) _struct.getAttribute(5));
  }

  public void setMDuration(BigDecimal m_Duration) throws SQLException
  {
    _struct.setAttribute(5, m_Duration);
  }

  public String getMNexttime() throws SQLException
  {
    return ((String) _struct.getAttribute(6));
  }

  public void setMNexttime(String m_Nexttime) throws SQLException
  {
    _struct.setAttribute(6, m_Nexttime);
  }

  public BigDecimal getMLatency() throws SQLException
  {
    return ((BigDecimal) _struct.getAttribute(7));
  }

  public void setMLatency(BigDecimal m_Latency) throws SQLException
  {
    _struct.setAttribute(7, m_Latency);
  }

  public Integer getMState() throws SQLException
  {
    return ((Integer) _struct.getAttribute(8));
  }

  public void setMState(Integer m_State) throws SQLException
  {
    _struct.setAttribute(8, m_State);
  }

  public byte[] getMGuid() throws SQLException
  {
    // Slot 9 is declared as BINARY, so the value comes back as a raw byte array.
    return (byte[]) ((byte[]) _struct.getAttribute(9));
  }

  public void setMGuid(byte[] m_Guid) throws SQLException
  {
    _struct.setAttribute(9, (Object) m_Guid);
  }

  public Integer getMFlags() throws SQLException
  {
    return ((Integer) _struct.getAttribute(10));
  }

  public void setMFlags(Integer m_Flags) throws SQLException
  {
    _struct.setAttribute(10, m_Flags);
  }

  /**
   * Calls the member procedure ASSIGNGUID with this object as the IN OUT self parameter and the
   * guid as its argument. The modified object is returned as a new instance; this object's own
   * struct is not refreshed, so callers must use the return value.
   */
  public MgwiSchedule assignguid(byte[] guid) throws SQLException
  {
 try {
    DefaultContext default_ctx = getConnectionContext();
    if (default_ctx == null) {
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    }
    ExecutionContext.OracleContext _oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
    try
    {
      MgwiSchedule _o = this;
      ResultSet _rs = null;
      // Each call site passes its own statement identifier string, and the retry block below uses
      // a different one from the first attempt.
      OracleCallableStatement _s = _oec.prepareOracleCall(default_ctx, "0oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN\n       :1 .ASSIGNGUID(\n       :2 );\n      END;");
      // The out-parameter is registered only when the context reports a newly prepared statement,
      // so a statement reused from the cache relies on its earlier registration.
      if (_oec.isNew())
      {
      _s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
      }
      if (_o == null) {
        _s.setNull(1, 2002, "SYS.MGWI_SCHEDULE");
      } else {
        // Binding converts this object through toDatum, which also records the statement's
        // connection on this object.
        _s.setORAData(1, _o);
      }
      _s.setBytes(2,guid);
       _oec.oracleExecuteUpdate();

      // Reading through the shared factory calls create with a null target, so the result is
      // always a newly built MgwiSchedule.
      MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());

      return _tempVar;
    }
    finally
    {
       // Closing in finally releases the statement state of the execution context whether the call
       // succeeded or threw.
       _oec.oracleClose();
    }
 
    }
 catch(SQLException ex) {
  try {
 // The execution context is closed before closeConnection clears __tx; the later
 // getConnectionContext call then builds a context on a fresh pooled connection.
 getConnectionContext().getExecutionContext().close();
 closeConnection();
    if (__dataSource == null) {
      // This throw occurs inside the try, so the sibling catch below also runs and closes the
      // execution context once more before rethrowing the original exception.
      throw ex;
    }
          else{
    // retry once with a new connection from the data source
    DefaultContext default_ctx = getConnectionContext();
    if (default_ctx == null) {
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    }
    ExecutionContext.OracleContext _oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
    try
    {
      MgwiSchedule _o = this;
      ResultSet _rs = null;
      // The retry repeats the first attempt step for step on the new connection; only the
      // statement identifier differs.
      OracleCallableStatement _s = _oec.prepareOracleCall(default_ctx, "1oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN\n       :1 .ASSIGNGUID(\n       :2 );\n      END;");
      if (_oec.isNew())
      {
      _s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
      }
      if (_o == null) {
        _s.setNull(1, 2002, "SYS.MGWI_SCHEDULE");
      } else {
        _s.setORAData(1, _o);
      }
      _s.setBytes(2,guid);
       _oec.oracleExecuteUpdate();

      MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());

      return _tempVar;
    }
    finally
    {
       _oec.oracleClose();
    }
 
  }
  }  
  
  catch(SQLException e) {
    try {
      getConnectionContext().getExecutionContext().close();
    } catch(SQLException e2) { }
    // The exception from the first attempt is rethrown, not the one from the retry, so callers see
    // the original failure.
    throw ex;
  }
  
  }

  }

  /**
   * Calls the static function CONSTRUCT with no arguments; this object supplies only the
   * connection, and the returned schedule is a new instance.
   */
  public MgwiSchedule construct() throws SQLException
  {
 try {
    DefaultContext default_ctx = getConnectionContext();
    if (default_ctx == null) {
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    }
    ExecutionContext.OracleContext _oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
    try
    {
ResultSet _rs = null;
      OracleCallableStatement _s = _oec.prepareOracleCall(default_ctx, "2oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN :1 := SYS.MGWI_SCHEDULE.CONSTRUCT()  \n; END;");
      if (_oec.isNew())
      {
      _s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
      }
       // There are no input binds, so the result depends only on what the database function
       // assigns to the out-parameter.
       _oec.oracleExecuteUpdate();

      MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());

      return _tempVar;
    }
    finally
    {
       _oec.oracleClose();
    }
 
    }
 catch(SQLException ex) {
  try {
 // Same recovery as in assignguid: close the execution context, drop any pooled connection, then
 // retry only when a DataSource exists.
 getConnectionContext().getExecutionContext().close();
 closeConnection();
    if (__dataSource == null) {
      throw ex;
    }
          else{
    // retry once with a new connection from the data source
    DefaultContext default_ctx = getConnectionContext();
    if (default_ctx == null) {
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    }
    ExecutionContext.OracleContext _oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
    try
    {
ResultSet _rs = null;
      OracleCallableStatement _s = _oec.prepareOracleCall(default_ctx, "3oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN :1 := SYS.MGWI_SCHEDULE.CONSTRUCT()  \n; END;");
      if (_oec.isNew())
      {
      _s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
      }
       _oec.oracleExecuteUpdate();

      MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());

      return _tempVar;
    }
    finally
    {
       _oec.oracleClose();
    }
 
  }
  }  
  
  catch(SQLException e) {
    try {
      getConnectionContext().getExecutionContext().close();
    } catch(SQLException e2) { }
    // The original exception is rethrown even when the retry itself failed with a different error.
    throw ex;
  }
  
  }

  }

  /**
   * Passes nine attribute values to the static CONSTRUCT function; guid and flags are not sent, so
   * whatever the function sets for them is what comes back.
   */
  public MgwiSchedule construct(String m_Id, Integer m_Proptype, String m_Source, String m_Destination, Timestamp m_Starttime, BigDecimal m_Duration, String m_Nexttime, BigDecimal m_Latency, Integer m_State) throws SQLException
  {
 try {
    DefaultContext default_ctx = getConnectionContext();
    if (default_ctx == null) {
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    }
    ExecutionContext.OracleContext _oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
    try
    {
ResultSet _rs = null;
      OracleCallableStatement _s = _oec.prepareOracleCall(default_ctx, "4oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN :1 := SYS.MGWI_SCHEDULE.CONSTRUCT(\n       :2 ,\n       :3 ,\n       :4 ,\n       :5 ,\n       :6 ,\n       :7 ,\n       :8 ,\n       :9 ,\n       :10 )  \n; END;");
      if (_oec.isNew())
      {
      _s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
      }
      _s.setString(2,m_Id);
      // Integer arguments need explicit SQL NULL binding because intValue cannot be called on
      // null; for example, a null proptype is bound as INTEGER NULL at position 3.
      if (m_Proptype == null) {
        _s.setNull(3, 4);
      } else {
        _s.setInt(3,m_Proptype.intValue());
      }
      // Strings, timestamps and decimals are passed as given, with null relying on the driver's
      // null handling for those setters.
      _s.setString(4,m_Source);
      _s.setString(5,m_Destination);
      _s.setTimestamp(6,m_Starttime);
      _s.setBigDecimal(7,m_Duration);
      _s.setString(8,m_Nexttime);
      _s.setBigDecimal(9,m_Latency);
      if (m_State == null) {
        _s.setNull(10, 4);
      } else {
        _s.setInt(10,m_State.intValue());
      }
       _oec.oracleExecuteUpdate();

      MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());

      return _tempVar;
    }
    finally
    {
       _oec.oracleClose();
    }
 
    }
 catch(SQLException ex) {
  try {
 getConnectionContext().getExecutionContext().close();
 closeConnection();
    if (__dataSource == null) {
      throw ex;
    }
          else{
    // retry once with a new connection from the data source
    DefaultContext default_ctx = getConnectionContext();
    if (default_ctx == null) {
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    }
    ExecutionContext.OracleContext _oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
    try
    {
ResultSet _rs = null;
      // Binding order and null handling here must stay identical to the first attempt so a retried
      // call sends the same values.
      OracleCallableStatement _s = _oec.prepareOracleCall(default_ctx, "5oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN :1 := SYS.MGWI_SCHEDULE.CONSTRUCT(\n       :2 ,\n       :3 ,\n       :4 ,\n       :5 ,\n       :6 ,\n       :7 ,\n       :8 ,\n       :9 ,\n       :10 )  \n; END;");
      if (_oec.isNew())
      {
      _s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
      }
      _s.setString(2,m_Id);
      if (m_Proptype == null) {
        _s.setNull(3, 4);
      } else {
        _s.setInt(3,m_Proptype.intValue());
      }
      _s.setString(4,m_Source);
      _s.setString(5,m_Destination);
      _s.setTimestamp(6,m_Starttime);
      _s.setBigDecimal(7,m_Duration);
      _s.setString(8,m_Nexttime);
      _s.setBigDecimal(9,m_Latency);
      if (m_State == null) {
        _s.setNull(10, 4);
      } else {
        _s.setInt(10,m_State.intValue());
      }
       _oec.oracleExecuteUpdate();

      MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());

      return _tempVar;
    }
    finally
    {
       _oec.oracleClose();
    }
 
  }
  }  
  
  catch(SQLException e) {
    try {
      getConnectionContext().getExecutionContext().close();
    } catch(SQLException e2) { }
    // As in the other methods, the caller receives the first exception.
    throw ex;
  }
  
  }

  }
  /**
   * Runs the member procedure DELETEDATA with this object as IN OUT self; the returned instance
   * reflects the object after the procedure ran.
   */
  public MgwiSchedule deletedata() throws SQLException
  {  
 try {
		DefaultContext default_ctx = getConnectionContext();
		if (default_ctx == null) {
			RuntimeRefErrors.raise_NULL_CONN_CTX();
		}
		ExecutionContext.OracleContext oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
		try
		{
			MgwiSchedule o = this;
			ResultSet rs = null;
			OracleCallableStatement _s = oec.prepareOracleCall(default_ctx, "6oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN\n       :1 .DELETEDATA();\n      END;");
	
			if (oec.isNew())
			{
				_s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
			}
			if (o == null) {
				_s.setNull(1, 2002, "SYS.MGWI_SCHEDULE");
			} else {
				// This object is converted on the current connection, which toDatum also records
				// as this object's connection.
				_s.setORAData(1, o);
			}
			oec.oracleExecuteUpdate();
	
			MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());
	
			return _tempVar;
		}
		finally
		{
			oec.oracleClose();
		}	
 } 
 catch(SQLException e) { 
	// In this method the first exception is named e and the retry's failure e1; it is e that is
	// finally rethrown.
	try {
		getConnectionContext().getExecutionContext().close();
		// Without a DataSource this does nothing, and the original exception propagates after the
		// execution context is closed.
		closeConnection();
		if (__dataSource == null) {
			throw e;
		}
		else{
		 // retry once with a new connection from the data source
			DefaultContext default_ctx = getConnectionContext();
			if (default_ctx == null) {
				RuntimeRefErrors.raise_NULL_CONN_CTX();
			}
			ExecutionContext.OracleContext oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
		    try
		    {
				MgwiSchedule o = this;
				ResultSet rs = null;
				// The retry's statement identifier differs from the first attempt's.
				OracleCallableStatement _s = oec.prepareOracleCall(default_ctx, "7oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN\n       :1 .DELETEDATA();\n      END;");
		
				if (oec.isNew())
				{
					_s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
				}
				if (o == null) {
					_s.setNull(1, 2002, "SYS.MGWI_SCHEDULE");
				} else {
					_s.setORAData(1, o);
				}
				oec.oracleExecuteUpdate();
		
				MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());
		
				return _tempVar;
		    }
		    finally
		    {
		       oec.oracleClose();
		    }
		}
	}  
	catch(SQLException e1) { 
		try {
			getConnectionContext().getExecutionContext().close();
		} catch(SQLException e2) { }
		// Rethrows the first failure, matching the other methods.
		throw e; 
	} 
 }	

  }

  /**
   * Calls the static function ENTRY_EXISTS with the entry string and returns its integer result,
   * or null when the function returns SQL NULL.
   */
  public Integer entryExists(String entry) throws SQLException
  {  
 try {
    DefaultContext default_ctx = getConnectionContext();
    if (default_ctx == null) {
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    }
    ExecutionContext.OracleContext _temp = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
    try
    {
      Integer _tempVar;
      OracleCallableStatement _s = _temp.prepareOracleCall(default_ctx, "8oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN :1 := SYS.MGWI_SCHEDULE.ENTRY_EXISTS(\n       :2 )  \n; END;");
      if (_temp.isNew())
      {
      // The result is registered as INTEGER, not as the object type, because this function returns
      // a scalar.
      _s.registerOutParameter(1,4);
      }
      _s.setString(2,entry);
       _temp.oracleExecuteUpdate();

      // getInt yields 0 for SQL NULL, so the boxed value is built first and then replaced by null
      // when wasNull reports a NULL.
      _tempVar = new Integer(_s.getInt(1));
      if (_s.wasNull()) {
        _tempVar = null;
      }
      return _tempVar;
    }
    finally
    {
       _temp.oracleClose();
    }
 
    }
 catch(SQLException ex) {
  try {
 getConnectionContext().getExecutionContext().close();
 closeConnection();
    // Callers that set a connection or context directly get the first failure back with no retry.
    if (__dataSource == null) {
      throw ex;
    }
          else{
    // retry once with a new connection from the data source
    DefaultContext default_ctx = getConnectionContext();
    if (default_ctx == null) {
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    }
    ExecutionContext.OracleContext _temp = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
    try
    {
      Integer _tempVar;
      OracleCallableStatement _s = _temp.prepareOracleCall(default_ctx, "9oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN :1 := SYS.MGWI_SCHEDULE.ENTRY_EXISTS(\n       :2 )  \n; END;");
      if (_temp.isNew())
      {
      _s.registerOutParameter(1,4);
      }
      _s.setString(2,entry);
       _temp.oracleExecuteUpdate();

      _tempVar = new Integer(_s.getInt(1));
      if (_s.wasNull()) {
        _tempVar = null;
      }
      return _tempVar;
    }
    finally
    {
       _temp.oracleClose();
    }
 
  }
  }  
  
  catch(SQLException e) {
    try {
      getConnectionContext().getExecutionContext().close();
    } catch(SQLException e2) { }
    // The original exception is the one propagated.
    throw ex;
  }
  
  }

  }

  /**
   * Calls the static function ENTRY_GUID and returns its raw bytes; a SQL NULL result comes back
   * from getBytes as null.
   */
  public byte[] entryGuid(String entry) throws SQLException
  {  
 try {
    DefaultContext default_ctx = getConnectionContext();
    if (default_ctx == null) {
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    }
    ExecutionContext.OracleContext _temp = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
    try
    {
      byte[] _tempVar;
      OracleCallableStatement _s = _temp.prepareOracleCall(default_ctx, "10oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN :1 := SYS.MGWI_SCHEDULE.ENTRY_GUID(\n       :2 )  \n; END;");
      if (_temp.isNew())
      {
      // Registered as VARBINARY, matching the byte array read back with getBytes.
      _s.registerOutParameter(1,-3);
      }
      _s.setString(2,entry);
       _temp.oracleExecuteUpdate();

      _tempVar = (byte[]) _s.getBytes(1);
      return _tempVar;
    }
    finally
    {
       _temp.oracleClose();
    }
 
    }
 catch(SQLException ex) {
  try {
 getConnectionContext().getExecutionContext().close();
 closeConnection();
    // Retry happens only when a DataSource can hand out a new connection.
    if (__dataSource == null) {
      throw ex;
    }
          else{
    // retry once with a new connection from the data source
    DefaultContext default_ctx = getConnectionContext();
    if (default_ctx == null) {
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    }
    ExecutionContext.OracleContext _temp = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
    try
    {
      byte[] _tempVar;
      OracleCallableStatement _s = _temp.prepareOracleCall(default_ctx, "11oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN :1 := SYS.MGWI_SCHEDULE.ENTRY_GUID(\n       :2 )  \n; END;");
      if (_temp.isNew())
      {
      _s.registerOutParameter(1,-3);
      }
      _s.setString(2,entry);
       _temp.oracleExecuteUpdate();

      _tempVar = (byte[]) _s.getBytes(1);
      return _tempVar;
    }
    finally
    {
       _temp.oracleClose();
    }
 
  }
  }  
  
  catch(SQLException e) {
    try {
      getConnectionContext().getExecutionContext().close();
    } catch(SQLException e2) { }
    // The first failure is rethrown.
    throw ex;
  }
  
  }

  }

  /**
   * Runs the member procedure INSERTDATA with this object as IN OUT self and returns the object as
   * the procedure left it, as a new instance.
   */
  public MgwiSchedule insertdata() throws SQLException
  {  
 try {
		DefaultContext default_ctx = getConnectionContext();
		if (default_ctx == null) {
			RuntimeRefErrors.raise_NULL_CONN_CTX();
		}
		ExecutionContext.OracleContext oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
		try
		{
			MgwiSchedule o = this;
			ResultSet rs = null;
			OracleCallableStatement _s = oec.prepareOracleCall(default_ctx, "12oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN\n       :1 .INSERTDATA();\n      END;");
	
			if (oec.isNew())
			{
				_s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
			}
			if (o == null) {
				_s.setNull(1, 2002, "SYS.MGWI_SCHEDULE");
			} else {
				// The current attribute values, as held in this object's struct, are what the
				// procedure receives.
				_s.setORAData(1, o);
			}
			oec.oracleExecuteUpdate();
	
			MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());
	
			return _tempVar;
		}
		finally
		{
			oec.oracleClose();
		}	
 } 
 catch(SQLException e) { 
	try {
		getConnectionContext().getExecutionContext().close();
		closeConnection();
		if (__dataSource == null) {
			// Without a DataSource the first failure is rethrown at once, after the second close
			// of the execution context in the catch below.
			throw e;
		}
		else{
		 // retry once with a new connection from the data source
			DefaultContext default_ctx = getConnectionContext();
			if (default_ctx == null) {
				RuntimeRefErrors.raise_NULL_CONN_CTX();
			}
			ExecutionContext.OracleContext oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
		    try
		    {
				MgwiSchedule o = this;
				ResultSet rs = null;
				// Same call as above on a fresh pooled connection, with a separate statement
				// identifier.
				OracleCallableStatement _s = oec.prepareOracleCall(default_ctx, "13oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN\n       :1 .INSERTDATA();\n      END;");
		
				if (oec.isNew())
				{
					_s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
				}
				if (o == null) {
					_s.setNull(1, 2002, "SYS.MGWI_SCHEDULE");
				} else {
					_s.setORAData(1, o);
				}
				oec.oracleExecuteUpdate();
		
				MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());
		
				return _tempVar;
		    }
		    finally
		    {
		       oec.oracleClose();
		    }
		}
	}  
	catch(SQLException e1) { 
		try {
			getConnectionContext().getExecutionContext().close();
		} catch(SQLException e2) { }
		// The caller sees the first attempt's exception.
		throw e; 
	} 
 }	

  }

  /**
   * Calls the static function LOAD_ENTRY with the entry string and returns the loaded schedule; a
   * SQL NULL result comes back as null through create.
   */
  public MgwiSchedule loadEntry(String entry) throws SQLException
  {  
 try {
    DefaultContext default_ctx = getConnectionContext();
    if (default_ctx == null) {
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    }
    ExecutionContext.OracleContext _oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
    try
    {
     ResultSet _rs = null;
      OracleCallableStatement _s = _oec.prepareOracleCall(default_ctx, "14oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN :1 := SYS.MGWI_SCHEDULE.LOAD_ENTRY(\n       :2 )  \n; END;");
      if (_oec.isNew())
      {
      _s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
      }
      // Only the entry string is bound; this object's attributes are not sent.
      _s.setString(2,entry);
       _oec.oracleExecuteUpdate();

      MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());

      return _tempVar;
    }
    finally
    {
       _oec.oracleClose();
    }
 
    }
 catch(SQLException ex) {
  try {
 getConnectionContext().getExecutionContext().close();
 closeConnection();
    if (__dataSource == null) {
      // With no DataSource there is no retry and the original failure propagates.
      throw ex;
    }
          else{
    // retry once with a new connection from the data source
    DefaultContext default_ctx = getConnectionContext();
    if (default_ctx == null) {
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    }
    ExecutionContext.OracleContext _oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
    try
    {
     ResultSet _rs = null;
      OracleCallableStatement _s = _oec.prepareOracleCall(default_ctx, "15oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN :1 := SYS.MGWI_SCHEDULE.LOAD_ENTRY(\n       :2 )  \n; END;");
      if (_oec.isNew())
      {
      _s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
      }
      _s.setString(2,entry);
       _oec.oracleExecuteUpdate();

      MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());

      return _tempVar;
    }
    finally
    {
       _oec.oracleClose();
    }
 
  }
  }  
  
  catch(SQLException e) {
    try {
      getConnectionContext().getExecutionContext().close();
    } catch(SQLException e2) { }
    // The first exception is rethrown.
    throw ex;
  }
  
  }

  }

  /**
   * Calls the static function LOAD_GUID with a byte-array key and returns the matching schedule,
   * or null when the function yields SQL NULL.
   */
  public MgwiSchedule loadGuid(byte[] guid) throws SQLException
  {  
 try {
    DefaultContext default_ctx = getConnectionContext();
    if (default_ctx == null) {
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    }
    ExecutionContext.OracleContext _oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
    try
    {
ResultSet _rs = null;
      OracleCallableStatement _s = _oec.prepareOracleCall(default_ctx, "16oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN :1 := SYS.MGWI_SCHEDULE.LOAD_GUID(\n       :2 )  \n; END;");
      if (_oec.isNew())
      {
      _s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
      }
      // The guid is bound as raw bytes, the same form entryGuid returns, so its result can be
      // passed here.
      _s.setBytes(2,guid);
       _oec.oracleExecuteUpdate();

      MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());

      return _tempVar;
    }
    finally
    {
       _oec.oracleClose();
    }
 
    }
 catch(SQLException ex) {
  try {
 getConnectionContext().getExecutionContext().close();
 closeConnection();
    if (__dataSource == null) {
      // No retry without a DataSource.
      throw ex;
    }
          else{
    // retry once with a new connection from the data source
    DefaultContext default_ctx = getConnectionContext();
    if (default_ctx == null) {
      RuntimeRefErrors.raise_NULL_CONN_CTX();
    }
    ExecutionContext.OracleContext _oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
    try
    {
ResultSet _rs = null;
      OracleCallableStatement _s = _oec.prepareOracleCall(default_ctx, "17oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN :1 := SYS.MGWI_SCHEDULE.LOAD_GUID(\n       :2 )  \n; END;");
      if (_oec.isNew())
      {
      _s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
      }
      _s.setBytes(2,guid);
       _oec.oracleExecuteUpdate();

      MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());

      return _tempVar;
    }
    finally
    {
       _oec.oracleClose();
    }
 
  }
  }  
  
  catch(SQLException e) {
    try {
      getConnectionContext().getExecutionContext().close();
    } catch(SQLException e2) { }
    // The caller receives the first failure.
    throw ex;
  }
  
  }

  }

  /**
   * Runs the member procedure NORMALIZEDATA on this object and returns the adjusted copy; this
   * object keeps its previous values unless the caller adopts the result.
   */
  public MgwiSchedule normalizedata() throws SQLException
  {  
 try {
		DefaultContext default_ctx = getConnectionContext();
		if (default_ctx == null) {
			RuntimeRefErrors.raise_NULL_CONN_CTX();
		}
		ExecutionContext.OracleContext oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
		try
		{
			MgwiSchedule o = this;
			ResultSet rs = null;
			OracleCallableStatement _s = oec.prepareOracleCall(default_ctx, "18oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN\n       :1 .NORMALIZEDATA();\n      END;");
	
			if (oec.isNew())
			{
				_s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
			}
			if (o == null) {
				_s.setNull(1, 2002, "SYS.MGWI_SCHEDULE");
			} else {
				// The object is sent as the IN OUT self argument of the member call.
				_s.setORAData(1, o);
			}
			oec.oracleExecuteUpdate();
	
			MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());
	
			return _tempVar;
		}
		finally
		{
			oec.oracleClose();
		}	
 } 
 catch(SQLException e) { 
	try {
		getConnectionContext().getExecutionContext().close();
		closeConnection();
		if (__dataSource == null) {
			// Without a DataSource the original failure is rethrown.
			throw e;
		}
		else{
		 // retry once with a new connection from the data source
			DefaultContext default_ctx = getConnectionContext();
			if (default_ctx == null) {
				RuntimeRefErrors.raise_NULL_CONN_CTX();
			}
			ExecutionContext.OracleContext oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
		    try
		    {
				MgwiSchedule o = this;
				ResultSet rs = null;
				OracleCallableStatement _s = oec.prepareOracleCall(default_ctx, "19oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN\n       :1 .NORMALIZEDATA();\n      END;");
		
				if (oec.isNew())
				{
					_s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
				}
				if (o == null) {
					_s.setNull(1, 2002, "SYS.MGWI_SCHEDULE");
				} else {
					_s.setORAData(1, o);
				}
				oec.oracleExecuteUpdate();
		
				MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());
		
				return _tempVar;
		    }
		    finally
		    {
		       oec.oracleClose();
		    }
		}
	}  
	catch(SQLException e1) { 
		try {
			getConnectionContext().getExecutionContext().close();
		} catch(SQLException e2) { }
		// The first failure is the one propagated.
		throw e; 
	} 
 }	

  }

  /**
   * Runs the member procedure UPDATEDATA with this object as IN OUT self and returns the object as
   * the procedure left it.
   */
  public MgwiSchedule updatedata() throws SQLException
  {  
 try {
		DefaultContext default_ctx = getConnectionContext();
		if (default_ctx == null) {
			RuntimeRefErrors.raise_NULL_CONN_CTX();
		}
		ExecutionContext.OracleContext oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
		try
		{
			MgwiSchedule o = this;
			ResultSet rs = null;
			OracleCallableStatement _s = oec.prepareOracleCall(default_ctx, "20oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN\n       :1 .UPDATEDATA();\n      END;");
	
			if (oec.isNew())
			{
				_s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
			}
			if (o == null) {
				_s.setNull(1, 2002, "SYS.MGWI_SCHEDULE");
			} else {
				// The current struct values are what the procedure receives.
				_s.setORAData(1, o);
			}
			oec.oracleExecuteUpdate();
	
			MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());
	
			return _tempVar;
		}
		finally
		{
			oec.oracleClose();
		}	
 } 
 catch(SQLException e) { 
	try {
		getConnectionContext().getExecutionContext().close();
		closeConnection();
		if (__dataSource == null) {
			// No retry without a DataSource.
			throw e;
		}
		else{
		 // retry once with a new connection from the data source
			DefaultContext default_ctx = getConnectionContext();
			if (default_ctx == null) {
				RuntimeRefErrors.raise_NULL_CONN_CTX();
			}
			ExecutionContext.OracleContext oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
		    try
		    {
				MgwiSchedule o = this;
				ResultSet rs = null;
				OracleCallableStatement _s = oec.prepareOracleCall(default_ctx, "21oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN\n       :1 .UPDATEDATA();\n      END;");
		
				if (oec.isNew())
				{
					_s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
				}
				if (o == null) {
					_s.setNull(1, 2002, "SYS.MGWI_SCHEDULE");
				} else {
					_s.setORAData(1, o);
				}
				oec.oracleExecuteUpdate();
		
				MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());
		
				return _tempVar;
		    }
		    finally
		    {
		       oec.oracleClose();
		    }
		}
	}  
	catch(SQLException e1) { 
		try {
			getConnectionContext().getExecutionContext().close();
		} catch(SQLException e2) { }
		// The caller sees the first failure.
		throw e; 
	} 
 }	

  }

  /**
   * Runs the member procedure UPDATESTATE with this object as IN OUT self and returns the
   * resulting object as a new instance.
   */
  public MgwiSchedule updatestate() throws SQLException
  {  
 try {
		DefaultContext default_ctx = getConnectionContext();
		if (default_ctx == null) {
			RuntimeRefErrors.raise_NULL_CONN_CTX();
		}
		ExecutionContext.OracleContext oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
		try
		{
			MgwiSchedule o = this;
			ResultSet rs = null;
			OracleCallableStatement _s = oec.prepareOracleCall(default_ctx, "22oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN\n       :1 .UPDATESTATE();\n      END;");
	
			if (oec.isNew())
			{
				_s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
			}
			if (o == null) {
				_s.setNull(1, 2002, "SYS.MGWI_SCHEDULE");
			} else {
				// Binding also records the current connection on this object.
				_s.setORAData(1, o);
			}
			oec.oracleExecuteUpdate();
	
			MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());
	
			return _tempVar;
		}
		finally
		{
			oec.oracleClose();
		}	
 } 
 catch(SQLException e) { 
	try {
		getConnectionContext().getExecutionContext().close();
		closeConnection();
		if (__dataSource == null) {
			// No retry without a DataSource.
			throw e;
		}
		else{
		 // retry once with a new connection from the data source
			DefaultContext default_ctx = getConnectionContext();
			if (default_ctx == null) {
				RuntimeRefErrors.raise_NULL_CONN_CTX();
			}
			ExecutionContext.OracleContext oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
		    try
		    {
				MgwiSchedule o = this;
				ResultSet rs = null;
				OracleCallableStatement _s = oec.prepareOracleCall(default_ctx, "23oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN\n       :1 .UPDATESTATE();\n      END;");
		
				if (oec.isNew())
				{
					_s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
				}
				if (o == null) {
					_s.setNull(1, 2002, "SYS.MGWI_SCHEDULE");
				} else {
					_s.setORAData(1, o);
				}
				oec.oracleExecuteUpdate();
		
				MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());
		
				return _tempVar;
		    }
		    finally
		    {
		       oec.oracleClose();
		    }
		}
	}  
	catch(SQLException e1) { 
		try {
			getConnectionContext().getExecutionContext().close();
		} catch(SQLException e2) { }
		// The first failure is rethrown.
		throw e; 
	} 
 }	

  }

  /**
   * Runs the member procedure UPDATE_FLAGS with this object as self and the given flags, returning
   * the updated object; this object's own flags slot is not changed by the call.
   */
  public MgwiSchedule updateFlags(Integer flags) throws SQLException
  {  
 try {
		DefaultContext default_ctx = getConnectionContext();
		if (default_ctx == null) {
			RuntimeRefErrors.raise_NULL_CONN_CTX();
		}
		ExecutionContext.OracleContext oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
		try
		{
			MgwiSchedule o = this;
			ResultSet rs = null;
			OracleCallableStatement _s = oec.prepareOracleCall(default_ctx, "24oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN\n       :1 .UPDATE_FLAGS(\n       :2 );\n      END;");
	
			if (oec.isNew())
			{
				_s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
			}
			if (o == null) {
				_s.setNull(1, 2002, "SYS.MGWI_SCHEDULE");
			} else {
				_s.setORAData(1, o);
			}
			// A null flags value is bound as INTEGER NULL, since intValue would fail on null.
			if (flags == null) {
        _s.setNull(2, 4);
      } else {
        _s.setInt(2,flags.intValue());
      }
		
			oec.oracleExecuteUpdate();
	
			MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());
	
			return _tempVar;
		}
		finally
		{
			oec.oracleClose();
		}	
 } 
 catch(SQLException e) { 
	try {
		getConnectionContext().getExecutionContext().close();
		closeConnection();
		if (__dataSource == null) {
			// No retry without a DataSource.
			throw e;
		}
		else{
		 // retry once with a new connection from the data source
			DefaultContext default_ctx = getConnectionContext();
			if (default_ctx == null) {
				RuntimeRefErrors.raise_NULL_CONN_CTX();
			}
			ExecutionContext.OracleContext oec = default_ctx.getExecutionContext() == null ? ExecutionContext.raiseNullExecCtx() : default_ctx.getExecutionContext().getOracleContext();
		    try
		    {
				MgwiSchedule o = this;
				ResultSet rs = null;
				OracleCallableStatement _s = oec.prepareOracleCall(default_ctx, "25oracle.mgw.admin.sqlj.MgwiSchedule", "BEGIN\n       :1 .UPDATE_FLAGS(\n       :2 );\n      END;");
		
				if (oec.isNew())
				{
					_s.registerOutParameter(1, 2002, "SYS.MGWI_SCHEDULE");
				}
				if (o == null) {
					_s.setNull(1, 2002, "SYS.MGWI_SCHEDULE");
				} else {
					_s.setORAData(1, o);
				}
				if (flags == null) {
					_s.setNull(2, 4);
				} else {
					_s.setInt(2,flags.intValue());
				}
			
				oec.oracleExecuteUpdate();
		
				MgwiSchedule _tempVar = (MgwiSchedule)_s.getORAData(1, getORADataFactory());
		
				return _tempVar;
		    }
		    finally
		    {
		       oec.oracleClose();
		    }
		}
	}  
	catch(SQLException e1) { 
		try {
			getConnectionContext().getExecutionContext().close();
		} catch(SQLException e2) { }
		// The first failure is rethrown.
		throw e; 
	} 
 }	

  }

  /**
   * Static fields initialise in textual order, so this instance is built before _sqlType and
   * _factory below are assigned, and its own struct receives null for both. It is used only
   * through create, which reads the static arrays when it is called.
   */
  protected     static final MgwiSchedule _MgwiScheduleFactory = new MgwiSchedule();


      /**
       * Holds the eleven attribute values; getters and setters read and write it by slot index,
       * and setValueFrom can share one struct between two objects.
       */
      protected MutableStruct _struct;

      /**
       * One java.sql.Types code per attribute, in slot order: VARCHAR, INTEGER, VARCHAR, VARCHAR,
       * DATE, NUMERIC, VARCHAR, NUMERIC, INTEGER, BINARY, INTEGER. It must stay aligned with the
       * getter casts and with the SQL type.
       */
      protected static int[] _sqlType =  { 12,4,12,12,91,2,12,2,4,-2,4 };
      /**
       * One factory slot per attribute, all left null here.
       */
      protected static ORADataFactory[] _factory = new ORADataFactory[11];

      /**
       * With false the struct is left unset; every constructor in this class passes true.
       */
      protected void _init_struct(boolean init)
      { if(init) _struct = new MutableStruct(new Object[11], _sqlType, _factory); }
}
