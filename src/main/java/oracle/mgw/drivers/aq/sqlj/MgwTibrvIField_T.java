/*
 * Maps one field entry to the ten-attribute SQL object type in _SQL_NAME. Positions 0 to 7 mirror
 * MgwTibrvField_T's name, id, type, number, number array, text, raw and date slots. Positions 8
 * and 9 hold plain integers, clobIndex and blobIndex, instead of LOBs, so every attribute here
 * goes through getAttribute and setAttribute. MgwTibrvIFields_T uses this class's factory to build
 * its elements.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class MgwTibrvIField_T
  implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_TIBRV_IFIELD_T";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected MutableStruct _struct;

  /**
   * The last two entries are INTEGER where MgwTibrvField_T has CLOB and BLOB, and the Integer
   * casts at indexes 8 and 9 depend on that.
   */
  protected static int[] _sqlType =  { OracleTypes.VARCHAR,OracleTypes.INTEGER,OracleTypes.INTEGER,OracleTypes.NUMERIC,OracleTypes.ARRAY,OracleTypes.VARCHAR,OracleTypes.RAW,OracleTypes.DATE,OracleTypes.INTEGER,OracleTypes.INTEGER };
  protected static ORADataFactory[] _factory = new ORADataFactory[10];
  static
  {
    // Registers the number-array converter for position 4 so the cast in getNumberArrayValue
    // holds.
    _factory[4] = MgwNumberArray_T.getORADataFactory();
  }
  /**
   * Kept below _sqlType and _factory, because static fields initialize in text order and this
   * constructor passes both to a MutableStruct.
   */
  protected static final MgwTibrvIField_T _MgwTibrvIField_TFactory = new MgwTibrvIField_T();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwTibrvIField_TFactory; }
  /* constructs a non-null ORAData instance */
  protected void _init_struct(boolean init)
  { if(init) { _struct = new MutableStruct(new Object[10], _sqlType, _factory); } }
  
  public MgwTibrvIField_T()
  { _init_struct(true); }
  public MgwTibrvIField_T(String fieldName, Integer fieldId, Integer fieldType, BigDecimal numberValue, MgwNumberArray_T numberArrayValue, String textValue, byte[] rawValue, Timestamp dateValue, Integer clobIndex, Integer blobIndex) throws java.sql.SQLException
  {
    // Builds the empty ten-slot struct first; each setter after it fills one position.
    _init_struct(true);
    setFieldName(fieldName);
    setFieldId(fieldId);
    setFieldType(fieldType);
    setNumberValue(numberValue);
    setNumberArrayValue(numberArrayValue);
    setTextValue(textValue);
    setRawValue(rawValue);
    setDateValue(dateValue);
    setClobIndex(clobIndex);
    setBlobIndex(blobIndex);

  }
  
  public Datum toDatum(Connection c ) throws SQLException
  { return _struct.toDatum(c, _SQL_NAME); }
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  
  protected ORAData create(MgwTibrvIField_T o, Datum d, int sqlType)
  throws SQLException
  {
    // A null datum gives null. A non-null one is cast to STRUCT, and the struct made by the fresh
    // instance's constructor is replaced.
    if(d == null) return null;
    if(o == null) o = new MgwTibrvIField_T();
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
  
  public Integer getClobIndex() throws SQLException
  { return (Integer)_struct.getAttribute(8); }
  
  public void setClobIndex(Integer clobIndex) throws SQLException
  { _struct.setAttribute(8, clobIndex); }
  
  public Integer getBlobIndex() throws SQLException
  { return (Integer)_struct.getAttribute(9); }
  
  public void setBlobIndex(Integer blobIndex) throws SQLException
  { _struct.setAttribute(9, blobIndex); }
  
}
