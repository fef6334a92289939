/*
 * Maps the database object type SYS.MGW_PROPERTY, a pair of string attributes for name and value,
 * to a Java object held in a MutableStruct, and calls the type's CONSTRUCT functions through
 * PL/SQL blocks. A connection comes from one of three sources kept in instance fields: an explicit
 * Connection, a DefaultContext, or a DataSource opened lazily. getConnectionContext resolves these
 * into the context each database call runs on, and release or closeConnection reset them. The
 * static factory instance turns fetched STRUCT values back into objects through create.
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

public class MgwProperty implements ORAData, ORADataFactory
{
  /**
   * Type name passed to toDatum and used when registering the out parameter, so it must match the
   * database type.
   */
  public static final String _SQL_NAME = "SYS.MGW_PROPERTY";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected Connection __onn = null;
  protected DataSource __dataSource = null;
  protected DefaultContext __tx = null;

  protected MutableStruct _struct;

  /**
   * One entry per attribute, index 0 for name and 1 for value; shared by every instance and by
   * create, so its length must stay equal to the 2 slots allocated in _init_struct.
   */
  protected static int[] _sqlType = { 12,12 };
  /**
   * Left with null entries; passed with _sqlType to every MutableStruct.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[2];
  /**
   * Singleton handed out by getORADataFactory; it is built with the default constructor, so it
   * also holds the default context.
   */
  protected static final MgwProperty _MgwPropertyFactory = new MgwProperty();

  public void setDataSource(DataSource ds) throws SQLException
  {
    // release clears any context, connection and earlier data source before the new one is stored,
    // so the next getConnection opens from ds.
    release(); __dataSource = ds;
  }

  public void setDataSourceLocation(String loc) throws SQLException
  {
    try
    {
      // Looked up by reflection; loc is resolved under java:comp/env/, and any failure, including
      // a lookup result that is not a DataSource, becomes one SQLException naming loc.
      Class c = Class.forName("javax.naming.InitialContext");
      Object o = c.newInstance();
      Method  m = c.getMethod("lookup", new Class[]{String.class});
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
    // Order of preference: cached connection, then the context's connection, then a new one from
    // the data source, cached in __onn so later calls reuse it; returns null when none of the
    // three is set.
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
    // The context is closed with false, keeping its underlying connection open, and only when both
    // a context and a connection are held; all three sources are then forgotten, including the
    // data source.
    if (__tx != null && __onn != null) __tx.close(false);
    __onn = null; __tx = null; __dataSource = null;
  }

  public void closeConnection()
  {
    // Only acts when a data source is set, since only then can getConnectionContext rebuild a
    // connection; close errors are ignored and the data source is kept for the retry in construct.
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
    // Built lazily: wraps the current connection when one exists, else falls back to the default
    // context; the result is cached in __tx.
    if (__tx == null)
    {
      __tx = (getConnection() == null) ?
        DefaultContext.getDefaultContext() :
        new DefaultContext(getConnection());
    }
    return __tx;
  }

  public static ORADataFactory getORADataFactory()
  {
    return _MgwPropertyFactory;
  }

  protected void _init_struct(boolean init)
  {
    if (init) _struct = new MutableStruct(new Object[2], _sqlType, _factory);
  }

  public MgwProperty()
  {
    _init_struct(true);
    // The no-argument constructor binds to the default context, while the name/value constructor
    // sets no connection source at all.
    __tx = DefaultContext.getDefaultContext();
  }

  public MgwProperty(DefaultContext c)
  {
    _init_struct(true);
    __tx = c;
  }

  public MgwProperty(Connection c)
  {
    _init_struct(true);
    __onn = c;
  }

  public MgwProperty(String p_name, String p_value)
    throws SQLException
  {
    _init_struct(true);
    setName(p_name);
    setValue(p_value);
  }

  /* ORAData interface */
  public Datum toDatum(Connection c)
    throws SQLException
  {
    // Switching to a different connection drops the held context first; then c is remembered so
    // later calls run on it.
    if (__tx != null && __onn != c) release();
    __onn = c; return _struct.toDatum(c, _SQL_NAME);
  }

  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType)
    throws SQLException
  {
    return create(null, d, sqlType);
  }

  public void setFrom(MgwProperty o)
    throws SQLException
  {
    setContextFrom(o); setValueFrom(o);
  }

  protected void setContextFrom(MgwProperty o)
    throws SQLException
  {
    // Takes over o's context and connection but not its data source, which release has just
    // cleared.
    release(); __tx = o.__tx; __onn = o.__onn;
  }

  protected void setValueFrom(MgwProperty o)
  {
    // Shares the same MutableStruct rather than copying it, so later setName or setValue on either
    // object changes both.
    _struct = o._struct;
  }

  protected ORAData create(MgwProperty o, Datum d, int sqlType)
    throws SQLException
  {
    if (d == null)
    {
      // A null datum maps to null, releasing the target object if one was supplied.
      if (o != null) o.release(); return null;
    }
    if (o == null) o = new MgwProperty();
    // Wraps the fetched STRUCT and adopts its connection; the default context set by the
    // constructor stays alongside it.
    o._struct = new MutableStruct((STRUCT)d, _sqlType, _factory);
    o.__onn = ((STRUCT)d).getJavaSqlConnection();
    return o;
  }

  public String getName()
    throws SQLException
  {
    return (String)_struct.getAttribute(0);
  }

  public void setName(String name)
    throws SQLException
  {
    _struct.setAttribute(0, name);
  }

  public String getValue()
    throws SQLException
  {
    return (String)_struct.getAttribute(1);
  }

  public void setValue(String value)
    throws SQLException
  {
    _struct.setAttribute(1, value);
  }

  public MgwProperty construct(String p_name, String p_value)
    throws SQLException
  {
    MgwProperty result = null;
    try
    {
      ExecutionContext.OracleContext cX = null;
      DefaultContext nC = getConnectionContext();
      if (nC == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      if (nC.getExecutionContext() == null) cX = ExecutionContext.raiseNullExecCtx();
      else cX = nC.getExecutionContext().getOracleContext();
      try
      {
        // PL/SQL block assigning the result of SYS.MGW_PROPERTY.CONSTRUCT(p_name, p_value) to bind
        // 1; binds 2 and 3 carry the arguments.
        OracleCallableStatement __sJT_st = (OracleCallableStatement)cX.prepareOracleCall(nC,"0oracle.mgw.admin.sqlj.MgwProperty","BEGIN :1 := SYS.MGW_PROPERTY.CONSTRUCT(\n       :2 ,\n       :3 )  \n; END;");

        // The out parameter is registered only when the statement is newly prepared; a reused
        // statement keeps its registration.
        if (cX.isNew())
        {
          __sJT_st.registerOutParameter(1, 2002, "SYS.MGW_PROPERTY");
        }

        __sJT_st.setString(2+0, p_name);
        __sJT_st.setString(2+1, p_value);


        cX.oracleExecuteUpdate();
        // Built through the static factory, so the result is a new MgwProperty bound to the
        // STRUCT's connection, not this instance.
        result = (MgwProperty)__sJT_st.getORAData(1, MgwProperty.getORADataFactory());
      }
      finally
      {
        // Closes the call context even when execution or fetching fails.
        cX.oracleClose();
      }
    }
    catch (java.sql.SQLException s)
    {
      try
      {
        // On failure the execution context is closed and, when a data source exists, the
        // connection and context are discarded so getConnectionContext opens a new one for a
        // single retry.
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // Without a data source nothing can be reopened; this throw lands in the catch below,
        // which rethrows s.
        if (__dataSource == null) throw s;
        // retry once on a fresh connection from the data source
        ExecutionContext.OracleContext cX = null;
        DefaultContext nC = getConnectionContext();
        if (nC == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        if (nC.getExecutionContext() == null) cX = ExecutionContext.raiseNullExecCtx();
        else cX = nC.getExecutionContext().getOracleContext();
        try
        {
          OracleCallableStatement __sJT_st = (OracleCallableStatement)cX.prepareOracleCall(nC,"1oracle.mgw.admin.sqlj.MgwProperty","BEGIN :1 := SYS.MGW_PROPERTY.CONSTRUCT(\n       :2 ,\n       :3 )  \n; END;");

          if (cX.isNew())
          {
            __sJT_st.registerOutParameter(1, 2002, "SYS.MGW_PROPERTY");
          }

          __sJT_st.setString(2+0, p_name);
          __sJT_st.setString(2+1, p_value);


          cX.oracleExecuteUpdate();
          result = (MgwProperty)__sJT_st.getORAData(1, MgwProperty.getORADataFactory());
        }
        finally
        {
          cX.oracleClose();
        }
      }
      catch (java.sql.SQLException s2)
      {
        try { getConnectionContext().getExecutionContext().close(); } catch (java.sql.SQLException ignore) { }
        // The first error s is rethrown, not s2, so callers see the original failure.
        throw s;
      }
    }
    return result;
  }

  public MgwProperty construct()
    throws SQLException
  {
    MgwProperty result = null;
    try
    {
      ExecutionContext.OracleContext cX = null;
      DefaultContext nC = getConnectionContext();
      if (nC == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      if (nC.getExecutionContext() == null) cX = ExecutionContext.raiseNullExecCtx();
      else cX = nC.getExecutionContext().getOracleContext();
      try
      {
        // Same call with no arguments, so only the out bind is used.
        OracleCallableStatement __sJT_st = (OracleCallableStatement)cX.prepareOracleCall(nC,"2oracle.mgw.admin.sqlj.MgwProperty","BEGIN :1 := SYS.MGW_PROPERTY.CONSTRUCT()  \n; END;");

        if (cX.isNew())
        {
          __sJT_st.registerOutParameter(1, 2002, "SYS.MGW_PROPERTY");
        }

        cX.oracleExecuteUpdate();
        result = (MgwProperty)__sJT_st.getORAData(1, MgwProperty.getORADataFactory());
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
        // Same close, reset and single-retry path as construct(String, String).
        getConnectionContext().getExecutionContext().close();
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
          OracleCallableStatement __sJT_st = (OracleCallableStatement)cX.prepareOracleCall(nC,"3oracle.mgw.admin.sqlj.MgwProperty","BEGIN :1 := SYS.MGW_PROPERTY.CONSTRUCT()  \n; END;");

          if (cX.isNew())
          {
            __sJT_st.registerOutParameter(1, 2002, "SYS.MGW_PROPERTY");
          }

          cX.oracleExecuteUpdate();
          result = (MgwProperty)__sJT_st.getORAData(1, MgwProperty.getORADataFactory());
        }
        finally
        {
          cX.oracleClose();
        }
      }
      catch (java.sql.SQLException s2)
      {
        try { getConnectionContext().getExecutionContext().close(); } catch (java.sql.SQLException ignore) { }
        // Again the original exception is reported.
        throw s;
      }
    }
    return result;
  }

}
