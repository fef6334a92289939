// Part of the stand-in for oracle.jdbc (no vendor counterpart): what an OracleCallableStatement of
// the stand-in driver does. It reads the PL/SQL block shapes that the code sends and runs each call
// in it as a PostgreSQL function:
//   begin ? := pkg.f(?, ...); end;       begin pkg.p(?, ...); end;       {call pkg.p(?, ...)}
//   BEGIN :1 := SYS.PKG.F(:2, ...); END;  several such calls in one block; named arguments (x => ?)
//   the one declare-block of AdminUtil.primeConnection (fixed translation).
// [SYS.]PKG.NAME becomes pkg.name. Arguments that are only registered OUT are left out of the call;
// the call runs as "select to_json(pkg.name(in-args))", and the JSON holds the one OUT value, or
// an object with the OUT values in order (function result first) when there are several. Object
// values go in as json_populate_record(null::sys.type, json) and come back as JSON objects.
// The vendor's AQ subscriber administration (sys.mgw_aqdriver.add_queue_subscriber,
// remove_queue_subscriber, alter_subscriber_rule) commits like DDL; a PostgreSQL function cannot,
// so the stand-in commits the connection after these calls.
package oracle.jdbc;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sql.ARRAY;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.PgValues;
import oracle.sql.STRUCT;

final class StandInCall
{
  private static final Pattern ESCAPE_CALL =
    Pattern.compile("(?is)^\\{\\s*(?:(\\?)\\s*=\\s*)?call\\s+(.*?)\\s*\\}$");
  private static final Pattern BLOCK = Pattern.compile("(?is)^begin\\s+(.*?)\\s*end\\s*;?$");
  private static final Pattern ASSIGN = Pattern.compile("(?s)^(\\?|:\\d+)\\s*:=\\s*(.*)$");
  private static final Pattern CALL =
    Pattern.compile("(?s)^([A-Za-z_][\\w$#]*(?:\\s*\\.\\s*[A-Za-z_][\\w$#]*)*)\\s*(?:\\((.*)\\))?$");
  private static final Pattern NAMED = Pattern.compile("(?s)^([A-Za-z_][\\w$#]*)\\s*=>\\s*(.*)$");
  private static final Pattern PLACEHOLDER = Pattern.compile("^(\\?|:\\d+)$");

  /** AdminUtil.primeConnection builds a test message from a local collection variable. */
  private static final String PRIME_CALL = "mgw_notif_msg.construct(1, null, "
    + "array[mgw_notif_element.construct_str('test_element', 'test_value')])";

  private static final String ATTRIBUTE_NAMES = "select a.attname from pg_attribute a"
    + " join pg_type t on t.typrelid = a.attrelid"
    + " where t.oid = to_regtype(?) and a.attnum > 0 and not a.attisdropped order by a.attnum";
  private static final Map<String, String[]> ATTRIBUTES = new ConcurrentHashMap<String, String[]>();

  /** Calls that commit, as the vendor's AQ administration does. */
  private static final java.util.Set<String> COMMITTING = java.util.Set.of(
    "mgw_aqdriver.add_queue_subscriber", "mgw_aqdriver.remove_queue_subscriber",
    "mgw_aqdriver.alter_subscriber_rule");

  /** One argument: a bind (param > 0) or literal text, maybe named. */
  private static final class Arg
  {
    String name;
    int param;
    String literal;
  }

  /** One call of the block: [result :=] function(args), or a fixed PostgreSQL expression. */
  private static final class Call
  {
    int result;
    String function;
    String fixed;
    final List<Arg> args = new ArrayList<Arg>();
  }

  private interface Binder
  {
    void bind(PreparedStatement ps, int index) throws SQLException;
  }

  /** An IN value: the SQL expression for it and how to bind its one "?" (none if binder null). */
  private static final class In
  {
    final String expr;
    final Binder binder;

    In(String expr, Binder binder)
    {
      this.expr = expr;
      this.binder = binder;
    }
  }

  private static final class Out
  {
    final int type;
    final String typeName;

    Out(int type, String typeName)
    {
      this.type = type;
      this.typeName = typeName;
    }
  }

