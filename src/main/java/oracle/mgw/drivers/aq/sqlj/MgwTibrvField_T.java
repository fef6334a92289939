/*
 * Represents one message field as a ten-attribute SQL object of the type in _SQL_NAME. It holds a
 * name, an integer id and type code, and one slot each for a number, a number array, text, raw
 * bytes, a date, a CLOB and a BLOB. Values live in a single MutableStruct addressed by position,
 * so every getter and setter index, each _sqlType entry and the SQL type's attribute order must
 * agree. The number array converts through MgwNumberArray_T's factory, and create wraps a fetched
 * STRUCT while toDatum sends the struct back.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class MgwTibrvField_T
  implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_TIBRV_FIELD_T";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected MutableStruct _struct;

  protected static int[] _sqlType =  { OracleTypes.VARCHAR,OracleTypes.INTEGER,OracleTypes.INTEGER,OracleTypes.NUMERIC,OracleTypes.ARRAY,OracleTypes.VARCHAR,OracleTypes.RAW,OracleTypes.DATE,OracleTypes.CLOB,OracleTypes.BLOB };
  /**
   * Only index 4, the array attribute, gets a factory, so a collection fetched there comes back as
   * MgwNumberArray_T; the other nine slots stay null.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[10];
  static
  {
    _factory[4] = MgwNumberArray_T.getORADataFactory();
  }
  /**
   * Declared after _sqlType and _factory because its constructor hands both to a MutableStruct,
   * and static fields are set in text order.
   */
  protected static final MgwTibrvField_T _MgwTibrvField_TFactory = new MgwTibrvField_T();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwTibrvField_TFactory; }
  /* constructs a non-null ORAData instance */
  protected void _init_struct(boolean init)
  { if(init) { _struct = new MutableStruct(new Object[10], _sqlType, _factory); } }
  
  public MgwTibrvField_T()
  { _init_struct(true); }
  public MgwTibrvField_T(String fieldName, Integer fieldId, Integer fieldType, BigDecimal numberValue, MgwNumberArray_T numberArrayValue, String textValue, byte[] rawValue, Timestamp dateValue, CLOB clobValue, BLOB blobValue) throws java.sql.SQLException
  {
    // The struct must be built first, since every setter below writes into it at its own position.
    _init_struct(true);
    setFieldName(fieldName);
    setFieldId(fieldId);
    setFieldType(fieldType);
    setNumberValue(numberValue);
    setNumberArrayValue(numberArrayValue);
    setTextValue(textValue);
    setRawValue(rawValue);
    setDateValue(dateValue);
    setClobValue(clobValue);
    setBlobValue(blobValue);

  }
  
  public Datum toDatum(Connection c ) throws SQLException
  { return _struct.toDatum(c, _SQL_NAME); }
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  
  protected ORAData create(MgwTibrvField_T o, Datum d, int sqlType)
  throws SQLException
  {
    // Returns null for a null datum. A non-null one must be a STRUCT or the cast fails, and
    // sqlType is ignored.
    if(d == null) return null;
    if(o == null) o = new MgwTibrvField_T();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  
  public String getFieldName() throws SQLException
  { return (String)_struct.getAttribute(0); }
  
  public void setFieldName(String fieldName) throws SQLException
  { _struct.setAttribute(0, fieldName); }
  
  public Integer getFieldId() throws SQLException
  { return (Integer)_struct.getAttribute(1); }
  
  public void setFieldId(Integer fieldId) throws SQLException
  { _struct.setAttribute(1, fieldId); }
  
  public Integer getFieldType() throws SQLException
  { return (Integer)_struct.getAttribute(2); }
  
  public void setFieldType(Integer fieldType) throws SQLException
  { _struct.setAttribute(2, fieldType); }
  
  public BigDecimal getNumberValue() throws SQLException
  { return (BigDecimal)_struct.getAttribute(3); }
  
  public void setNumberValue(BigDecimal numberValue) throws SQLException
  { _struct.setAttribute(3, numberValue); }
  
  public MgwNumberArray_T getNumberArrayValue() throws SQLException
  { return (MgwNumberArray_T)_struct.getAttribute(4); }
  
  public void setNumberArrayValue(MgwNumberArray_T numberArrayValue) throws SQLException
  { _struct.setAttribute(4, numberArrayValue); }
  
  public String getTextValue() throws SQLException
  { return (String)_struct.getAttribute(5); }
  
  public void setTextValue(String textValue) throws SQLException
  { _struct.setAttribute(5, textValue); }
  
  public byte[] getRawValue() throws SQLException
  { return (byte[])_struct.getAttribute(6); }
  
  public void setRawValue(byte[] rawValue) throws SQLException
  { _struct.setAttribute(6, rawValue); }
  
  public Timestamp getDateValue() throws SQLException
  { return (Timestamp)_struct.getAttribute(7); }
  
  public void setDateValue(Timestamp dateValue) throws SQLException
  { _struct.setAttribute(7, dateValue); }
  
  public CLOB getClobValue() throws SQLException
  { return (CLOB)_struct.getOracleAttribute(8); }
  
  public void setClobValue(CLOB clobValue) throws SQLException
  { _struct.setOracleAttribute(8, clobValue); }
  
  public BLOB getBlobValue() throws SQLException
  { return (BLOB)_struct.getOracleAttribute(9); }
  
  public void setBlobValue(BLOB blobValue) throws SQLException
  { _struct.setOracleAttribute(9, blobValue); }
  
}
