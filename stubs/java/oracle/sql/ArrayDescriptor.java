// Stand-in for oracle.sql.ArrayDescriptor: only names a collection type; the code never calls
// anything on it.
package oracle.sql;

public class ArrayDescriptor
{
  private final String sqlName;

  public ArrayDescriptor(String sqlName)
  {
    this.sqlName = sqlName;
  }

  public String getName()
  {
    return sqlName;
  }
}
