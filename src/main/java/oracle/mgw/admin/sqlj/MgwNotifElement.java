/*
 * Maps the database object type SYS.MGW_NOTIF_ELEMENT to a Java object whose six attributes (name,
 * string, number, date, raw and type values) live in a MutableStruct, and converts it to and from
 * driver Datums through the ORAData and ORADataFactory contracts. Connection state is spread over
 * three fields, a JDBC connection, a DefaultContext and a DataSource, which getConnection and
 * getConnectionContext read and release clears together. Each construct method calls a matching
 * PL/SQL function on the type and decodes the returned STRUCT into a new instance through the
 * shared factory. If a call fails and a DataSource is set, the connection is dropped and the call
 * is retried once; otherwise the first error is rethrown.
 */
package oracle.mgw.admin.sqlj;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import javax.sql.DataSource;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

import sqlj.runtime.ExecutionContext;
import sqlj.runtime.error.RuntimeRefErrors;
import sqlj.runtime.ref.DefaultContext;

/**
 * Acts both as the value object and, through the static instance below, as the factory the driver
 * asks to build instances from STRUCT datums.
 */
public class MgwNotifElement implements ORAData, ORADataFactory {
   /**
    * Used by toDatum and as the type name of the out parameter registered in every construct call.
    */
   public static final String _SQL_NAME = "SYS.MGW_NOTIF_ELEMENT";
   public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

   protected Connection __onn = null;
   protected DataSource __dataSource = null;
   protected DefaultContext __tx = null;

   protected MutableStruct _struct;

   /**
    * One JDBC type code per attribute, in slot order 0 to 5, handed to every MutableStruct built
    * here; the order must stay aligned with the index used by each getter and setter pair.
    */
   protected static int[] _sqlType = 
   {  12, 12, 2, 91, -2, 4
    };
   /**
    * All six entries stay null, so MutableStruct is given no nested factory for any attribute.
    */
   protected static ORADataFactory[] _factory = new ORADataFactory[6];
   /**
    * Returned by getORADataFactory; create(Datum, int) on it always builds a fresh instance, so
    * this object's own struct never carries decoded data.
    */
   protected static final MgwNotifElement _MgwNotifElementFactory = new MgwNotifElement();
   
   public static ORADataFactory getORADataFactory()
   { return _MgwNotifElementFactory; }
   /* constructors */
   protected void _init_struct(boolean init)
   { if (init) _struct = new MutableStruct(new Object[6], _sqlType, _factory); }
   /**
    * Instances built by create from a Datum also go through here, so they hold the default context
    * next to the STRUCT's connection.
    */
   public MgwNotifElement()
   { _init_struct(true);
     __tx = DefaultContext.getDefaultContext();
   }
   public MgwNotifElement(DefaultContext ctx)
   { _init_struct(true);
     __tx = ctx;

   }
   /**
    * Leaves __tx null, so getConnectionContext later wraps this connection in a new DefaultContext
    * instead of using the default one.
    */
   public MgwNotifElement(Connection __onn) 
   { _init_struct(true);
     this.__onn = __onn;
   }
   /**
    * Passing a null context leaves all connection fields null; the setters only fill the in-memory
    * struct and reach no database.
    */
   public MgwNotifElement(String name, String strVal, BigDecimal numVal, Timestamp dateVal, byte [] rawVal, Integer valType) throws java.sql.SQLException
   { this((DefaultContext)null);
     setName(name);
     setStrVal(strVal);
     setNumVal(numVal);
     setDateVal(dateVal);
     setRawVal(rawVal);
     setValType(valType);
   }
  /* ORAData interface */
  public Datum toDatum(Connection __c) throws SQLException
  { 
    // The context is released only when one is held and the target connection differs from the
    // stored one; release also clears __onn and __dataSource just before __onn is replaced by __c.
    if (__tx == null || __onn == __c) { }
    else release();
    
      __onn = __c;
      // The struct is converted on the caller's connection, not on any connection this object
      // opened.
      return _struct.toDatum(__c, _SQL_NAME);
  }
  /**
   * Driver entry point: returns null for a null Datum and otherwise a new instance, never this
   * one.
   */
  public ORAData create(Datum __d, int sqlType) throws SQLException
  { return create(null, __d, sqlType); }
  /* DataSource and DefaultContext management */
  public void setDataSource(DataSource __ds) throws SQLException
  { release();
    __dataSource = __ds;
  }

