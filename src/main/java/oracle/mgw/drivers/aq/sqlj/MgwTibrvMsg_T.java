/*
 * Maps one message to the twelve-attribute SQL object type in _SQL_NAME. Its attributes are send
 * and reply subjects, two numeric values and a sender name, a fields collection, three CLOB slots
 * and three BLOB slots. All values sit in one MutableStruct addressed by position. Position 5
 * converts through MgwTibrvIFields_T's factory, whose elements use MgwTibrvIField_T, whose
 * position 4 uses MgwNumberArray_T, so reading a message builds that whole nested chain. toDatum
 * sends the struct to the database, and create wraps a fetched STRUCT.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class MgwTibrvMsg_T
  implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_TIBRV_MSG_T";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected MutableStruct _struct;

  /**
   * Twelve entries, one per attribute in SQL order. The accessor indexes 0 to 11, the size of
   * _factory and the size of the init array must all match this length.
   */
  protected static int[] _sqlType =  { OracleTypes.VARCHAR,OracleTypes.VARCHAR,OracleTypes.NUMERIC,OracleTypes.VARCHAR,OracleTypes.NUMERIC,OracleTypes.ARRAY,OracleTypes.CLOB,OracleTypes.CLOB,OracleTypes.CLOB,OracleTypes.BLOB,OracleTypes.BLOB,OracleTypes.BLOB };
  protected static ORADataFactory[] _factory = new ORADataFactory[12];
  static
  {
    // Only the collection at position 5 needs a converter, and the cast in getFields relies on it.
    _factory[5] = MgwTibrvIFields_T.getORADataFactory();
  }
  /**
   * Placed after _sqlType, _factory and the static block, since static initialization runs in text
   * order and this constructor reads both arrays.
   */
  protected static final MgwTibrvMsg_T _MgwTibrvMsg_TFactory = new MgwTibrvMsg_T();
  
  public static ORADataFactory getORADataFactory()
  { return _MgwTibrvMsg_TFactory; }
  /* constructs a non-null ORAData instance */
  protected void _init_struct(boolean init)
  { if(init) { _struct = new MutableStruct(new Object[12], _sqlType, _factory); } }
  
  public MgwTibrvMsg_T()
  { _init_struct(true); }
  public MgwTibrvMsg_T(String sendSubject, String replySubject, BigDecimal cmTimeLimit, String cmSenderName, BigDecimal cmSequenceNum, MgwTibrvIFields_T fields, CLOB clobData1, CLOB clobData2, CLOB clobData3, BLOB blobData1, BLOB blobData2, BLOB blobData3) throws java.sql.SQLException
  {
    // The empty struct must exist before the twelve setters write into it in attribute order.
    _init_struct(true);
    setSendSubject(sendSubject);
    setReplySubject(replySubject);
    setCmTimeLimit(cmTimeLimit);
    setCmSenderName(cmSenderName);
    setCmSequenceNum(cmSequenceNum);
    setFields(fields);
    setClobData1(clobData1);
    setClobData2(clobData2);
    setClobData3(clobData3);
    setBlobData1(blobData1);
    setBlobData2(blobData2);
    setBlobData3(blobData3);

  }
  
  public Datum toDatum(Connection c ) throws SQLException
  { return _struct.toDatum(c, _SQL_NAME); }
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  
  protected ORAData create(MgwTibrvMsg_T o, Datum d, int sqlType)
  throws SQLException
  {
    // A null datum gives null, and a non-null one must be a STRUCT. When o is null, a fresh
    // instance is made and its empty struct is replaced; sqlType is unused.
    if(d == null) return null;
    if(o == null) o = new MgwTibrvMsg_T();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  
  public String getSendSubject() throws SQLException
  { return (String)_struct.getAttribute(0); }
  
  public void setSendSubject(String sendSubject) throws SQLException
  { _struct.setAttribute(0, sendSubject); }
  
  public String getReplySubject() throws SQLException
  { return (String)_struct.getAttribute(1); }
  
  public void setReplySubject(String replySubject) throws SQLException
  { _struct.setAttribute(1, replySubject); }
  
  public BigDecimal getCmTimeLimit() throws SQLException
  { return (BigDecimal)_struct.getAttribute(2); }
  
  public void setCmTimeLimit(BigDecimal cmTimeLimit) throws SQLException
  { _struct.setAttribute(2, cmTimeLimit); }
  
  public String getCmSenderName() throws SQLException
  { return (String)_struct.getAttribute(3); }
  
  public void setCmSenderName(String cmSenderName) throws SQLException
  { _struct.setAttribute(3, cmSenderName); }
  
  public BigDecimal getCmSequenceNum() throws SQLException
  { return (BigDecimal)_struct.getAttribute(4); }
  
  public void setCmSequenceNum(BigDecimal cmSequenceNum) throws SQLException
  { _struct.setAttribute(4, cmSequenceNum); }
  
  public MgwTibrvIFields_T getFields() throws SQLException
  { return (MgwTibrvIFields_T)_struct.getAttribute(5); }
  
  public void setFields(MgwTibrvIFields_T fields) throws SQLException
  { _struct.setAttribute(5, fields); }
  
  public CLOB getClobData1() throws SQLException
  { return (CLOB)_struct.getOracleAttribute(6); }
  
  public void setClobData1(CLOB clobData1) throws SQLException
  { _struct.setOracleAttribute(6, clobData1); }
  
  public CLOB getClobData2() throws SQLException
  { return (CLOB)_struct.getOracleAttribute(7); }
  
  public void setClobData2(CLOB clobData2) throws SQLException
  { _struct.setOracleAttribute(7, clobData2); }
  
  public CLOB getClobData3() throws SQLException
  { return (CLOB)_struct.getOracleAttribute(8); }
  
  public void setClobData3(CLOB clobData3) throws SQLException
  { _struct.setOracleAttribute(8, clobData3); }
  
  public BLOB getBlobData1() throws SQLException
  { return (BLOB)_struct.getOracleAttribute(9); }
  
  public void setBlobData1(BLOB blobData1) throws SQLException
  { _struct.setOracleAttribute(9, blobData1); }
  
  public BLOB getBlobData2() throws SQLException
  { return (BLOB)_struct.getOracleAttribute(10); }
  
  public void setBlobData2(BLOB blobData2) throws SQLException
  { _struct.setOracleAttribute(10, blobData2); }
  
  public BLOB getBlobData3() throws SQLException
  { return (BLOB)_struct.getOracleAttribute(11); }
  
  public void setBlobData3(BLOB blobData3) throws SQLException
  { _struct.setOracleAttribute(11, blobData3); }
  
}
