/*
 * Maps the database object type SYS.MGWI_MSGLINK onto a Java object whose ten attribute values
 * live in a MutableStruct, and exposes the type's PL/SQL procedures and functions as Java methods.
 * Each call method gets a SQLJ connection context from an explicit Connection, a DefaultContext or
 * a DataSource. It runs an anonymous PL/SQL block through that context's execution context, and on
 * failure it retries once if a DataSource can supply a new connection. Member calls bind the
 * instance as an IN OUT parameter and return a new MgwiMsgLink built by this class's factory,
 * leaving the caller's instance unchanged. The type-code array, the factory array and the accessor
 * indexes must stay aligned slot for slot.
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

/**
 * The class plays two roles. As ORAData, an instance converts its struct to a database STRUCT in
 * toDatum. As ORADataFactory, the shared static instance turns STRUCT values back into new
 * instances through create. The call methods rely on both: they bind this through the first role
 * and read every object result through the second.
 */
public class MgwiMsgLink implements ORAData, ORADataFactory
{
  /**
   * Type name handed to toDatum. The call methods repeat the same name as string literals for
   * their binds and out-parameter registrations, so renaming the type means changing every one of
   * those literals as well.
   */
  public static final String _SQL_NAME = "SYS.MGWI_MSGLINK";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  /**
   * Connection tied to this instance. It is set by the Connection constructor, by create from a
   * STRUCT, by toDatum, or cached from the data source. getConnection returns it before it
   * consults the context.
   */
  protected Connection __onn = null;
  /**
   * Source of replacement connections. While it is null, closeConnection does nothing and the call
   * methods rethrow the first failure instead of retrying.
   */
  protected DataSource __dataSource = null;
  /**
   * Context on which every call method prepares its statement. When it is null,
   * getConnectionContext builds one from the connection or takes the global default context.
   */
  protected DefaultContext __tx = null;
  /**
   * Holds the ten attribute values, indexed 0 to 9 as in the accessors. create replaces it with a
   * struct wrapping a database value, and setValueFrom points it at another instance's struct.
   */
  protected MutableStruct _struct;

  /**
   * One SQL type code per attribute, in attribute order. Slots 2, 3 and 8 are object types and
   * slot 4 is a collection, and these are exactly the slots that receive factories in the static
   * block. Adding or reordering an attribute means editing this array, _factory, the struct size
   * in _init_struct and the accessor indexes together.
   */
  protected static int[] _sqlType =
  {
    12, 4, OracleTypes.STRUCT, OracleTypes.STRUCT, OracleTypes.ARRAY, 12, -2, 4, OracleTypes.STRUCT, 12
  };

  /**
   * Per-attribute factories that turn nested database values into their Java wrapper classes; a
   * null slot marks a scalar attribute. The array is static, so every instance and every struct
   * built here share it.
   */
  protected static ORADataFactory[] _factory =
  {
    null, null, null, null, null, null, null, null, null, null
  };

  /**
   * Shared instance returned by getORADataFactory. create does not read this instance's own
   * fields; it serves only as the factory object.
   */
  protected static final MgwiMsgLink _MgwiMsgLinkFactory;

  static {
    // The four object-valued slots are filled before the shared instance is constructed. This way
    // the array is complete by the time the first MutableStruct of this class is built from it.
    _factory[2] = MgwMqseriesProperties.getORADataFactory();
    _factory[3] = MgwTibrvProperties.getORADataFactory();
    _factory[4] = MgwProperties.getORADataFactory();
    _factory[8] = MgwMsmqProperties.getORADataFactory();
    _MgwiMsgLinkFactory = new MgwiMsgLink();
  }

  /**
   * release runs first, dropping any previous context and connection. release also clears
   * __dataSource, which is why the assignment has to come after it.
   */
  public void setDataSource(DataSource ds) throws SQLException {
    release();
    __dataSource = ds;
  }

  /**
   * Looks the data source up by JNDI name under the component environment prefix; for example, loc
   * "jdbc/links" is looked up as "java:comp/env/jdbc/links". InitialContext is loaded,
   * instantiated and queried through reflection. The result goes through setDataSource, so the
   * existing context and connection are released as well.
   */
  public void setDataSourceLocation(String loc) throws SQLException {
    try {
      Class<?> initCntxClass = Class.forName("javax.naming.InitialContext");
      Object initCntx = initCntxClass.newInstance();
      Method lookup = initCntxClass.getMethod("lookup",
	  new Class<?>[] { String.class });
      DataSource ds = (DataSource) lookup.invoke(initCntx,
	  new Object[] { "java:comp/env/" + loc });
      setDataSource(ds);
    } catch (Exception e) {
      // Every failure becomes a SQLException naming the location: the class cannot be loaded, the
      // lookup fails, or the bound object is not a DataSource. Only the message of the underlying
      // exception is carried over.
      throw new SQLException("Error initializing DataSource at " + loc +
	  ": " + e.getMessage());
    }
  }

  /**
   * Precedence is: the recorded connection, then the context's own connection, then a new
   * connection from the data source. When none of the three is set, the result is null.
   */
  public Connection getConnection() throws SQLException {
    if (__onn != null)                 return __onn;
    if (__tx != null)                  return __tx.getConnection();
    // Only a data-source connection is cached in __onn, so repeated calls reuse it until release
    // or closeConnection clears the field. A connection reached through the context is returned
    // without being stored.
    if (__dataSource != null)          __onn = __dataSource.getConnection();
    return __onn;
  }

  /**
   * Detaches this instance from all three connection sources. Until a new source is set,
   * getConnectionContext can afterwards only fall back to the global default context.
   */
  public void release() throws SQLException {
    // The context is closed only when a connection is also recorded. close(false) closes the SQLJ
    // context while leaving the underlying JDBC connection open.
    if (__tx != null && __onn != null) __tx.close(false);
    __onn = null;
    __tx  = null;
    __dataSource = null;
  }

  /**
   * Discards the current connection and context only on instances that own a data source, so the
   * next getConnectionContext builds a new context over a fresh connection from it. Instances
   * without a data source keep their connection and context untouched, which is what lets the call
   * methods' error handlers run it unconditionally.
   */
  public void closeConnection() {
    if (__dataSource != null) {
      // Close failures are swallowed so that both closes are attempted and both fields are still
      // cleared afterwards.
      try {if (__onn != null)          __onn.close();} catch (SQLException e) {}
      try {if (__tx != null)           __tx.close();}  catch (SQLException e) {}
      __onn = null;
      __tx  = null;
    }
  }

