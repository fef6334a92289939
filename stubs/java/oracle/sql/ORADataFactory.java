// Stand-in for oracle.sql.ORADataFactory: builds a project object from an SQL value read through
// the stand-in statements (getORAData) or from an attribute of a MutableStruct/MutableArray.
package oracle.sql;

import java.sql.SQLException;

public interface ORADataFactory
{
  ORAData create(Datum datum, int sqlType) throws SQLException;
}
