/*
 * Maps the database object type SYS.MGW_TIBRV_PROPERTIES, five string attributes (service, daemon,
 * network, cmName, cmLedger), to a Java object over a MutableStruct, and calls the type's
 * CONSTRUCT and ALTER_CONSTRUCT functions through PL/SQL blocks. Each instance picks its
 * connection from an explicit Connection, a DefaultContext or a DataSource stored in fields, and
 * getConnectionContext turns these into the context every call runs on. create and toDatum convert
 * between this object and the database STRUCT, with the static factory instance reading fetched
 * results. When a data source is set, a failed call is retried once on a fresh connection.
 */
package oracle.mgw.admin.sqlj;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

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

public class MgwTibrvProperties implements ORAData, ORADataFactory
{
  /**
   * Database type name used by toDatum and by every out parameter registration; it must name the
   * type the PL/SQL blocks return.
   */
  public static final String _SQL_NAME = "SYS.MGW_TIBRV_PROPERTIES";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected Connection __onn = null;
  protected DataSource __dataSource = null;
  protected DefaultContext __tx = null;

  protected MutableStruct _struct;

  /**
   * One entry per attribute in the order service, daemon, network, cmName, cmLedger; its length 5
   * must match the Object[5] in _init_struct and the highest index 4 used by the accessors.
   */
  protected static int[] _sqlType = { 12,12,12,12,12 };
  protected static ORADataFactory[] _factory = new ORADataFactory[5];
  /**
   * Shared factory instance returned by getORADataFactory; it is an ordinary instance, so it also
   * carries the default context.
   */
  protected static final MgwTibrvProperties _MgwTibrvPropertiesFactory = new MgwTibrvProperties();

  public void setDataSource(DataSource ds) throws SQLException
  {
    // Storing a data source discards any explicit connection or context first, so later calls open
    // connections from ds.
    release(); __dataSource = ds;
  }

  public void setDataSourceLocation(String loc) throws SQLException
  {
    try
    {
      Class c = Class.forName("javax.naming.InitialContext");
      Object o = c.newInstance();
      Method  m = c.getMethod("lookup", new Class[]{String.class});
      // The lookup name is always prefixed with java:comp/env/; any failure in loading, creating,
      // looking up or casting is rethrown as an SQLException naming loc.
      DataSource ds = (DataSource)m.invoke(o, new Object[]{"java:comp/env/"+loc});
      setDataSource(ds);
    }
    catch (Exception e)
    {
      throw new SQLException("Error initializing DataSource at "+loc+": "+e.getMessage());
    }
  }

  public Connection getConnection()
    throws SQLException
  {
    // Returns null when no connection, context or data source is set; a connection opened from the
    // data source is kept in __onn and reused.
    if (__onn != null) return __onn;
    else if (__tx != null) return __tx.getConnection();
    else
    {
      if (__dataSource != null) __onn = __dataSource.getConnection();
      return __onn;
    }
  }

  public void release() throws SQLException
  {
    // The context is closed, keeping its connection open, only when a connection is also held;
    // afterwards all sources including the data source are cleared, so callers must set one again.
    if (__tx != null && __onn != null) __tx.close(false);
    __onn = null; __tx = null; __dataSource = null;
  }

  public void closeConnection()
  {
    // A no-op when there is no data source, so explicitly supplied connections and contexts are
    // never closed here; closing errors are swallowed.
    if (__dataSource != null)
    {
      try { if (__onn != null) __onn.close(); }
      catch (SQLException e) {} __onn = null;
      try { if (__tx != null) __tx.close(); }
      catch (SQLException e) {} __tx = null;
    }
  }

  public void setConnectionContext(DefaultContext ctx) throws SQLException
  {
    release(); __tx = ctx;
  }

  public DefaultContext getConnectionContext() throws SQLException
  {
    if (__tx == null)
    {
      // When getConnection returns null the default context is used, for example for an instance
      // built by the five-string constructor with no data source.
      __tx = (getConnection() == null) ?
        DefaultContext.getDefaultContext() :
        new DefaultContext(getConnection());
    }
    return __tx;
  }

  public static ORADataFactory getORADataFactory()
  {
    return _MgwTibrvPropertiesFactory;
  }

  protected void _init_struct(boolean init)
  {
    if (init) _struct = new MutableStruct(new Object[5], _sqlType, _factory);
  }

  public MgwTibrvProperties()
  {
    _init_struct(true);
    // Default instances bind to the default context immediately.
    __tx = DefaultContext.getDefaultContext();
  }

  public MgwTibrvProperties(DefaultContext c)
  {
    _init_struct(true);
    __tx = c;
  }