  /**
   * Looks up the DataSource through javax.naming.InitialContext by reflection under the prefix
   * java:comp/env/, so a name of jdbc/x is looked up as java:comp/env/jdbc/x. Any failure,
   * including a missing class or a result that is not a DataSource, is rethrown as an SQLException
   * carrying the name and the cause's message.
   */
  public void setDataSourceLocation(String __ctx) throws SQLException { 
    try {  
        Class c = Class.forName("javax.naming.InitialContext");
        Object o = c.newInstance();
        Class[] ps = {String.class};
        java.lang.reflect.Method m = c.getMethod("lookup", ps);
        Object os[] = {"java:comp/env/" + __ctx};
        setDataSource((DataSource) m.invoke(o, os));
    } catch (Exception e) { 
       throw new SQLException("Error initializing DataSource at " + __ctx + ": " + e.getMessage());
    }    
    }

  /**
   * Prefers the stored connection, then the context's connection (not cached), then a new
   * connection from the DataSource, which is cached in __onn; returns null when none of the three
   * is set.
   */
  public Connection getConnection() throws SQLException
  { 
    if (__onn != null) return __onn;
    if (__tx != null) return __tx.getConnection();
    if (__dataSource != null)
      __onn = __dataSource.getConnection();
    return __onn;
  }
  /**
   * The context is closed only when both a context and a connection are held, and false keeps the
   * underlying JDBC connection open; all three fields are cleared in every case.
   */
  public void release() throws SQLException {
    if (__tx != null && __onn != null)
      __tx.close(false);
    __onn = null;
    __tx = null;
    __dataSource = null; 
  }
  /**
   * Does nothing without a DataSource. Close errors are swallowed, and __dataSource is kept, so
   * the next getConnection call in a construct method's retry fetches a fresh connection.
   */
  public void closeConnection() {
     if (__dataSource == null) return;
     try { if (__onn != null) __onn.close(); } catch (SQLException ignored) {}
     try { if (__tx != null) __tx.close(); } catch (SQLException ignored) {}
     __onn = null;
     __tx = null;
  }

  /**
   * Releasing first means no earlier connection or DataSource is consulted alongside the new
   * context.
   */
  public void setConnectionContext(DefaultContext __ctx)
      throws SQLException {
    release();
    __tx = __ctx;
  }
  /**
   * Builds a context lazily: with no reachable connection it falls back to the default context,
   * otherwise it wraps getConnection's result. With only a DataSource set, the first getConnection
   * call caches the connection in __onn, so the second call returns the same one.
   */
  public DefaultContext getConnectionContext() throws SQLException {
    if (__tx == null)
      __tx = getConnection() == null 
             ? DefaultContext.getDefaultContext()
             : new DefaultContext(getConnection()); 
    return __tx;
  }
  
  /* setFrom methods */
  public void setFrom(MgwNotifElement from) throws SQLException
  { setContextFrom(from);
    setValueFrom(from);
   }
  /**
   * The source's DataSource is not copied, and release has already cleared this one's, so the copy
   * cannot reconnect through a DataSource.
   */
  protected void setContextFrom(MgwNotifElement from) throws SQLException
  { release();
    __tx = from.__tx;
    __onn = from.__onn;
   }
  /**
   * Shares the same MutableStruct instead of copying it, so a setter called on either instance
   * changes both.
   */
  protected void setValueFrom(MgwNotifElement from)
  { _struct = from._struct; }
  /* create methods */
  protected ORAData create(MgwNotifElement o, Datum __d, int sqlType) throws SQLException
  { if (__d == null) { if (o != null) o.release(); return null; }
    if (o == null) o = new MgwNotifElement();   
    o._struct = new MutableStruct((STRUCT) __d, _sqlType, _factory);
    o.__onn = ((STRUCT) __d).getJavaSqlConnection();
    return o;
    }
  /* getter and setter methods */
  public String getName() throws SQLException { return (String) _struct.getAttribute(0); }
  public void setName(String name) throws SQLException { _struct.setAttribute(0, name); }
  public String getStrVal() throws SQLException { return (String) _struct.getAttribute(1); }
  public void setStrVal(String strVal) throws SQLException { _struct.setAttribute(1, strVal); }
  public BigDecimal getNumVal() throws SQLException { return (BigDecimal) _struct.getAttribute(2); }
  public void setNumVal(BigDecimal numVal) throws SQLException { _struct.setAttribute(2, numVal); }
  public Timestamp getDateVal() throws SQLException { return (Timestamp) _struct.getAttribute(3); }
  public void setDateVal(Timestamp dateVal) throws SQLException { _struct.setAttribute(3, dateVal); }
  public byte [] getRawVal() throws SQLException { return (byte []) _struct.getAttribute(4); }
  public void setRawVal(byte [] rawVal) throws SQLException { _struct.setAttribute(4, rawVal); }
  public Integer getValType() throws SQLException { return (Integer) _struct.getAttribute(5); }
  public void setValType(Integer valType) throws SQLException { _struct.setAttribute(5, valType); }

