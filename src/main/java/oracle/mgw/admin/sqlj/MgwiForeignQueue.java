/*
 * Maps the database object type SYS.MGWI_FOREIGNQUEUE to a Java object and calls its PL/SQL
 * functions and member procedures over JDBC through SQLJ contexts. The eight attributes live in
 * one MutableStruct, read and written by fixed index, and are turned into a database STRUCT by
 * toDatum and rebuilt from one by create. Connection state is shared through three fields: an
 * explicit Connection, a SQLJ DefaultContext and a DataSource; getConnection and
 * getConnectionContext pick among them lazily. Each call method prepares a PL/SQL block on the
 * current context and binds its arguments. When the call throws, it closes the connection and
 * retries once, but only if a DataSource is set.
 */
package oracle.mgw.admin.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/**
 * Serves as both the mapped value (ORAData) and the factory that builds values from database
 * STRUCTs (ORADataFactory); the static instance returned by getORADataFactory is what the call
 * methods use to turn OUT parameters back into objects.
 */
public class MgwiForeignQueue implements ORAData, ORADataFactory
{
  /**
   * Fully qualified SQL type name; it is passed to MutableStruct.toDatum and to every
   * registerOutParameter and setNull for the object parameter, so it must match the database type
   * exactly.
   */
  public static final String _SQL_NAME = "SYS.MGWI_FOREIGNQUEUE";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  /**
   * Connection preference for getConnection is __onn first, then the connection of __tx, then a
   * new one from __dataSource; release and closeConnection reset these fields.
   */
  protected Connection __onn = null;
  protected javax.sql.DataSource __dataSource = null;
  protected sqlj.runtime.ref.DefaultContext __tx = null;

  /**
   * release runs first, so the previous connection, context and data source are dropped before the
   * new source is stored; with __onn and __tx now null, the next getConnection opens a connection
   * from this source.
   */
  public void setDataSource(javax.sql.DataSource datasource) throws java.sql.SQLException
  {
    release();
    __dataSource = datasource;
  }
  /**
   * Resolves the data source through JNDI under the component environment prefix, so a location of
   * "jdbc/x" is looked up as "java:comp/env/jdbc/x". Any failure (class missing, lookup error,
   * wrong type) is rethrown as a SQLException whose message names the location.
   */
  public void setDataSourceLocation(String sourceLocation) throws SQLException {
    try {
      // InitialContext is loaded and invoked by reflection, so the naming classes are resolved
      // only when this method actually runs.
      Class clctx = Class.forName("javax.naming.InitialContext");
      Object objctx = clctx.newInstance();
      java.lang.reflect.Method mtdlookup = clctx.getMethod("lookup",
                                                           new Class[] {String.class});
      javax.sql.DataSource __dataSource = (javax.sql.DataSource)mtdlookup.invoke(objctx,
                                                new Object[] {"java:comp/env/"+sourceLocation});
      setDataSource(__dataSource);
    }
    catch (Exception ex) {
      throw new SQLException("Error initializing DataSource at "+sourceLocation+
                              ": "+ex.getMessage());
    }
  }
  /**
   * Returns null when none of the three sources is set, and getConnectionContext then falls back
   * to the SQLJ default context.
   */
  public java.sql.Connection getConnection() throws java.sql.SQLException {
    if (__onn != null)
      return __onn;
    else if (__tx != null)
      return __tx.getConnection();
    else if (__dataSource != null)
      __onn = __dataSource.getConnection();
    return __onn;
  }
  /**
   * Clears all three connection fields, the data source included, so after this the object uses
   * the default context unless a new source is set.
   */
  public void release() throws java.sql.SQLException {
    // close(false) closes the SQLJ context without closing its underlying JDBC connection; it is
    // skipped when __onn is null, so a context given without an explicit connection is only
    // dropped, not closed.
    if (__tx != null && __onn != null) {
      __tx.close(false);
    }
    __onn = null;
    __tx = null;
    __dataSource = null;
  }
  /**
   * Acts only when a data source is set, since only then can a fresh connection be opened
   * afterwards. Close errors are ignored and __dataSource is kept, so the next getConnection draws
   * a new connection; the retry path of each call method relies on this.
   */
  public void closeConnection() {
    if (__dataSource != null) {
      try {
        if (__onn != null) __onn.close();
      }
      catch (java.sql.SQLException sqlex) { }
      try {
        if (__tx != null) __tx.close();
      }
      catch (java.sql.SQLException sqlex) { }
      __onn = null;
      __tx = null;
    }
  }
  /**
   * release runs first, which also clears __dataSource, so a context set here disables the retry
   * in the call methods.
   */
  public void setConnectionContext(sqlj.runtime.ref.DefaultContext ctx) throws java.sql.SQLException {
    release();
    __tx = ctx;
  }
  /**
   * Builds the context lazily and caches it in __tx; later calls return the same context until
   * release or closeConnection clears it.
   */
  public sqlj.runtime.ref.DefaultContext getConnectionContext() throws java.sql.SQLException {
    if (__tx == null) {
      // With a data source, the first getConnection call caches the new connection in __onn, so
      // the second call passes that same connection to the DefaultContext constructor.
      __tx = (getConnection() == null) ? sqlj.runtime.ref.DefaultContext.getDefaultContext()
                                       : new sqlj.runtime.ref.DefaultContext(getConnection());
    }
    return __tx;
  }

  /**
   * The call methods pass this shared instance to getORAData, which makes it the place where OUT
   * STRUCTs are converted into new MgwiForeignQueue objects.
   */
  public static ORADataFactory getORADataFactory() {
    return _MgwiForeignQueueFactory;
  }

  /**
   * Holds the eight attribute values in SQL attribute order; getters and setters address them by
   * index 0 to 7.
   */
  protected MutableStruct _struct;

