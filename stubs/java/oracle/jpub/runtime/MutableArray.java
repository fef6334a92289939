// Stand-in for oracle.jpub.runtime.MutableArray: the element store behind the generated
// collection classes. Elements are kept in an array; indexes count from 0, as the callers
// (getElement(i) for i in 0..length()-1) use them.
package oracle.jpub.runtime;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.PgValues;

public class MutableArray
{
  private final int baseType;
  private final ORADataFactory factory;
  private Object[] elements;
  private boolean[] converted;
  private String sqlName;

  public MutableArray(int baseType, Object[] elements, ORADataFactory factory)
  {
    this.baseType = baseType;
    this.factory = factory;
    setObjectArray(elements);
  }

  public MutableArray(int baseType, ARRAY array, ORADataFactory factory)
  {
    this.baseType = baseType;
    this.factory = factory;
    if (array != null)
    {
      Object[] raw = array.getArray();
      this.elements = raw == null ? null : raw.clone();
      this.converted = raw == null ? null : new boolean[raw.length];
      this.sqlName = array.getSQLTypeName();
    }
  }

  public int length() throws SQLException
  {
    return elements == null ? 0 : elements.length;
  }

  public int getBaseType() throws SQLException
  {
    return baseType;
  }

  /**
   * Only codes 2, 12 and 4 get a name here, and every other code, including the 1, 3, 91 and 93
   * that newArray handles, gives null; the Oracle class reports the element type name of the
   * collection's own SQL type instead.
   */
  public String getBaseTypeName() throws SQLException
  {
    switch (baseType)
    {
      case 2:
        return "NUMBER";
      case 12:
        return "VARCHAR2";
      case 4:
        return "INTEGER";
      default:
        return null;
    }
  }

  public ArrayDescriptor getDescriptor() throws SQLException
  {
    return new ArrayDescriptor(sqlName);
  }

  public Object getObjectElement(long index) throws SQLException
  {
    int i = checkIndex(index);
    if (!converted[i])
    {
      elements[i] = PgValues.toJava(elements[i], baseType, factory);
      converted[i] = true;
    }
    return elements[i];
  }

  /** All elements, in an array of the base type's Java class (BigDecimal[] for NUMBER, ...). */
  public Object[] getObjectArray() throws SQLException
  {
    return getObjectArray(0, newArray(length()));
  }

  public Object[] getObjectArray(Object[] target) throws SQLException
  {
    return getObjectArray(0, target);
  }

  public Object[] getObjectArray(long index, Object[] target) throws SQLException
  {
    for (int i = 0; i < target.length && index + i < length(); i++)
    {
      target[i] = getObjectElement(index + i);
    }
    return target;
  }

  public Object[] getObjectArray(long index, int count) throws SQLException
  {
    return getObjectArray(index, newArray(sliceLength(index, count)));
  }

  public int sliceLength(long index, int count) throws SQLException
  {
    return (int) Math.max(0, Math.min((long) count, length() - index));
  }

  public void setObjectArray(Object[] a)
  {
    if (a == null)
    {
      elements = null;
      converted = null;
    }
    else
    {
      elements = Arrays.copyOf(a, a.length, Object[].class);
      converted = new boolean[a.length];
      Arrays.fill(converted, true);
    }
  }

  public void setObjectArray(Object[] a, long index) throws SQLException
  {
    for (int i = 0; i < a.length; i++)
    {
      setObjectElement(a[i], index + i);
    }
  }

  public void setObjectElement(Object value, long index) throws SQLException
  {
    if (index < 0)
    {
      throw new SQLException("stand-in: negative collection index " + index);
    }
    int n = length();
    if (index >= n)
    {
      elements = elements == null ? new Object[(int) index + 1] : Arrays.copyOf(elements, (int) index + 1);
      converted = converted == null ? new boolean[(int) index + 1] : Arrays.copyOf(converted, (int) index + 1);
      Arrays.fill(converted, n, converted.length, true);
    }
    elements[(int) index] = value;
    converted[(int) index] = true;
  }

  /** Builds the ARRAY that a statement binds; null for a null collection. */
  public Datum toDatum(Connection c, String sqlName) throws SQLException
  {
    if (elements == null)
    {
      return null;
    }
    Object[] out = new Object[elements.length];
    for (int i = 0; i < elements.length; i++)
    {
      Object v = elements[i];
      out[i] = v instanceof ORAData ? ((ORAData) v).toDatum(c) : v;
    }
    // The ARRAY is built straight from sqlName with no lookup on the connection, so an unknown or
    // misspelt collection name is not caught here; the Oracle driver's ARRAY is built from an
    // ArrayDescriptor resolved against the database, where such a name fails.
    return new ARRAY(sqlName, baseType, out, c);
  }

  private int checkIndex(long index) throws SQLException
  {
    if (index < 0 || index >= length())
    {
      throw new SQLException("stand-in: collection index " + index + " out of range 0.." + (length() - 1));
    }
    return (int) index;
  }

  private Object[] newArray(int n)
  {
    switch (baseType)
    {
      case 2:
      case 3:
        return new BigDecimal[n];
      case 12:
      case 1:
        return new String[n];
      case 4:
        return new Integer[n];
      case 91:
      case 93:
        return new Timestamp[n];
      case -2:
      case -3:
        return new byte[n][];
      default:
        return new Object[n];
    }
  }
}
