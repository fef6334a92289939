// Stand-in for oracle.sql.BLOB: the bytes of a PostgreSQL bytea value held in memory. A temporary
// BLOB lives only in this object until it is bound (as bytea) in a statement.
package oracle.sql;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;

public class BLOB extends Datum
{
  public static final int DURATION_SESSION = 10;
  public static final int MODE_READONLY = 0;

  private ByteArrayOutputStream data = new ByteArrayOutputStream();
  private final boolean temporary;
  private boolean freed;

  public BLOB(byte[] bytes, boolean temporary)
  {
    this.temporary = temporary;
    if (bytes != null)
    {
      data.write(bytes, 0, bytes.length);
    }
  }

  public static BLOB createTemporary(Connection connection, boolean cache, int duration)
    throws SQLException
  {
    return new BLOB(null, true);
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
    return data.size();
  }

  /** pos counts from 1, as in java.sql.Blob. */
  public byte[] getBytes(long pos, int length) throws SQLException
  {
    byte[] all = getBytes();
    int from = (int) Math.min(Math.max(pos - 1, 0), all.length);
    int to = (int) Math.min((long) from + Math.max(length, 0), all.length);
    return java.util.Arrays.copyOfRange(all, from, to);
  }

  /** Writes from the start; the old content is replaced. */
  public OutputStream getBinaryOutputStream() throws SQLException
  {
    checkOpen();
    data.reset();
    return data;
  }

  /** The whole content, used when the stand-in binds the value. */
  public byte[] getBytes() throws SQLException
  {
    checkOpen();
    return data.toByteArray();
  }

  private void checkOpen() throws SQLException
  {
    if (freed)
    {
      throw new SQLException("ORA-22275: invalid LOB locator specified (temporary BLOB freed)", "99999", 22275);
    }
  }
}
