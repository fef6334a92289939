/*
 * Maps the database object type SYS.MGWI_SUBSCRIBER to a Java object and runs that type's PL/SQL
 * static and member routines over JDBC through the SQLJ runtime. The eleven attribute values live
 * in one MutableStruct, which the typed getters and setters address by position 0 to 10. toDatum
 * turns that struct into a STRUCT datum, and the factory's create methods turn a fetched STRUCT
 * back into a new instance. Each database routine gets its connection context from
 * getConnectionContext. That method reuses a held SQLJ context, or else wraps a pinned Connection
 * or one taken from a DataSource, and falls back to the SQLJ default context. Every routine tries
 * its statement once, and when a DataSource is set it drops the connection and tries once more on
 * a fresh one before rethrowing the first error.
 */
package oracle.mgw.admin.sqlj;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.DataSource;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

import sqlj.runtime.ExecutionContext;

/**
 * One class serves two roles: it is the value object, and through a shared static instance it is
 * also the ORADataFactory the driver calls to turn a fetched STRUCT into a new instance.
 */
public class MgwiSubscriber implements ORAData, ORADataFactory {
  /**
   * Database type name, used both when converting the struct to a STRUCT and in every setNull and
   * registerOutParameter call for a parameter of this type.
   */
  public static final String _SQL_NAME = "SYS.MGWI_SUBSCRIBER";
  /**
   * JDBC type code for the object type; each bind or registration of this type pairs it with
   * _SQL_NAME.
   */
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  /**
   * Connection pinned to this object; getConnection returns it before checking the context or the
   * data source. create and toDatum overwrite it with the connection the datum belongs to.
   */
  protected Connection __onn = null;

  /**
   * Optional source of connections. When it is set, closeConnection does its work and every
   * database routine gets its one retry; when it is null, closeConnection does nothing and a first
   * failure is final.
   */
  protected DataSource __dataSource = null;

  /**
   * SQLJ connection context used to prepare every statement. getConnectionContext builds it lazily
   * when it is null; release and closeConnection clear it.
   */
  protected sqlj.runtime.ref.DefaultContext __tx = null;

  /**
   * Holds the eleven attribute values in type order, from mId at index 0 to mOptions at index 10,
   * which is how the getters and setters address them.
   */
  protected MutableStruct _struct;

  /**
   * java.sql.Types code for each attribute position: 12 is VARCHAR, 4 INTEGER, -2 BINARY and 2003
   * ARRAY. These line up with the getter casts to String, Integer, byte[] and MgwProperties at the
   * same index.
   */
  protected static int[] _sqlType =  { 12,4,12,12,12,12,12,-2,4,4,2003 };
  /**
   * Per-attribute factories handed to every MutableStruct built here, indexed like _sqlType; only
   * slot 10 is filled, and the other slots stay null.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[11];
 
  static
  {
    // Gives the ARRAY attribute at index 10 the MgwProperties factory, so getMOptions can cast
    // what it reads to MgwProperties.
    _factory[10] = MgwProperties.getORADataFactory();
 
  }
  /**
   * Shared factory instance. Static fields initialize in textual order, so _sqlType and _factory
   * above are already set when this constructor builds its struct; moving this line above them
   * would hand MutableStruct null arrays. Creating it also calls DefaultContext.getDefaultContext
   * while the class loads.
   */
  protected static final MgwiSubscriber _MgwiSubscriberFactory = new MgwiSubscriber();
 
  /**
   * Returns the single shared instance. Its create methods build a separate MgwiSubscriber for
   * each datum and never touch the shared instance's own attributes.
   */
  public static ORADataFactory getORADataFactory()
  { return _MgwiSubscriberFactory; }
  /**
   * With init true, allocates an empty eleven-slot struct using the shared type and factory
   * tables; with false, the current struct is kept.
   */
  protected void _init_struct(boolean init)
  { if (init) _struct = new  MutableStruct(new Object[11], _sqlType, _factory); }

  /**
   * release runs first and drops any held context, pinned connection and earlier data source, so
   * later calls draw their connection from ds.
   */
  public void setDataSource(DataSource ds) throws SQLException {
    release();
    __dataSource = ds;
  }

  /**
   * Looks up a DataSource in JNDI under the java:comp/env/ prefix; for example, loc jdbc/mgw
   * becomes java:comp/env/jdbc/mgw. InitialContext and lookup are reached by reflection, so
   * javax.naming never appears in this class's imports.
   */
  public void setDataSourceLocation(String loc) throws SQLException {
    try {
      Class cl = Class.forName("javax.naming.InitialContext");
      // Creates an InitialContext with its default environment, since the no-argument constructor
      // is used.
      Object ctx = cl.newInstance();
      // A lookup result that is not a DataSource fails this cast and is reported by the catch
      // below like any other naming error.
      DataSource ds = (javax.sql.DataSource)cl.getMethod("lookup", new Class[] {Class.forName("java.lang.String")}).invoke(ctx, new Object[] { 
        "java:comp/env/"+loc });
      // setDataSource releases any existing context before storing the new source.
      setDataSource(ds);
    }
    catch (Exception e) {
      // Any failure becomes a SQLException: a missing class, a failed lookup, a failed cast, or an
      // error thrown inside lookup. The exception carries only the location and the original
      // message text.
      throw new SQLException("Error initializing DataSource at " + loc + ": " + e.getMessage());
    }
  }

  /**
   * Resolves a connection without creating a context. It returns the pinned connection if there is
   * one, then the connection inside a held context (not cached in __onn), then a new connection
   * from the data source (which is cached). It returns null when none of the three is set.
   */
  public Connection getConnection() throws SQLException {
    if (__onn != null)
        return __onn;
    else if (__tx != null) return ((sqlj.runtime.ref.DefaultContext)__tx).getConnection();
    else if (__dataSource != null) 
        __onn = __dataSource.getConnection();
    return __onn;
  }

