/*
 * Maps the SQL object type SYS.MGW_NOTIF_MSG to Java as three attributes (an integer action, a RAW
 * guid and a MgwNotifElementList of data) held in a jpub MutableStruct, and calls that type's
 * CONSTRUCT function through SQLJ. Connection state lives in three fields, an explicit Connection,
 * a DataSource and a DefaultContext; getConnection and getConnectionContext derive a missing one
 * from the others, while setters and toDatum release the old state before switching. Each
 * construct method runs a PL/SQL block and, on an SQLException, retries once on a fresh connection
 * when a data source is set.
 */
package oracle.mgw.admin.sqlj;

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

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.error.RuntimeRefErrors;
import sqlj.runtime.ref.DefaultContext;

public class MgwNotifMsg implements ORAData, ORADataFactory
{
   public static final String _SQL_NAME = "SYS.MGW_NOTIF_MSG";
   public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

   /*************** methods for connection management **********************/

   public void setDataSource( DataSource data_source ) throws SQLException
   {
      /* release the current connection */
      release( );

      // release also clears __dataSource, so the assignment must come after it.
      this.__dataSource  = data_source;
   }
   public void setDataSourceLocation( String dataSourceLocation )
   throws SQLException
   {
      // The location is resolved under java:comp/env/, so a location of jdbc/mgw is looked up as
      // java:comp/env/jdbc/mgw.
      final String contextName = "java:comp/env/";
      Object      initialContext;
      Class       initialContextClass;

      try
      {
         // InitialContext is reached by reflection; any failure, including a lookup result that is
         // not a DataSource, surfaces as an SQLException naming the location.
         initialContextClass = Class.forName("javax.naming.InitialContext");
         initialContext      = initialContextClass.newInstance( );
         this.setDataSource(
               (DataSource) initialContextClass.getMethod( "lookup",
                  new Class[] { String.class }).invoke( initialContext,
                     new Object[] { contextName + dataSourceLocation }) );
      }
      catch ( Exception ec )
      {
         throw new SQLException( "Error initializing DataSource at "
            + dataSourceLocation + ": " + ec.getMessage( ) );
      }
   }

   public Connection getConnection( ) throws SQLException
   {
      // An explicit connection wins; otherwise a context's connection is returned uncached, while
      // a data-source connection is cached in __onn for reuse. With none of the three set, null is
      // returned.
      if ( this.__onn == null )
      {
         if ( this.__tx != null )
         {
            return this.__tx.getConnection( );
         }
         else if ( this.__dataSource != null )
         {
            return (this.__onn = this.__dataSource.getConnection( ));
         }
      }

      return this.__onn;
   }

   public void release( ) throws  SQLException
   {
      // The context is closed with KEEP_CONNECTION only when a connection is held, leaving that
      // connection open; all three fields, the data source included, are then cleared.
      if ( this.__tx != null && this.__onn != null )
         this.__tx.close( ConnectionContext.KEEP_CONNECTION);

      this.__onn = null;
      this.__tx  = null;
      this.__dataSource = null;
   }

   public void closeConnection( )
   {
      // Nothing is closed unless a data source is set; errors from either close are ignored so
      // both are attempted, and __dataSource is kept so getConnection can open a new connection,
      // as the retry in construct needs.
      if ( this.__dataSource != null )
      {
         try {
            if ( this.__onn != null )
               this.__onn.close( );
         }
         catch ( SQLException ec )
         { /* ignore the error */ }

         try {
            if ( this.__tx != null )
               this.__tx.close( );
         }
         catch ( SQLException ec )
         { /* ignore the error */ }

         this.__onn = null;
         this.__tx  = null;
      }
   }

   public void setConnectionContext( DefaultContext c ) throws SQLException
   {
     // release old connection
     release();
      
     this.__tx = c;
   }

   public DefaultContext getConnectionContext( ) throws SQLException
   {
      // A missing context is created on demand around getConnection()'s result, or is the SQLJ
      // default context when there is no connection, and is cached in __tx.
      if (this.__tx == null)
         this.__tx = (this.getConnection() == null) ? DefaultContext.getDefaultContext() : new DefaultContext( this.getConnection() );
      return this.__tx;
   }