  /**
   * release runs first, so an earlier context with a recorded connection is closed (keeping its
   * JDBC connection) before the new one replaces it. The data source is cleared too, so an
   * instance switched to an explicit context no longer retries.
   */
  public void setConnectionContext(DefaultContext ctx) throws SQLException {
    release();
    __tx = ctx;
  }

  public DefaultContext getConnectionContext() throws SQLException {
    // Creates the context lazily and keeps it in __tx. getConnection is evaluated twice here. With
    // only a data source set, the first call fetches and caches a connection in __onn, and the
    // second returns that same cached one. The new DefaultContext therefore wraps the same
    // connection that getConnection reports later. With no connection at all, the global default
    // context is used.
    if (__tx == null)
      __tx = (getConnection() == null) ? DefaultContext.getDefaultContext()
        					 : new DefaultContext(getConnection());
    return __tx;
  }

  public static ORADataFactory getORADataFactory() {
    return _MgwiMsgLinkFactory;
  }

  /**
   * Allocates an empty ten-slot struct tied to the shared type-code and factory arrays. With init
   * false, the current struct is left in place.
   */
  protected void _init_struct(boolean init) {
    if (init) _struct = new MutableStruct(new Object[10], _sqlType, _factory);
  }

  public MgwiMsgLink() {
    _init_struct(true);
    // Starts with the global default context while __onn stays null. The first bind of this object
    // through toDatum therefore compares null with the statement's connection and releases that
    // context.
    __tx = DefaultContext.getDefaultContext(); // default constructor
  }

  public MgwiMsgLink(DefaultContext ctx) {
    _init_struct(true);
    // The given context is used as it is. A null ctx leaves this instance to build a context
    // lazily later from the global default.
    __tx = ctx;
  }

  public MgwiMsgLink(Connection oconn) {
    _init_struct(true);
    // __tx stays null here, so the first getConnectionContext wraps oconn in a new DefaultContext,
    // and getConnection keeps returning oconn itself.
    __onn = oconn;
  }

  public MgwiMsgLink(String p_link_name, Integer p_link_type,
      MgwMqseriesProperties p_mq_prop, MgwTibrvProperties p_tibrv_prop,
      MgwProperties p_properties, String p_comment,
      byte[] p_guid, Integer p_flags, MgwMsmqProperties p_msmq_properties,
      String p_agent_name)  throws SQLException
  {
    // Sets the ten attributes in slot order through the public setters, storing null arguments as
    // they are. No connection source is set, so calls on such an instance fall back to the global
    // default context unless a connection, context or data source is supplied first.
    _init_struct(true);
    setMLinkname(p_link_name);
    setMLinktype(p_link_type);
    setMMqseriesprop(p_mq_prop);
    setMTibrvprop(p_tibrv_prop);
    setMOptions(p_properties);
    setMComment(p_comment);
    setMGuid(p_guid);
    setMFlags(p_flags);
    setMMsmqprop(p_msmq_properties);
    setMAgent(p_agent_name);
  }

  /*-------------------*
   * ORAData Interface *
   *-------------------*/

  // Drops the current context when it is bound to a different connection.
  public Datum toDatum(Connection c) throws SQLException {
    // The check compares references, and binding to another connection runs release, which clears
    // __tx, __onn and __dataSource. For example, an instance made with the no-argument constructor
    // has __onn null and a non-null __tx. Its first conversion therefore drops that context,
    // clears the data source, and then records c in __onn.
    if (__tx != null && __onn != c) release();
    __onn = c;
    // The struct is converted on c under the type name. From now on, c is also what getConnection
    // returns for this instance.
    return _struct.toDatum(c, _SQL_NAME);
  }

  public ORAData create(Datum d, int sqlType) throws SQLException {
    // Passing null as the target means each call builds a fresh instance for a non-null Datum
    // instead of filling the factory instance.
    return create(null, d, sqlType);
  }

  /*------------------------*
   * End of ORAData Methods *
   *------------------------*/

  // Copies the connection context and the value of parameter "c" into "this".
  public void setFrom(MgwiMsgLink c) throws SQLException {
    // The context is taken over first: setContextFrom releases this instance's own sources before
    // adopting c's fields. Only then is the value shared.
    setContextFrom(c);
    setValueFrom(c);
  }

  protected void setContextFrom(MgwiMsgLink c) throws SQLException {
    // release clears __dataSource, and it is not copied from c, so the copy cannot retry a failed
    // call through a data source.
    release();
    __tx   = c.__tx;      // get destination connection context from source
    __onn  = c.__onn;     // get destination connection context from source
  }

  protected void setValueFrom(MgwiMsgLink c) {
    // The struct reference is shared, not copied, so later setter calls on either instance are
    // visible through the other.
    this._struct = c._struct;
  }

  /**
   * Converts a SQL STRUCT or SQL NULL into an MgwiMsgLink type.
   * <code>sqlType</code> is ignored; it is here for overload resolution.
   * If <code>c</code> is <code>null</code> a new MgwiMsgLink is returned,
   * otherwise <code>c</code> is assigned the new instance.
   * If <code>d</code> is <code>null</code> <code>null</code> is returned.
   */
  protected ORAData create(MgwiMsgLink c, Datum d, int sqlType)
      throws SQLException
  {
    // For SQL NULL, the supplied target is released and null is returned. The target's struct
    // keeps its old values.
    if (d == null) {
      if (c != null) c.release();
      return null;
    }

    // A new instance starts with the global default context in __tx, from the no-argument
    // constructor, alongside the STRUCT's connection recorded below.
    if (c == null) c = new MgwiMsgLink();
    // Wraps the database value with the shared type-code and factory arrays, so nested attributes
    // in slots 2, 3, 4 and 8 are converted through their factories.
    c._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    // Records the connection the STRUCT came from. getConnection returns it ahead of the context.
    c.__onn   = ((STRUCT) d).getJavaSqlConnection();
    return c;
  }

  // Getters //

  // Getter for attribute: M_LINKNAME (index in _sqlType/_factory array: 0).
  public String getMLinkname() throws SQLException
  {
    return (String) _struct.getAttribute(0);
  }

  // Getter for attribute: M_LINKTYPE (index in _sqlType/_factory array: 1).
  public Integer getMLinktype() throws SQLException
  {
    return (Integer) _struct.getAttribute(1);
  }