  /**
   * Drops all connection state. A held context is closed with close(false), which keeps its JDBC
   * connection open, and this happens only when __onn is also set.
   */
  public void release() throws SQLException {
    if (__tx != null)
     {
      if (__onn != null)
       ((sqlj.runtime.ref.DefaultContext)__tx).close(false);
     }
    // Clearing __dataSource here also turns off closeConnection and the retry path until a new
    // data source is set.
    __onn = null; __tx = null; __dataSource = null;
  }  /* constructor */
  /**
   * Starts with the process-wide SQLJ default context, so database routines run on it unless a
   * connection or data source is supplied later.
   */
  public MgwiSubscriber()
  { 
    // The struct must exist before any setter runs, because every setter writes into it.
    _init_struct(true);
    ((MgwiSubscriber) this).__onn = null;
((MgwiSubscriber) this).__tx = sqlj.runtime.ref.DefaultContext.getDefaultContext();
  }  /* constructor */
  /**
   * Binds the object to the given SQLJ context. Passing null leaves __tx empty, so
   * getConnectionContext builds a context on first use.
   */
  public MgwiSubscriber(sqlj.runtime.ref.DefaultContext __ctx)
  { 
    _init_struct(true);
    ((MgwiSubscriber) this).__onn = null;
((MgwiSubscriber) this).__tx = __ctx;
  }  /* constructor */
  /**
   * Pins a JDBC connection and holds no context; getConnectionContext wraps the connection in a
   * new DefaultContext on first use.
   */
  public MgwiSubscriber(Connection conn)
  { 
    _init_struct(true);
    ((MgwiSubscriber) this).__onn = conn;
((MgwiSubscriber) this).__tx = null;
  }  /* constructor */
  /**
   * Fills all eleven attributes in struct order. Starting from the null-context constructor means
   * no context is held until a database routine asks for one.
   */
  public MgwiSubscriber
  (String mId,Integer mProptype,String mSource,String mDestination
   ,String mRule,String mTransformation,String mExceptionqueue
   ,byte[] mGuid,Integer mConfigstate,Integer mFlags,MgwProperties mOptions)
    throws SQLException
  {
    // The cast selects the DefaultContext overload; a bare null would fit both the DefaultContext
    // and the Connection constructors and would not compile.
    this((sqlj.runtime.ref.DefaultContext) null);
    setMId(mId);
    setMProptype(mProptype);
    setMSource(mSource);
    setMDestination(mDestination);
    setMRule(mRule);
    setMTransformation(mTransformation);
    setMExceptionqueue(mExceptionqueue);
    setMGuid(mGuid);
    setMConfigstate(mConfigstate);
    setMFlags(mFlags);
    setMOptions(mOptions);
  }
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  {
    // When a context is held and c differs from the pinned connection, release drops the context,
    // so the next getConnectionContext builds a new context on c. In every case c becomes the
    // pinned connection before the struct is converted into a STRUCT of type SYS.MGWI_SUBSCRIBER.
    if (__tx != null && __onn != c)
     release();

    __onn = c; return _struct.toDatum(c, _SQL_NAME);
  }
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create((MgwiSubscriber) null, d, sqlType); }
  /**
   * Takes over another object's connection and context after releasing its own. The data source is
   * not carried over, because release leaves __dataSource null and it is never copied.
   */
  protected void setContextFrom(MgwiSubscriber other) throws SQLException {release(); __onn = other.__onn; __tx = other.__tx; }
  /**
   * Shares the other object's struct by reference, so a later setter call on either object is seen
   * through both.
   */
  protected void setValueFrom(MgwiSubscriber other) { _struct = other._struct; }
  /**
   * Copies connection state first and then the value; both steps share references with other
   * rather than duplicating them.
   */
  public void setFrom(MgwiSubscriber other) throws SQLException { setContextFrom(other); setValueFrom(other); }
 
  /**
   * Builds an object from a fetched datum. A null datum returns null and releases o if one was
   * passed. Otherwise o, or a fresh object if o is null, gets a struct wrapping the STRUCT and
   * pins the STRUCT's connection. A fresh object still holds the default context set by the no-arg
   * constructor.
   */
  protected ORAData create(MgwiSubscriber o, Datum d, int sqlType)
    throws SQLException
  {
    if (d == null) { if (o != null) o.release(); return null; }
    if (o == null) o = new MgwiSubscriber();
    // The cast expects the driver to pass a STRUCT; any other Datum type raises
    // ClassCastException.
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    o.__onn = ((STRUCT) d).getJavaSqlConnection();
    return o;
  }
  /**
   * The accessors below read and write struct slots by fixed position. Each index must match the
   * attribute order of SYS.MGWI_SUBSCRIBER and the _sqlType entry at the same position; a slot
   * holding an unexpected type fails the getter's cast.
   */
  public String getMId() throws SQLException
  { return (String) _struct.getAttribute(0); }

  public void setMId(String mId) throws SQLException
  { _struct.setAttribute(0, mId); }

  public Integer getMProptype() throws SQLException
  { return (Integer) _struct.getAttribute(1); }

  public void setMProptype(Integer mProptype) throws SQLException
  { _struct.setAttribute(1, mProptype); }

  public String getMSource() throws SQLException
  { return (String) _struct.getAttribute(2); }

  public void setMSource(String mSource) throws SQLException
  { _struct.setAttribute(2, mSource); }

  public String getMDestination() throws SQLException
  { return (String) _struct.getAttribute(3); }

  public void setMDestination(String mDestination) throws SQLException
  { _struct.setAttribute(3, mDestination); }

  public String getMRule() throws SQLException
  { return (String) _struct.getAttribute(4); }

  public void setMRule(String mRule) throws SQLException
  { _struct.setAttribute(4, mRule); }

  public String getMTransformation() throws SQLException
  { return (String) _struct.getAttribute(5); }

  public void setMTransformation(String mTransformation) throws SQLException
  { _struct.setAttribute(5, mTransformation); }

  public String getMExceptionqueue() throws SQLException
  { return (String) _struct.getAttribute(6); }

  public void setMExceptionqueue(String mExceptionqueue) throws SQLException
  { _struct.setAttribute(6, mExceptionqueue); }

  /**
   * Slot 7 is typed BINARY in _sqlType and comes back as a byte array.
   */
  public byte[] getMGuid() throws SQLException
  { return (byte[]) _struct.getAttribute(7); }

  public void setMGuid(byte[] mGuid) throws SQLException
  { _struct.setAttribute(7, mGuid); }

  public Integer getMConfigstate() throws SQLException
  { return (Integer) _struct.getAttribute(8); }

  public void setMConfigstate(Integer mConfigstate) throws SQLException
  { _struct.setAttribute(8, mConfigstate); }

  public Integer getMFlags() throws SQLException
  { return (Integer) _struct.getAttribute(9); }

  public void setMFlags(Integer mFlags) throws SQLException
  { _struct.setAttribute(9, mFlags); }

  /**
   * Slot 10 is read through the MgwProperties factory registered in the static block.
   */
  public MgwProperties getMOptions() throws SQLException
  { return (MgwProperties) _struct.getAttribute(10); }

  public void setMOptions(MgwProperties mOptions) throws SQLException
  { _struct.setAttribute(10, mOptions); }
  /**
   * Calls member procedure ASSIGNGUID. The value of this object is bound as IN OUT parameter 1 and
   * p1 as parameter 2, and the method returns the object read back from parameter 1. The result is
   * a new instance; this instance's struct is not refreshed, so callers must use the return value
   * to see any assigned GUID.
   */
  public MgwiSubscriber assignguid(byte[] p1) throws SQLException {
    try
    {
      // __obj is this, so the setNull branch below is never taken here. Binding goes through
      // setORAData, which converts the object via toDatum and can re-pin this object's connection.
      MgwiSubscriber __obj = this;
      MgwiSubscriber __result= null;
      sqlj.runtime.ref.DefaultContext __ctx=null;
      // Resolving the context can create one and cache it in __tx for later calls.
      __ctx=getConnectionContext();
      ExecutionContext.OracleContext __ec=null;
      // The next line dereferences __ctx, so this raise call is what stops a null context; the
      // error it raises reaches the outer catch.
      if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      // Fails through raiseNullExecCtx when the context has no execution context. Otherwise the
      // Oracle execution context prepares, runs and closes the statement.
      __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
      try
      {
        // The first string is a per-call-site key under which the execution context can reuse a
        // prepared statement. The retry below uses a different key for the same PL/SQL text.
        OracleCallableStatement __cs = (OracleCallableStatement)
                         __ec.prepareOracleCall(
                         __ctx,
                         "0oracle.mgw.admin.sqlj.MgwiSubscriber",
                         "BEGIN\n       :1 .ASSIGNGUID(\n       :2 );\n      END;");
         // Only a freshly prepared statement needs its out parameter registered; a reused
         // statement keeps its earlier registration.
         if (__ec.isNew())
           __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
         if (__obj == null)
           __cs.setNull(1, _SQL_TYPECODE, _SQL_NAME);
         else
           __cs.setORAData(1, __obj);
        __cs.setBytes(2, p1);
        __ec.oracleExecuteUpdate();
        // The driver builds the result through the shared factory, which means create(null, datum,
        // type). That gives a new instance pinned to the statement's connection, or null for a SQL
        // NULL.
        __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
         return __result;
      } finally {
        // The statement is handed back to the execution context whether execution succeeded or
        // threw.
        __ec.oracleClose();
      }
    }catch (SQLException __sqlj_ex)
      {
        // Cleanup closes the execution context, and closeConnection also discards the connection
        // and context if a data source is set. Without a data source the original error is
        // rethrown. That throw is itself a SQLException, so it lands in the catch below, which
        // closes the execution context once more and rethrows the same error.
        try {
          getConnectionContext().getExecutionContext().close();
          closeConnection();
          if (__dataSource == null)
            throw __sqlj_ex;
        }
        catch (SQLException __closeEx1){
          // If cleanup itself fails, no retry happens and the first error is what the caller
          // receives.
          try {
            getConnectionContext().getExecutionContext().close();
          }
          catch (SQLException __closeEx2){
            // If close() throws an exception, ignore it and rethrow the original
          }
          throw __sqlj_ex;
        }
        // Second and last attempt, reached only when a data source is set. closeConnection left
        // __onn and __tx null, so getConnectionContext now builds a context on a new connection
        // from the data source.
        try
        {
          MgwiSubscriber __obj = this;
          MgwiSubscriber __result= null;
          sqlj.runtime.ref.DefaultContext __ctx=null;
          __ctx=getConnectionContext();
          ExecutionContext.OracleContext __ec=null;
          if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
          __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
          try
          {
            // Same block and bindings as the first attempt, prepared under its own key.
            OracleCallableStatement __cs = (OracleCallableStatement)
                             __ec.prepareOracleCall(
                             __ctx,
                             "1oracle.mgw.admin.sqlj.MgwiSubscriber",
                             "BEGIN\n       :1 .ASSIGNGUID(\n       :2 );\n      END;");
             if (__ec.isNew())
               __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
             if (__obj == null)
               __cs.setNull(1, _SQL_TYPECODE, _SQL_NAME);
             else
               __cs.setORAData(1, __obj);
            __cs.setBytes(2, p1);
            __ec.oracleExecuteUpdate();
            __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
           return __result;
         } finally {
           __ec.oracleClose();
         }
        }catch (SQLException __sqlj_ex1)
      {
        // If the retry fails, the execution context is closed and the first attempt's exception is
        // rethrown; the retry's own exception is not propagated.
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __closeEx1){
          // If close() throws an exception, ignore it and rethrow the original
        }
        throw __sqlj_ex;
      }
    }
  }
  /**
   * Calls static function SYS.MGWI_SUBSCRIBER.CONSTRUCT with no arguments and returns the object
   * it yields. Nothing from this instance's attributes is sent; only its connection state is used.
   */
  public MgwiSubscriber construct() throws SQLException {
    try
    {
      MgwiSubscriber __result= null;
      sqlj.runtime.ref.DefaultContext __ctx=null;
      __ctx=getConnectionContext();
      ExecutionContext.OracleContext __ec=null;
      if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
      try
      {
        OracleCallableStatement __cs = (OracleCallableStatement)
                         __ec.prepareOracleCall(
                         __ctx,
                         "2oracle.mgw.admin.sqlj.MgwiSubscriber",
                         "BEGIN :1 := SYS.MGWI_SUBSCRIBER.CONSTRUCT()  \n; END;");
         if (__ec.isNew())
           __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
        __ec.oracleExecuteUpdate();
        // create returns null for a null datum, so a SQL NULL result gives null here.
        __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
         return __result;
      } finally {
        __ec.oracleClose();
      }
    }catch (SQLException __sqlj_ex)
      {
        // Same cleanup as in assignguid: rethrow unless a data source can supply a fresh
        // connection for the single retry.
        try {
          getConnectionContext().getExecutionContext().close();
          closeConnection();
          if (__dataSource == null)
            throw __sqlj_ex;
        }
        catch (SQLException __closeEx1){
          try {
            getConnectionContext().getExecutionContext().close();
          }
          catch (SQLException __closeEx2){
            // If close() throws an exception, ignore it and rethrow the original
          }
          throw __sqlj_ex;
        }
        // Retry on the new connection; the statement key differs from the first attempt's.
        try
        {
          MgwiSubscriber __result= null;
          sqlj.runtime.ref.DefaultContext __ctx=null;
          __ctx=getConnectionContext();
          ExecutionContext.OracleContext __ec=null;
          if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
          __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
          try
          {
            OracleCallableStatement __cs = (OracleCallableStatement)
                             __ec.prepareOracleCall(
                             __ctx,
                             "3oracle.mgw.admin.sqlj.MgwiSubscriber",
                             "BEGIN :1 := SYS.MGWI_SUBSCRIBER.CONSTRUCT()  \n; END;");
             if (__ec.isNew())
               __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
            __ec.oracleExecuteUpdate();
            __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
           return __result;
         } finally {
           __ec.oracleClose();
         }
        }catch (SQLException __sqlj_ex1)
      {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __closeEx1){
          // If close() throws an exception, ignore it and rethrow the original
        }
        throw __sqlj_ex;
      }
    }
  }
  /**
   * Calls CONSTRUCT with eight arguments bound in order to :2 through :9, so p1 goes to :2 and p8
   * goes to :9, and returns the function result from :1. The attribute values held by this
   * instance are not used.
   */
  public MgwiSubscriber construct(String p1,Integer p2,String p3,String p4
   ,String p5,String p6,String p7,MgwProperties p8) throws SQLException {
    try
    {
      MgwiSubscriber __result= null;
      sqlj.runtime.ref.DefaultContext __ctx=null;
      __ctx=getConnectionContext();
      ExecutionContext.OracleContext __ec=null;
      if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
      try
      {
        OracleCallableStatement __cs = (OracleCallableStatement)
                         __ec.prepareOracleCall(
                         __ctx,
                         "4oracle.mgw.admin.sqlj.MgwiSubscriber",
                         "BEGIN :1 := SYS.MGWI_SUBSCRIBER.CONSTRUCT(\n       :2 ,\n       :3 ,\n       :4 ,\n       :5 ,\n       :6 ,\n       :7 ,\n       :8 ,\n       :9 )  \n; END;");
         if (__ec.isNew())
           __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
        __cs.setString(2, p1);
        // A null Integer is bound as SQL NULL of type INTEGER, because setInt takes a primitive;
        // for example, p2 = 5 binds 5 and p2 = null binds NULL.
        if (p2 == null)
          __cs.setNull(3, Types.INTEGER);
        else
          __cs.setInt(3, p2.intValue());
        __cs.setString(4, p3);
        __cs.setString(5, p4);
        __cs.setString(6, p5);
        __cs.setString(7, p6);
        __cs.setString(8, p7);
        // A null MgwProperties is bound as a NULL typed with the collection name
        // SYS.MGW_PROPERTIES, so the driver knows the parameter's type.
        if (p8 == null)
          __cs.setNull(9, OracleTypes.ARRAY, "SYS.MGW_PROPERTIES");
        else
          __cs.setORAData(9, p8);
        __ec.oracleExecuteUpdate();
        __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
         return __result;
      } finally {
        __ec.oracleClose();
      }
    }catch (SQLException __sqlj_ex)
      {
        // With no data source, this rethrow ends the call and the argument bindings are not
        // attempted again.
        try {
          getConnectionContext().getExecutionContext().close();
          closeConnection();
          if (__dataSource == null)
            throw __sqlj_ex;
        }
        catch (SQLException __closeEx1){
          try {
            getConnectionContext().getExecutionContext().close();
          }
          catch (SQLException __closeEx2){
            // If close() throws an exception, ignore it and rethrow the original
          }
          throw __sqlj_ex;
        }
        // The retry rebinds all eight arguments on a newly prepared statement for the new
        // connection.
        try
        {
          MgwiSubscriber __result= null;
          sqlj.runtime.ref.DefaultContext __ctx=null;
          __ctx=getConnectionContext();
          ExecutionContext.OracleContext __ec=null;
          if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
          __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
          try
          {
            OracleCallableStatement __cs = (OracleCallableStatement)
                             __ec.prepareOracleCall(
                             __ctx,
                             "5oracle.mgw.admin.sqlj.MgwiSubscriber",
                             "BEGIN :1 := SYS.MGWI_SUBSCRIBER.CONSTRUCT(\n       :2 ,\n       :3 ,\n       :4 ,\n       :5 ,\n       :6 ,\n       :7 ,\n       :8 ,\n       :9 )  \n; END;");
             if (__ec.isNew())
               __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
            __cs.setString(2, p1);
            // Null handling for p2 and p8 is the same as on the first attempt.
            if (p2 == null)
              __cs.setNull(3, Types.INTEGER);
            else
              __cs.setInt(3, p2.intValue());
            __cs.setString(4, p3);
            __cs.setString(5, p4);
            __cs.setString(6, p5);
            __cs.setString(7, p6);
            __cs.setString(8, p7);
            if (p8 == null)
              __cs.setNull(9, OracleTypes.ARRAY, "SYS.MGW_PROPERTIES");
            else
              __cs.setORAData(9, p8);
            __ec.oracleExecuteUpdate();
            __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
           return __result;
         } finally {
           __ec.oracleClose();
         }
        }catch (SQLException __sqlj_ex1)
      {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __closeEx1){
          // If close() throws an exception, ignore it and rethrow the original
        }
        throw __sqlj_ex;
      }
    }
  }
  /**
   * Runs member procedure DELETEDATA on the value of this object, bound as IN OUT parameter 1, and
   * returns the value read back from that parameter. This instance keeps its attributes as they
   * were before the call.
   */
  public MgwiSubscriber deletedata() throws SQLException {
    try
    {
      MgwiSubscriber __obj = this;
      MgwiSubscriber __result= null;
      sqlj.runtime.ref.DefaultContext __ctx=null;
      __ctx=getConnectionContext();
      ExecutionContext.OracleContext __ec=null;
      if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
      try
      {
        OracleCallableStatement __cs = (OracleCallableStatement)
                         __ec.prepareOracleCall(
                         __ctx,
                         "6oracle.mgw.admin.sqlj.MgwiSubscriber",
                         "BEGIN\n       :1 .DELETEDATA();\n      END;");
         if (__ec.isNew())
           __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
         // Binding this object calls toDatum with the statement's connection, which can replace
         // this object's pinned connection.
         if (__obj == null)
           __cs.setNull(1, _SQL_TYPECODE, _SQL_NAME);
         else
           __cs.setORAData(1, __obj);
        __ec.oracleExecuteUpdate();
        __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
         return __result;
      } finally {
        __ec.oracleClose();
      }
    }catch (SQLException __sqlj_ex)
      {
        // A failure on a connection that came from a caller-supplied Connection or context is not
        // retried, because closeConnection does nothing without a data source.
        try {
          getConnectionContext().getExecutionContext().close();
          closeConnection();
          if (__dataSource == null)
            throw __sqlj_ex;
        }
        catch (SQLException __closeEx1){
          try {
            getConnectionContext().getExecutionContext().close();
          }
          catch (SQLException __closeEx2){
            // If close() throws an exception, ignore it and rethrow the original
          }
          throw __sqlj_ex;
        }
        // Retry of the same member call; the object is converted again for the new connection.
        try
        {
          MgwiSubscriber __obj = this;
          MgwiSubscriber __result= null;
          sqlj.runtime.ref.DefaultContext __ctx=null;
          __ctx=getConnectionContext();
          ExecutionContext.OracleContext __ec=null;
          if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
          __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
          try
          {
            OracleCallableStatement __cs = (OracleCallableStatement)
                             __ec.prepareOracleCall(
                             __ctx,
                             "7oracle.mgw.admin.sqlj.MgwiSubscriber",
                             "BEGIN\n       :1 .DELETEDATA();\n      END;");
             if (__ec.isNew())
               __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
             if (__obj == null)
               __cs.setNull(1, _SQL_TYPECODE, _SQL_NAME);
             else
               __cs.setORAData(1, __obj);
            __ec.oracleExecuteUpdate();
            __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
           return __result;
         } finally {
           __ec.oracleClose();
         }
        }catch (SQLException __sqlj_ex1)
      {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __closeEx1){
          // If close() throws an exception, ignore it and rethrow the original
        }
        throw __sqlj_ex;
      }
    }
  }
  /**
   * Calls static procedure DELETE_GUID with p1. It has no out parameter, so it uses a prepared
   * statement rather than a callable one and returns nothing.
   */
  public void deleteGuid(byte[] p1) throws SQLException {
    try
    {
      sqlj.runtime.ref.DefaultContext __ctx=null;
      __ctx=getConnectionContext();
      ExecutionContext.OracleContext __ec=null;
      if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
      try
      {
        OraclePreparedStatement __ps =
                         __ec.prepareOracleStatement(
                         __ctx,
                         "8oracle.mgw.admin.sqlj.MgwiSubscriber",
                         "BEGIN SYS.MGWI_SUBSCRIBER.DELETE_GUID(\n       :1 ) \n; END;");
        __ps.setBytes(1, p1);
        // Executes the block; no result is read afterwards.
        __ec.oracleExecuteUpdate();
      } finally {
        __ec.oracleClose();
      }
    }catch (SQLException __sqlj_ex)
      {
        // Without a data source the failure reaches the caller after cleanup; with one, the whole
        // procedure call is sent once more on a new connection.
        try {
          getConnectionContext().getExecutionContext().close();
          closeConnection();
          if (__dataSource == null)
            throw __sqlj_ex;
        }
        catch (SQLException __closeEx1){
          try {
            getConnectionContext().getExecutionContext().close();
          }
          catch (SQLException __closeEx2){
            // If close() throws an exception, ignore it and rethrow the original
          }
          throw __sqlj_ex;
        }
        try
        {
          sqlj.runtime.ref.DefaultContext __ctx=null;
          __ctx=getConnectionContext();
          ExecutionContext.OracleContext __ec=null;
          if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
          __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
          try
          {
            // The retry uses a prepared statement like the first attempt, under its own key.
            OraclePreparedStatement __ps =
                             __ec.prepareOracleStatement(
                             __ctx,
                             "9oracle.mgw.admin.sqlj.MgwiSubscriber",
                             "BEGIN SYS.MGWI_SUBSCRIBER.DELETE_GUID(\n       :1 ) \n; END;");
            __ps.setBytes(1, p1);
            __ec.oracleExecuteUpdate();
         } finally {
           __ec.oracleClose();
         }
        }catch (SQLException __sqlj_ex1)
      {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __closeEx1){
          // If close() throws an exception, ignore it and rethrow the original
        }
        // As elsewhere, the caller sees the first attempt's exception.
        throw __sqlj_ex;
      }
    }
  }
  /**
   * Calls static function ENTRY_EXISTS with p1 and returns its integer result, or null when the
   * function returns SQL NULL.
   */
  public Integer entryExists(String p1) throws SQLException {
    try
    {
      Integer __result= null;
      sqlj.runtime.ref.DefaultContext __ctx=null;
      __ctx=getConnectionContext();
      ExecutionContext.OracleContext __ec=null;
      if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
      try
      {
        OracleCallableStatement __cs = (OracleCallableStatement)
                         __ec.prepareOracleCall(
                         __ctx,
                         "10oracle.mgw.admin.sqlj.MgwiSubscriber",
                         "BEGIN :1 := SYS.MGWI_SUBSCRIBER.ENTRY_EXISTS(\n       :2 )  \n; END;");
         // The out parameter is a plain INTEGER, so no type name is needed in the registration.
         if (__ec.isNew())
           __cs.registerOutParameter(1, Types.INTEGER);
        __cs.setString(2, p1);
        __ec.oracleExecuteUpdate();
        // getInt yields 0 for SQL NULL, so wasNull must be checked afterwards. A NULL result
        // becomes null, while a real 0 stays Integer 0.
        __result = new Integer(__cs.getInt(1));
        if (__cs.wasNull()) __result = null;
         return __result;
      } finally {
        __ec.oracleClose();
      }
    }catch (SQLException __sqlj_ex)
      {
        // Same recovery rule: rethrow unless a data source is set.
        try {
          getConnectionContext().getExecutionContext().close();
          closeConnection();
          if (__dataSource == null)
            throw __sqlj_ex;
        }
        catch (SQLException __closeEx1){
          try {
            getConnectionContext().getExecutionContext().close();
          }
          catch (SQLException __closeEx2){
            // If close() throws an exception, ignore it and rethrow the original
          }
          throw __sqlj_ex;
        }
        try
        {
          Integer __result= null;
          sqlj.runtime.ref.DefaultContext __ctx=null;
          __ctx=getConnectionContext();
          ExecutionContext.OracleContext __ec=null;
          if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
          __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
          try
          {
            OracleCallableStatement __cs = (OracleCallableStatement)
                             __ec.prepareOracleCall(
                             __ctx,
                             "11oracle.mgw.admin.sqlj.MgwiSubscriber",
                             "BEGIN :1 := SYS.MGWI_SUBSCRIBER.ENTRY_EXISTS(\n       :2 )  \n; END;");
             if (__ec.isNew())
               __cs.registerOutParameter(1, Types.INTEGER);
            __cs.setString(2, p1);
            __ec.oracleExecuteUpdate();
            // Same NULL handling on the retry: read with getInt, then check wasNull.
            __result = new Integer(__cs.getInt(1));
            if (__cs.wasNull()) __result = null;
           return __result;
         } finally {
           __ec.oracleClose();
         }
        }catch (SQLException __sqlj_ex1)
      {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __closeEx1){
          // If close() throws an exception, ignore it and rethrow the original
        }
        throw __sqlj_ex;
      }
    }
  }
  /**
   * Calls static function ENTRY_GUID with p1 and returns its result as a byte array; the out
   * parameter is registered as VARBINARY.
   */
  public byte[] entryGuid(String p1) throws SQLException {
    try
    {
      byte[] __result= null;
      sqlj.runtime.ref.DefaultContext __ctx=null;
      __ctx=getConnectionContext();
      ExecutionContext.OracleContext __ec=null;
      if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
      try
      {
        OracleCallableStatement __cs = (OracleCallableStatement)
                         __ec.prepareOracleCall(
                         __ctx,
                         "12oracle.mgw.admin.sqlj.MgwiSubscriber",
                         "BEGIN :1 := SYS.MGWI_SUBSCRIBER.ENTRY_GUID(\n       :2 )  \n; END;");
         if (__ec.isNew())
           __cs.registerOutParameter(1, Types.VARBINARY);
        __cs.setString(2, p1);
        __ec.oracleExecuteUpdate();
        // getBytes returns null for SQL NULL, so no separate wasNull check is needed.
        __result = __cs.getBytes(1);
         return __result;
      } finally {
        __ec.oracleClose();
      }
    }catch (SQLException __sqlj_ex)
      {
        // Cleanup before a possible retry, as in the other routines.
        try {
          getConnectionContext().getExecutionContext().close();
          closeConnection();
          if (__dataSource == null)
            throw __sqlj_ex;
        }
        catch (SQLException __closeEx1){
          try {
            getConnectionContext().getExecutionContext().close();
          }
          catch (SQLException __closeEx2){
            // If close() throws an exception, ignore it and rethrow the original
          }
          throw __sqlj_ex;
        }
        try
        {
          byte[] __result= null;
          sqlj.runtime.ref.DefaultContext __ctx=null;
          __ctx=getConnectionContext();
          ExecutionContext.OracleContext __ec=null;
          if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
          __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
          try
          {
            OracleCallableStatement __cs = (OracleCallableStatement)
                             __ec.prepareOracleCall(
                             __ctx,
                             "13oracle.mgw.admin.sqlj.MgwiSubscriber",
                             "BEGIN :1 := SYS.MGWI_SUBSCRIBER.ENTRY_GUID(\n       :2 )  \n; END;");
             if (__ec.isNew())
               __cs.registerOutParameter(1, Types.VARBINARY);
            __cs.setString(2, p1);
            __ec.oracleExecuteUpdate();
            // The retry reads the result the same way; a null byte array again means SQL NULL.
            __result = __cs.getBytes(1);
           return __result;
         } finally {
           __ec.oracleClose();
         }
        }catch (SQLException __sqlj_ex1)
      {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __closeEx1){
          // If close() throws an exception, ignore it and rethrow the original
        }
        throw __sqlj_ex;
      }
    }
  }
  /**
   * Runs member procedure INSERTDATA on the value of this object and returns the value read back
   * from IN OUT parameter 1. This instance itself is not updated.
   */
  public MgwiSubscriber insertdata() throws SQLException {
    try
    {
      MgwiSubscriber __obj = this;
      MgwiSubscriber __result= null;
      sqlj.runtime.ref.DefaultContext __ctx=null;
      __ctx=getConnectionContext();
      ExecutionContext.OracleContext __ec=null;
      if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
      try
      {
        OracleCallableStatement __cs = (OracleCallableStatement)
                         __ec.prepareOracleCall(
                         __ctx,
                         "14oracle.mgw.admin.sqlj.MgwiSubscriber",
                         "BEGIN\n       :1 .INSERTDATA();\n      END;");
         if (__ec.isNew())
           __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
         if (__obj == null)
           __cs.setNull(1, _SQL_TYPECODE, _SQL_NAME);
         else
           __cs.setORAData(1, __obj);
        __ec.oracleExecuteUpdate();
        // The returned instance is pinned to the statement's connection and holds the default
        // context that the no-arg constructor set.
        __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
         return __result;
      } finally {
        __ec.oracleClose();
      }
    }catch (SQLException __sqlj_ex)
      {
        // If cleanup succeeds with a data source present, control falls through to the retry
        // below.
        try {
          getConnectionContext().getExecutionContext().close();
          closeConnection();
          if (__dataSource == null)
            throw __sqlj_ex;
        }
        catch (SQLException __closeEx1){
          try {
            getConnectionContext().getExecutionContext().close();
          }
          catch (SQLException __closeEx2){
            // If close() throws an exception, ignore it and rethrow the original
          }
          throw __sqlj_ex;
        }
        try
        {
          // __obj is taken from this again for the second attempt.
          MgwiSubscriber __obj = this;
          MgwiSubscriber __result= null;
          sqlj.runtime.ref.DefaultContext __ctx=null;
          __ctx=getConnectionContext();
          ExecutionContext.OracleContext __ec=null;
          if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
          __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
          try
          {
            OracleCallableStatement __cs = (OracleCallableStatement)
                             __ec.prepareOracleCall(
                             __ctx,
                             "15oracle.mgw.admin.sqlj.MgwiSubscriber",
                             "BEGIN\n       :1 .INSERTDATA();\n      END;");
             if (__ec.isNew())
               __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
             if (__obj == null)
               __cs.setNull(1, _SQL_TYPECODE, _SQL_NAME);
             else
               __cs.setORAData(1, __obj);
            __ec.oracleExecuteUpdate();
            __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
           return __result;
         } finally {
           __ec.oracleClose();
         }
        }catch (SQLException __sqlj_ex1)
      {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __closeEx1){
          // If close() throws an exception, ignore it and rethrow the original
        }
        throw __sqlj_ex;
      }
    }
  }
  /**
   * Evaluates member function ISOUTBOUND on this object, bound as plain IN parameter 2. It returns
   * the integer from parameter 1, or null for SQL NULL, and no object comes back.
   */
  public Integer isoutbound() throws SQLException {
    try
    {
      MgwiSubscriber __obj = this;
      Integer __result= null;
      sqlj.runtime.ref.DefaultContext __ctx=null;
      __ctx=getConnectionContext();
      ExecutionContext.OracleContext __ec=null;
      if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
      try
      {
        OracleCallableStatement __cs = (OracleCallableStatement)
                         __ec.prepareOracleCall(
                         __ctx,
                         "16oracle.mgw.admin.sqlj.MgwiSubscriber",
                         "BEGIN\n       :1  :=  :2 .ISOUTBOUND();\n      END;");
         if (__ec.isNew())
           __cs.registerOutParameter(1, Types.INTEGER);
         // The object is parameter 2 here because parameter 1 carries the function's integer
         // result.
         if (__obj == null)
           __cs.setNull(2, _SQL_TYPECODE, _SQL_NAME);
         else
           __cs.setORAData(2, __obj);
        __ec.oracleExecuteUpdate();
        // A SQL NULL read by getInt shows up as 0 until wasNull is checked on the next line.
        __result = new Integer(__cs.getInt(1));
        if (__cs.wasNull()) __result = null;
         return __result;
      } finally {
        __ec.oracleClose();
      }
    }catch (SQLException __sqlj_ex)
      {
        // Recovery follows the same single-retry rule.
        try {
          getConnectionContext().getExecutionContext().close();
          closeConnection();
          if (__dataSource == null)
            throw __sqlj_ex;
        }
        catch (SQLException __closeEx1){
          try {
            getConnectionContext().getExecutionContext().close();
          }
          catch (SQLException __closeEx2){
            // If close() throws an exception, ignore it and rethrow the original
          }
          throw __sqlj_ex;
        }
        try
        {
          MgwiSubscriber __obj = this;
          Integer __result= null;
          sqlj.runtime.ref.DefaultContext __ctx=null;
          __ctx=getConnectionContext();
          ExecutionContext.OracleContext __ec=null;
          if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
          __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
          try
          {
            OracleCallableStatement __cs = (OracleCallableStatement)
                             __ec.prepareOracleCall(
                             __ctx,
                             "17oracle.mgw.admin.sqlj.MgwiSubscriber",
                             "BEGIN\n       :1  :=  :2 .ISOUTBOUND();\n      END;");
             if (__ec.isNew())
               __cs.registerOutParameter(1, Types.INTEGER);
             // On the retry the object is again bound as parameter 2 only.
             if (__obj == null)
               __cs.setNull(2, _SQL_TYPECODE, _SQL_NAME);
             else
               __cs.setORAData(2, __obj);
            __ec.oracleExecuteUpdate();
            __result = new Integer(__cs.getInt(1));
            if (__cs.wasNull()) __result = null;
           return __result;
         } finally {
           __ec.oracleClose();
         }
        }catch (SQLException __sqlj_ex1)
      {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __closeEx1){
          // If close() throws an exception, ignore it and rethrow the original
        }
        throw __sqlj_ex;
      }
    }
  }
  /**
   * Calls static function LOAD_ENTRY with p1 and returns the object it yields as a new instance,
   * or null for a SQL NULL result. This instance's attributes are neither sent nor changed.
   */
  public MgwiSubscriber loadEntry(String p1) throws SQLException {
    try
    {
      MgwiSubscriber __result= null;
      sqlj.runtime.ref.DefaultContext __ctx=null;
      __ctx=getConnectionContext();
      ExecutionContext.OracleContext __ec=null;
      if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
      try
      {
        OracleCallableStatement __cs = (OracleCallableStatement)
                         __ec.prepareOracleCall(
                         __ctx,
                         "18oracle.mgw.admin.sqlj.MgwiSubscriber",
                         "BEGIN :1 := SYS.MGWI_SUBSCRIBER.LOAD_ENTRY(\n       :2 )  \n; END;");
         if (__ec.isNew())
           __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
        __cs.setString(2, p1);
        __ec.oracleExecuteUpdate();
        // The factory creates the instance and pins it to the statement's connection.
        __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
         return __result;
      } finally {
        __ec.oracleClose();
      }
    }catch (SQLException __sqlj_ex)
      {
        // Cleanup and retry work as in the other routines.
        try {
          getConnectionContext().getExecutionContext().close();
          closeConnection();
          if (__dataSource == null)
            throw __sqlj_ex;
        }
        catch (SQLException __closeEx1){
          try {
            getConnectionContext().getExecutionContext().close();
          }
          catch (SQLException __closeEx2){
            // If close() throws an exception, ignore it and rethrow the original
          }
          throw __sqlj_ex;
        }
        try
        {
          MgwiSubscriber __result= null;
          sqlj.runtime.ref.DefaultContext __ctx=null;
          __ctx=getConnectionContext();
          ExecutionContext.OracleContext __ec=null;
          if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
          __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
          try
          {
            OracleCallableStatement __cs = (OracleCallableStatement)
                             __ec.prepareOracleCall(
                             __ctx,
                             "19oracle.mgw.admin.sqlj.MgwiSubscriber",
                             "BEGIN :1 := SYS.MGWI_SUBSCRIBER.LOAD_ENTRY(\n       :2 )  \n; END;");
             if (__ec.isNew())
               __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
            __cs.setString(2, p1);
            __ec.oracleExecuteUpdate();
            __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
           return __result;
         } finally {
           __ec.oracleClose();
         }
        }catch (SQLException __sqlj_ex1)
      {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __closeEx1){
          // If close() throws an exception, ignore it and rethrow the original
        }
        throw __sqlj_ex;
      }
    }
  }
  /**
   * Works like loadEntry but looks the entry up by a GUID byte array, bound with setBytes.
   */
  public MgwiSubscriber loadGuid(byte[] p1) throws SQLException {
    try
    {
      MgwiSubscriber __result= null;
      sqlj.runtime.ref.DefaultContext __ctx=null;
      __ctx=getConnectionContext();
      ExecutionContext.OracleContext __ec=null;
      if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
      try
      {
        OracleCallableStatement __cs = (OracleCallableStatement)
                         __ec.prepareOracleCall(
                         __ctx,
                         "20oracle.mgw.admin.sqlj.MgwiSubscriber",
                         "BEGIN :1 := SYS.MGWI_SUBSCRIBER.LOAD_GUID(\n       :2 )  \n; END;");
         if (__ec.isNew())
           __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
        // The byte array is bound as given; p1 is the only input.
        __cs.setBytes(2, p1);
        __ec.oracleExecuteUpdate();
        __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
         return __result;
      } finally {
        __ec.oracleClose();
      }
    }catch (SQLException __sqlj_ex)
      {
        // Recovery as in loadEntry.
        try {
          getConnectionContext().getExecutionContext().close();
          closeConnection();
          if (__dataSource == null)
            throw __sqlj_ex;
        }
        catch (SQLException __closeEx1){
          try {
            getConnectionContext().getExecutionContext().close();
          }
          catch (SQLException __closeEx2){
            // If close() throws an exception, ignore it and rethrow the original
          }
          throw __sqlj_ex;
        }
        try
        {
          MgwiSubscriber __result= null;
          sqlj.runtime.ref.DefaultContext __ctx=null;
          __ctx=getConnectionContext();
          ExecutionContext.OracleContext __ec=null;
          if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
          __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
          try
          {
            OracleCallableStatement __cs = (OracleCallableStatement)
                             __ec.prepareOracleCall(
                             __ctx,
                             "21oracle.mgw.admin.sqlj.MgwiSubscriber",
                             "BEGIN :1 := SYS.MGWI_SUBSCRIBER.LOAD_GUID(\n       :2 )  \n; END;");
             if (__ec.isNew())
               __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
            // Same GUID binding on the retry.
            __cs.setBytes(2, p1);
            __ec.oracleExecuteUpdate();
            __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
           return __result;
         } finally {
           __ec.oracleClose();
         }
        }catch (SQLException __sqlj_ex1)
      {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __closeEx1){
          // If close() throws an exception, ignore it and rethrow the original
        }
        throw __sqlj_ex;
      }
    }
  }
  /**
   * Runs member procedure NORMALIZEDATA on the value of this object and returns the value read
   * back from IN OUT parameter 1. To keep the normalized values, callers must use the returned
   * instance.
   */
  public MgwiSubscriber normalizedata() throws SQLException {
    try
    {
      MgwiSubscriber __obj = this;
      MgwiSubscriber __result= null;
      sqlj.runtime.ref.DefaultContext __ctx=null;
      __ctx=getConnectionContext();
      ExecutionContext.OracleContext __ec=null;
      if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
      try
      {
        OracleCallableStatement __cs = (OracleCallableStatement)
                         __ec.prepareOracleCall(
                         __ctx,
                         "22oracle.mgw.admin.sqlj.MgwiSubscriber",
                         "BEGIN\n       :1 .NORMALIZEDATA();\n      END;");
         // Registration happens only for a newly prepared statement, the same as for the other
         // member calls.
         if (__ec.isNew())
           __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
         if (__obj == null)
           __cs.setNull(1, _SQL_TYPECODE, _SQL_NAME);
         else
           __cs.setORAData(1, __obj);
        __ec.oracleExecuteUpdate();
        __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
         return __result;
      } finally {
        __ec.oracleClose();
      }
    }catch (SQLException __sqlj_ex)
      {
        // The same recovery step runs before the single retry.
        try {
          getConnectionContext().getExecutionContext().close();
          closeConnection();
          if (__dataSource == null)
            throw __sqlj_ex;
        }
        catch (SQLException __closeEx1){
          try {
            getConnectionContext().getExecutionContext().close();
          }
          catch (SQLException __closeEx2){
            // If close() throws an exception, ignore it and rethrow the original
          }
          throw __sqlj_ex;
        }
        try
        {
          MgwiSubscriber __obj = this;
          MgwiSubscriber __result= null;
          sqlj.runtime.ref.DefaultContext __ctx=null;
          __ctx=getConnectionContext();
          ExecutionContext.OracleContext __ec=null;
          if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
          __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
          try
          {
            OracleCallableStatement __cs = (OracleCallableStatement)
                             __ec.prepareOracleCall(
                             __ctx,
                             "23oracle.mgw.admin.sqlj.MgwiSubscriber",
                             "BEGIN\n       :1 .NORMALIZEDATA();\n      END;");
             if (__ec.isNew())
               __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
             // The object is bound again on the new connection.
             if (__obj == null)
               __cs.setNull(1, _SQL_TYPECODE, _SQL_NAME);
             else
               __cs.setORAData(1, __obj);
            __ec.oracleExecuteUpdate();
            __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
           return __result;
         } finally {
           __ec.oracleClose();
         }
        }catch (SQLException __sqlj_ex1)
      {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __closeEx1){
          // If close() throws an exception, ignore it and rethrow the original
        }
        throw __sqlj_ex;
      }
    }
  }
  /**
   * Runs member procedure UPDATEDATA on the value of this object and returns the value as it
   * stands after the procedure, read from IN OUT parameter 1.
   */
  public MgwiSubscriber updatedata() throws SQLException {
    try
    {
      MgwiSubscriber __obj = this;
      MgwiSubscriber __result= null;
      sqlj.runtime.ref.DefaultContext __ctx=null;
      __ctx=getConnectionContext();
      ExecutionContext.OracleContext __ec=null;
      if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
      try
      {
        OracleCallableStatement __cs = (OracleCallableStatement)
                         __ec.prepareOracleCall(
                         __ctx,
                         "24oracle.mgw.admin.sqlj.MgwiSubscriber",
                         "BEGIN\n       :1 .UPDATEDATA();\n      END;");
         if (__ec.isNew())
           __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
         if (__obj == null)
           __cs.setNull(1, _SQL_TYPECODE, _SQL_NAME);
         else
           __cs.setORAData(1, __obj);
        // Executes the block; on failure, control goes to the recovery catch below.
        __ec.oracleExecuteUpdate();
        __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
         return __result;
      } finally {
        __ec.oracleClose();
      }
    }catch (SQLException __sqlj_ex)
      {
        // Without a data source the error ends the call; with one, the update is sent once more on
        // a new connection.
        try {
          getConnectionContext().getExecutionContext().close();
          closeConnection();
          if (__dataSource == null)
            throw __sqlj_ex;
        }
        catch (SQLException __closeEx1){
          try {
            getConnectionContext().getExecutionContext().close();
          }
          catch (SQLException __closeEx2){
            // If close() throws an exception, ignore it and rethrow the original
          }
          throw __sqlj_ex;
        }
        try
        {
          MgwiSubscriber __obj = this;
          MgwiSubscriber __result= null;
          sqlj.runtime.ref.DefaultContext __ctx=null;
          __ctx=getConnectionContext();
          ExecutionContext.OracleContext __ec=null;
          if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
          __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
          try
          {
            OracleCallableStatement __cs = (OracleCallableStatement)
                             __ec.prepareOracleCall(
                             __ctx,
                             "25oracle.mgw.admin.sqlj.MgwiSubscriber",
                             "BEGIN\n       :1 .UPDATEDATA();\n      END;");
             if (__ec.isNew())
               __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
             // The object is bound again for the second attempt.
             if (__obj == null)
               __cs.setNull(1, _SQL_TYPECODE, _SQL_NAME);
             else
               __cs.setORAData(1, __obj);
            __ec.oracleExecuteUpdate();
            __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
           return __result;
         } finally {
           __ec.oracleClose();
         }
        }catch (SQLException __sqlj_ex1)
      {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __closeEx1){
          // If close() throws an exception, ignore it and rethrow the original
        }
        throw __sqlj_ex;
      }
    }
  }
  /**
   * Runs member procedure UPDATE_CONFIGSTATE with p1 as parameter 2 and returns the object read
   * back from parameter 1. This instance's configstate attribute stays as it was until the caller
   * adopts the result.
   */
  public MgwiSubscriber updateConfigstate(Integer p1) throws SQLException {
    try
    {
      MgwiSubscriber __obj = this;
      MgwiSubscriber __result= null;
      sqlj.runtime.ref.DefaultContext __ctx=null;
      __ctx=getConnectionContext();
      ExecutionContext.OracleContext __ec=null;
      if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
      try
      {
        OracleCallableStatement __cs = (OracleCallableStatement)
                         __ec.prepareOracleCall(
                         __ctx,
                         "26oracle.mgw.admin.sqlj.MgwiSubscriber",
                         "BEGIN\n       :1 .UPDATE_CONFIGSTATE(\n       :2 );\n      END;");
         if (__ec.isNew())
           __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
         if (__obj == null)
           __cs.setNull(1, _SQL_TYPECODE, _SQL_NAME);
         else
           __cs.setORAData(1, __obj);
        // A null p1 is bound as SQL NULL of type INTEGER; for example, p1 = 3 binds 3.
        if (p1 == null)
          __cs.setNull(2, Types.INTEGER);
        else
          __cs.setInt(2, p1.intValue());
        __ec.oracleExecuteUpdate();
        __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
         return __result;
      } finally {
        __ec.oracleClose();
      }
    }catch (SQLException __sqlj_ex)
      {
        // Recovery and the single retry work as in the other member calls.
        try {
          getConnectionContext().getExecutionContext().close();
          closeConnection();
          if (__dataSource == null)
            throw __sqlj_ex;
        }
        catch (SQLException __closeEx1){
          try {
            getConnectionContext().getExecutionContext().close();
          }
          catch (SQLException __closeEx2){
            // If close() throws an exception, ignore it and rethrow the original
          }
          throw __sqlj_ex;
        }
        try
        {
          MgwiSubscriber __obj = this;
          MgwiSubscriber __result= null;
          sqlj.runtime.ref.DefaultContext __ctx=null;
          __ctx=getConnectionContext();
          ExecutionContext.OracleContext __ec=null;
          if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
          __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
          try
          {
            OracleCallableStatement __cs = (OracleCallableStatement)
                             __ec.prepareOracleCall(
                             __ctx,
                             "27oracle.mgw.admin.sqlj.MgwiSubscriber",
                             "BEGIN\n       :1 .UPDATE_CONFIGSTATE(\n       :2 );\n      END;");
             if (__ec.isNew())
               __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
             if (__obj == null)
               __cs.setNull(1, _SQL_TYPECODE, _SQL_NAME);
             else
               __cs.setORAData(1, __obj);
            // Null handling for p1 is unchanged on the retry.
            if (p1 == null)
              __cs.setNull(2, Types.INTEGER);
            else
              __cs.setInt(2, p1.intValue());
            __ec.oracleExecuteUpdate();
            __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
           return __result;
         } finally {
           __ec.oracleClose();
         }
        }catch (SQLException __sqlj_ex1)
      {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __closeEx1){
          // If close() throws an exception, ignore it and rethrow the original
        }
        throw __sqlj_ex;
      }
    }
  }
  /**
   * Runs member procedure UPDATE_FLAGS with p1 as parameter 2 and returns the object read back
   * from parameter 1. This instance's flags attribute is left as it was.
   */
  public MgwiSubscriber updateFlags(Integer p1) throws SQLException {
    try
    {
      MgwiSubscriber __obj = this;
      MgwiSubscriber __result= null;
      sqlj.runtime.ref.DefaultContext __ctx=null;
      __ctx=getConnectionContext();
      ExecutionContext.OracleContext __ec=null;
      if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
      try
      {
        OracleCallableStatement __cs = (OracleCallableStatement)
                         __ec.prepareOracleCall(
                         __ctx,
                         "28oracle.mgw.admin.sqlj.MgwiSubscriber",
                         "BEGIN\n       :1 .UPDATE_FLAGS(\n       :2 );\n      END;");
         if (__ec.isNew())
           __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
         if (__obj == null)
           __cs.setNull(1, _SQL_TYPECODE, _SQL_NAME);
         else
           __cs.setORAData(1, __obj);
        // A null p1 is bound as SQL NULL of type INTEGER, and any other value with setInt.
        if (p1 == null)
          __cs.setNull(2, Types.INTEGER);
        else
          __cs.setInt(2, p1.intValue());
        __ec.oracleExecuteUpdate();
        __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
         return __result;
      } finally {
        __ec.oracleClose();
      }
    }catch (SQLException __sqlj_ex)
      {
        // Recovery follows the same rule as UPDATE_CONFIGSTATE.
        try {
          getConnectionContext().getExecutionContext().close();
          closeConnection();
          if (__dataSource == null)
            throw __sqlj_ex;
        }
        catch (SQLException __closeEx1){
          try {
            getConnectionContext().getExecutionContext().close();
          }
          catch (SQLException __closeEx2){
            // If close() throws an exception, ignore it and rethrow the original
          }
          throw __sqlj_ex;
        }
        try
        {
          MgwiSubscriber __obj = this;
          MgwiSubscriber __result= null;
          sqlj.runtime.ref.DefaultContext __ctx=null;
          __ctx=getConnectionContext();
          ExecutionContext.OracleContext __ec=null;
          if (__ctx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
          __ec = (__ctx.getExecutionContext()==null)?ExecutionContext.raiseNullExecCtx():__ctx.getExecutionContext().getOracleContext();
          try
          {
            OracleCallableStatement __cs = (OracleCallableStatement)
                             __ec.prepareOracleCall(
                             __ctx,
                             "29oracle.mgw.admin.sqlj.MgwiSubscriber",
                             "BEGIN\n       :1 .UPDATE_FLAGS(\n       :2 );\n      END;");
             if (__ec.isNew())
               __cs.registerOutParameter(1, _SQL_TYPECODE, _SQL_NAME);
             if (__obj == null)
               __cs.setNull(1, _SQL_TYPECODE, _SQL_NAME);
             else
               __cs.setORAData(1, __obj);
            // p1 is bound again on the retry.
            if (p1 == null)
              __cs.setNull(2, Types.INTEGER);
            else
              __cs.setInt(2, p1.intValue());
            __ec.oracleExecuteUpdate();
            __result = (MgwiSubscriber)((OracleCallableStatement)__cs).getORAData(1, getORADataFactory());
           return __result;
         } finally {
           __ec.oracleClose();
         }
        }catch (SQLException __sqlj_ex1)
      {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __closeEx1){
          // If close() throws an exception, ignore it and rethrow the original
        }
        throw __sqlj_ex;
      }
    }
  }
  /**
   * Returns the held context, creating one on first use. It wraps getConnection's result in a new
   * DefaultContext, or uses the SQLJ default context when no connection is available, and caches
   * the choice in __tx.
   */
  public sqlj.runtime.ref.DefaultContext getConnectionContext() throws SQLException
  {
    if (__tx == null)
      __tx = (getConnection()==null)?sqlj.runtime.ref.DefaultContext.getDefaultContext():new sqlj.runtime.ref.DefaultContext(getConnection());
    return __tx;
  }
  /**
   * Acts only when a data source is set. It closes the pinned connection and the context and
   * clears both, so the next getConnectionContext obtains a fresh connection; objects bound to a
   * caller's Connection or context are left alone.
   */
  public void closeConnection()
  {
    if (__dataSource != null) {
      // The connection is closed before the context, and each close has its own try, so a failure
      // in one does not skip the other.
      try { if (__onn != null) __onn.close(); } catch (SQLException se) {}
      try { if (__tx != null) __tx.close(); } catch (SQLException se) {}
      // After this, __dataSource is the only connection state left.
      __onn = null; __tx = null;
    }
  }
}