   protected Connection __onn  = null;
   protected DataSource __dataSource = null;
   protected DefaultContext  __tx   = null;

   protected MutableStruct _struct;

   /**
    * Attribute SQL types in struct order: 0 action, 1 guid, 2 data; the getters and setters use
    * the same indexes.
    */
   protected static int[] _sqlType =
      {  OracleTypes.INTEGER,OracleTypes.RAW,OracleTypes.ARRAY  };
   /**
    * Only the collection attribute needs a factory; slots 0 and 1 stay null for the scalar
    * attributes.
    */
   protected static ORADataFactory[] _factory = new ORADataFactory[3];

   static
   {
      _factory[2] = MgwNotifElementList.getORADataFactory( );
   }

   /**
    * Declared after _sqlType, _factory and the static block so that, in textual static
    * initialization order, they are set before this instance's constructor builds its
    * MutableStruct.
    */
   protected static final MgwNotifMsg _MgwNotifMsgFactory =
      new MgwNotifMsg( );

   public static ORADataFactory getORADataFactory( )
   { return _MgwNotifMsgFactory; }

   protected void _init_struct( boolean init )
   {
      if( init ) _struct = new MutableStruct( new Object[3], _sqlType, _factory );
   }
   /* constructor */
   public MgwNotifMsg( )
   {
      // Used by the factory and by create, this constructor starts with the SQLJ default context;
      // the other constructors set only the connection or context they are given.
      this._init_struct( true );

      // create implicit context
      __tx = DefaultContext.getDefaultContext();
   }
   
   public MgwNotifMsg( DefaultContext ctx)
   {
      this._init_struct( true );
      
      this.__tx = ctx;
   }
   
  public MgwNotifMsg( Connection conn)
   {
      this._init_struct( true );
      
      this.__onn = conn;
   }
  /* constructor */
  public MgwNotifMsg( Integer action,byte[] guid,MgwNotifElementList data )
    throws SQLException
  {
    // The struct must exist before the setters run, since each writes into it by index.
    this._init_struct( true );
    setAction( action );
    setGuid( guid );
    setData( data );
  }
  /* ORAData interface */
  public Datum toDatum( Connection c ) throws SQLException
  {
      // Switching to a different connection while a context exists releases the old state first,
      // which also drops any data source.
      if ( this.__tx != null && this.__onn != c )
      {
         // release the current connection before switching to the given one
         release();
      }

     this.__onn = c;

      return _struct.toDatum( c, _SQL_NAME );
  }
  /* ORAData interface */
  public ORAData create( Datum d, int sqlType ) throws SQLException
  {
    // Passing null makes the helper build a new instance rather than reuse this factory object.
    return create( null, d, sqlType );
  }
  public void setFrom(MgwNotifMsg obj) throws SQLException
  {
    setContextFrom(obj);
    setValueFrom(obj);
  }
  protected void setContextFrom(MgwNotifMsg obj) throws SQLException
  {
     // release the current connection
     release();

    this.__onn = obj.__onn;
    this.__tx = obj.__tx; // copy implicit context (note: its not contained in raw value)
  }
  protected void setValueFrom(MgwNotifMsg obj)
  {
    // The other object's MutableStruct is shared, not copied, so later attribute changes through
    // either object are seen by both.
    _struct = obj._struct;
  }
  protected ORAData create( MgwNotifMsg o, Datum d, int sqlType )
    throws SQLException
  {
    // A SQL NULL maps to a Java null, and a supplied target is released since it is not returned.
    if ( d == null )
    {
      if(o != null) o.release();
      return null;
    }
    // __onn is taken from the STRUCT's own connection, so later calls on the result use the
    // connection the value came from.
    if(o == null) o = new MgwNotifMsg( );
    o._struct = new MutableStruct( ( STRUCT ) d, _sqlType, _factory );
    o.__onn = ((STRUCT)d).getJavaSqlConnection();
    return o;
  }
  public Integer getAction( ) throws SQLException
  { return ( Integer ) _struct.getAttribute( 0 ); }

