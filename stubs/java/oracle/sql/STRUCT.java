// Stand-in for oracle.sql.STRUCT: the value of an SQL object type (a PostgreSQL composite in
// schema sys) held by position. Values read from PostgreSQL come as JSON and keep the attribute
// names; values built by MutableStruct.toDatum carry the type name instead.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class STRUCT extends Datum
{
  private final String sqlName;
  private final String[] names;
  private final Object[] values;
  private final Connection connection;

  /**
   * sqlName is the Oracle type name such as "SYS.MGW_NOTIF_MSG" (null when unknown); names are
   * the attribute names (null when unknown); values hold Java values, STRUCT, ARRAY, BLOB, CLOB,
   * or the plain JSON values (String, BigDecimal, Boolean) still to be converted.
   */
  public STRUCT(String sqlName, String[] names, Object[] values, Connection connection)
  {
    this.sqlName = sqlName;
    this.names = names;
    this.values = values;
    this.connection = connection;
  }

  public Connection getJavaSqlConnection() throws SQLException
  {
    return connection;
  }

  public String getSQLTypeName()
  {
    return sqlName;
  }

  public String[] getAttributeNames()
  {
    return names;
  }

  public Object[] getAttributes()
  {
    return values;
  }

  public String toString()
  {
    return "STRUCT(" + sqlName + ")" + java.util.Arrays.toString(values);
  }
}
