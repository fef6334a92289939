// Stand-in for oracle.sql.Datum: the common base of the SQL values the stand-in driver hands to
// ORADataFactory.create (STRUCT, ARRAY, BLOB, CLOB).
package oracle.sql;

public abstract class Datum
{
}
