/*
 * Wraps one SQL object of the type named in _SQL_NAME, whose first attribute is a RAW byte array
 * and whose second is a BLOB. A single MutableStruct holds both attributes by position. The
 * accessors read and write that struct, toDatum turns it into a database STRUCT, and create wraps
 * a STRUCT read back from the database.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.BLOB;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class MgwRawValue_T
  implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_RAW_VALUE_T";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected MutableStruct _struct;

  /**
   * Attribute SQL types in struct order; the indexes 0 and 1 used by the accessors must line up
   * with this array.
   */
  protected static int[] _sqlType =  { OracleTypes.RAW,OracleTypes.BLOB };
  protected static ORADataFactory[] _factory = new ORADataFactory[2];
  /**
   * Shared instance returned by getORADataFactory. It must stay below _sqlType and _factory,
   * because static fields are set in text order and its constructor hands both to a MutableStruct.
   */
  protected static final MgwRawValue_T _MgwRawValue_TFactory = new MgwRawValue_T();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwRawValue_TFactory; }
  /* constructs a non-null ORAData instance */
  protected void _init_struct(boolean init)
  { if(init) { _struct = new MutableStruct(new Object[2], _sqlType, _factory); } }
  
  public MgwRawValue_T()
  { _init_struct(true); }
  public MgwRawValue_T(byte[] smallValue, BLOB largeValue) throws java.sql.SQLException
  {
    _init_struct(true);
    setSmallValue(smallValue);
    setLargeValue(largeValue);

  }
  
  public Datum toDatum(Connection c ) throws SQLException
  { return _struct.toDatum(c, _SQL_NAME); }
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  
  protected ORAData create(MgwRawValue_T o, Datum d, int sqlType)
  throws SQLException
  {
    // A null datum yields null rather than an empty wrapper. Any non-null datum must be a STRUCT
    // or the cast fails, and sqlType is not consulted.
    if(d == null) return null;
    if(o == null) o = new MgwRawValue_T();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  
  public byte[] getSmallValue() throws SQLException
  { return (byte[])_struct.getAttribute(0); }
  
  public void setSmallValue(byte[] smallValue) throws SQLException
  { _struct.setAttribute(0, smallValue); }
  
  public BLOB getLargeValue() throws SQLException
  { return (BLOB)_struct.getOracleAttribute(1); }
  
  public void setLargeValue(BLOB largeValue) throws SQLException
  { _struct.setOracleAttribute(1, largeValue); }
  
}