  /**
   * Returns a new instance decoded from the PL/SQL result; the receiver only lends its connection
   * context, which getConnectionContext may create and store on first use.
   */
  public MgwNotifElement construct() throws SQLException {
      MgwNotifElement retnode=null;
      try { 
          Object __a=null;
          DefaultContext __ctx = getConnectionContext();
          // Fails at once with the runtime's null-context error when no context can be obtained.
          if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
          // A context without an execution context raises the runtime's error instead of
          // continuing with a null OracleContext.
          ExecutionContext.OracleContext __oc = __ctx.getExecutionContext() == null 
              ? ExecutionContext.raiseNullExecCtx() 
              : __ctx.getExecutionContext().getOracleContext();
          try {
              // The leading number in the key differs for every call site in this class, so each
              // statement is prepared separately.
              OracleCallableStatement __pstmt=__oc.prepareOracleCall(__ctx,"0oracle.mgw.admin.sqlj.MgwNotifElement","BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT()  \n; END;"); 
              // The out parameter is registered only when the statement was newly prepared; a
              // reused statement keeps its earlier registration.
              if (__oc.isNew()) __pstmt.registerOutParameter(1,Types.STRUCT,"SYS.MGW_NOTIF_ELEMENT");
              __oc.oracleExecuteUpdate();
              // The driver hands the STRUCT to the shared factory, whose create builds a fresh
              // instance, so the cast always sees this class.
              retnode = (MgwNotifElement) __pstmt.getORAData(1,getORADataFactory());
          } finally { __oc.oracleClose(); }
      } catch (SQLException ex) {
          try {
              // The execution context is closed before closeConnection drops the connection it was
              // using.
              getConnectionContext().getExecutionContext().close();
              closeConnection();
              // Without a DataSource no fresh connection is available; throwing here lands in the
              // catch below, which still rethrows the original error.
              if (__dataSource == null)  throw ex;
              // retry once on a fresh connection from the DataSource
              Object __a=null;
              // closeConnection nulled __onn and __tx, so this call opens a new connection from
              // the DataSource and wraps it in a new context.
              DefaultContext __ctx = getConnectionContext();
              if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
              ExecutionContext.OracleContext __oc = __ctx.getExecutionContext() == null 
                  ? ExecutionContext.raiseNullExecCtx() 
                  : __ctx.getExecutionContext().getOracleContext();
              try {
                  // Uses its own key, distinct from the first attempt's, so the retry prepares its
                  // statement under a separate entry.
                  OracleCallableStatement __pstmt=__oc.prepareOracleCall(__ctx,"1oracle.mgw.admin.sqlj.MgwNotifElement","BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT()  \n; END;"); 
                  if (__oc.isNew()) __pstmt.registerOutParameter(1,Types.STRUCT,"SYS.MGW_NOTIF_ELEMENT");
                  __oc.oracleExecuteUpdate();
                  retnode = (MgwNotifElement) __pstmt.getORAData(1,getORADataFactory());
              } finally { __oc.oracleClose(); }
          } catch (SQLException ex2) {
              // Cleanup errors are ignored so they cannot mask the failure being reported.
              try { getConnectionContext().getExecutionContext().close(); } catch (SQLException ignore) {}
              // The first attempt's exception is rethrown, not the retry's, so callers see the
              // original cause.
              throw ex;
          }
      }
      return retnode;
  }