  // Getter for attribute: M_MQSERIESPROP (index in _sqlType/_factory array: 2).
  public MgwMqseriesProperties getMMqseriesprop() throws SQLException
  {
    // The cast depends on slot 2 holding the MgwMqseriesProperties factory installed in the static
    // block; any other factory there would make this cast fail.
    return (MgwMqseriesProperties) _struct.getAttribute(2);
  }

  // Getter for attribute: M_TIBRVPROP (index in _sqlType/_factory array: 3).
  public MgwTibrvProperties getMTibrvprop() throws SQLException
  {
    return (MgwTibrvProperties) _struct.getAttribute(3);
  }

  // Getter for attribute: M_OPTIONS (index in _sqlType/_factory array: 4).
  public MgwProperties getMOptions() throws SQLException
  {
    // Slot 4 is the collection attribute, converted through the MgwProperties factory rather than
    // an object-type one.
    return (MgwProperties) _struct.getAttribute(4);
  }

  // Getter for attribute: M_COMMENT (index in _sqlType/_factory array: 5).
  public String getMComment() throws SQLException
  {
    return (String) _struct.getAttribute(5);
  }

  // Getter for attribute: M_GUID (index in _sqlType/_factory array: 6).
  public byte[] getMGuid() throws SQLException
  {
    // Slot 6 has no factory, so the value comes back in the raw form its entry in _sqlType
    // describes and is cast straight to a byte array.
    return (byte[]) _struct.getAttribute(6);
  }

  // Getter for attribute: M_FLAGS (index in _sqlType/_factory array: 7).
  public Integer getMFlags() throws SQLException
  {
    return (Integer) _struct.getAttribute(7);
  }

  // Getter for attribute: M_MSMQPROP (index in _sqlType/_factory array: 8).
  public MgwMsmqProperties getMMsmqprop() throws SQLException
  {
    // Slot 8 uses the factory that the static block installs after the other three.
    return (MgwMsmqProperties) _struct.getAttribute(8);
  }

  // Getter for attribute: M_AGENT (index in _sqlType/_factory array: 9).
  public String getMAgent() throws SQLException
  {
    return (String) _struct.getAttribute(9);
  }

  // Setters //

  // Setter for attribute: M_LINKNAME (index in _sqlType/_factory array: 0).
  public void setMLinkname(String v) throws SQLException
  {
    // The new value reaches the database when this object is next bound, as the member-call
    // methods below do through setORAData.
    _struct.setAttribute(0, v);
  }

  // Setter for attribute: M_LINKTYPE (index in _sqlType/_factory array: 1).
  public void setMLinktype(Integer v) throws SQLException
  {
    _struct.setAttribute(1, v);
  }

  // Setter for attribute: M_MQSERIESPROP (index in _sqlType/_factory array: 2).
  public void setMMqseriesprop(MgwMqseriesProperties v) throws SQLException
  {
    _struct.setAttribute(2, v);
  }

  // Setter for attribute: M_TIBRVPROP (index in _sqlType/_factory array: 3).
  public void setMTibrvprop(MgwTibrvProperties v) throws SQLException
  {
    _struct.setAttribute(3, v);
  }

  // Setter for attribute: M_OPTIONS (index in _sqlType/_factory array: 4).
  public void setMOptions(MgwProperties v) throws SQLException
  {
    // The attribute expects the collection wrapper whose factory sits in slot 4 of _factory.
    _struct.setAttribute(4, v);
  }

  // Setter for attribute: M_COMMENT (index in _sqlType/_factory array: 5).
  public void setMComment(String v) throws SQLException
  {
    _struct.setAttribute(5, v);
  }

  // Setter for attribute: M_GUID (index in _sqlType/_factory array: 6).
  public void setMGuid(byte[] v) throws SQLException
  {
    _struct.setAttribute(6, v);
  }

  // Setter for attribute: M_FLAGS (index in _sqlType/_factory array: 7).
  public void setMFlags(Integer v) throws SQLException
  {
    _struct.setAttribute(7, v);
  }

  // Setter for attribute: M_MSMQPROP (index in _sqlType/_factory array: 8).
  public void setMMsmqprop(MgwMsmqProperties v) throws SQLException
  {
    _struct.setAttribute(8, v);
  }

  // Setter for attribute: M_AGENT (index in _sqlType/_factory array: 9).
  public void setMAgent(String v) throws SQLException
  {
    _struct.setAttribute(9, v);
  }

  // Each call below is run once; on failure the execution context and connection
  // are closed and, when a DataSource is set, the call is retried once.