  private final OracleConnection conn;
  private final Connection pg;
  private final String sql;
  private final List<Call> calls = new ArrayList<Call>();
  private final Map<Integer, In> ins = new HashMap<Integer, In>();
  private final Map<Integer, Out> outs = new HashMap<Integer, Out>();
  private final Map<Integer, Object> results = new HashMap<Integer, Object>();
  private int questionMarks;
  private boolean lastNull;
  private boolean closed;

  private StandInCall(OracleConnection conn, Connection pg, String sql) throws SQLException
  {
    this.conn = conn;
    this.pg = pg;
    this.sql = sql;
    parse(sql.trim());
  }

  static OracleCallableStatement create(OracleConnection conn, Connection pg, String sql)
    throws SQLException
  {
    // With a null delegate, Forwarder throws SQLFeatureNotSupportedException for any statement
    // method this class does not declare publicly, such as clearParameters, addBatch or getBlob,
    // where the vendor statement carries such calls out.
    return Forwarder.proxy(OracleCallableStatement.class, new StandInCall(conn, pg, sql), null);
  }

  static boolean isBlock(String sql)
  {
    String s = sql.trim().toLowerCase();
    return s.startsWith("begin") || s.startsWith("declare") || s.startsWith("{");
  }

  // ---------------------------------------------------------------- parsing

  private void parse(String s) throws SQLException
  {
    String lower = s.toLowerCase();
    Matcher m;
    if ((m = ESCAPE_CALL.matcher(s)).matches())
    {
      calls.add(call(m.group(1) == null ? 0 : placeholder("?"), m.group(2)));
    }
    else if (lower.startsWith("declare") && lower.contains("mgw_notif_msg.construct"))
    {
      Call c = new Call();
      c.result = placeholder(s.contains("?") ? "?" : ":1");
      // The rest of the declare block is dropped and this fixed expression runs in its place,
      // where the vendor driver runs the block as written; its one OUT value is bound to the first
      // ? or, if the text has no ?, to :1.
      c.fixed = PRIME_CALL;
      calls.add(c);
    }
    else if ((m = BLOCK.matcher(s)).matches())
    {
      for (String statement : split(m.group(1), ';'))
      {
        if (statement.isBlank())
        {
          continue;
        }
        Matcher a = ASSIGN.matcher(statement.trim());
        if (a.matches())
        {
          int result = placeholder(a.group(1));
          calls.add(call(result, a.group(2)));
        }
        else
        {
          calls.add(call(0, statement));
        }
      }
    }
    else
    {
      // Any other form is refused with error 6550, where the vendor driver passes the PL/SQL to
      // the server to run.
      throw unsupported(s);
    }
  }

  private Call call(int result, String text) throws SQLException
  {
    Matcher m = CALL.matcher(text.trim());
    if (!m.matches())
    {
      throw unsupported(text);
    }
    Call c = new Call();
    c.result = result;
    c.function = functionName(m.group(1));
    if (m.group(2) != null && !m.group(2).isBlank())
    {
      for (String argText : split(m.group(2), ','))
      {
        Arg a = new Arg();
        String v = argText.trim();
        Matcher n = NAMED.matcher(v);
        if (n.matches())
        {
          a.name = n.group(1).toLowerCase();
          v = n.group(2).trim();
        }
        if (PLACEHOLDER.matcher(v).matches())
        {
          a.param = placeholder(v);
        }
        else
        {
          a.literal = v;
        }
        c.args.add(a);
      }
    }
    return c;
  }

  /** ? counts up in text order; :N is N. */
  private int placeholder(String p)
  {
    return p.equals("?") ? ++questionMarks : Integer.parseInt(p.substring(1));
  }

  /** SYS.PKG.NAME -> pkg.name; a two-part name keeps both parts. */
  private static String functionName(String name)
  {
    String[] parts = name.toLowerCase().split("\\s*\\.\\s*");
    int from = parts.length == 3 && parts[0].equals("sys") ? 1 : 0;
    return String.join(".", java.util.Arrays.copyOfRange(parts, from, parts.length));
  }