  /**
   * Same flow as construct, calling CONSTRUCT_DATE with the name as parameter 2 and the timestamp
   * as parameter 3; the retry below uses the next key number.
   */
  public MgwNotifElement constructDate(String name, Timestamp dateVal) throws SQLException {
      MgwNotifElement retnode=null;
      try { 
          Object __a=null;
          DefaultContext __ctx = getConnectionContext();
          if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
          ExecutionContext.OracleContext __oc = __ctx.getExecutionContext() == null 
              ? ExecutionContext.raiseNullExecCtx() 
              : __ctx.getExecutionContext().getOracleContext();
          try {
              OracleCallableStatement __pstmt=__oc.prepareOracleCall(__ctx,"2oracle.mgw.admin.sqlj.MgwNotifElement","BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_DATE(\n       :2 ,\n       :3 )  \n; END;"); 
              // Registration again happens only for a newly prepared statement, as in construct.
              if (__oc.isNew()) __pstmt.registerOutParameter(1,Types.STRUCT,"SYS.MGW_NOTIF_ELEMENT");
              __pstmt.setString(2,name);
              __pstmt.setTimestamp(3,dateVal);
              __oc.oracleExecuteUpdate();
              // The result comes back as a new instance through the shared factory; name and
              // dateVal are not stored on the receiver.
              retnode = (MgwNotifElement) __pstmt.getORAData(1,getORADataFactory());
          } finally { __oc.oracleClose(); }
      } catch (SQLException ex) {
          try {
              getConnectionContext().getExecutionContext().close();
              closeConnection();
              // A missing DataSource ends the attempt here with the original error.
              if (__dataSource == null)  throw ex;
              // retry once on a fresh connection from the DataSource
              Object __a=null;
              DefaultContext __ctx = getConnectionContext();
              if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
              ExecutionContext.OracleContext __oc = __ctx.getExecutionContext() == null 
                  ? ExecutionContext.raiseNullExecCtx() 
                  : __ctx.getExecutionContext().getOracleContext();
              try {
                  OracleCallableStatement __pstmt=__oc.prepareOracleCall(__ctx,"3oracle.mgw.admin.sqlj.MgwNotifElement","BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_DATE(\n       :2 ,\n       :3 )  \n; END;"); 
                  if (__oc.isNew()) __pstmt.registerOutParameter(1,Types.STRUCT,"SYS.MGW_NOTIF_ELEMENT");
                  __pstmt.setString(2,name);
                  __pstmt.setTimestamp(3,dateVal);
                  __oc.oracleExecuteUpdate();
                  retnode = (MgwNotifElement) __pstmt.getORAData(1,getORADataFactory());
              } finally { __oc.oracleClose(); }
          } catch (SQLException ex2) {
              try { getConnectionContext().getExecutionContext().close(); } catch (SQLException ignore) {}
              // The original exception from the first attempt is what the caller receives.
              throw ex;
          }
      }
      return retnode;
  }

  /**
   * Same flow as construct, calling CONSTRUCT_INT; the boxed value lets callers pass SQL NULL.
   */
  public MgwNotifElement constructInt(String name, Integer intVal) throws SQLException {
      MgwNotifElement retnode=null;
      try { 
          Object __a=null;
          DefaultContext __ctx = getConnectionContext();
          if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
          ExecutionContext.OracleContext __oc = __ctx.getExecutionContext() == null 
              ? ExecutionContext.raiseNullExecCtx() 
              : __ctx.getExecutionContext().getOracleContext();
          try {
              OracleCallableStatement __pstmt=__oc.prepareOracleCall(__ctx,"4oracle.mgw.admin.sqlj.MgwNotifElement","BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_INT(\n       :2 ,\n       :3 )  \n; END;"); 
              if (__oc.isNew()) __pstmt.registerOutParameter(1,Types.STRUCT,"SYS.MGW_NOTIF_ELEMENT");
              __pstmt.setString(2,name);
              // A null Integer is bound as SQL NULL of INTEGER type; otherwise it is unboxed, so
              // null never reaches intValue.
              if((intVal)==null)
                 __pstmt.setNull(3,Types.INTEGER);
              else
                 __pstmt.setInt(3,intVal.intValue());
              __oc.oracleExecuteUpdate();
              retnode = (MgwNotifElement) __pstmt.getORAData(1,getORADataFactory());
          } finally { __oc.oracleClose(); }
      } catch (SQLException ex) {
          try {
              getConnectionContext().getExecutionContext().close();
              closeConnection();
              if (__dataSource == null)  throw ex;
              // retry once on a fresh connection from the DataSource
              Object __a=null;
              DefaultContext __ctx = getConnectionContext();
              if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
              ExecutionContext.OracleContext __oc = __ctx.getExecutionContext() == null 
                  ? ExecutionContext.raiseNullExecCtx() 
                  : __ctx.getExecutionContext().getOracleContext();
              try {
                  OracleCallableStatement __pstmt=__oc.prepareOracleCall(__ctx,"5oracle.mgw.admin.sqlj.MgwNotifElement","BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_INT(\n       :2 ,\n       :3 )  \n; END;"); 
                  if (__oc.isNew()) __pstmt.registerOutParameter(1,Types.STRUCT,"SYS.MGW_NOTIF_ELEMENT");
                  __pstmt.setString(2,name);
                  // The retry repeats the same null check, since the parameters are bound again on
                  // the new statement.
                  if((intVal)==null)
                     __pstmt.setNull(3,Types.INTEGER);
                  else
                     __pstmt.setInt(3,intVal.intValue());
                  __oc.oracleExecuteUpdate();
                  retnode = (MgwNotifElement) __pstmt.getORAData(1,getORADataFactory());
              } finally { __oc.oracleClose(); }
          } catch (SQLException ex2) {
              try { getConnectionContext().getExecutionContext().close(); } catch (SQLException ignore) {}
              // The first failure is rethrown even when the retry fails for a different reason.
              throw ex;
          }
      }
      return retnode;
  }

