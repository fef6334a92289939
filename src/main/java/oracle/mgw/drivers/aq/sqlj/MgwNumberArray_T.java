/*
 * Wraps the database collection SYS.MGW_NUMBER_ARRAY_T as BigDecimal elements in a MutableArray of
 * base type 2 (NUMERIC). Elements are plain numbers, so no element factory is given. toDatum sends
 * the array back under _SQL_NAME, and the shared factory builds wrappers from ARRAY values.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jpub.runtime.MutableArray;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public class MgwNumberArray_T implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_NUMBER_ARRAY_T";
  public static final int _SQL_TYPECODE = 2003;
  MutableArray _array;

  private static final MgwNumberArray_T _MgwNumberArray_TFactory = new MgwNumberArray_T();

  public static ORADataFactory getORADataFactory()
  { return _MgwNumberArray_TFactory; }
  /* constructor */
  public MgwNumberArray_T()
  {
    this(( BigDecimal [])null);
  }
  /**
   * The null factory argument leaves elements as scalar numbers; no element wrapper is built.
   */
  public MgwNumberArray_T( BigDecimal[] a)
  { _array = new MutableArray(2, a, null); }
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  { return _array.toDatum(c, _SQL_NAME); }
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  { 
    if (d == null) return null;
    MgwNumberArray_T a = new MgwNumberArray_T();
    // Replaces the empty array built by the default constructor with one over d, which must be an
    // ARRAY.
    a._array = new MutableArray(2, (ARRAY) d, null); 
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
  public BigDecimal[] getArray() throws SQLException
  { return (BigDecimal[]) _array.getObjectArray(); }
  /**
   * Both getArray overloads call getObjectArray without a typed buffer and cast the result
   * straight to BigDecimal[]. This ranged form passes index and count through unchanged.
   */
  public BigDecimal[] getArray(long index, int count) throws SQLException
  { return (BigDecimal[]) _array.getObjectArray(index, count); }
  public void setArray(BigDecimal[] a) throws SQLException
  { _array.setObjectArray(a); }
  public void setArray(BigDecimal[] a, long index) throws SQLException
  { _array.setObjectArray(a, index); }
  public BigDecimal getElement(long index) throws SQLException
  { return (BigDecimal) _array.getObjectElement(index); }
  public void setElement(BigDecimal a, long index) throws SQLException
  { _array.setObjectElement(a, index); }

}