  /*
   * Calls ASSIGNGUID on this link object.
   */
  public MgwiMsgLink assignguid (
      byte[] guid
    )
    throws  java.sql.SQLException
  {
    // Runs ASSIGNGUID on a copy of this object. The object travels as bind 1, the procedure may
    // change it in the database, and the changed value comes back as a new MgwiMsgLink. The
    // attributes of this instance are not updated, so callers have to keep the returned object.
    try {
      MgwiMsgLink this_ = this;
      // Gets or lazily creates the context. If none results, the runtime raises its null-context
      // error before any statement is prepared.
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      // A missing execution context is reported through raiseNullExecCtx. Otherwise, its
      // Oracle-specific part prepares and runs the block.
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // The block calls the member procedure on the object bound at :1, which makes :1 an IN OUT
        // parameter; :2 carries the GUID bytes.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "0oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .ASSIGNGUID(\n"+
"       :2 );\n"+
"      END;"
);
        if (__ec.isNew()) {
          // Registering bind 1 under the name SYS.MGWI_MSGLINK is what lets getORAData below read
          // the returned object back. Registration happens only when isNew() is true, while the
          // input binds are set on every call.
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        // The driver converts this through toDatum on the statement's connection. That conversion
        // may release the current context, as described there, and then records the connection in
        // __onn.
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        __cs.setBytes(2, guid              );
        __ec.oracleExecuteUpdate();
        // getORAData uses the shared factory: create(Datum, int) calls create(null, ...), which
        // builds a new instance whose struct wraps the returned STRUCT and whose __onn is that
        // STRUCT's connection.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        // Runs whether or not execution failed, so the statement is released before the result
        // returns or before the exception reaches the handler below.
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        // Cleanup starts with the execution context. It is fetched through getConnectionContext
        // before closeConnection can clear __tx, so it is the one the failed statement ran on.
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // Without a data source, this throw lands in the inner handler below. That handler closes
        // the execution context a second time and rethrows the same exception, so the caller sees
        // the first error.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        // closeConnection has left __tx and __onn null, so this creates a new DefaultContext over
        // a fresh connection from the data source.
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          // The retry prepares under its own identifier string, distinct from the one used by the
          // first attempt.
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "1oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .ASSIGNGUID(\n"+
"       :2 );\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __cs.setBytes(2, guid              );
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls SYS.MGWI_MSGLINK.CONSTRUCT with TIB/Rendezvous properties.
   */
  public MgwiMsgLink construct (
      java.lang.String      p_link_name,
      MgwTibrvProperties    p_tibrv_property,
      MgwProperties         p_properties,
      java.lang.String      p_comment
    )
    throws  java.sql.SQLException
  {
    // Calls the type-level function CONSTRUCT. Only this instance's connection context is used and
    // none of its attribute values is sent; the function result arrives in :1 and becomes a new
    // MgwiMsgLink.
    try {
      // Three four-argument overloads differ only in the Java type of the second argument, so a
      // bare null there is ambiguous at compile time. A cast such as (MgwTibrvProperties) null
      // selects this one.
      DefaultContext __ctx = getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "2oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN :1 := SYS.MGWI_MSGLINK.CONSTRUCT(\n"+
"       :2 ,\n"+
"       :3 ,\n"+
"       :4 ,\n"+
"       :5 )  \n"+
"; END;"
);
        if (__ec.isNew()) {
          // :1 is a pure OUT bind holding an object, so its type has to be registered by name for
          // getORAData to rebuild it.
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        __cs.setString(2, p_link_name    );
        // A missing properties object goes in as a typed SQL NULL naming its object type, so :3
        // keeps that type even without a value.
        if (p_tibrv_property == null) __cs.setNull(3, OracleTypes.STRUCT,  "SYS.MGW_TIBRV_PROPERTIES");
        else  __cs.setORAData(3, p_tibrv_property);
        // The property list is a collection, so its typed null uses ARRAY, the same kind that
        // _sqlType gives slot 4.
        if (p_properties == null) __cs.setNull(4, OracleTypes.ARRAY,  "SYS.MGW_PROPERTIES");
        else  __cs.setORAData(4, p_properties);
        __cs.setString(5, p_comment       );
        __ec.oracleExecuteUpdate();
        // The factory builds a new instance from the function result, and this instance's struct
        // is not touched.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // With no data source, the exception goes straight to the inner handler, which closes the
        // execution context again and rethrows this same exception.
        if (__dataSource == null) throw __wrapEx;
        // After closeConnection, both __tx and __onn are null, so this context is new and runs
        // over a freshly fetched data-source connection.
        DefaultContext __ctx = getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          // The retry uses a different statement identifier from the first attempt's and rebinds
          // every argument from the method parameters.
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "3oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN :1 := SYS.MGWI_MSGLINK.CONSTRUCT(\n"+
"       :2 ,\n"+
"       :3 ,\n"+
"       :4 ,\n"+
"       :5 )  \n"+
"; END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          __cs.setString(2, p_link_name    );
          if (p_tibrv_property == null) __cs.setNull(3, OracleTypes.STRUCT,  "SYS.MGW_TIBRV_PROPERTIES");
          else  __cs.setORAData(3, p_tibrv_property);
          if (p_properties == null) __cs.setNull(4, OracleTypes.ARRAY,  "SYS.MGW_PROPERTIES");
          else  __cs.setORAData(4, p_properties);
          __cs.setString(5, p_comment       );
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first attempt's exception is rethrown rather than whatever the retry raised.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls SYS.MGWI_MSGLINK.CONSTRUCT with MSMQ properties.
   */
  public MgwiMsgLink construct (
      java.lang.String      p_link_name,
      MgwMsmqProperties     p_msmq_property,
      MgwProperties         p_properties,
      java.lang.String      p_comment
    )
    throws  java.sql.SQLException
  {
    // Same CONSTRUCT function with an MgwMsmqProperties value in :3. As with the other overloads,
    // the receiving instance only supplies the connection.
    try {
      DefaultContext __ctx = getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // The block text is identical to the other overloads. The statement identifier and the
        // Java type bound at :3 are what differ.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "4oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN :1 := SYS.MGWI_MSGLINK.CONSTRUCT(\n"+
"       :2 ,\n"+
"       :3 ,\n"+
"       :4 ,\n"+
"       :5 )  \n"+
"; END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        __cs.setString(2, p_link_name    );
        // The null case names SYS.MGW_MSMQ_PROPERTIES, so the typed null carries this overload's
        // object type rather than another overload's.
        if (p_msmq_property == null) __cs.setNull(3, OracleTypes.STRUCT,  "SYS.MGW_MSMQ_PROPERTIES");
        else  __cs.setORAData(3, p_msmq_property);
        if (p_properties == null) __cs.setNull(4, OracleTypes.ARRAY,  "SYS.MGW_PROPERTIES");
        else  __cs.setORAData(4, p_properties);
        __cs.setString(5, p_comment       );
        __ec.oracleExecuteUpdate();
        // The function result is read back through this class's factory, just as in the other
        // overloads.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // No data source means no retry; the original failure is passed on through the inner
        // handler.
        if (__dataSource == null) throw __wrapEx;
        // This context is rebuilt over a connection fetched fresh from the data source.
        DefaultContext __ctx = getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "5oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN :1 := SYS.MGWI_MSGLINK.CONSTRUCT(\n"+
"       :2 ,\n"+
"       :3 ,\n"+
"       :4 ,\n"+
"       :5 )  \n"+
"; END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          __cs.setString(2, p_link_name    );
          if (p_msmq_property == null) __cs.setNull(3, OracleTypes.STRUCT,  "SYS.MGW_MSMQ_PROPERTIES");
          else  __cs.setORAData(3, p_msmq_property);
          if (p_properties == null) __cs.setNull(4, OracleTypes.ARRAY,  "SYS.MGW_PROPERTIES");
          else  __cs.setORAData(4, p_properties);
          __cs.setString(5, p_comment       );
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The caller gets the exception from the first attempt even when the retry also failed.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls SYS.MGWI_MSGLINK.CONSTRUCT with MQSeries properties.
   */
  public MgwiMsgLink construct (
      java.lang.String      p_link_name,
      MgwMqseriesProperties p_mqseries_property,
      MgwProperties         p_properties,
      java.lang.String      p_comment
    )
    throws  java.sql.SQLException
  {
    // The MgwMqseriesProperties variant of CONSTRUCT. Apart from the object type named for a null
    // :3 and the statement identifiers, its steps match the other two overloads.
    try {
      DefaultContext __ctx = getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // :2 to :5 are inputs in the order name, properties object, property list, comment; :1
        // takes the function result.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "6oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN :1 := SYS.MGWI_MSGLINK.CONSTRUCT(\n"+
"       :2 ,\n"+
"       :3 ,\n"+
"       :4 ,\n"+
"       :5 )  \n"+
"; END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        __cs.setString(2, p_link_name    );
        // A null here is bound as SYS.MGW_MQSERIES_PROPERTIES, the type matching this overload's
        // second parameter.
        if (p_mqseries_property == null) __cs.setNull(3, OracleTypes.STRUCT,  "SYS.MGW_MQSERIES_PROPERTIES");
        else  __cs.setORAData(3, p_mqseries_property);
        if (p_properties == null) __cs.setNull(4, OracleTypes.ARRAY,  "SYS.MGW_PROPERTIES");
        else  __cs.setORAData(4, p_properties);
        __cs.setString(5, p_comment       );
        __ec.oracleExecuteUpdate();
        // The returned value is a new MgwiMsgLink, independent of the instance the method was
        // called on.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // The retry is attempted only when this instance owns a data source.
        if (__dataSource == null) throw __wrapEx;
        DefaultContext __ctx = getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "7oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN :1 := SYS.MGWI_MSGLINK.CONSTRUCT(\n"+
"       :2 ,\n"+
"       :3 ,\n"+
"       :4 ,\n"+
"       :5 )  \n"+
"; END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          __cs.setString(2, p_link_name    );
          if (p_mqseries_property == null) __cs.setNull(3, OracleTypes.STRUCT,  "SYS.MGW_MQSERIES_PROPERTIES");
          else  __cs.setORAData(3, p_mqseries_property);
          if (p_properties == null) __cs.setNull(4, OracleTypes.ARRAY,  "SYS.MGW_PROPERTIES");
          else  __cs.setORAData(4, p_properties);
          __cs.setString(5, p_comment       );
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The original exception is rethrown after the best-effort close.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls SYS.MGWI_MSGLINK.CONSTRUCT without arguments.
   */
  public MgwiMsgLink construct (
    )
    throws  java.sql.SQLException
  {
    // Calls CONSTRUCT with no arguments. The only bind is the OUT result in :1, so nothing of this
    // instance but its context is involved.
    try {
      DefaultContext __ctx = getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "8oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN :1 := SYS.MGWI_MSGLINK.CONSTRUCT()  \n"+
"; END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        // There are no inputs to set, so execution fills :1 directly.
        __ec.oracleExecuteUpdate();
        // The result is converted by the shared factory into a new instance.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // As in every call method, the retry depends solely on __dataSource being set.
        if (__dataSource == null) throw __wrapEx;
        DefaultContext __ctx = getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          // Retry statement with its own identifier and the same block text.
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "9oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN :1 := SYS.MGWI_MSGLINK.CONSTRUCT()  \n"+
"; END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first failure is what the caller sees.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls DECRYPTDATA on this link object.
   */
  public MgwiMsgLink decryptdata (
      byte[]    p_data,
      byte[]    p_raw_key
    )
    throws  java.sql.SQLException
  {
    // Runs DECRYPTDATA with this object in :1 and two byte arrays in :2 and :3. The returned
    // object carries whatever the procedure changed, while this instance keeps its old attributes.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // :1 is both input and output; the procedure's other two arguments are inputs only.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "10oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .DECRYPTDATA(\n"+
"       :2 ,\n"+
"       :3 );\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        // p_data is bound at :2 and p_raw_key at :3, so the order of these two binds decides which
        // procedure argument each array becomes.
        __cs.setBytes(2, p_data);
        __cs.setBytes(3, p_raw_key);
        __ec.oracleExecuteUpdate();
        // The changed object in :1 is read back through the factory as a new instance.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // No data source means the error is rethrown after cleanup, with no second attempt.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        // For the retry, this is bound again, now against the new context's connection.
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "11oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .DECRYPTDATA(\n"+
"       :2 ,\n"+
"       :3 );\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __cs.setBytes(2, p_data);
          __cs.setBytes(3, p_raw_key);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first attempt's exception is rethrown even if the retry raised a different one.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls DECRYPTMQSERIES on this link object.
   */
  public MgwiMsgLink decryptmqseries (
      java.lang.String  p_password,
      byte[]    p_raw_key
    )
    throws  java.sql.SQLException
  {
    // Like decryptdata, but :2 carries a password string instead of a byte array; the raw key is
    // still bound at :3.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // The member procedure DECRYPTMQSERIES runs on the object bound at :1, which is also the
        // value read back.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "12oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .DECRYPTMQSERIES(\n"+
"       :2 ,\n"+
"       :3 );\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        // The password string is bound before the key bytes, matching the :2, :3 order in the
        // block.
        __cs.setString(2, p_password      );
        __cs.setBytes(3, p_raw_key);
        __ec.oracleExecuteUpdate();
        // The result is a new instance; this instance's attributes do not change.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // Only an instance with a data source gets a second attempt.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "13oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .DECRYPTMQSERIES(\n"+
"       :2 ,\n"+
"       :3 );\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __cs.setString(2, p_password      );
          __cs.setBytes(3, p_raw_key);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The rethrown exception is always the one from the first attempt.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls DECRYPTMSMQ on this link object.
   */
  public MgwiMsgLink decryptmsmq (
      java.lang.String  p_password,
      byte[]    p_raw_key
    )
    throws  java.sql.SQLException
  {
    // Runs DECRYPTMSMQ on a copy of this object, with a password at :2 and a key at :3. Only the
    // returned object reflects the procedure's changes.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // :1 doubles as input and output, so its type is registered and its value is also bound.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "14oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .DECRYPTMSMQ(\n"+
"       :2 ,\n"+
"       :3 );\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        // The string goes to :2 and the key bytes to :3.
        __cs.setString(2, p_password      );
        __cs.setBytes(3, p_raw_key);
        __ec.oracleExecuteUpdate();
        // The changed object is converted back by the shared factory.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // Without a data source, there is no reconnect and no retry.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "15oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .DECRYPTMSMQ(\n"+
"       :2 ,\n"+
"       :3 );\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __cs.setString(2, p_password      );
          __cs.setBytes(3, p_raw_key);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first failure is passed on after the execution context has been closed.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls DECRYPTTIBRV on this link object.
   */
  public MgwiMsgLink decrypttibrv (
      java.lang.String  p_secret,
      byte[]    p_raw_key
    )
    throws  java.sql.SQLException
  {
    // Runs DECRYPTTIBRV on a copy of this object, with a secret string at :2 and key bytes at :3,
    // and returns the changed copy.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // Same IN OUT pattern as the other decrypt methods; only the procedure name and the first
        // input's name differ.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "16oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .DECRYPTTIBRV(\n"+
"       :2 ,\n"+
"       :3 );\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        // p_secret is bound as a string at :2.
        __cs.setString(2, p_secret        );
        __cs.setBytes(3, p_raw_key);
        __ec.oracleExecuteUpdate();
        // The caller's instance is left as it was; the procedure's effect is visible only in the
        // returned object.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // The retry path needs a data source to obtain a fresh connection.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "17oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .DECRYPTTIBRV(\n"+
"       :2 ,\n"+
"       :3 );\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __cs.setString(2, p_secret        );
          __cs.setBytes(3, p_raw_key);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first attempt's exception is rethrown.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls DELETEDATA on this link object.
   */
  public MgwiMsgLink deletedata (
    )
    throws  java.sql.SQLException
  {
    // DELETEDATA takes no arguments beyond the object itself. The object is sent as :1, and the
    // returned value is its state after the procedure.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // The only bind is :1, which is both the object the procedure runs on and the value read
        // back.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "18oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .DELETEDATA();\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        __ec.oracleExecuteUpdate();
        // A new instance built from the returned STRUCT; this instance's struct is unchanged.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // No data source: the failure is rethrown through the inner handler.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "19oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .DELETEDATA();\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first failure is what propagates.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls DELETEMQSERIES on this link object.
   */
  public MgwiMsgLink deletemqseries (
    )
    throws  java.sql.SQLException
  {
    // Runs DELETEMQSERIES on this object, passed as :1 with no other arguments, and returns the
    // value the procedure leaves in :1.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // Member-procedure call on the object at :1.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "20oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .DELETEMQSERIES();\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        __ec.oracleExecuteUpdate();
        // The result is a new instance from the factory.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // A retry happens only with a data source to reconnect through.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "21oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .DELETEMQSERIES();\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first attempt's exception is rethrown.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls DELETEMSMQ on this link object.
   */
  public MgwiMsgLink deletemsmq (
    )
    throws  java.sql.SQLException
  {
    // Runs DELETEMSMQ on this object as :1 and returns the resulting object as a new instance.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // The block passes no arguments besides the object itself.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "22oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .DELETEMSMQ();\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        __ec.oracleExecuteUpdate();
        // The object comes back as a new MgwiMsgLink.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // Without a data source, cleanup is followed by a rethrow and no retry.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "23oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .DELETEMSMQ();\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The original exception is rethrown.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls DELETETIBRV on this link object.
   */
  public MgwiMsgLink deletetibrv (
    )
    throws  java.sql.SQLException
  {
    // Runs DELETETIBRV on this object as :1 and returns the resulting object.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // Same one-bind member call as the other delete methods.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "24oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .DELETETIBRV();\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        __ec.oracleExecuteUpdate();
        // The returned copy is independent of this instance.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // No data source, no second attempt.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "25oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .DELETETIBRV();\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first attempt's exception is rethrown.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls SYS.MGWI_MSGLINK.ENTRY_EXISTS for the named entry; returns null on SQL NULL.
   */
  public java.lang.Integer entryExists (
      java.lang.String  p_name
    )
    throws  java.sql.SQLException
  {
    // Type-level function ENTRY_EXISTS with the name in :2. Only the connection context of this
    // instance is used.
    try {
      DefaultContext __ctx = getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      java.lang.Integer __Result;
      try
      {
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "26oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN :1 := SYS.MGWI_MSGLINK.ENTRY_EXISTS(\n"+
"       :2 )  \n"+
"; END;"
);
        if (__ec.isNew()) {
          // Registered by a bare type code with no SQL type name, because the result is a scalar
          // read back with getInt.
          __cs.registerOutParameter(1,  4);
        }
        __cs.setString(2, p_name          );
        __ec.oracleExecuteUpdate();
        // getInt gives 0 for SQL NULL, so wasNull must be checked immediately afterwards to tell a
        // real 0 from NULL. For example, a NULL result first becomes Integer 0 and is then
        // replaced by null.
        __Result = new java.lang.Integer( __cs.getInt(1));
        if (__cs.wasNull()) __Result = null;
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // The retry is skipped when no data source is set.
        if (__dataSource == null) throw __wrapEx;
        DefaultContext __ctx = getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        java.lang.Integer __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "27oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN :1 := SYS.MGWI_MSGLINK.ENTRY_EXISTS(\n"+
"       :2 )  \n"+
"; END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1,  4);
          }
          __cs.setString(2, p_name          );
          __ec.oracleExecuteUpdate();
          // The retry repeats the same read-then-wasNull sequence, so NULL still maps to null.
          __Result = new java.lang.Integer( __cs.getInt(1));
          if (__cs.wasNull()) __Result = null;
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first attempt's exception is rethrown.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls SYS.MGWI_MSGLINK.ENTRY_GUID for the named entry.
   */
  public byte[] entryGuid (
      java.lang.String  p_name
    )
    throws  java.sql.SQLException
  {
    // Type-level function ENTRY_GUID. The name goes in :2 and the result comes back as raw bytes.
    try {
      DefaultContext __ctx = getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      byte[] __Result;
      try
      {
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "28oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN :1 := SYS.MGWI_MSGLINK.ENTRY_GUID(\n"+
"       :2 )  \n"+
"; END;"
);
        if (__ec.isNew()) {
          // The scalar result is registered by type code only and is read with getBytes below.
          __cs.registerOutParameter(1,  -3);
        }
        __cs.setString(2, p_name          );
        __ec.oracleExecuteUpdate();
        // getBytes returns null for a SQL NULL result, so no separate wasNull check is needed
        // here.
        __Result = __cs.getBytes(1);
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // Without a data source, there is no retry.
        if (__dataSource == null) throw __wrapEx;
        DefaultContext __ctx = getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        byte[] __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "29oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN :1 := SYS.MGWI_MSGLINK.ENTRY_GUID(\n"+
"       :2 )  \n"+
"; END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1,  -3);
          }
          __cs.setString(2, p_name          );
          __ec.oracleExecuteUpdate();
          __Result = __cs.getBytes(1);
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first attempt's exception is rethrown.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls INSERTDATA on this link object.
   */
  public MgwiMsgLink insertdata (
    )
    throws  java.sql.SQLException
  {
    // Runs INSERTDATA with this object as :1 and returns the object value the procedure leaves
    // behind, as a new instance.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // The member procedure runs on the object bound at :1; there are no other binds.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "30oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .INSERTDATA();\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        __ec.oracleExecuteUpdate();
        // The returned copy is what reflects the procedure's effect; this instance's attributes
        // are not refreshed.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // No data source: cleanup, then rethrow.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "31oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .INSERTDATA();\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first failure propagates.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls INSERTMQSERIES on this link object.
   */
  public MgwiMsgLink insertmqseries (
    )
    throws  java.sql.SQLException
  {
    // Runs INSERTMQSERIES on this object as :1 and returns the resulting object.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // One IN OUT bind, no extra arguments.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "32oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .INSERTMQSERIES();\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        __ec.oracleExecuteUpdate();
        // Converted through the shared factory into a new instance.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // The retry depends on the data source.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "33oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .INSERTMQSERIES();\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first attempt's exception is rethrown.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls INSERTMSMQ on this link object.
   */
  public MgwiMsgLink insertmsmq (
    )
    throws  java.sql.SQLException
  {
    // Runs INSERTMSMQ on this object as :1 and returns the resulting object.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // Member-procedure call with the object as its only bind.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "34oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .INSERTMSMQ();\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        __ec.oracleExecuteUpdate();
        // A new instance; this one is unchanged.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // No data source means no second attempt.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "35oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .INSERTMSMQ();\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The original exception is rethrown.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls INSERTTIBRV on this link object.
   */
  public MgwiMsgLink inserttibrv (
    )
    throws  java.sql.SQLException
  {
    // Runs INSERTTIBRV on this object as :1 and returns the resulting object.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // The object at :1 is both sent and read back.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "36oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .INSERTTIBRV();\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        __ec.oracleExecuteUpdate();
        // The result is a separate instance from the factory.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // The retry needs a data source.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "37oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .INSERTTIBRV();\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first failure propagates.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls LOADMQSERIES on this link object.
   */
  public MgwiMsgLink loadmqseries (
    )
    throws  java.sql.SQLException
  {
    // Runs LOADMQSERIES on this object as :1. The value the procedure leaves there comes back as a
    // new instance, and this instance keeps its attributes.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // No arguments besides the object itself.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "38oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .LOADMQSERIES();\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        __ec.oracleExecuteUpdate();
        // Read back through the shared factory.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // Without a data source, the exception is rethrown after cleanup.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "39oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .LOADMQSERIES();\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first attempt's exception is rethrown.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls LOADMSMQ on this link object.
   */
  public MgwiMsgLink loadmsmq (
    )
    throws  java.sql.SQLException
  {
    // Runs LOADMSMQ on this object as :1 and returns the value the procedure leaves there.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // Single IN OUT bind.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "40oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .LOADMSMQ();\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        __ec.oracleExecuteUpdate();
        // A new instance built from the returned STRUCT.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // The retry happens only with a data source.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "41oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .LOADMSMQ();\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The original exception is rethrown.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls LOADTIBRV on this link object.
   */
  public MgwiMsgLink loadtibrv (
    )
    throws  java.sql.SQLException
  {
    // Runs LOADTIBRV on this object as :1 and returns the value the procedure leaves there.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // Same one-bind member call as the other load methods.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "42oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .LOADTIBRV();\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        __ec.oracleExecuteUpdate();
        // The returned copy is independent of this instance.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // No data source, no retry.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "43oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .LOADTIBRV();\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first failure propagates.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls SYS.MGWI_MSGLINK.LOAD_ENTRY for the named entry.
   */
  public MgwiMsgLink loadEntry (
      java.lang.String  p_name
    )
    throws  java.sql.SQLException
  {
    // Type-level function LOAD_ENTRY with the name in :2. It returns a new instance built from the
    // function result and leaves this instance's attributes as they were.
    try {
      DefaultContext __ctx = getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // :1 is a pure OUT bind for the function result; this object itself is not bound.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "44oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN :1 := SYS.MGWI_MSGLINK.LOAD_ENTRY(\n"+
"       :2 )  \n"+
"; END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        __cs.setString(2, p_name          );
        __ec.oracleExecuteUpdate();
        // The result is converted by the shared factory into a new instance.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // With no data source, the call is not repeated.
        if (__dataSource == null) throw __wrapEx;
        DefaultContext __ctx = getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "45oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN :1 := SYS.MGWI_MSGLINK.LOAD_ENTRY(\n"+
"       :2 )  \n"+
"; END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          __cs.setString(2, p_name          );
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first attempt's exception is rethrown.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls SYS.MGWI_MSGLINK.LOAD_ENTRY_DECRYPT_TEXT for the named entry.
   */
  public MgwiMsgLink loadEntryDecryptText (
      java.lang.String  p_name,
      byte[]    p_iv
    )
    throws  java.sql.SQLException
  {
    // Type-level function LOAD_ENTRY_DECRYPT_TEXT. The name is bound at :2 and the p_iv bytes at
    // :3, and the result comes back as a new instance.
    try {
      DefaultContext __ctx = getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // Both arguments are inputs; only :1 is registered as output.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "46oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN :1 := SYS.MGWI_MSGLINK.LOAD_ENTRY_DECRYPT_TEXT(\n"+
"       :2 ,\n"+
"       :3 )  \n"+
"; END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        __cs.setString(2, p_name          );
        // The byte array goes to :3 after the name, matching the block's argument order.
        __cs.setBytes(3, p_iv);
        __ec.oracleExecuteUpdate();
        // A new MgwiMsgLink built from the function result.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // The retry is skipped without a data source.
        if (__dataSource == null) throw __wrapEx;
        DefaultContext __ctx = getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "47oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN :1 := SYS.MGWI_MSGLINK.LOAD_ENTRY_DECRYPT_TEXT(\n"+
"       :2 ,\n"+
"       :3 )  \n"+
"; END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          __cs.setString(2, p_name          );
          __cs.setBytes(3, p_iv);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first failure propagates.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls SYS.MGWI_MSGLINK.LOAD_GUID for the given guid.
   */
  public MgwiMsgLink loadGuid (
      byte[] p_guid
    )
    throws  java.sql.SQLException
  {
    // Type-level function LOAD_GUID. The GUID bytes are bound at :2, and the result becomes a new
    // instance.
    try {
      DefaultContext __ctx = getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // Only the connection context of this instance is used; its attributes are not sent.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "48oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN :1 := SYS.MGWI_MSGLINK.LOAD_GUID(\n"+
"       :2 )  \n"+
"; END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        __cs.setBytes(2, p_guid);
        __ec.oracleExecuteUpdate();
        // Read back through the shared factory.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // No data source: cleanup, then rethrow.
        if (__dataSource == null) throw __wrapEx;
        DefaultContext __ctx = getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "49oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN :1 := SYS.MGWI_MSGLINK.LOAD_GUID(\n"+
"       :2 )  \n"+
"; END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          __cs.setBytes(2, p_guid);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first attempt's exception is rethrown.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls NORMALIZEDATA on this link object.
   */
  public MgwiMsgLink normalizedata (
    )
    throws  java.sql.SQLException
  {
    // Runs NORMALIZEDATA on this object as :1 and returns the value the procedure leaves there.
    // This instance keeps its old attributes.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // The object is both the target of the member procedure and the value read back.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "50oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .NORMALIZEDATA();\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        __ec.oracleExecuteUpdate();
        // A new instance from the factory.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // The retry requires a data source.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "51oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .NORMALIZEDATA();\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first failure propagates.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls UPDATEDATA on this link object.
   */
  public MgwiMsgLink updatedata (
    )
    throws  java.sql.SQLException
  {
    // Runs UPDATEDATA on this object as :1. Changes made through the setters reach the procedure
    // because the whole struct is sent through toDatum.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // Single IN OUT bind, no other arguments.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "52oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .UPDATEDATA();\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        __ec.oracleExecuteUpdate();
        // The resulting object is returned as a new instance.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // No data source, no retry.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "53oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .UPDATEDATA();\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The original exception is rethrown.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls UPDATEMQSERIES on this link object.
   */
  public MgwiMsgLink updatemqseries (
    )
    throws  java.sql.SQLException
  {
    // Runs UPDATEMQSERIES on this object as :1 and returns the resulting object.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // Member-procedure call with the object as its only bind.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "54oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .UPDATEMQSERIES();\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        __ec.oracleExecuteUpdate();
        // The returned copy, not this instance, reflects the procedure's changes.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // The retry depends on the data source.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "55oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .UPDATEMQSERIES();\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first attempt's exception is rethrown.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls UPDATEMSMQ on this link object.
   */
  public MgwiMsgLink updatemsmq (
    )
    throws  java.sql.SQLException
  {
    // Runs UPDATEMSMQ on this object as :1 and returns the resulting object.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // One IN OUT bind.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "56oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .UPDATEMSMQ();\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        __ec.oracleExecuteUpdate();
        // Converted by the shared factory into a new instance.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // Without a data source, the failure is rethrown.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "57oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .UPDATEMSMQ();\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first failure propagates.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls UPDATETIBRV on this link object.
   */
  public MgwiMsgLink updatetibrv (
    )
    throws  java.sql.SQLException
  {
    // Runs UPDATETIBRV on this object as :1 and returns the resulting object.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // Same one-bind member call as the other update methods.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "58oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .UPDATETIBRV();\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        __ec.oracleExecuteUpdate();
        // A new instance; this one is unchanged.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // No data source means no second attempt.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "59oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .UPDATETIBRV();\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The original exception is rethrown.
        throw __wrapEx;
      }
    }
  }

  /*
   * Calls UPDATE_FLAGS on this link object; a null flag value is passed as SQL NULL.
   */
  public MgwiMsgLink updateFlags (
      java.lang.Integer p_flags
    )
    throws  java.sql.SQLException
  {
    // Runs UPDATE_FLAGS on this object as :1, with the flag value at :2, and returns the changed
    // copy.
    try {
      MgwiMsgLink this_ = this;
      DefaultContext __ctx = this_.getConnectionContext();
      if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
      ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
        ? ExecutionContext.raiseNullExecCtx()
        : __ctx.getExecutionContext().getOracleContext();
      MgwiMsgLink __Result;
      try
      {
        // :1 is IN OUT and :2 is an input only.
        OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "60oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .UPDATE_FLAGS(\n"+
"       :2 );\n"+
"      END;"
);
        if (__ec.isNew()) {
          __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
        }
        if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
        else      __cs.setORAData(1, this_);
        // The null test has to come first, because calling intValue on a null Integer would throw
        // before any bind. For example, passing 3 binds the int 3, while passing null binds SQL
        // NULL.
        if (p_flags == null) __cs.setNull(2, 4);
        else      __cs.setInt(2, p_flags.intValue());
        __ec.oracleExecuteUpdate();
        // The changed object comes back as a new instance from the factory.
        __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
      }
      finally
      {
        __ec.oracleClose();
      }
      return __Result;
    } catch (SQLException __wrapEx) {
      try {
        getConnectionContext().getExecutionContext().close();
        closeConnection();
        // The retry runs only when a data source is set.
        if (__dataSource == null) throw __wrapEx;
        MgwiMsgLink this_ = this;
        DefaultContext __ctx = this_.getConnectionContext();
        if (__ctx == null) RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __ec = (__ctx.getExecutionContext() == null)
          ? ExecutionContext.raiseNullExecCtx()
          : __ctx.getExecutionContext().getOracleContext();
        MgwiMsgLink __Result;
        try
        {
          OracleCallableStatement __cs = __ec.prepareOracleCall(__ctx, "61oracle.mgw.admin.sqlj.MgwiMsgLink",
"BEGIN\n"+
"       :1 .UPDATE_FLAGS(\n"+
"       :2 );\n"+
"      END;"
);
          if (__ec.isNew()) {
            __cs.registerOutParameter(1, OracleTypes.STRUCT, "SYS.MGWI_MSGLINK" );
          }
          if (this_ == null) __cs.setNull(1, OracleTypes.STRUCT,  "SYS.MGWI_MSGLINK");
          else      __cs.setORAData(1, this_);
          // The retry repeats the null-aware bind for :2.
          if (p_flags == null) __cs.setNull(2, 4);
          else      __cs.setInt(2, p_flags.intValue());
          __ec.oracleExecuteUpdate();
          __Result = (MgwiMsgLink) __cs.getORAData(1, MgwiMsgLink.getORADataFactory());
        }
        finally
        {
          __ec.oracleClose();
        }
        return __Result;
      } catch (SQLException _e) {
        try {
          getConnectionContext().getExecutionContext().close();
        } catch (SQLException _e2) {}
        // The first attempt's exception is rethrown, ending the last call method.
        throw __wrapEx;
      }
    }
  }
}
