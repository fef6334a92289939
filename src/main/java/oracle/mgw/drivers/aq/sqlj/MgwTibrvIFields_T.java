/*
 * Wraps the SQL collection type named in _SQL_NAME, whose elements are MgwTibrvIField_T objects. A
 * MutableArray holds the elements and converts each one through MgwTibrvIField_T's shared factory.
 * That happens both when it is built from a Java array and when it is built from a fetched ARRAY,
 * so element reads can be cast to MgwTibrvIField_T. MgwTibrvMsg_T registers this class's factory
 * for its fields attribute.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableArray;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public class MgwTibrvIFields_T
  implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_TIBRV_IFIELDS_T";
  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

  MutableArray _array;
  /**
   * Shared instance that getORADataFactory hands to callers such as MgwTibrvMsg_T's static setup.
   */
  private static final MgwTibrvIFields_T _MgwTibrvIFields_TFactory = new MgwTibrvIFields_T();

  public static ORADataFactory getORADataFactory()
  { return _MgwTibrvIFields_TFactory; }
  
  public MgwTibrvIFields_T()
  { this((MgwTibrvIField_T [])null); }
  public MgwTibrvIFields_T(MgwTibrvIField_T [] a)
  {
    _array = new MutableArray(2002, a, MgwTibrvIField_T.getORADataFactory()); 
  }
  
  public Datum toDatum(Connection c) throws SQLException
  {
    return _array.toDatum(c, _SQL_NAME);
  }
  
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // A null datum gives null. Otherwise it must be an ARRAY or the cast fails, and sqlType is not
    // checked.
    if(d == null) return null;
    MgwTibrvIFields_T a = new MgwTibrvIFields_T();
    // Uses the same element factory as the constructor, so fetched elements also come back as
    // MgwTibrvIField_T.
    a._array = new MutableArray(2002, (ARRAY) d, MgwTibrvIField_T.getORADataFactory());
    return a;
  }
  
  public int length() throws SQLException
  { return _array.length(); }

  public int getBaseType() throws SQLException
  { return _array.getBaseType(); }
  
  public String getBaseTypeName() throws SQLException
  { return _array.getBaseTypeName(); }
  
  public ArrayDescriptor getDescriptor() throws SQLException
  { return _array.getDescriptor(); }
  
  public MgwTibrvIField_T[] getArray() throws SQLException
  { return (MgwTibrvIField_T[]) _array.getObjectArray(new MgwTibrvIField_T[_array.length()]); }
  
  public MgwTibrvIField_T[] getArray(long index, int count) throws SQLException
  { return (MgwTibrvIField_T[]) _array.getObjectArray(index, new MgwTibrvIField_T[_array.sliceLength(index, count)]); }
  
  public void setArray(MgwTibrvIField_T[] a) throws SQLException
  { _array.setObjectArray(a); }
  
  public void setArray(MgwTibrvIField_T[] a, long index) throws SQLException
  { _array.setObjectArray(a, index); }
  
  public MgwTibrvIField_T getElement(long index) throws SQLException
  { return (MgwTibrvIField_T) _array.getObjectElement(index); }
  
  public void setElement(MgwTibrvIField_T a, long index) throws SQLException
  { _array.setObjectElement(a, index); }
  
}
