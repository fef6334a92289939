// Stand-in for oracle.jdbc.OracleTypes: the type codes the code uses, equal to the java.sql.Types
// codes they are mixed with (RAW is BINARY).
package oracle.jdbc;

public class OracleTypes
{
  public static final int NUMERIC = 2;
  public static final int INTEGER = 4;
  public static final int VARCHAR = 12;
  public static final int DATE = 91;
  public static final int BINARY = -2;
  public static final int RAW = -2;
  public static final int VARBINARY = -3;
  public static final int STRUCT = 2002;
  public static final int ARRAY = 2003;
  public static final int BLOB = 2004;
  public static final int CLOB = 2005;
}
