// Stand-in for oracle.sql.CLOB: the characters of a PostgreSQL text value held in memory. A
// temporary CLOB lives only in this object until it is bound (as text) in a statement.
package oracle.sql;

import java.io.StringWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;

public class CLOB extends Datum
{
  public static final int DURATION_SESSION = 10;
  public static final int MODE_READONLY = 0;

  private StringWriter data = new StringWriter();
  private final boolean temporary;
  private boolean freed;

  public CLOB(String text, boolean temporary)
  {
    this.temporary = temporary;
    if (text != null)
    {
      data.write(text);
    }
  }

  public static CLOB createTemporary(Connection connection, boolean cache, int duration)
    throws SQLException
  {
    return new CLOB(null, true);
  }

  public void freeTemporary() throws SQLException
  {
    checkOpen();
    freed = true;
    data = null;
  }

  public boolean isTemporary() throws SQLException
  {
    return temporary;
  }

  public void open(int mode) throws SQLException
  {
    checkOpen();
  }

  public void close() throws SQLException
  {
    checkOpen();
  }

  public long length() throws SQLException
  {
    checkOpen();
    return data.getBuffer().length();
  }

  /** pos counts from 1, as in java.sql.Clob. */
  public String getSubString(long pos, int length) throws SQLException
  {
    String all = stringValue();
    int from = (int) Math.min(Math.max(pos - 1, 0), all.length());
    int to = (int) Math.min((long) from + Math.max(length, 0), all.length());
    return all.substring(from, to);
  }

  /** Writes from the start; the old content is replaced. */
  public Writer getCharacterOutputStream() throws SQLException
  {
    checkOpen();
    data.getBuffer().setLength(0);
    return data;
  }

  /** The whole content, used when the stand-in binds the value. */
  public String stringValue() throws SQLException
  {
    checkOpen();
    return data.toString();
  }

  private void checkOpen() throws SQLException
  {
    if (freed)
    {
      throw new SQLException("ORA-22275: invalid LOB locator specified (temporary CLOB freed)", "99999", 22275);
    }
  }
}
