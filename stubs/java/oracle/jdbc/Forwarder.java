// Part of the stand-in for oracle.jdbc (no vendor counterpart): makes the stand-in's connection
// and statement objects implement the full java.sql interfaces. A call goes to the stand-in object
// when it has a public method of that name and parameter types, else to the PostgreSQL object
// behind it; PostgreSQL errors are turned into Oracle-style SQLExceptions on the way out.
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Forwarder implements InvocationHandler
{
  private static final Map<Class<?>, Map<Method, Method>> OWN =
    new ConcurrentHashMap<Class<?>, Map<Method, Method>>();
  private static final Method NONE;
  private static final Pattern ORA = Pattern.compile("ORA-(\\d{5})");

  static
  {
    try
    {
      NONE = Object.class.getMethod("hashCode");
    }
    catch (NoSuchMethodException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private final Object own;
  private final Object delegate;

  private Forwarder(Object own, Object delegate)
  {
    this.own = own;
    this.delegate = delegate;
  }

  /** An object of type iface whose calls go to own first, then to delegate (may be null). */
  static <T> T proxy(Class<T> iface, Object own, Object delegate)
  {
    return iface.cast(Proxy.newProxyInstance(Forwarder.class.getClassLoader(),
      new Class<?>[] { iface }, new Forwarder(own, delegate)));
  }

  public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
  {
    if (m.getDeclaringClass() == Object.class)
    {
      switch (m.getName())
      {
        case "equals":
          return proxy == args[0];
        case "hashCode":
          return System.identityHashCode(proxy);
        default:
          return own.toString();
      }
    }
    try
    {
      Method target = ownMethod(m);
      if (target != null)
      {
        return target.invoke(own, args);
      }
      if (delegate != null && m.getDeclaringClass().isInstance(delegate))
      {
        return m.invoke(delegate, args);
      }
      throw new SQLFeatureNotSupportedException(m.getName() + " is not supported by the stand-in driver");
    }
    catch (InvocationTargetException e)
    {
      Throwable t = e.getCause();
      if (t instanceof SQLException)
      {
        throw toOracle((SQLException) t);
      }
      throw t;
    }
  }

  private Method ownMethod(Method m)
  {
    Map<Method, Method> methods = OWN.computeIfAbsent(own.getClass(),
      c -> new ConcurrentHashMap<Method, Method>());
    Method found = methods.get(m);
    if (found == null)
    {
      try
      {
        found = own.getClass().getMethod(m.getName(), m.getParameterTypes());
        found.setAccessible(true);
      }
      catch (NoSuchMethodException e)
      {
        found = NONE;
      }
      methods.put(m, found);
    }
    return found == NONE ? null : found;
  }

  /**
   * A PostgreSQL error whose text carries "ORA-NNNNN: ..." becomes an SQLException with error
   * code NNNNN and that text; a lost or closed connection becomes 17008 (Closed Connection), a
   * server shutdown 1089. Other errors keep error code 0.
   */
  static SQLException toOracle(SQLException e)
  {
    if (e.getErrorCode() != 0)
    {
      return e;
    }
    String msg = e.getMessage() == null ? "" : e.getMessage();
    Matcher m = ORA.matcher(msg);
    if (m.find())
    {
      String text = msg.substring(m.start());
      int nl = text.indexOf('\n');
      if (nl >= 0)
      {
        text = text.substring(0, nl);
      }
      return chain(new SQLException(text, e.getSQLState(), Integer.parseInt(m.group(1)), e), e);
    }
    String state = e.getSQLState();
    if (state != null && state.startsWith("08"))
    {
      return chain(new SQLException("Closed Connection: " + msg, state, 17008, e), e);
    }
    if ("57P01".equals(state) || "57P02".equals(state) || "57P03".equals(state))
    {
      return chain(new SQLException("ORA-01089: immediate shutdown in progress: " + msg, state, 1089, e), e);
    }
    return e;
  }

  private static SQLException chain(SQLException mapped, SQLException original)
  {
    if (original.getNextException() != null)
    {
      mapped.setNextException(original.getNextException());
    }
    return mapped;
  }
}
