/*
 * Wraps one SQL object of the type named in _SQL_NAME, holding a VARCHAR string at position 0 and
 * a CLOB at position 1. Both sit in one MutableStruct. The accessors work on it by position,
 * toDatum builds a database STRUCT on the given connection, and create rebuilds a wrapper from a
 * fetched STRUCT.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.CLOB;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class MgwTextValue_T
  implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_TEXT_VALUE_T";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected MutableStruct _struct;

  /**
   * Positions here must match both the SQL type's attribute order and the indexes used by the
   * getters and setters.
   */
  protected static int[] _sqlType =  { OracleTypes.VARCHAR,OracleTypes.CLOB };
  protected static ORADataFactory[] _factory = new ORADataFactory[2];
  /**
   * Declared after _sqlType and _factory, since static initialization runs in text order and this
   * constructor passes both arrays on.
   */
  protected static final MgwTextValue_T _MgwTextValue_TFactory = new MgwTextValue_T();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwTextValue_TFactory; }
  /* constructs a non-null ORAData instance */
  protected void _init_struct(boolean init)
  { if(init) { _struct = new MutableStruct(new Object[2], _sqlType, _factory); } }
  
  public MgwTextValue_T()
  { _init_struct(true); }
  public MgwTextValue_T(String smallValue, CLOB largeValue) throws java.sql.SQLException
  {
    _init_struct(true);
    setSmallValue(smallValue);
    setLargeValue(largeValue);

  }
  
  public Datum toDatum(Connection c ) throws SQLException
  { return _struct.toDatum(c, _SQL_NAME); }
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  
  protected ORAData create(MgwTextValue_T o, Datum d, int sqlType)
  throws SQLException
  {
    // A null datum gives null. Otherwise the datum is cast to STRUCT, and the new MutableStruct
    // replaces the empty one the default constructor made.
    if(d == null) return null;
    if(o == null) o = new MgwTextValue_T();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  
  public String getSmallValue() throws SQLException
  { return (String)_struct.getAttribute(0); }
  
  public void setSmallValue(String smallValue) throws SQLException
  { _struct.setAttribute(0, smallValue); }
  
  public CLOB getLargeValue() throws SQLException
  { return (CLOB)_struct.getOracleAttribute(1); }
  
  public void setLargeValue(CLOB largeValue) throws SQLException
  { _struct.setOracleAttribute(1, largeValue); }
  
}