  /**
   * Per-attribute SQL type codes, index-aligned with _struct: 12 and 4 are the java.sql.Types
   * values for VARCHAR and INTEGER, so indexes 0, 1, 2 and 5 are strings, 3 and 7 are integers, 4
   * is an array and 6 is binary.
   */
  protected static int[] _sqlType =
  {
    12,12,12,4,OracleTypes.ARRAY,12,OracleTypes.BINARY,4
  };
  /**
   * Only index 4 has a factory, so that the nested array attribute is materialised as
   * MgwProperties; the other attributes are plain scalars and need none.
   */
  protected static ORADataFactory[] _factory =
  {
    null,null,null,null,MgwProperties.getORADataFactory(),null,null,null
  };
  /**
   * Static initialisers run in textual order, so _sqlType and _factory are already set when this
   * instance's constructor builds its MutableStruct.
   */
  protected static final MgwiForeignQueue _MgwiForeignQueueFactory = new MgwiForeignQueue();
  /**
   * When init is false _struct is left as is; every constructor here passes true.
   */
  protected void _init_struct(boolean init) {
    if (init) _struct = new MutableStruct(new Object[8], _sqlType, _factory);
  }
  /**
   * Objects made this way, including those built by create, start on the SQLJ default context
   * rather than an explicit connection.
   */
  public MgwiForeignQueue() {
    _init_struct(true);
    __tx = sqlj.runtime.ref.DefaultContext.getDefaultContext();
  }
  public MgwiForeignQueue(sqlj.runtime.ref.DefaultContext connCtx) {
    _init_struct(true);
    __tx = connCtx;
  }
  /**
   * With only __onn set, getConnectionContext later wraps this connection in a new DefaultContext
   * on first use.
   */
  public MgwiForeignQueue(Connection onn) {
    _init_struct(true);
    __onn = onn;
  }
  /**
   * Unlike the other constructors this one sets neither __tx nor __onn, so unless a context,
   * connection or data source is supplied later, the call methods run on the default context.
   */
  public MgwiForeignQueue(
    String mName,
    String mLink,
    String mProviderQueue,
    Integer mDomain,
    MgwProperties mOptions,
    String mComment,
    byte[] mGuid,
    Integer mFlags) throws SQLException
  {
    _init_struct(true);
    setMName(mName);
    setMLink(mLink);
    setMProviderQueue(mProviderQueue);
    setMDomain(mDomain);
    setMOptions(mOptions);
    setMComment(mComment);
    setMGuid(mGuid);
    setMFlags(mFlags);
  }

