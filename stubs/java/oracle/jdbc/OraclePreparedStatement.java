// Stand-in for oracle.jdbc.OraclePreparedStatement: the statement type of the stand-in driver,
// with the two vendor members the code calls.
package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.sql.ORAData;

public interface OraclePreparedStatement extends PreparedStatement
{
  void setORAData(int index, ORAData value) throws SQLException;

  /** Accepted and ignored: the stand-in caches no statements. */
  void setDisableStmtCaching(boolean disable);
}
