// Stand-in for oracle.jpub.runtime.MutableStruct: the attribute store behind the generated
// object-type classes (admin/sqlj, drivers/aq/sqlj). Attributes are kept by position; values read
// from the database are converted to the Java type of their _sqlType code on first access.
package oracle.jpub.runtime;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.PgValues;
import oracle.sql.STRUCT;

public class MutableStruct
{
  private final Object[] values;
  private final boolean[] converted;
  private final int[] sqlTypes;
  private final ORADataFactory[] factories;
  private final String[] names;
  private final Connection connection;

  public MutableStruct(Object[] values, int[] sqlTypes, ORADataFactory[] factories)
  {
    this.values = values;
    this.converted = new boolean[values.length];
    java.util.Arrays.fill(converted, true);
    this.sqlTypes = sqlTypes;
    this.factories = factories;
    this.names = null;
    this.connection = null;
  }

  public MutableStruct(STRUCT struct, int[] sqlTypes, ORADataFactory[] factories)
  {
    Object[] raw = struct.getAttributes();
    this.values = new Object[sqlTypes.length];
    System.arraycopy(raw, 0, values, 0, Math.min(raw.length, values.length));
    this.converted = new boolean[values.length];
    this.sqlTypes = sqlTypes;
    this.factories = factories;
    String[] n = struct.getAttributeNames();
    this.names = n != null && n.length == values.length ? n : null;
    this.connection = getConnection(struct);
  }

  private static Connection getConnection(STRUCT struct)
  {
    try
    {
      return struct.getJavaSqlConnection();
    }
    catch (SQLException e)
    {
      return null;
    }
  }

  public Object getAttribute(int index) throws SQLException
  {
    if (!converted[index])
    {
      values[index] = PgValues.toJava(values[index], sqlTypes[index], factories[index]);
      converted[index] = true;
    }
    return values[index];
  }

  /** The attribute as an SQL value: BLOB/CLOB for codes 2004/2005, STRUCT/ARRAY for objects. */
  public Datum getOracleAttribute(int index) throws SQLException
  {
    Object v = converted[index] ? values[index] : PgValues.toJava(values[index], sqlTypes[index], null);
    if (v instanceof ORAData)
    {
      return ((ORAData) v).toDatum(connection);
    }
    if (v != null && !(v instanceof Datum))
    {
      throw new SQLException("stand-in: attribute " + index + " is not an SQL value: " + v);
    }
    return (Datum) v;
  }

  public void setAttribute(int index, Object value) throws SQLException
  {
    values[index] = value;
    converted[index] = true;
  }

  public void setOracleAttribute(int index, Datum value) throws SQLException
  {
    setAttribute(index, value);
  }

  /** Builds the STRUCT that a statement binds; nested objects become STRUCT/ARRAY values. */
  public Datum toDatum(Connection c, String sqlName) throws SQLException
  {
    Object[] out = new Object[values.length];
    for (int i = 0; i < values.length; i++)
    {
      Object v = values[i];
      out[i] = v instanceof ORAData ? ((ORAData) v).toDatum(c) : v;
    }
    return new STRUCT(sqlName, names, out, c);
  }
}
