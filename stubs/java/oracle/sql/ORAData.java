// Stand-in for oracle.sql.ORAData: a Java object that turns itself into an SQL value (STRUCT or
// ARRAY) for binding through the stand-in statements.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public interface ORAData
{
  Datum toDatum(Connection connection) throws SQLException;
}