  public void setAction( Integer action ) throws SQLException
  { _struct.setAttribute( 0, action ); }

  public byte[] getGuid( ) throws SQLException
  { return ( byte[] ) _struct.getAttribute( 1 ); }

  public void setGuid( byte[] guid ) throws SQLException
  { _struct.setAttribute( 1, guid ); }

  public MgwNotifElementList getData( ) throws SQLException
  { return ( MgwNotifElementList ) _struct.getAttribute( 2 ); }

  public void setData( MgwNotifElementList data ) throws SQLException
  { _struct.setAttribute( 2, data ); }


/****************** methods: integration part **********/

   public MgwNotifMsg construct(Integer msg_action,
                                  byte[] msg_id,
                                  MgwNotifElementList msg_data)
     throws SQLException
   {
      final String rawSql =
"BEGIN :1 := SYS.MGW_NOTIF_MSG.CONSTRUCT(\n" +
"       :2 ,\n" +
"       :3 ,\n" +
"       :4 )  \n; END;";
      MgwNotifMsg result = null;

      try
      {
         // The first attempt uses whatever getConnectionContext yields, raising a SQLJ runtime
         // error when no context or execution context exists.
         DefaultContext __sJT_cc = this.getConnectionContext( );
         if (__sJT_cc == null) RuntimeRefErrors.raise_NULL_CONN_CTX( );
         ExecutionContext.OracleContext _ctx =
           (__sJT_cc.getExecutionContext( ) == null) ?
           ExecutionContext.raiseNullExecCtx( ) :
           __sJT_cc.getExecutionContext( ).getOracleContext( );
         try
         {
            OracleCallableStatement __sJT_stmt =
              _ctx.prepareOracleCall
              ( __sJT_cc, "0oracle.mgw.admin.sqlj.MgwNotifMsg", rawSql );
            if ( _ctx.isNew( ) )
              __sJT_stmt.registerOutParameter(1,2002,"SYS.MGW_NOTIF_MSG");
            // A null action is bound as a typed NULL; msg_id goes to setBytes as is, and a null
            // msg_data is bound as a NULL of the named list type.
            if ( msg_action == null )
              __sJT_stmt.setNull(2,OracleTypes.INTEGER);
            else __sJT_stmt.setInt(2,msg_action.intValue( ));
            __sJT_stmt.setBytes(3,msg_id);
            if ( msg_data == null )
              __sJT_stmt.setNull(4,2003,"SYS.MGW_NOTIF_ELEMENT_LIST");
            else __sJT_stmt.setORAData(4,msg_data);
            _ctx.oracleExecuteUpdate( );
            // The out value goes through this class's factory, so result is a new MgwNotifMsg and
            // this object's attributes stay unchanged.
            result  = (MgwNotifMsg)__sJT_stmt.getORAData(1,
              MgwNotifMsg.getORADataFactory( ) );
         } finally { _ctx.oracleClose( ); }
      }

      /* on failure, reconnect through the data source and retry once */
      catch (SQLException err)
      {
         try
         {
            // The failed execution context is closed and closeConnection drops a data-source
            // connection and context, so getConnectionContext below builds a new context on a
            // fresh connection.
            this.getConnectionContext( ).
              getExecutionContext( ).close( );
            this.closeConnection( );

            // Without a data source there is no way to reconnect, so the original error
            // propagates.
            if (this.__dataSource == null)
               throw err;

            DefaultContext __sJT_cc = this.getConnectionContext( );
            if (__sJT_cc == null) RuntimeRefErrors.raise_NULL_CONN_CTX( );
            ExecutionContext.OracleContext _ctx =
              (__sJT_cc.getExecutionContext( ) == null) ?
              ExecutionContext.raiseNullExecCtx( ) :
              __sJT_cc.getExecutionContext( ).getOracleContext( );
            try
            {
               OracleCallableStatement __sJT_stmt =
                 _ctx.prepareOracleCall
                 ( __sJT_cc, "1oracle.mgw.admin.sqlj.MgwNotifMsg", rawSql );
               if ( _ctx.isNew( ) )
                 __sJT_stmt.registerOutParameter(1,2002,"SYS.MGW_NOTIF_MSG");
               if ( msg_action == null )
                 __sJT_stmt.setNull(2,OracleTypes.INTEGER);
               else __sJT_stmt.setInt(2,msg_action.intValue( ));
               __sJT_stmt.setBytes(3,msg_id);
               if ( msg_data == null )
                 __sJT_stmt.setNull(4,2003,"SYS.MGW_NOTIF_ELEMENT_LIST");
               else __sJT_stmt.setORAData(4,msg_data);
               _ctx.oracleExecuteUpdate( );
               result  = (MgwNotifMsg)__sJT_stmt.getORAData(1,
                 MgwNotifMsg.getORADataFactory( ) );
            }
            finally { _ctx.oracleClose( ); }
         }
         catch (SQLException err2)
         {
            // If the retry fails too, its error is dropped after a best-effort close and the
            // caller sees the first error.
            try
            {
               this.getConnectionContext( ).
                 getExecutionContext( ).close( );
            }
            catch (SQLException err3)
            {}

            /* throw the original error */
            throw err;
         }
      }
      return result;
   }

