// Stand-in for oracle.sql.ARRAY: the value of an SQL collection type. In PostgreSQL a collection
// is an array of its element type; here it is an Object[] of elements.
package oracle.sql;

import java.sql.Connection;

public class ARRAY extends Datum
{
  private final String sqlName;
  private final int baseType;
  private final Object[] elements;
  private final Connection connection;

  /**
   * sqlName is the Oracle collection name (null when read from PostgreSQL); baseType the
   * java.sql.Types code of the elements (0 when unknown).
   */
  public ARRAY(String sqlName, int baseType, Object[] elements, Connection connection)
  {
    this.sqlName = sqlName;
    this.baseType = baseType;
    this.elements = elements;
    this.connection = connection;
  }

  public String getSQLTypeName()
  {
    return sqlName;
  }

  public int getBaseType()
  {
    return baseType;
  }

  public Object[] getArray()
  {
    return elements;
  }

  public Connection getJavaSqlConnection()
  {
    return connection;
  }

  public String toString()
  {
    return "ARRAY(" + sqlName + ")" + java.util.Arrays.toString(elements);
  }
}