  /**
   * Converts the attributes into a database STRUCT on connection c and remembers c as this
   * object's connection.
   */
  public Datum toDatum(Connection c) throws SQLException
  {
    // If a context is set and c is a different connection, release drops the old context and the
    // data source first, so the object does not keep a context tied to another connection.
    if (__tx != null && __onn != c) {
      release();
    }
    __onn = c;
    return _struct.toDatum(c, _SQL_NAME);
  }
  /**
   * Builds a new object from a database value; the one-argument-target variant below does the work
   * with no existing object.
   */
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    return create(null, d, sqlType);
  }

  /**
   * The context is copied before the values; both objects then share the same connection fields
   * and struct.
   */
  public void setFrom(MgwiForeignQueue other) throws SQLException
  {
    setContextFrom(other);
    setValueFrom(other);
  }
  protected void setContextFrom(MgwiForeignQueue other) throws SQLException
  {
    // release clears this object's own state, including its data source, before taking over the
    // other object's context and connection.
    release();
    __tx = other.__tx;
    __onn = other.__onn;
  }
  protected void setValueFrom(MgwiForeignQueue other)
  {
    // Copies the reference, not the contents, so later setter calls on either object change the
    // attributes seen by both.
    _struct = other._struct;
  }
  /**
   * Fills o, or a new object when o is null, from the STRUCT d and adopts d's connection.
   */
  protected ORAData create(MgwiForeignQueue o, Datum d, int sqlType) throws SQLException
  {
    // A SQL NULL maps to a Java null; an existing target o has its connection state released in
    // that case.
    if (d == null) {
      if (o != null) o.release();
      return null;
    }
    if (o == null) { o = new MgwiForeignQueue(); }
    // Wraps the fetched STRUCT using the same type codes and factories as a locally built object,
    // so getters behave the same either way.
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    // Setting __onn makes later calls on the returned object use the connection the STRUCT came
    // from, since getConnection checks __onn first.
    o.__onn = ((STRUCT)d).getJavaSqlConnection();
    return o;
  }
  /**
   * Accessors read and write _struct by the fixed index that matches the order in _sqlType; the
   * casts assume that order, so a reordered _sqlType breaks them with ClassCastException.
   */
  public String getMName() throws SQLException
  {
    return (String) _struct.getAttribute(0);
  }

  public void setMName(String mName) throws SQLException
  {
    _struct.setAttribute(0, mName);
  }

  public String getMLink() throws SQLException
  {
    return (String) _struct.getAttribute(1);
  }

  public void setMLink(String mLink) throws SQLException
  {
    _struct.setAttribute(1, mLink);
  }

  public String getMProviderQueue() throws SQLException
  {
    return (String) _struct.getAttribute(2);
  }

  public void setMProviderQueue(String mProviderQueue) throws SQLException
  {
    _struct.setAttribute(2, mProviderQueue);
  }

  /**
   * Index 3 is an INTEGER attribute and comes back boxed; a SQL NULL reads as null rather than 0.
   */
  public Integer getMDomain() throws SQLException
  {
    return (Integer) _struct.getAttribute(3);
  }

  public void setMDomain(Integer mDomain) throws SQLException
  {
    _struct.setAttribute(3, mDomain);
  }

  /**
   * Index 4 is converted by MgwProperties' factory registered in _factory, which is why this cast
   * holds.
   */
  public MgwProperties getMOptions() throws SQLException
  {
    return (MgwProperties) _struct.getAttribute(4);
  }

  public void setMOptions(MgwProperties mOptions) throws SQLException
  {
    _struct.setAttribute(4, mOptions);
  }

  public String getMComment() throws SQLException
  {
    return (String) _struct.getAttribute(5);
  }

  public void setMComment(String mComment) throws SQLException
  {
    _struct.setAttribute(5, mComment);
  }

  /**
   * Index 6 is the binary attribute typed by OracleTypes.BINARY in _sqlType.
   */
  public byte[] getMGuid() throws SQLException
  {
    return (byte[]) _struct.getAttribute(6);
  }

  public void setMGuid(byte[] mGuid) throws SQLException
  {
    _struct.setAttribute(6, mGuid);
  }

  public Integer getMFlags() throws SQLException
  {
    return (Integer) _struct.getAttribute(7);
  }

  public void setMFlags(Integer mFlags) throws SQLException
  {
    _struct.setAttribute(7, mFlags);
  }

  /**
   * Calls the member procedure ASSIGNGUID on a copy of this object, passing p1, and returns the
   * object the database hands back. This object is bound as IN OUT parameter 1, and the result is
   * a new instance built from the OUT value; this object's own attributes are not updated, so
   * callers must use the return value.
   */
  public MgwiForeignQueue assignguid(byte[] p1) throws SQLException
  {
    try {
      MgwiForeignQueue __jPt_result = this;
      // The object parameter is this instance, which toDatum converts when setORAData binds it.
      MgwiForeignQueue __jPt_arg1 = __jPt_result;
      sqlj.runtime.ConnectionContext __jPt_connCtx = null;
      // May open a connection from the data source or fall back to the default context; a null
      // context is reported by the SQLJ runtime error instead of a NullPointerException later.
      sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
      if (__jPt_defCtx == null) {
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      // The Oracle-specific execution context owns the prepared statement; a context without an
      // execution context raises a SQLJ runtime error here.
      sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
            (__jPt_defCtx.getExecutionContext() == null)
            ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
            : __jPt_defCtx.getExecutionContext().getOracleContext();
      try {
        OracleCallableStatement __jPt_stmt =
          (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "0oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN\n"+
                                  "       :1 .ASSIGNGUID(\n"+
                                  "       :2 );\n"+
                                  "      END;");
        // Registration is done only for a newly prepared statement; a statement reused from the
        // execution context keeps the OUT registration it got the first time.
        if (__jPt_execCtx.isNew())
          __jPt_stmt.registerOutParameter(1,OracleTypes.STRUCT,_SQL_NAME );

        if (__jPt_arg1 == null)
          __jPt_stmt.setNull(1,OracleTypes.STRUCT,_SQL_NAME );
        else
          __jPt_stmt.setORAData(1,__jPt_arg1);

        // setBytes on a null array sends SQL NULL for p1.
        __jPt_stmt.setBytes(2,p1);

        // Runs the block; on success the IN OUT value in parameter 1 holds the procedure's result.
        __jPt_execCtx.oracleExecuteUpdate();

        // getORAData calls the shared factory's create, so a SQL NULL result yields null and any
        // other result yields a fresh object bound to the statement's connection.
        return (MgwiForeignQueue)__jPt_stmt.getORAData(1,getORADataFactory() );

      } // end try
      finally  {
        // Runs on success and on failure, so the statement is released even when binding,
        // execution or conversion throws.
        __jPt_execCtx.oracleClose();
      }
    }
    catch(SQLException __jPt_ex) {
      // Recovery path: the execution context is closed, the connection is discarded, and the call
      // is repeated once on a new connection, but only when a data source can supply it.
      try {
        getConnectionContext().getExecutionContext().close();
        // closeConnection clears __onn and __tx only when a data source is set; otherwise the
        // state is left unchanged and the next line rethrows.
        closeConnection();
        // This throw is caught by the inner handler below, which closes the execution context
        // again and rethrows the original exception.
        if (__dataSource == null) throw __jPt_ex;
        // retry once on a fresh connection from the data source
        MgwiForeignQueue __jPt_result = this;
        MgwiForeignQueue __jPt_arg1 = __jPt_result;
        sqlj.runtime.ConnectionContext __jPt_connCtx = null;
        // __tx is now null, so this builds a new DefaultContext around a fresh connection taken
        // from the data source.
        sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
        if (__jPt_defCtx == null) {
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
              (__jPt_defCtx.getExecutionContext() == null)
              ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
              : __jPt_defCtx.getExecutionContext().getOracleContext();
        try {
          OracleCallableStatement __jPt_stmt =
            (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "1oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN\n"+
                                    "       :1 .ASSIGNGUID(\n"+
                                    "       :2 );\n"+
                                    "      END;");
          if (__jPt_execCtx.isNew())
            __jPt_stmt.registerOutParameter(1,OracleTypes.STRUCT,_SQL_NAME );

          if (__jPt_arg1 == null)
            __jPt_stmt.setNull(1,OracleTypes.STRUCT,_SQL_NAME );
          else
            __jPt_stmt.setORAData(1,__jPt_arg1);

          __jPt_stmt.setBytes(2,p1);

          __jPt_execCtx.oracleExecuteUpdate();

          return (MgwiForeignQueue)__jPt_stmt.getORAData(1,getORADataFactory() );

        } // end try
        finally  {
          __jPt_execCtx.oracleClose();
        }
      }
      catch (SQLException __jPt_sqlex) {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __jPt_closeex) { } // ignore
        throw __jPt_ex;
      }
    } // end catch
  }

  /**
   * Calls the database type's no-argument CONSTRUCT function and returns the new object it
   * produces. None of this object's attributes are sent; only its connection context is used.
   */
  public MgwiForeignQueue construct() throws SQLException
  {
    try {
      sqlj.runtime.ConnectionContext __jPt_connCtx = null;
      sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
      if (__jPt_defCtx == null) {
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
            (__jPt_defCtx.getExecutionContext() == null)
            ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
            : __jPt_defCtx.getExecutionContext().getOracleContext();
      try {
        OracleCallableStatement __jPt_stmt =
          (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "2oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.CONSTRUCT()  \n"+
                                       "; END;");
        if (__jPt_execCtx.isNew())
          __jPt_stmt.registerOutParameter(1,OracleTypes.STRUCT,_SQL_NAME );

        __jPt_execCtx.oracleExecuteUpdate();

        return (MgwiForeignQueue)__jPt_stmt.getORAData(1,getORADataFactory() );

      } // end try
      finally  {
        __jPt_execCtx.oracleClose();
      }
    }
    catch(SQLException __jPt_ex) {
      // Same one-time retry on a fresh data-source connection as in assignguid; without a data
      // source the first error is rethrown.
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        if (__dataSource == null) throw __jPt_ex;
        // retry once on a fresh connection from the data source
        sqlj.runtime.ConnectionContext __jPt_connCtx = null;
        sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
        if (__jPt_defCtx == null) {
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
              (__jPt_defCtx.getExecutionContext() == null)
              ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
              : __jPt_defCtx.getExecutionContext().getOracleContext();
        try {
          OracleCallableStatement __jPt_stmt =
            (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "3oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.CONSTRUCT()  \n"+
                                         "; END;");
          if (__jPt_execCtx.isNew())
            __jPt_stmt.registerOutParameter(1,OracleTypes.STRUCT,_SQL_NAME );

          __jPt_execCtx.oracleExecuteUpdate();

          return (MgwiForeignQueue)__jPt_stmt.getORAData(1,getORADataFactory() );

        } // end try
        finally  {
          __jPt_execCtx.oracleClose();
        }
      }
      catch (SQLException __jPt_sqlex) {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __jPt_closeex) { } // ignore
        throw __jPt_ex;
      }
    } // end catch
  }

  /**
   * Calls CONSTRUCT with six values bound in order as parameters 2 to 7; this object's own
   * attributes are not sent, and the resulting object comes back as a new instance.
   */
  public MgwiForeignQueue construct(
    String p0,
    String p1,
    String p2,
    Integer p3,
    MgwProperties p4,
    String p5) throws SQLException
  {
    try {
      sqlj.runtime.ConnectionContext __jPt_connCtx = null;
      sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
      if (__jPt_defCtx == null) {
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
            (__jPt_defCtx.getExecutionContext() == null)
            ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
            : __jPt_defCtx.getExecutionContext().getOracleContext();
      try {
        OracleCallableStatement __jPt_stmt =
          (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "4oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.CONSTRUCT(\n"+
                                  "       :2 ,\n"+
                                  "       :3 ,\n"+
                                  "       :4 ,\n"+
                                  "       :5 ,\n"+
                                  "       :6 ,\n"+
                                  "       :7 )  \n"+
                                  "; END;");
        if (__jPt_execCtx.isNew())
          __jPt_stmt.registerOutParameter(1,OracleTypes.STRUCT,_SQL_NAME );

        __jPt_stmt.setString(2,p0);

        __jPt_stmt.setString(3,p1);

        __jPt_stmt.setString(4,p2);

        // A null Integer must go through setNull, because setInt unboxes its argument and would
        // throw NullPointerException.
        if( p3==null )
          __jPt_stmt.setNull(5,OracleTypes.INTEGER);
        else
          __jPt_stmt.setInt(5,p3);

        // A null array is bound with its SQL collection type name, which the driver needs for a
        // named type's NULL.
        if (p4 == null)
          __jPt_stmt.setNull(6,OracleTypes.ARRAY,"SYS.MGW_PROPERTIES" );
        else
          __jPt_stmt.setORAData(6,p4);

        // setString with null sends SQL NULL, so null strings need no separate branch.
        __jPt_stmt.setString(7,p5);

        __jPt_execCtx.oracleExecuteUpdate();

        return (MgwiForeignQueue)__jPt_stmt.getORAData(1,getORADataFactory() );

      } // end try
      finally  {
        __jPt_execCtx.oracleClose();
      }
    }
    catch(SQLException __jPt_ex) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        if (__dataSource == null) throw __jPt_ex;
        // retry once on a fresh connection from the data source
        sqlj.runtime.ConnectionContext __jPt_connCtx = null;
        sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
        if (__jPt_defCtx == null) {
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
              (__jPt_defCtx.getExecutionContext() == null)
              ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
              : __jPt_defCtx.getExecutionContext().getOracleContext();
        try {
          OracleCallableStatement __jPt_stmt =
            (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "5oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.CONSTRUCT(\n"+
                                    "       :2 ,\n"+
                                    "       :3 ,\n"+
                                    "       :4 ,\n"+
                                    "       :5 ,\n"+
                                    "       :6 ,\n"+
                                    "       :7 )  \n"+
                                    "; END;");
          if (__jPt_execCtx.isNew())
            __jPt_stmt.registerOutParameter(1,OracleTypes.STRUCT,_SQL_NAME );

          __jPt_stmt.setString(2,p0);

          __jPt_stmt.setString(3,p1);

          __jPt_stmt.setString(4,p2);

          if( p3==null )
            __jPt_stmt.setNull(5,OracleTypes.INTEGER);
          else
            __jPt_stmt.setInt(5,p3);

          if (p4 == null)
            __jPt_stmt.setNull(6,OracleTypes.ARRAY,"SYS.MGW_PROPERTIES" );
          else
            __jPt_stmt.setORAData(6,p4);

          __jPt_stmt.setString(7,p5);

          __jPt_execCtx.oracleExecuteUpdate();

          return (MgwiForeignQueue)__jPt_stmt.getORAData(1,getORADataFactory() );

        } // end try
        finally  {
          __jPt_execCtx.oracleClose();
        }
      }
      catch (SQLException __jPt_sqlex) {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __jPt_closeex) { } // ignore
        throw __jPt_ex;
      }
    } // end catch
  }

  /**
   * Calls the member procedure DELETEDATA on this object's values and returns the object the
   * database hands back as a new instance; this object is unchanged.
   */
  public MgwiForeignQueue deletedata() throws SQLException
  {
    try {
      MgwiForeignQueue __jPt_result = this;
      MgwiForeignQueue __jPt_arg1 = __jPt_result;
      sqlj.runtime.ConnectionContext __jPt_connCtx = null;
      sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
      if (__jPt_defCtx == null) {
        // Raises a SQLJ runtime error when no context could be obtained, before any statement is
        // prepared.
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
            (__jPt_defCtx.getExecutionContext() == null)
            ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
            : __jPt_defCtx.getExecutionContext().getOracleContext();
      try {
        OracleCallableStatement __jPt_stmt =
          (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "6oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN\n"+
                                  "       :1 .DELETEDATA();\n"+
                                  "      END;");
        if (__jPt_execCtx.isNew())
          __jPt_stmt.registerOutParameter(1,OracleTypes.STRUCT,_SQL_NAME );

        if (__jPt_arg1 == null)
          __jPt_stmt.setNull(1,OracleTypes.STRUCT,_SQL_NAME );
        else
          __jPt_stmt.setORAData(1,__jPt_arg1);

        // Any SQLException here, in binding or in conversion goes to the retry handler below; the
        // finally block has already released the statement.
        __jPt_execCtx.oracleExecuteUpdate();

        return (MgwiForeignQueue)__jPt_stmt.getORAData(1,getORADataFactory() );

      } // end try
      finally  {
        __jPt_execCtx.oracleClose();
      }
    }
    catch(SQLException __jPt_ex) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // The retry applies only to objects given a data source; objects on an explicit connection
        // or context fail on the first error.
        if (__dataSource == null) throw __jPt_ex;
        // retry once on a fresh connection from the data source
        MgwiForeignQueue __jPt_result = this;
        MgwiForeignQueue __jPt_arg1 = __jPt_result;
        sqlj.runtime.ConnectionContext __jPt_connCtx = null;
        sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
        if (__jPt_defCtx == null) {
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
              (__jPt_defCtx.getExecutionContext() == null)
              ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
              : __jPt_defCtx.getExecutionContext().getOracleContext();
        try {
          OracleCallableStatement __jPt_stmt =
            (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "7oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN\n"+
                                    "       :1 .DELETEDATA();\n"+
                                    "      END;");
          if (__jPt_execCtx.isNew())
            __jPt_stmt.registerOutParameter(1,OracleTypes.STRUCT,_SQL_NAME );

          if (__jPt_arg1 == null)
            __jPt_stmt.setNull(1,OracleTypes.STRUCT,_SQL_NAME );
          else
            __jPt_stmt.setORAData(1,__jPt_arg1);

          __jPt_execCtx.oracleExecuteUpdate();

          return (MgwiForeignQueue)__jPt_stmt.getORAData(1,getORADataFactory() );

        } // end try
        finally  {
          __jPt_execCtx.oracleClose();
        }
      }
      catch (SQLException __jPt_sqlex) {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __jPt_closeex) { } // ignore
        throw __jPt_ex;
      }
    } // end catch
  }

  /**
   * Calls the function ENTRY_EXISTS with p0 and p1 and returns its integer result, using only this
   * object's connection context.
   */
  public Integer entryExists(
    String p0,
    String p1) throws SQLException
  {
    try {
      sqlj.runtime.ConnectionContext __jPt_connCtx = null;
      sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
      if (__jPt_defCtx == null) {
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
            (__jPt_defCtx.getExecutionContext() == null)
            ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
            : __jPt_defCtx.getExecutionContext().getOracleContext();
      try {
        OracleCallableStatement __jPt_stmt =
          (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "8oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.ENTRY_EXISTS(\n"+
                                  "       :2 ,\n"+
                                  "       :3 )  \n"+
                                  "; END;");
        if (__jPt_execCtx.isNew())
          __jPt_stmt.registerOutParameter(1,OracleTypes.INTEGER);

        __jPt_stmt.setString(2,p0);

        __jPt_stmt.setString(3,p1);

        __jPt_execCtx.oracleExecuteUpdate();

        // getInt returns 0 for SQL NULL, so the value is boxed first and then replaced by null if
        // wasNull reports NULL; a returned 0 and a NULL stay distinct, 0 giving Integer 0 and NULL
        // giving null.
        Integer __jPt_result = new Integer(__jPt_stmt.getInt(1));

        if (__jPt_stmt.wasNull()) __jPt_result = null;

        return __jPt_result;

      } // end try
      finally  {
        __jPt_execCtx.oracleClose();
      }
    }
    catch(SQLException __jPt_ex) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // As in the other methods, a failure without a data source rethrows the first exception
        // through the inner handler.
        if (__dataSource == null) throw __jPt_ex;
        // retry once on a fresh connection from the data source
        sqlj.runtime.ConnectionContext __jPt_connCtx = null;
        sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
        if (__jPt_defCtx == null) {
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
              (__jPt_defCtx.getExecutionContext() == null)
              ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
              : __jPt_defCtx.getExecutionContext().getOracleContext();
        try {
          OracleCallableStatement __jPt_stmt =
            (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "9oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.ENTRY_EXISTS(\n"+
                                    "       :2 ,\n"+
                                    "       :3 )  \n"+
                                    "; END;");
          if (__jPt_execCtx.isNew())
            __jPt_stmt.registerOutParameter(1,OracleTypes.INTEGER);

          __jPt_stmt.setString(2,p0);

          __jPt_stmt.setString(3,p1);

          __jPt_execCtx.oracleExecuteUpdate();

          Integer __jPt_result = new Integer(__jPt_stmt.getInt(1));

          if (__jPt_stmt.wasNull()) __jPt_result = null;

          return __jPt_result;

        } // end try
        finally  {
          __jPt_execCtx.oracleClose();
        }
      }
      catch (SQLException __jPt_sqlex) {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __jPt_closeex) { } // ignore
        throw __jPt_ex;
      }
    } // end catch
  }

  /**
   * Calls the function ENTRY_GUID with p0 and p1 and returns its binary result; getBytes yields
   * null when the function returns SQL NULL.
   */
  public byte[] entryGuid(
    String p0,
    String p1) throws SQLException
  {
    try {
      sqlj.runtime.ConnectionContext __jPt_connCtx = null;
      sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
      if (__jPt_defCtx == null) {
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
            (__jPt_defCtx.getExecutionContext() == null)
            ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
            : __jPt_defCtx.getExecutionContext().getOracleContext();
      try {
        OracleCallableStatement __jPt_stmt =
          (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "10oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.ENTRY_GUID(\n"+
                                  "       :2 ,\n"+
                                  "       :3 )  \n"+
                                  "; END;");
        if (__jPt_execCtx.isNew())
          __jPt_stmt.registerOutParameter(1,OracleTypes.VARBINARY);

        __jPt_stmt.setString(2,p0);

        __jPt_stmt.setString(3,p1);

        __jPt_execCtx.oracleExecuteUpdate();

        return (byte[])__jPt_stmt.getBytes(1);

      } // end try
      finally  {
        __jPt_execCtx.oracleClose();
      }
    }
    catch(SQLException __jPt_ex) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // Retry happens only with a data source; the second attempt rebinds both strings on a new
        // statement.
        if (__dataSource == null) throw __jPt_ex;
        // retry once on a fresh connection from the data source
        sqlj.runtime.ConnectionContext __jPt_connCtx = null;
        sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
        if (__jPt_defCtx == null) {
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
              (__jPt_defCtx.getExecutionContext() == null)
              ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
              : __jPt_defCtx.getExecutionContext().getOracleContext();
        try {
          OracleCallableStatement __jPt_stmt =
            (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "11oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.ENTRY_GUID(\n"+
                                    "       :2 ,\n"+
                                    "       :3 )  \n"+
                                    "; END;");
          if (__jPt_execCtx.isNew())
            __jPt_stmt.registerOutParameter(1,OracleTypes.VARBINARY);

          __jPt_stmt.setString(2,p0);

          __jPt_stmt.setString(3,p1);

          __jPt_execCtx.oracleExecuteUpdate();

          return (byte[])__jPt_stmt.getBytes(1);

        } // end try
        finally  {
          __jPt_execCtx.oracleClose();
        }
      }
      catch (SQLException __jPt_sqlex) {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __jPt_closeex) { } // ignore
        throw __jPt_ex;
      }
    } // end catch
  }

  /**
   * Calls the member procedure INSERTDATA on this object's values and returns the resulting object
   * as a new instance; changes made by the procedure are not copied into this object.
   */
  public MgwiForeignQueue insertdata() throws SQLException
  {
    try {
      MgwiForeignQueue __jPt_result = this;
      MgwiForeignQueue __jPt_arg1 = __jPt_result;
      sqlj.runtime.ConnectionContext __jPt_connCtx = null;
      sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
      if (__jPt_defCtx == null) {
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
            (__jPt_defCtx.getExecutionContext() == null)
            ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
            : __jPt_defCtx.getExecutionContext().getOracleContext();
      try {
        OracleCallableStatement __jPt_stmt =
          (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "12oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN\n"+
                                  "       :1 .INSERTDATA();\n"+
                                  "      END;");
        if (__jPt_execCtx.isNew())
          __jPt_stmt.registerOutParameter(1,OracleTypes.STRUCT,_SQL_NAME );

        if (__jPt_arg1 == null)
          __jPt_stmt.setNull(1,OracleTypes.STRUCT,_SQL_NAME );
        else
          __jPt_stmt.setORAData(1,__jPt_arg1);

        // The block runs on the current connection; nothing here commits, so the transaction is
        // left to the connection's own settings.
        __jPt_execCtx.oracleExecuteUpdate();

        return (MgwiForeignQueue)__jPt_stmt.getORAData(1,getORADataFactory() );

      } // end try
      finally  {
        __jPt_execCtx.oracleClose();
      }
    }
    catch(SQLException __jPt_ex) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // A failure without a data source rethrows the first exception; with one, the call repeats
        // once on a new connection.
        if (__dataSource == null) throw __jPt_ex;
        // retry once on a fresh connection from the data source
        MgwiForeignQueue __jPt_result = this;
        MgwiForeignQueue __jPt_arg1 = __jPt_result;
        sqlj.runtime.ConnectionContext __jPt_connCtx = null;
        sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
        if (__jPt_defCtx == null) {
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
              (__jPt_defCtx.getExecutionContext() == null)
              ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
              : __jPt_defCtx.getExecutionContext().getOracleContext();
        try {
          OracleCallableStatement __jPt_stmt =
            (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "13oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN\n"+
                                    "       :1 .INSERTDATA();\n"+
                                    "      END;");
          if (__jPt_execCtx.isNew())
            __jPt_stmt.registerOutParameter(1,OracleTypes.STRUCT,_SQL_NAME );

          if (__jPt_arg1 == null)
            __jPt_stmt.setNull(1,OracleTypes.STRUCT,_SQL_NAME );
          else
            __jPt_stmt.setORAData(1,__jPt_arg1);

          __jPt_execCtx.oracleExecuteUpdate();

          return (MgwiForeignQueue)__jPt_stmt.getORAData(1,getORADataFactory() );

        } // end try
        finally  {
          __jPt_execCtx.oracleClose();
        }
      }
      catch (SQLException __jPt_sqlex) {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __jPt_closeex) { } // ignore
        throw __jPt_ex;
      }
    } // end catch
  }

  /**
   * Calls the function LOAD_ENTRY with p0 and p1 and returns the object it yields, or null when it
   * returns SQL NULL.
   */
  public MgwiForeignQueue loadEntry(
    String p0,
    String p1) throws SQLException
  {
    try {
      sqlj.runtime.ConnectionContext __jPt_connCtx = null;
      sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
      if (__jPt_defCtx == null) {
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
            (__jPt_defCtx.getExecutionContext() == null)
            ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
            : __jPt_defCtx.getExecutionContext().getOracleContext();
      try {
        OracleCallableStatement __jPt_stmt =
          (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "14oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.LOAD_ENTRY(\n"+
                                  "       :2 ,\n"+
                                  "       :3 )  \n"+
                                  "; END;");
        if (__jPt_execCtx.isNew())
          __jPt_stmt.registerOutParameter(1,OracleTypes.STRUCT,_SQL_NAME );

        __jPt_stmt.setString(2,p0);

        __jPt_stmt.setString(3,p1);

        __jPt_execCtx.oracleExecuteUpdate();

        // Converted through the shared factory, so the result carries the statement's connection
        // in its __onn.
        return (MgwiForeignQueue)__jPt_stmt.getORAData(1,getORADataFactory() );

      } // end try
      finally  {
        __jPt_execCtx.oracleClose();
      }
    }
    catch(SQLException __jPt_ex) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // Same one-time retry as the other call methods, keyed on the presence of a data source.
        if (__dataSource == null) throw __jPt_ex;
        // retry once on a fresh connection from the data source
        sqlj.runtime.ConnectionContext __jPt_connCtx = null;
        sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
        if (__jPt_defCtx == null) {
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
              (__jPt_defCtx.getExecutionContext() == null)
              ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
              : __jPt_defCtx.getExecutionContext().getOracleContext();
        try {
          OracleCallableStatement __jPt_stmt =
            (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "15oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.LOAD_ENTRY(\n"+
                                    "       :2 ,\n"+
                                    "       :3 )  \n"+
                                    "; END;");
          if (__jPt_execCtx.isNew())
            __jPt_stmt.registerOutParameter(1,OracleTypes.STRUCT,_SQL_NAME );

          __jPt_stmt.setString(2,p0);

          __jPt_stmt.setString(3,p1);

          __jPt_execCtx.oracleExecuteUpdate();

          return (MgwiForeignQueue)__jPt_stmt.getORAData(1,getORADataFactory() );

        } // end try
        finally  {
          __jPt_execCtx.oracleClose();
        }
      }
      catch (SQLException __jPt_sqlex) {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __jPt_closeex) { } // ignore
        throw __jPt_ex;
      }
    } // end catch
  }

  /**
   * Calls the function LOAD_GUID with the byte array p0 and returns the object it yields, or null
   * for SQL NULL.
   */
  public MgwiForeignQueue loadGuid(
    byte[] p0) throws SQLException
  {
    try {
      sqlj.runtime.ConnectionContext __jPt_connCtx = null;
      sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
      if (__jPt_defCtx == null) {
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
            (__jPt_defCtx.getExecutionContext() == null)
            ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
            : __jPt_defCtx.getExecutionContext().getOracleContext();
      try {
        OracleCallableStatement __jPt_stmt =
          (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "16oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.LOAD_GUID(\n"+
                                  "       :2 )  \n"+
                                  "; END;");
        if (__jPt_execCtx.isNew())
          __jPt_stmt.registerOutParameter(1,OracleTypes.STRUCT,_SQL_NAME );

        // A null p0 is sent as SQL NULL by setBytes.
        __jPt_stmt.setBytes(2,p0);

        __jPt_execCtx.oracleExecuteUpdate();

        return (MgwiForeignQueue)__jPt_stmt.getORAData(1,getORADataFactory() );

      } // end try
      finally  {
        __jPt_execCtx.oracleClose();
      }
    }
    catch(SQLException __jPt_ex) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // Without a data source the first exception is rethrown at once through the inner handler.
        if (__dataSource == null) throw __jPt_ex;
        // retry once on a fresh connection from the data source
        sqlj.runtime.ConnectionContext __jPt_connCtx = null;
        sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
        if (__jPt_defCtx == null) {
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
              (__jPt_defCtx.getExecutionContext() == null)
              ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
              : __jPt_defCtx.getExecutionContext().getOracleContext();
        try {
          OracleCallableStatement __jPt_stmt =
            (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "17oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN :1 := SYS.MGWI_FOREIGNQUEUE.LOAD_GUID(\n"+
                                    "       :2 )  \n"+
                                    "; END;");
          if (__jPt_execCtx.isNew())
            __jPt_stmt.registerOutParameter(1,OracleTypes.STRUCT,_SQL_NAME );

          __jPt_stmt.setBytes(2,p0);

          __jPt_execCtx.oracleExecuteUpdate();

          return (MgwiForeignQueue)__jPt_stmt.getORAData(1,getORADataFactory() );

        } // end try
        finally  {
          __jPt_execCtx.oracleClose();
        }
      }
      catch (SQLException __jPt_sqlex) {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __jPt_closeex) { } // ignore
        throw __jPt_ex;
      }
    } // end catch
  }

  /**
   * Calls the member procedure NORMALIZEDATA on this object's values and returns the object the
   * database hands back; to keep the result, replace this object or copy it with setFrom.
   */
  public MgwiForeignQueue normalizedata() throws SQLException
  {
    try {
      MgwiForeignQueue __jPt_result = this;
      MgwiForeignQueue __jPt_arg1 = __jPt_result;
      sqlj.runtime.ConnectionContext __jPt_connCtx = null;
      sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
      if (__jPt_defCtx == null) {
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
            (__jPt_defCtx.getExecutionContext() == null)
            ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
            : __jPt_defCtx.getExecutionContext().getOracleContext();
      try {
        OracleCallableStatement __jPt_stmt =
          (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "18oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN\n"+
                                  "       :1 .NORMALIZEDATA();\n"+
                                  "      END;");
        if (__jPt_execCtx.isNew())
          __jPt_stmt.registerOutParameter(1,OracleTypes.STRUCT,_SQL_NAME );

        if (__jPt_arg1 == null)
          __jPt_stmt.setNull(1,OracleTypes.STRUCT,_SQL_NAME );
        else
          __jPt_stmt.setORAData(1,__jPt_arg1);

        __jPt_execCtx.oracleExecuteUpdate();

        // The returned instance is separate from this object, though both may share the same
        // connection.
        return (MgwiForeignQueue)__jPt_stmt.getORAData(1,getORADataFactory() );

      } // end try
      finally  {
        __jPt_execCtx.oracleClose();
      }
    }
    catch(SQLException __jPt_ex) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // The retry, when a data source exists, runs the procedure again on the original
        // unmodified attributes in _struct.
        if (__dataSource == null) throw __jPt_ex;
        // retry once on a fresh connection from the data source
        MgwiForeignQueue __jPt_result = this;
        MgwiForeignQueue __jPt_arg1 = __jPt_result;
        sqlj.runtime.ConnectionContext __jPt_connCtx = null;
        sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
        if (__jPt_defCtx == null) {
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
              (__jPt_defCtx.getExecutionContext() == null)
              ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
              : __jPt_defCtx.getExecutionContext().getOracleContext();
        try {
          OracleCallableStatement __jPt_stmt =
            (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "19oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN\n"+
                                    "       :1 .NORMALIZEDATA();\n"+
                                    "      END;");
          if (__jPt_execCtx.isNew())
            __jPt_stmt.registerOutParameter(1,OracleTypes.STRUCT,_SQL_NAME );

          if (__jPt_arg1 == null)
            __jPt_stmt.setNull(1,OracleTypes.STRUCT,_SQL_NAME );
          else
            __jPt_stmt.setORAData(1,__jPt_arg1);

          __jPt_execCtx.oracleExecuteUpdate();

          return (MgwiForeignQueue)__jPt_stmt.getORAData(1,getORADataFactory() );

        } // end try
        finally  {
          __jPt_execCtx.oracleClose();
        }
      }
      catch (SQLException __jPt_sqlex) {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __jPt_closeex) { } // ignore
        throw __jPt_ex;
      }
    } // end catch
  }

  /**
   * Calls the member procedure UPDATE_FLAGS on this object with p0 as the new value and returns
   * the resulting object; this object's flags attribute at index 7 is not changed by the call.
   */
  public MgwiForeignQueue updateFlags(
    Integer p0) throws SQLException
  {
    try {
      MgwiForeignQueue __jPt_result = this;
      MgwiForeignQueue __jPt_arg1 = __jPt_result;
      sqlj.runtime.ConnectionContext __jPt_connCtx = null;
      sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
      if (__jPt_defCtx == null) {
        sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
            (__jPt_defCtx.getExecutionContext() == null)
            ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
            : __jPt_defCtx.getExecutionContext().getOracleContext();
      try {
        OracleCallableStatement __jPt_stmt =
          (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "20oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN\n"+
                                  "       :1 .UPDATE_FLAGS(\n"+
                                  "       :2 );\n"+
                                  "      END;");
        if (__jPt_execCtx.isNew())
          __jPt_stmt.registerOutParameter(1,OracleTypes.STRUCT,_SQL_NAME );

        if (__jPt_arg1 == null)
          __jPt_stmt.setNull(1,OracleTypes.STRUCT,_SQL_NAME );
        else
          __jPt_stmt.setORAData(1,__jPt_arg1);

        // A null p0 is bound as an INTEGER NULL; otherwise setInt would unbox null and throw
        // before the call.
        if( p0==null )
          __jPt_stmt.setNull(2,OracleTypes.INTEGER);
        else
          __jPt_stmt.setInt(2,p0);

        __jPt_execCtx.oracleExecuteUpdate();

        return (MgwiForeignQueue)__jPt_stmt.getORAData(1,getORADataFactory() );

      } // end try
      finally  {
        __jPt_execCtx.oracleClose();
      }
    }
    catch(SQLException __jPt_ex) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // Without a data source the original SQLException is rethrown; with one, both parameters
        // are bound again on a new connection.
        if (__dataSource == null) throw __jPt_ex;
        // retry once on a fresh connection from the data source
        MgwiForeignQueue __jPt_result = this;
        MgwiForeignQueue __jPt_arg1 = __jPt_result;
        sqlj.runtime.ConnectionContext __jPt_connCtx = null;
        sqlj.runtime.ref.DefaultContext __jPt_defCtx = getConnectionContext();
        if (__jPt_defCtx == null) {
          sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        sqlj.runtime.ExecutionContext.OracleContext __jPt_execCtx =
              (__jPt_defCtx.getExecutionContext() == null)
              ? sqlj.runtime.ExecutionContext.raiseNullExecCtx()
              : __jPt_defCtx.getExecutionContext().getOracleContext();
        try {
          OracleCallableStatement __jPt_stmt =
            (OracleCallableStatement)__jPt_execCtx.prepareOracleCall(__jPt_defCtx, "21oracle.mgw.admin.sqlj.MgwiForeignQueue", "BEGIN\n"+
                                    "       :1 .UPDATE_FLAGS(\n"+
                                    "       :2 );\n"+
                                    "      END;");
          if (__jPt_execCtx.isNew())
            __jPt_stmt.registerOutParameter(1,OracleTypes.STRUCT,_SQL_NAME );

          if (__jPt_arg1 == null)
            __jPt_stmt.setNull(1,OracleTypes.STRUCT,_SQL_NAME );
          else
            __jPt_stmt.setORAData(1,__jPt_arg1);

          if( p0==null )
            __jPt_stmt.setNull(2,OracleTypes.INTEGER);
          else
            __jPt_stmt.setInt(2,p0);

          __jPt_execCtx.oracleExecuteUpdate();

          return (MgwiForeignQueue)__jPt_stmt.getORAData(1,getORADataFactory() );

        } // end try
        finally  {
          __jPt_execCtx.oracleClose();
        }
      }
      catch (SQLException __jPt_sqlex) {
        try {
          getConnectionContext().getExecutionContext().close();
        }
        catch (SQLException __jPt_closeex) { } // ignore
        // If the retry also fails, the caller sees the first exception, so its message reflects
        // the failure on the original connection.
        throw __jPt_ex;
      }
    } // end catch
  }

}