   public MgwNotifMsg construct( )
     throws SQLException
   {
      // Same flow as the three-argument construct, but with no in parameters only :1 is bound.
      final String rawSql =
"BEGIN :1 := SYS.MGW_NOTIF_MSG.CONSTRUCT()  \n; END;";
      MgwNotifMsg result = null;

      try
      {
         DefaultContext __sJT_cc = this.getConnectionContext( );
         if (__sJT_cc == null) RuntimeRefErrors.raise_NULL_CONN_CTX( );
         ExecutionContext.OracleContext _ctx =
           (__sJT_cc.getExecutionContext( ) == null) ?
           ExecutionContext.raiseNullExecCtx( ) :
           __sJT_cc.getExecutionContext( ).getOracleContext( );
         try
         {
            OracleCallableStatement __sJT_stmt =
              _ctx.prepareOracleCall
              ( __sJT_cc, "2oracle.mgw.admin.sqlj.MgwNotifMsg", rawSql );
            if ( _ctx.isNew( ) )
              __sJT_stmt.registerOutParameter(1,2002,"SYS.MGW_NOTIF_MSG");
            _ctx.oracleExecuteUpdate( );
            result  = (MgwNotifMsg)__sJT_stmt.getORAData(1,
              MgwNotifMsg.getORADataFactory( ) );
         } finally { _ctx.oracleClose( ); }
      }

      /* on failure, reconnect through the data source and retry once */
      catch (SQLException err)
      {
         try
         {
            this.getConnectionContext( ).
              getExecutionContext( ).close( );
            this.closeConnection( );

            // As above, a retry happens only when a data source can supply a new connection;
            // otherwise the first error is rethrown.
            if (this.__dataSource == null)
               throw err;

            DefaultContext __sJT_cc = this.getConnectionContext( );
            if (__sJT_cc == null) RuntimeRefErrors.raise_NULL_CONN_CTX( );
            ExecutionContext.OracleContext _ctx =
              (__sJT_cc.getExecutionContext( ) == null) ?
              ExecutionContext.raiseNullExecCtx( ) :
              __sJT_cc.getExecutionContext( ).getOracleContext( );
            try
            {
               OracleCallableStatement __sJT_stmt =
                 _ctx.prepareOracleCall
                 ( __sJT_cc, "3oracle.mgw.admin.sqlj.MgwNotifMsg", rawSql );
               if ( _ctx.isNew( ) )
                 __sJT_stmt.registerOutParameter(1,2002,"SYS.MGW_NOTIF_MSG");
               _ctx.oracleExecuteUpdate( );
               result  = (MgwNotifMsg)__sJT_stmt.getORAData(1,
                 MgwNotifMsg.getORADataFactory( ) );
            }
            finally { _ctx.oracleClose( ); }
         }
         catch (SQLException err2)
         {
            try
            {
               this.getConnectionContext( ).
                 getExecutionContext( ).close( );
            }
            catch (SQLException err3)
            {}

            /* throw the original error */
            throw err;
         }
      }
      return result;
   }

}
