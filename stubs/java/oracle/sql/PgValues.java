// Part of the stand-in for the oracle.sql package (no vendor counterpart): the JSON form in which
// STRUCT, ARRAY and scalar values cross between the stand-in statements and PostgreSQL (to_json
// on the way out, json_populate_record on the way in), and the conversion of those values to the
// Java types the code expects for each java.sql.Types code.
package oracle.sql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;

public final class PgValues
{
  /** Looks up the attribute names of a composite type, for STRUCTs that carry only a type name. */
  public interface Names
  {
    String[] of(String sqlName) throws SQLException;
  }

  private PgValues()
  {
  }

  // ---------------------------------------------------------------- conversion

  /**
   * Converts a value read from PostgreSQL (or held in a STRUCT/ARRAY) to the Java type of the
   * given java.sql.Types code: 12 String, 4 Integer, 2 BigDecimal, 91/93 Timestamp, -2/-3 byte[],
   * 2004 BLOB, 2005 CLOB, 2002/2003 the factory's object (or the STRUCT/ARRAY itself).
   */
  public static Object toJava(Object raw, int sqlType, ORADataFactory factory) throws SQLException
  {
    if (raw == null)
    {
      return null;
    }
    switch (sqlType)
    {
      case 2002:
      case 2003:
        if (factory == null || raw instanceof ORAData)
        {
          return raw;
        }
        if (!(raw instanceof Datum))
        {
          throw new SQLException("stand-in: value " + raw + " is not an object or collection");
        }
        return factory.create((Datum) raw, sqlType);
      case 1:
      case 12:
      case -1:
      case -9:
        if (raw instanceof CLOB)
        {
          return ((CLOB) raw).stringValue();
        }
        return raw instanceof BigDecimal ? ((BigDecimal) raw).toPlainString() : raw.toString();
      case 4:
      case 5:
      case -6:
        if (raw instanceof Integer)
        {
          return raw;
        }
        return Integer.valueOf(toBigDecimal(raw).intValue());
      case -5:
        return Long.valueOf(toBigDecimal(raw).longValue());
      case 2:
      case 3:
      case 6:
      case 7:
      case 8:
        return toBigDecimal(raw);
      case 91:
      case 92:
      case 93:
        return toTimestamp(raw);
      case -2:
      case -3:
      case -4:
        return toBytes(raw);
      case 2004:
        return raw instanceof BLOB ? raw : new BLOB(toBytes(raw), false);
      case 2005:
        return raw instanceof CLOB ? raw : new CLOB(raw.toString(), false);
      case 16:
      case -7:
        return raw instanceof Boolean ? raw : Boolean.valueOf(raw.toString());
      default:
        return raw;
    }
  }

  public static BigDecimal toBigDecimal(Object raw) throws SQLException
  {
    if (raw == null || raw instanceof BigDecimal)
    {
      return (BigDecimal) raw;
    }
    try
    {
      return new BigDecimal(raw.toString().trim());
    }
    catch (NumberFormatException e)
    {
      throw new SQLException("ORA-01722: invalid number: " + raw, "22018", 1722);
    }
  }

  public static Timestamp toTimestamp(Object raw) throws SQLException
  {
    if (raw == null || raw instanceof Timestamp)
    {
      return (Timestamp) raw;
    }
    if (raw instanceof java.util.Date)
    {
      return new Timestamp(((java.util.Date) raw).getTime());
    }
    String s = raw.toString().trim().replace(' ', 'T');
    try
    {
      if (s.length() == 10)
      {
        return Timestamp.valueOf(LocalDate.parse(s).atStartOfDay());
      }
      if (s.endsWith("Z") || s.matches(".*T.*[+-]\\d\\d(:?\\d\\d)?$"))
      {
        if (s.matches(".*[+-]\\d\\d$"))
        {
          s = s + ":00";
        }
        return Timestamp.from(OffsetDateTime.parse(s).toInstant());
      }
      return Timestamp.valueOf(LocalDateTime.parse(s));
    }
    catch (RuntimeException e)
    {
      throw new SQLException("stand-in: not a timestamp: " + raw);
    }
  }