  /** Splits at sep outside quotes and parentheses. */
  private static List<String> split(String s, char sep)
  {
    List<String> parts = new ArrayList<String>();
    int depth = 0;
    boolean quoted = false;
    int start = 0;
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '\'')
      {
        quoted = !quoted;
      }
      else if (!quoted && c == '(')
      {
        depth++;
      }
      else if (!quoted && c == ')')
      {
        depth--;
      }
      else if (!quoted && depth == 0 && c == sep)
      {
        parts.add(s.substring(start, i));
        start = i + 1;
      }
    }
    parts.add(s.substring(start));
    return parts;
  }

  private static SQLException unsupported(String text)
  {
    return new SQLException("stand-in: PL/SQL form not supported: " + text, "42601", 6550);
  }

  // ---------------------------------------------------------------- running

  public boolean execute() throws SQLException
  {
    checkOpen();
    results.clear();
    for (Call c : calls)
    {
      run(c);
    }
    return false;
  }

  public int executeUpdate() throws SQLException
  {
    execute();
    return 0;
  }

  private void run(Call c) throws SQLException
  {
    List<Integer> outParams = new ArrayList<Integer>();
    List<In> binds = new ArrayList<In>();
    StringBuilder call = new StringBuilder();
    if (c.result != 0)
    {
      if (!outs.containsKey(c.result))
      {
        throw missing(c.result);
      }
      outParams.add(c.result);
    }
    if (c.fixed != null)
    {
      call.append(c.fixed);
    }
    else
    {
      call.append(c.function).append('(');
      String comma = "";
      for (Arg a : c.args)
      {
        String expr = a.literal;
        if (a.param != 0)
        {
          In in = ins.get(a.param);
          boolean out = outs.containsKey(a.param);
          if (out)
          {
            outParams.add(a.param);
          }
          if (in == null && out)
          {
            continue;
          }
          if (in == null)
          {
            throw missing(a.param);
          }
          expr = in.expr;
          if (in.binder != null)
          {
            binds.add(in);
          }
        }
        call.append(comma);
        comma = ", ";
        if (a.name != null)
        {
          call.append(a.name).append(" => ");
        }
        call.append(expr);
      }
      call.append(')');
    }
    String query = outParams.isEmpty() ? "select " + call : "select to_json(" + call + ")::text";
    Object value = null;
    try (PreparedStatement ps = pg.prepareStatement(query))
    {
      int k = 1;
      for (In in : binds)
      {
        in.binder.bind(ps, k++);
      }
      try (ResultSet rs = ps.executeQuery())
      {
        if (!outParams.isEmpty() && rs.next())
        {
          value = PgValues.parse(rs.getString(1), conn);
        }
      }
      if (c.function != null && COMMITTING.contains(c.function) && !pg.getAutoCommit())
      {
        pg.commit();
      }
    }
    catch (SQLException e)
    {
      throw Forwarder.toOracle(e);
    }
    if (outParams.size() == 1)
    {
      results.put(outParams.get(0), value);
    }
    else if (outParams.size() > 1 && value != null)
    {
      if (!(value instanceof STRUCT))
      {
        throw new SQLException("stand-in: " + c.function + " should return its " + outParams.size()
          + " OUT values as one record");
      }
      Object[] values = ((STRUCT) value).getAttributes();
      for (int i = 0; i < outParams.size(); i++)
      {
        results.put(outParams.get(i), i < values.length ? values[i] : null);
      }
    }
  }

  private static SQLException missing(int index)
  {
    return new SQLException("Missing IN or OUT parameter at index:: " + index, "07000", 17041);
  }

  // ---------------------------------------------------------------- IN values

  private void put(int index, String expr, Binder binder) throws SQLException
  {
    checkOpen();
    ins.put(index, new In(expr, binder));
  }

  public void setString(int index, String value) throws SQLException
  {
    put(index, "?", (ps, k) -> ps.setString(k, value));
  }

  public void setInt(int index, int value) throws SQLException
  {
    put(index, "?", (ps, k) -> ps.setInt(k, value));
  }

  public void setBigDecimal(int index, BigDecimal value) throws SQLException
  {
    put(index, "?", (ps, k) -> ps.setBigDecimal(k, value));
  }

  public void setBytes(int index, byte[] value) throws SQLException
  {
    put(index, "?", (ps, k) -> ps.setBytes(k, value));
  }

  public void setTimestamp(int index, Timestamp value) throws SQLException
  {
    put(index, "?", (ps, k) -> ps.setTimestamp(k, value));
  }

  public void setNull(int index, int type) throws SQLException
  {
    setNull(index, type, null);
  }

  /** An object type's NULL is typed by its name; a collection's NULL stays untyped. */
  public void setNull(int index, int type, String typeName) throws SQLException
  {
    switch (type)
    {
      case Types.STRUCT:
        put(index, typeName == null ? "null" : "cast(null as " + PgValues.pgTypeName(typeName) + ")", null);
        break;
      case Types.ARRAY:
        put(index, "null", null);
        break;
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
      case Types.BLOB:
        put(index, "?", (ps, k) -> ps.setNull(k, Types.BINARY));
        break;
      case Types.CLOB:
        put(index, "?", (ps, k) -> ps.setNull(k, Types.VARCHAR));
        break;
      default:
        put(index, "?", (ps, k) -> ps.setNull(k, type));
    }
  }

  public void setORAData(int index, ORAData value) throws SQLException
  {
    setObject(index, value);
  }

  public void setObject(int index, Object value) throws SQLException
  {
    if (value == null)
    {
      put(index, "null", null);
    }
    else if (value instanceof ORAData)
    {
      setObject(index, ((ORAData) value).toDatum(conn));
    }
    else if (value instanceof STRUCT)
    {
      String type = ((STRUCT) value).getSQLTypeName();
      if (type == null)
      {
        throw new SQLException("stand-in: object value without a type name");
      }
      String json = PgValues.write(value, this::attributeNames, conn);
      put(index, "json_populate_record(null::" + PgValues.pgTypeName(type) + ", ?::json)",
        (ps, k) -> ps.setString(k, json));
    }
    else if (value instanceof ARRAY)
    {
      setArray(index, (ARRAY) value);
    }
    else if (value instanceof byte[])
    {
      setBytes(index, (byte[]) value);
    }
    else if (value instanceof BLOB)
    {
      setBytes(index, ((BLOB) value).getBytes());
    }
    else if (value instanceof CLOB)
    {
      setString(index, ((CLOB) value).stringValue());
    }
    else if (value instanceof String)
    {
      setString(index, (String) value);
    }
    else if (value instanceof Integer)
    {
      setInt(index, (Integer) value);
    }
    else if (value instanceof BigDecimal)
    {
      setBigDecimal(index, (BigDecimal) value);
    }
    else if (value instanceof Timestamp)
    {
      setTimestamp(index, (Timestamp) value);
    }
    else if (value instanceof java.util.Date)
    {
      setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
    }
    else
    {
      put(index, "?", (ps, k) -> ps.setObject(k, value));
    }
  }

  /**
   * A collection goes in as a PostgreSQL array: of the element composite when the elements are
   * objects, else of the scalar type of the collection's base type.
   */
  private void setArray(int index, ARRAY value) throws SQLException
  {
    Object[] elements = value.getArray();
    String elementType = null;
    for (Object e : elements)
    {
      if (e instanceof STRUCT && ((STRUCT) e).getSQLTypeName() != null)
      {
        elementType = PgValues.pgTypeName(((STRUCT) e).getSQLTypeName());
        break;
      }
    }
    if (elements.length == 0)
    {
      put(index, "'{}'", null);
      return;
    }
    String json = PgValues.write(value, this::attributeNames, conn);
    String expr;
    if (elementType != null)
    {
      expr = "array(select json_populate_record(null::" + elementType + ", e)"
        + " from json_array_elements(?::json) with ordinality x(e, n) order by n)";
    }
    else
    {
      expr = "array(select e from json_array_elements_text(?::json) with ordinality x(e, n) order by n)::"
        + scalarType(value.getBaseType()) + "[]";
    }
    put(index, expr, (ps, k) -> ps.setString(k, json));
  }

  private static String scalarType(int type)
  {
    switch (type)
    {
      case Types.NUMERIC:
      case Types.DECIMAL:
        return "numeric";
      case Types.INTEGER:
        return "integer";
      case Types.BINARY:
      case Types.VARBINARY:
        return "bytea";
      case Types.DATE:
      case Types.TIMESTAMP:
        return "timestamp";
      default:
        return "text";
    }
  }

  /** The attribute names of a composite type, read once from pg_attribute. */
  private String[] attributeNames(String sqlName) throws SQLException
  {
    String type = PgValues.pgTypeName(sqlName);
    String key = pg.getMetaData().getURL() + "|" + type;
    String[] names = ATTRIBUTES.get(key);
    if (names == null)
    {
      List<String> list = new ArrayList<String>();
      try (PreparedStatement ps = pg.prepareStatement(ATTRIBUTE_NAMES))
      {
        ps.setString(1, type);
        try (ResultSet rs = ps.executeQuery())
        {
          while (rs.next())
          {
            list.add(rs.getString(1));
          }
        }
      }
      if (list.isEmpty())
      {
        throw new SQLException("ORA-04043: object " + sqlName + " does not exist (no composite type "
          + type + ")", "42704", 4043);
      }
      names = list.toArray(new String[0]);
      ATTRIBUTES.put(key, names);
    }
    return names;
  }

  // ---------------------------------------------------------------- OUT values

  public void registerOutParameter(int index, int type) throws SQLException
  {
    registerOutParameter(index, type, (String) null);
  }

  public void registerOutParameter(int index, int type, String typeName) throws SQLException
  {
    checkOpen();
    outs.put(index, new Out(type, typeName));
  }

  private Object out(int index) throws SQLException
  {
    checkOpen();
    if (!outs.containsKey(index))
    {
      throw new SQLException("stand-in: parameter " + index + " is not registered as OUT", "07000", 17041);
    }
    Object v = results.get(index);
    lastNull = v == null;
    return v;
  }

  public boolean wasNull() throws SQLException
  {
    return lastNull;
  }

  public String getString(int index) throws SQLException
  {
    return (String) PgValues.toJava(out(index), Types.VARCHAR, null);
  }

  public int getInt(int index) throws SQLException
  {
    Object v = PgValues.toJava(out(index), Types.INTEGER, null);
    return v == null ? 0 : (Integer) v;
  }

  public BigDecimal getBigDecimal(int index) throws SQLException
  {
    return PgValues.toBigDecimal(out(index));
  }

  public byte[] getBytes(int index) throws SQLException
  {
    return PgValues.toBytes(out(index));
  }

  public Timestamp getTimestamp(int index) throws SQLException
  {
    return PgValues.toTimestamp(out(index));
  }

  public Object getObject(int index) throws SQLException
  {
    return PgValues.toJava(out(index), outs.get(index).type, null);
  }

  public BLOB getBLOB(int index) throws SQLException
  {
    return (BLOB) PgValues.toJava(out(index), Types.BLOB, null);
  }

  public CLOB getCLOB(int index) throws SQLException
  {
    return (CLOB) PgValues.toJava(out(index), Types.CLOB, null);
  }

  public ORAData getORAData(int index, ORADataFactory factory) throws SQLException
  {
    Object v = out(index);
    if (v == null)
    {
      return null;
    }
    if (!(v instanceof Datum))
    {
      throw new SQLException("stand-in: OUT parameter " + index + " is not an object or collection: " + v);
    }
    return factory.create((Datum) v, outs.get(index).type);
  }

  // ---------------------------------------------------------------- the rest

  public void setDisableStmtCaching(boolean disable)
  {
  }

  public Connection getConnection()
  {
    return conn;
  }

  public void close()
  {
    // Only sets the flag, so later binds, registrations, runs and OUT reads fail with 17009; there
    // is nothing to free here, because each run closes its own PostgreSQL statement, whereas the
    // vendor statement also releases its resources on close.
    closed = true;
  }

  public boolean isClosed()
  {
    return closed;
  }

  private void checkOpen() throws SQLException
  {
    if (closed)
    {
      throw new SQLException("Closed Statement", "HY010", 17009);
    }
  }

  public String toString()
  {
    return "OracleCallableStatement stand-in: " + sql;
  }
}