  /**
   * Same flow as construct, calling CONSTRUCT_NUM with the BigDecimal bound as parameter 3.
   */
  public MgwNotifElement constructNum(String name, BigDecimal numVal) throws SQLException {
      MgwNotifElement retnode=null;
      try { 
          Object __a=null;
          DefaultContext __ctx = getConnectionContext();
          if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
          ExecutionContext.OracleContext __oc = __ctx.getExecutionContext() == null 
              ? ExecutionContext.raiseNullExecCtx() 
              : __ctx.getExecutionContext().getOracleContext();
          try {
              OracleCallableStatement __pstmt=__oc.prepareOracleCall(__ctx,"6oracle.mgw.admin.sqlj.MgwNotifElement","BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_NUM(\n       :2 ,\n       :3 )  \n; END;"); 
              if (__oc.isNew()) __pstmt.registerOutParameter(1,Types.STRUCT,"SYS.MGW_NOTIF_ELEMENT");
              __pstmt.setString(2,name);
              __pstmt.setBigDecimal(3,numVal);
              __oc.oracleExecuteUpdate();
              retnode = (MgwNotifElement) __pstmt.getORAData(1,getORADataFactory());
          } finally { __oc.oracleClose(); }
      } catch (SQLException ex) {
          try {
              getConnectionContext().getExecutionContext().close();
              closeConnection();
              // The retry happens only when a DataSource can supply a replacement connection.
              if (__dataSource == null)  throw ex;
              // retry once on a fresh connection from the DataSource
              Object __a=null;
              DefaultContext __ctx = getConnectionContext();
              if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
              ExecutionContext.OracleContext __oc = __ctx.getExecutionContext() == null 
                  ? ExecutionContext.raiseNullExecCtx() 
                  : __ctx.getExecutionContext().getOracleContext();
              try {
                  OracleCallableStatement __pstmt=__oc.prepareOracleCall(__ctx,"7oracle.mgw.admin.sqlj.MgwNotifElement","BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_NUM(\n       :2 ,\n       :3 )  \n; END;"); 
                  if (__oc.isNew()) __pstmt.registerOutParameter(1,Types.STRUCT,"SYS.MGW_NOTIF_ELEMENT");
                  __pstmt.setString(2,name);
                  __pstmt.setBigDecimal(3,numVal);
                  __oc.oracleExecuteUpdate();
                  retnode = (MgwNotifElement) __pstmt.getORAData(1,getORADataFactory());
              } finally { __oc.oracleClose(); }
          } catch (SQLException ex2) {
              try { getConnectionContext().getExecutionContext().close(); } catch (SQLException ignore) {}
              // The first attempt's exception is what propagates.
              throw ex;
          }
      }
      return retnode;
  }

