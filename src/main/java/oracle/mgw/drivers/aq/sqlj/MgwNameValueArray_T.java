/*
 * Wraps the database collection SYS.MGW_NAME_VALUE_ARRAY_T as an array of MgwNameValue_T held in a
 * MutableArray. Elements have base type 2002 (STRUCT) and convert through the MgwNameValue_T
 * factory in both directions. toDatum sends the array back under _SQL_NAME, and the shared factory
 * builds wrappers from ARRAY values the driver returns.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jpub.runtime.MutableArray;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public class MgwNameValueArray_T implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_NAME_VALUE_ARRAY_T";
  public static final int _SQL_TYPECODE = 2003;
  MutableArray _array;

  private static final MgwNameValueArray_T _MgwNameValueArray_TFactory = new MgwNameValueArray_T();

  public static ORADataFactory getORADataFactory()
  { return _MgwNameValueArray_TFactory; }
  /* constructor */
  public MgwNameValueArray_T()
  {
    // Starts with a null element array; create later replaces the whole MutableArray.
    this(( MgwNameValue_T [])null);
  }
  public MgwNameValueArray_T( MgwNameValue_T[] a)
  {
    _array = new MutableArray(2002, a, MgwNameValue_T.getORADataFactory()
    );
  }
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  {
    return _array.toDatum(c, _SQL_NAME);
  }
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    // The next line discards the MutableArray built by this default constructor; d must be an
    // ARRAY or the cast throws.
    MgwNameValueArray_T a = new MgwNameValueArray_T();
    a._array = new MutableArray(2002, (ARRAY) d, MgwNameValue_T.getORADataFactory()
    );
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
  /* array accessor methods */
  public MgwNameValue_T[] getArray() throws SQLException
  {
    // Passes a typed array sized to length() so the result can be cast to MgwNameValue_T[].
    return (MgwNameValue_T[]) _array.getObjectArray(
      new MgwNameValue_T[_array.length()]);
  }
  public MgwNameValue_T[] getArray(long index, int count) throws SQLException
  {
    // sliceLength sets the size of the typed buffer for the slice that starts at index.
    return (MgwNameValue_T[]) _array.getObjectArray(
      index, new MgwNameValue_T[_array.sliceLength(index, count)]);
  }
  public void setArray(MgwNameValue_T[] a) throws SQLException
  { _array.setObjectArray(a); }
  public void setArray(MgwNameValue_T[] a, long index) throws SQLException
  { _array.setObjectArray(a, index); }
  public MgwNameValue_T getElement(long index) throws SQLException
  {
    return (MgwNameValue_T) _array.getObjectElement(index);
  }
  public void setElement(MgwNameValue_T a, long index) throws SQLException
  { _array.setObjectElement(a, index); }

}