  public static byte[] toBytes(Object raw) throws SQLException
  {
    if (raw == null || raw instanceof byte[])
    {
      return (byte[]) raw;
    }
    if (raw instanceof BLOB)
    {
      return ((BLOB) raw).getBytes();
    }
    String s = raw.toString();
    if (!s.startsWith("\\x"))
    {
      throw new SQLException("stand-in: not a bytea value in hex form: " + s);
    }
    int n = (s.length() - 2) / 2;
    byte[] b = new byte[n];
    for (int i = 0; i < n; i++)
    {
      b[i] = (byte) Integer.parseInt(s.substring(2 + 2 * i, 4 + 2 * i), 16);
    }
    return b;
  }

  public static String hex(byte[] b)
  {
    StringBuilder sb = new StringBuilder(2 + 2 * b.length).append("\\x");
    for (byte x : b)
    {
      sb.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
    }
    return sb.toString();
  }

  /** "SYS.MGW_NOTIF_MSG" -> "sys.mgw_notif_msg"; a name without schema goes to schema sys. */
  public static String pgTypeName(String sqlName)
  {
    String n = sqlName.trim().toLowerCase();
    return n.indexOf('.') < 0 ? "sys." + n : n;
  }

  // ---------------------------------------------------------------- writing

  /** Writes a value as JSON; composites as objects named by attribute, collections as arrays. */
  public static String write(Object value, Names names, Connection connection) throws SQLException
  {
    StringBuilder sb = new StringBuilder();
    write(value, names, connection, sb);
    return sb.toString();
  }

  private static void write(Object v, Names names, Connection c, StringBuilder sb) throws SQLException
  {
    if (v == null)
    {
      sb.append("null");
    }
    else if (v instanceof ORAData)
    {
      write(((ORAData) v).toDatum(c), names, c, sb);
    }
    else if (v instanceof STRUCT)
    {
      STRUCT s = (STRUCT) v;
      Object[] vals = s.getAttributes();
      String[] attrNames = s.getAttributeNames();
      if (attrNames == null)
      {
        if (s.getSQLTypeName() == null)
        {
          throw new SQLException("stand-in: object value without type name or attribute names");
        }
        attrNames = names.of(s.getSQLTypeName());
      }
      if (vals.length > attrNames.length)
      {
        throw new SQLException("stand-in: type " + s.getSQLTypeName() + " has " + attrNames.length
          + " attributes in the database, the Java side has " + vals.length);
      }
      sb.append('{');
      for (int i = 0; i < vals.length; i++)
      {
        if (i > 0)
        {
          sb.append(',');
        }
        quote(attrNames[i], sb);
        sb.append(':');
        write(vals[i], names, c, sb);
      }
      sb.append('}');
    }
    else if (v instanceof ARRAY || v instanceof Object[])
    {
      Object[] elems = v instanceof ARRAY ? ((ARRAY) v).getArray() : (Object[]) v;
      sb.append('[');
      for (int i = 0; i < elems.length; i++)
      {
        if (i > 0)
        {
          sb.append(',');
        }
        write(elems[i], names, c, sb);
      }
      sb.append(']');
    }
    else if (v instanceof byte[])
    {
      quote(hex((byte[]) v), sb);
    }
    else if (v instanceof BLOB)
    {
      quote(hex(((BLOB) v).getBytes()), sb);
    }
    else if (v instanceof CLOB)
    {
      quote(((CLOB) v).stringValue(), sb);
    }
    else if (v instanceof Timestamp)
    {
      quote(((Timestamp) v).toLocalDateTime().toString(), sb);
    }
    else if (v instanceof java.util.Date)
    {
      quote(new Timestamp(((java.util.Date) v).getTime()).toLocalDateTime().toString(), sb);
    }
    else if (v instanceof BigDecimal)
    {
      sb.append(((BigDecimal) v).toPlainString());
    }
    else if (v instanceof Number || v instanceof Boolean)
    {
      sb.append(v);
    }
    else
    {
      quote(v.toString(), sb);
    }
  }

