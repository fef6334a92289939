/*
 * Wraps SYS.MGW_NAME_VALUE_T, one named property, in a MutableStruct with seven attributes: a
 * name, an Integer type and five value slots of different Java types. MgwNameValueArray_T uses
 * this class's factory to turn each collection element into an instance. toDatum turns an instance
 * back into a database object under _SQL_NAME, and the accessors pair each property with a fixed
 * index whose JDBC type is given in _sqlType.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class MgwNameValue_T implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_NAME_VALUE_T";
  public static final int    _SQL_TYPECODE = 2002;
  protected MutableStruct _struct;
  /**
   * JDBC codes by index: 12 (VARCHAR) for name (0) and text (4), and 4 (INTEGER) for type (1) and
   * integer value (2). 2 (NUMERIC) holds the BigDecimal number value (3), -2 (BINARY) the raw
   * value (5) and 91 (DATE) the Timestamp date value (6).
   */
  protected static int[] _sqlType =  { 12,4,4,2,12,-2,91 };

  protected static ORADataFactory[] _factory = new ORADataFactory[ 7 ];
  /**
   * Built during class initialization after the arrays above, and shared by every caller of
   * getORADataFactory, including each MgwNameValueArray_T.
   */
  protected static final MgwNameValue_T _MgwNameValue_TFactory = new MgwNameValue_T();

  public static ORADataFactory getORADataFactory() { return _MgwNameValue_TFactory; }
  /* constructor */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[ 7 ], _sqlType, _factory); }
  public MgwNameValue_T() { _init_struct(true); }
  public MgwNameValue_T( String name, Integer type, Integer integer_value, BigDecimal number_value, String text_value, byte[] raw_value, java.sql.Timestamp date_value ) throws SQLException
  {
    _init_struct(true);
    setName( name );
    setType( type );
    setIntegerValue( integer_value );
    setNumberValue( number_value );
    setTextValue( text_value );
    setRawValue( raw_value );
    setDateValue( date_value );
  }
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  { return _struct.toDatum(c, _SQL_NAME); }
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  /**
   * A null datum yields null, so SQL NULL elements stay null. A non-null d must be a STRUCT, and o
   * is created when it is null.
   */
  protected ORAData create(MgwNameValue_T o, Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    if (o == null) o = new MgwNameValue_T();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  /* accessor methods */
  public String getName() throws SQLException
  { return (String) _struct.getAttribute(0); }

  public void setName(String name) throws SQLException
  { _struct.setAttribute(0, name); }

  public Integer getType() throws SQLException
  { return (Integer) _struct.getAttribute(1); }

  public void setType(Integer type) throws SQLException
  { _struct.setAttribute(1, type); }

  public Integer getIntegerValue() throws SQLException
  { return (Integer) _struct.getAttribute(2); }

  public void setIntegerValue(Integer integer_value) throws SQLException
  { _struct.setAttribute(2, integer_value); }

  public BigDecimal getNumberValue() throws SQLException
  { return (BigDecimal) _struct.getAttribute(3); }

  public void setNumberValue(BigDecimal number_value) throws SQLException
  { _struct.setAttribute(3, number_value); }

  public String getTextValue() throws SQLException
  { return (String) _struct.getAttribute(4); }

  public void setTextValue(String text_value) throws SQLException
  { _struct.setAttribute(4, text_value); }

  public byte[] getRawValue() throws SQLException
  { return (byte[]) _struct.getAttribute(5); }

  public void setRawValue(byte[] raw_value) throws SQLException
  { _struct.setAttribute(5, raw_value); }

  public java.sql.Timestamp getDateValue() throws SQLException
  { return (java.sql.Timestamp) _struct.getAttribute(6); }

  public void setDateValue(java.sql.Timestamp date_value) throws SQLException
  { _struct.setAttribute(6, date_value); }

}