  /**
   * Same flow as construct, calling CONSTRUCT_RAW with the byte array bound as parameter 3.
   */
  public MgwNotifElement constructRaw(String name, byte[] rawVal) throws SQLException {
      MgwNotifElement retnode=null;
      try { 
          Object __a=null;
          DefaultContext __ctx = getConnectionContext();
          if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
          ExecutionContext.OracleContext __oc = __ctx.getExecutionContext() == null 
              ? ExecutionContext.raiseNullExecCtx() 
              : __ctx.getExecutionContext().getOracleContext();
          try {
              OracleCallableStatement __pstmt=__oc.prepareOracleCall(__ctx,"8oracle.mgw.admin.sqlj.MgwNotifElement","BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_RAW(\n       :2 ,\n       :3 )  \n; END;"); 
              if (__oc.isNew()) __pstmt.registerOutParameter(1,Types.STRUCT,"SYS.MGW_NOTIF_ELEMENT");
              __pstmt.setString(2,name);
              __pstmt.setBytes(3,rawVal);
              __oc.oracleExecuteUpdate();
              retnode = (MgwNotifElement) __pstmt.getORAData(1,getORADataFactory());
          } finally { __oc.oracleClose(); }
      } catch (SQLException ex) {
          try {
              getConnectionContext().getExecutionContext().close();
              closeConnection();
              // Without a DataSource the original error propagates and no retry is made.
              if (__dataSource == null)  throw ex;
              // retry once on a fresh connection from the DataSource
              Object __a=null;
              DefaultContext __ctx = getConnectionContext();
              if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
              ExecutionContext.OracleContext __oc = __ctx.getExecutionContext() == null 
                  ? ExecutionContext.raiseNullExecCtx() 
                  : __ctx.getExecutionContext().getOracleContext();
              try {
                  OracleCallableStatement __pstmt=__oc.prepareOracleCall(__ctx,"9oracle.mgw.admin.sqlj.MgwNotifElement","BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_RAW(\n       :2 ,\n       :3 )  \n; END;"); 
                  if (__oc.isNew()) __pstmt.registerOutParameter(1,Types.STRUCT,"SYS.MGW_NOTIF_ELEMENT");
                  __pstmt.setString(2,name);
                  __pstmt.setBytes(3,rawVal);
                  __oc.oracleExecuteUpdate();
                  retnode = (MgwNotifElement) __pstmt.getORAData(1,getORADataFactory());
              } finally { __oc.oracleClose(); }
          } catch (SQLException ex2) {
              try { getConnectionContext().getExecutionContext().close(); } catch (SQLException ignore) {}
              // The first attempt's exception is rethrown, not the retry's.
              throw ex;
          }
      }
      return retnode;
  }

  /**
   * Same flow as construct, calling CONSTRUCT_STR with both the name and the string value bound as
   * strings.
   */
  public MgwNotifElement constructStr(String name, String strVal) throws SQLException {
      MgwNotifElement retnode=null;
      try { 
          Object __a=null;
          DefaultContext __ctx = getConnectionContext();
          if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
          ExecutionContext.OracleContext __oc = __ctx.getExecutionContext() == null 
              ? ExecutionContext.raiseNullExecCtx() 
              : __ctx.getExecutionContext().getOracleContext();
          try {
              OracleCallableStatement __pstmt=__oc.prepareOracleCall(__ctx,"10oracle.mgw.admin.sqlj.MgwNotifElement","BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_STR(\n       :2 ,\n       :3 )  \n; END;"); 
              if (__oc.isNew()) __pstmt.registerOutParameter(1,Types.STRUCT,"SYS.MGW_NOTIF_ELEMENT");
              __pstmt.setString(2,name);
              __pstmt.setString(3,strVal);
              __oc.oracleExecuteUpdate();
              retnode = (MgwNotifElement) __pstmt.getORAData(1,getORADataFactory());
          } finally { __oc.oracleClose(); }
      } catch (SQLException ex) {
          try {
              getConnectionContext().getExecutionContext().close();
              closeConnection();
              // Only a set DataSource allows the single retry below.
              if (__dataSource == null)  throw ex;
              // retry once on a fresh connection from the DataSource
              Object __a=null;
              DefaultContext __ctx = getConnectionContext();
              if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
              ExecutionContext.OracleContext __oc = __ctx.getExecutionContext() == null 
                  ? ExecutionContext.raiseNullExecCtx() 
                  : __ctx.getExecutionContext().getOracleContext();
              try {
                  OracleCallableStatement __pstmt=__oc.prepareOracleCall(__ctx,"11oracle.mgw.admin.sqlj.MgwNotifElement","BEGIN :1 := SYS.MGW_NOTIF_ELEMENT.CONSTRUCT_STR(\n       :2 ,\n       :3 )  \n; END;"); 
                  if (__oc.isNew()) __pstmt.registerOutParameter(1,Types.STRUCT,"SYS.MGW_NOTIF_ELEMENT");
                  __pstmt.setString(2,name);
                  __pstmt.setString(3,strVal);
                  __oc.oracleExecuteUpdate();
                  retnode = (MgwNotifElement) __pstmt.getORAData(1,getORADataFactory());
              } finally { __oc.oracleClose(); }
          } catch (SQLException ex2) {
              try { getConnectionContext().getExecutionContext().close(); } catch (SQLException ignore) {}
              // The original exception is rethrown after best-effort cleanup of the execution
              // context.
              throw ex;
          }
      }
      return retnode;
  }

}
