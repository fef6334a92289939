/*
 * Wraps SYS.MGW_BASIC_MSG_T, an object made of a header collection and two nested object bodies,
 * in a MutableStruct with three attributes. Each attribute is itself an ORAData type, so each slot
 * gets the factory of its wrapper class. The getters then cast the attributes to
 * MgwNameValueArray_T, MgwTextValue_T and MgwRawValue_T.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class MgwBasicMsg_T implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_BASIC_MSG_T";
  public static final int    _SQL_TYPECODE = 2002;
  protected MutableStruct _struct;
  /**
   * 2003 is ARRAY and 2002 is STRUCT, so the header is a collection and both bodies are objects.
   */
  protected static int[] _sqlType =  { 2003,2002,2002 };

  protected static ORADataFactory[] _factory = new ORADataFactory[ 3 ];
  /**
   * Fills the factory slots in attribute order so MutableStruct can build the nested wrappers. It
   * runs before the singleton below because static initializers run in textual order.
   */
  static
  {
    _factory[ 0 ] = MgwNameValueArray_T.getORADataFactory();
    _factory[ 1 ] = MgwTextValue_T.getORADataFactory();
    _factory[ 2 ] = MgwRawValue_T.getORADataFactory();
  }
  protected static final MgwBasicMsg_T _MgwBasicMsg_TFactory = new MgwBasicMsg_T();

  public static ORADataFactory getORADataFactory() { return _MgwBasicMsg_TFactory; }
  /* constructor */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[ 3 ], _sqlType, _factory); }
  public MgwBasicMsg_T() { _init_struct(true); }
  public MgwBasicMsg_T( MgwNameValueArray_T header, MgwTextValue_T text_body, MgwRawValue_T raw_body ) throws SQLException
  {
    _init_struct(true);
    setHeader( header );
    setTextBody( text_body );
    setRawBody( raw_body );
  }
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  { return _struct.toDatum(c, _SQL_NAME); }
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  protected ORAData create(MgwBasicMsg_T o, Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    if (o == null) o = new MgwBasicMsg_T();
    // The same _factory array goes to the struct, so nested values read from d convert through the
    // three factories set above.
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  /* accessor methods */
  public MgwNameValueArray_T getHeader() throws SQLException
  { return (MgwNameValueArray_T) _struct.getAttribute(0); }

  public void setHeader(MgwNameValueArray_T header) throws SQLException
  { _struct.setAttribute(0, header); }

  public MgwTextValue_T getTextBody() throws SQLException
  { return (MgwTextValue_T) _struct.getAttribute(1); }

  public void setTextBody(MgwTextValue_T text_body) throws SQLException
  { _struct.setAttribute(1, text_body); }

  public MgwRawValue_T getRawBody() throws SQLException
  { return (MgwRawValue_T) _struct.getAttribute(2); }

  public void setRawBody(MgwRawValue_T raw_body) throws SQLException
  { _struct.setAttribute(2, raw_body); }

}