  public MgwTibrvProperties(Connection c)
  {
    _init_struct(true);
    __onn = c;
  }

  public MgwTibrvProperties(String svc, String daemon, String nw,
      String cmName, String cmLedger)
    throws SQLException
  {
    // Sets attributes only; no connection source is chosen, so all three stay unset until
    // getConnectionContext falls back to the default context.
    _init_struct(true);
    setService(svc);
    setDaemon(daemon);
    setNetwork(nw);
    setCmName(cmName);
    setCmLedger(cmLedger);
  }

  /* ORAData interface */
  public Datum toDatum(Connection c)
    throws SQLException
  {
    // If a context is held and c differs from the current connection, release drops the context
    // and data source before c is adopted; the struct is then converted under _SQL_NAME.
    if (__tx != null && __onn != c) release();
    __onn = c; return _struct.toDatum(c, _SQL_NAME);
  }

  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType)
    throws SQLException
  {
    return create(null, d, sqlType);
  }

  public void setFrom(MgwTibrvProperties o)
    throws SQLException
  {
    setContextFrom(o); setValueFrom(o);
  }

  protected void setContextFrom(MgwTibrvProperties o)
    throws SQLException
  {
    // Copies o's context and connection but not its data source, so the retry path in construct
    // and alterConstruct is unavailable afterwards unless setDataSource is called again.
    release(); __tx = o.__tx; __onn = o.__onn;
  }

  protected void setValueFrom(MgwTibrvProperties o)
  {
    // The struct object is shared, not copied, so setter calls on either instance are visible
    // through both.
    _struct = o._struct;
  }

  protected ORAData create(MgwTibrvProperties o, Datum d, int sqlType)
    throws SQLException
  {
    if (d == null)
    {
      // Null datum yields null and releases o when it is given.
      if (o != null) o.release(); return null;
    }
    if (o == null) o = new MgwTibrvProperties();
    // Attributes come from the fetched STRUCT and the connection is taken from it, so the result
    // can run further calls on that connection.
    o._struct = new MutableStruct((STRUCT)d, _sqlType, _factory);
    o.__onn = ((STRUCT)d).getJavaSqlConnection();
    return o;
  }

  public String getService()
    throws SQLException
  {
    // Index 0 holds the service; each getter casts its attribute to String.
    return (String)_struct.getAttribute(0);
  }

  public void setService(String service)
    throws SQLException
  {
    _struct.setAttribute(0, service);
  }

  public String getDaemon()
    throws SQLException
  {
    return (String)_struct.getAttribute(1);
  }

  public void setDaemon(String daemon)
    throws SQLException
  {
    _struct.setAttribute(1, daemon);
  }

  public String getNetwork()
    throws SQLException
  {
    return (String)_struct.getAttribute(2);
  }

  public void setNetwork(String network)
    throws SQLException
  {
    _struct.setAttribute(2, network);
  }

  public String getCmName()
    throws SQLException
  {
    return (String)_struct.getAttribute(3);
  }

  public void setCmName(String cmname)
    throws SQLException
  {
    _struct.setAttribute(3, cmname);
  }

  public String getCmLedger()
    throws SQLException
  {
    return (String)_struct.getAttribute(4);
  }

  public void setCmLedger(String cmledger)
    throws SQLException
  {
    _struct.setAttribute(4, cmledger);
  }

  public MgwTibrvProperties alterConstruct()
    throws SQLException
  {
    MgwTibrvProperties result = null;
    try
    {
      ExecutionContext.OracleContext cX = null;
      DefaultContext nC = getConnectionContext();
      if (nC == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      if (nC.getExecutionContext() == null) cX = ExecutionContext.raiseNullExecCtx();
      else cX = nC.getExecutionContext().getOracleContext();
      try
      {
        // Calls SYS.MGW_TIBRV_PROPERTIES.ALTER_CONSTRUCT with no arguments and binds its result to
        // parameter 1.
        OracleCallableStatement __sJT_st = (OracleCallableStatement)cX.prepareOracleCall(nC,"0oracle.mgw.admin.sqlj.MgwTibrvProperties","BEGIN :1 := SYS.MGW_TIBRV_PROPERTIES.ALTER_CONSTRUCT()  \n; END;");

        // Registration is done only for a newly prepared statement; a reused one already has it.
        if (cX.isNew())
        {
          __sJT_st.registerOutParameter(1, 2002, "SYS.MGW_TIBRV_PROPERTIES");
        }

        cX.oracleExecuteUpdate();
        // Read through the static factory, so the result is a new instance bound to the STRUCT's
        // connection rather than this object.
        result = (MgwTibrvProperties)__sJT_st.getORAData(1, MgwTibrvProperties.getORADataFactory());
      }
      finally
      {
        // Always closes the call context, including when execution fails.
        cX.oracleClose();
      }
    }
    catch (java.sql.SQLException s)
    {
      try
      {
        // Close the execution context, drop the connection and context if a data source can
        // replace them, then retry once.
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // Thrown inside this try, so the catch below closes the execution context and rethrows s.
        if (__dataSource == null) throw s;
        // retry once on a fresh connection from the data source
        ExecutionContext.OracleContext cX = null;
        DefaultContext nC = getConnectionContext();
        if (nC == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        if (nC.getExecutionContext() == null) cX = ExecutionContext.raiseNullExecCtx();
        else cX = nC.getExecutionContext().getOracleContext();
        try
        {
          OracleCallableStatement __sJT_st = (OracleCallableStatement)cX.prepareOracleCall(nC,"1oracle.mgw.admin.sqlj.MgwTibrvProperties","BEGIN :1 := SYS.MGW_TIBRV_PROPERTIES.ALTER_CONSTRUCT()  \n; END;");

          if (cX.isNew())
          {
            __sJT_st.registerOutParameter(1, 2002, "SYS.MGW_TIBRV_PROPERTIES");
          }

          cX.oracleExecuteUpdate();
          result = (MgwTibrvProperties)__sJT_st.getORAData(1, MgwTibrvProperties.getORADataFactory());
        }
        finally
        {
          cX.oracleClose();
        }
      }
      catch (java.sql.SQLException s2)
      {
        try { getConnectionContext().getExecutionContext().close(); } catch (java.sql.SQLException ignore) { }
        // The original failure is reported even when the retry fails with a different error.
        throw s;
      }
    }
    return result;
  }

  public MgwTibrvProperties construct()
    throws SQLException
  {
    MgwTibrvProperties result = null;
    try
    {
      ExecutionContext.OracleContext cX = null;
      DefaultContext nC = getConnectionContext();
      if (nC == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      if (nC.getExecutionContext() == null) cX = ExecutionContext.raiseNullExecCtx();
      else cX = nC.getExecutionContext().getOracleContext();
      try
      {
        // Same pattern as alterConstruct, but calling CONSTRUCT.
        OracleCallableStatement __sJT_st = (OracleCallableStatement)cX.prepareOracleCall(nC,"2oracle.mgw.admin.sqlj.MgwTibrvProperties","BEGIN :1 := SYS.MGW_TIBRV_PROPERTIES.CONSTRUCT()  \n; END;");

        if (cX.isNew())
        {
          __sJT_st.registerOutParameter(1, 2002, "SYS.MGW_TIBRV_PROPERTIES");
        }

        cX.oracleExecuteUpdate();
        result = (MgwTibrvProperties)__sJT_st.getORAData(1, MgwTibrvProperties.getORADataFactory());
      }
      finally
      {
        cX.oracleClose();
      }
    }
    catch (java.sql.SQLException s)
    {
      try
      {
        getConnectionContext().getExecutionContext().close();
        // closeConnection leaves __dataSource set, so the following getConnectionContext opens a
        // fresh connection.
        closeConnection();
        if (__dataSource == null) throw s;
        // retry once on a fresh connection from the data source
        ExecutionContext.OracleContext cX = null;
        DefaultContext nC = getConnectionContext();
        if (nC == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        if (nC.getExecutionContext() == null) cX = ExecutionContext.raiseNullExecCtx();
        else cX = nC.getExecutionContext().getOracleContext();
        try
        {
          OracleCallableStatement __sJT_st = (OracleCallableStatement)cX.prepareOracleCall(nC,"3oracle.mgw.admin.sqlj.MgwTibrvProperties","BEGIN :1 := SYS.MGW_TIBRV_PROPERTIES.CONSTRUCT()  \n; END;");

          if (cX.isNew())
          {
            __sJT_st.registerOutParameter(1, 2002, "SYS.MGW_TIBRV_PROPERTIES");
          }

          cX.oracleExecuteUpdate();
          result = (MgwTibrvProperties)__sJT_st.getORAData(1, MgwTibrvProperties.getORADataFactory());
        }
        finally
        {
          cX.oracleClose();
        }
      }
      catch (java.sql.SQLException s2)
      {
        try { getConnectionContext().getExecutionContext().close(); } catch (java.sql.SQLException ignore) { }
        // Rethrows the first exception, s.
        throw s;
      }
    }
    return result;
  }

}