  private static void quote(String s, StringBuilder sb)
  {
    sb.append('"');
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '"' || c == '\\')
      {
        sb.append('\\').append(c);
      }
      else if (c < 0x20)
      {
        sb.append(String.format("\\u%04x", (int) c));
      }
      else
      {
        sb.append(c);
      }
    }
    sb.append('"');
  }

  // ---------------------------------------------------------------- reading

  /**
   * Reads JSON as written by PostgreSQL's to_json: objects become STRUCTs (names and order
   * kept), arrays ARRAYs, numbers BigDecimal, strings String, true/false Boolean.
   */
  public static Object parse(String text, Connection connection) throws SQLException
  {
    if (text == null)
    {
      return null;
    }
    Reader r = new Reader(text, connection);
    Object v = r.value();
    r.skipSpace();
    if (r.pos != text.length())
    {
      throw r.error();
    }
    return v;
  }

  private static final class Reader
  {
    private final String s;
    private final Connection connection;
    private int pos;

    Reader(String s, Connection connection)
    {
      this.s = s;
      this.connection = connection;
    }

    SQLException error()
    {
      return new SQLException("stand-in: bad JSON at " + pos + ": " + s);
    }

    void skipSpace()
    {
      while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
      {
        pos++;
      }
    }

    char next() throws SQLException
    {
      skipSpace();
      if (pos >= s.length())
      {
        throw error();
      }
      return s.charAt(pos);
    }

    void expect(char c) throws SQLException
    {
      if (next() != c)
      {
        throw error();
      }
      pos++;
    }

    Object value() throws SQLException
    {
      char c = next();
      if (c == '{')
      {
        pos++;
        List<String> names = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        if (next() == '}')
        {
          pos++;
        }
        else
        {
          while (true)
          {
            if (next() != '"')
            {
              throw error();
            }
            names.add(string());
            expect(':');
            values.add(value());
            if (next() == ',')
            {
              pos++;
              continue;
            }
            expect('}');
            break;
          }
        }
        return new STRUCT(null, names.toArray(new String[0]), values.toArray(), connection);
      }
      if (c == '[')
      {
        pos++;
        List<Object> values = new ArrayList<Object>();
        if (next() == ']')
        {
          pos++;
        }
        else
        {
          while (true)
          {
            values.add(value());
            if (next() == ',')
            {
              pos++;
              continue;
            }
            expect(']');
            break;
          }
        }
        return new ARRAY(null, 0, values.toArray(), connection);
      }
      if (c == '"')
      {
        return string();
      }
      if (s.startsWith("null", pos))
      {
        pos += 4;
        return null;
      }
      if (s.startsWith("true", pos))
      {
        pos += 4;
        return Boolean.TRUE;
      }
      if (s.startsWith("false", pos))
      {
        pos += 5;
        return Boolean.FALSE;
      }
      int start = pos;
      while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0)
      {
        pos++;
      }
      if (start == pos)
      {
        throw error();
      }
      return new BigDecimal(s.substring(start, pos));
    }

    String string() throws SQLException
    {
      expect('"');
      StringBuilder sb = new StringBuilder();
      while (true)
      {
        if (pos >= s.length())
        {
          throw error();
        }
        char c = s.charAt(pos++);
        if (c == '"')
        {
          return sb.toString();
        }
        if (c != '\\')
        {
          sb.append(c);
          continue;
        }
        char e = s.charAt(pos++);
        switch (e)
        {
          case 'b':
            sb.append('\b');
            break;
          case 'f':
            sb.append('\f');
            break;
          case 'n':
            sb.append('\n');
            break;
          case 'r':
            sb.append('\r');
            break;
          case 't':
            sb.append('\t');
            break;
          case 'u':
            sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
            pos += 4;
            break;
          default:
            sb.append(e);
        }
      }
    }
  }
}
