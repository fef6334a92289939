// Stand-in for oracle.jdbc.OracleCallableStatement: the type of the statements that run the
// PL/SQL blocks of the code against PostgreSQL functions (see StandInCall), with the vendor
// members the code calls.
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public interface OracleCallableStatement extends CallableStatement, OraclePreparedStatement
{
  /** The OUT value at index, built by factory.create(STRUCT or ARRAY, registered type). */
  ORAData getORAData(int index, ORADataFactory factory) throws SQLException;

  BLOB getBLOB(int index) throws SQLException;

  CLOB getCLOB(int index) throws SQLException;
}
