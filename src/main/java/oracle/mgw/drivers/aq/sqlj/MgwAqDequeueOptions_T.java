/*
 * Wraps the database object type SYS.MGW_AQ_DEQUEUE_OPTIONS_T as a Java object whose eight
 * attributes live in one MutableStruct, so dequeue options can cross JDBC in both directions. Each
 * getter and setter works on one struct position, and position n uses the JDBC type at
 * _sqlType[n]. toDatum builds a database value under the type name, and the shared factory
 * instance builds wrappers from STRUCT values the driver returns. A wrapper needs its struct, set
 * by a constructor or by create, before any accessor runs.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class MgwAqDequeueOptions_T implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_AQ_DEQUEUE_OPTIONS_T";
  /**
   * 2002 equals java.sql.Types.STRUCT, so this wrapper stands for an object type and not a
   * collection.
   */
  public static final int    _SQL_TYPECODE = 2002;
  protected MutableStruct _struct;
  /**
   * JDBC type codes in attribute order: 12 is VARCHAR, 4 is INTEGER and -2 is BINARY. So consumer
   * name, correlation and transformation are strings, and msgid at position 5 is raw bytes.
   */
  protected static int[] _sqlType =  { 12,4,4,4,4,-2,12,12 };

  /**
   * Entries stay null because no attribute is a nested object or collection that would need its
   * own factory.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[ 8 ];
  /**
   * Static fields initialize in textual order, so this singleton is built after _sqlType and
   * _factory already exist.
   */
  protected static final MgwAqDequeueOptions_T _MgwAqDequeueOptions_TFactory = new MgwAqDequeueOptions_T();

  public static ORADataFactory getORADataFactory() { return _MgwAqDequeueOptions_TFactory; }
  /* constructor */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[ 8 ], _sqlType, _factory); }
  public MgwAqDequeueOptions_T() { _init_struct(true); }
  public MgwAqDequeueOptions_T( String consumer_name, Integer dequeue_mode, Integer navigation, Integer visibility, Integer wait, byte[] msgid, String correlation, String transformation ) throws SQLException
  {
    // The struct must exist before the setters below write into it.
    _init_struct(true);
    setConsumerName( consumer_name );
    setDequeueMode( dequeue_mode );
    setNavigation( navigation );
    setVisibility( visibility );
    setWait( wait );
    setMsgid( msgid );
    setCorrelation( correlation );
    setTransformation( transformation );
  }
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  { return _struct.toDatum(c, _SQL_NAME); }
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  /**
   * A null datum maps to a null wrapper. Otherwise o, or a new instance when o is null, gets a
   * struct over d, which must be a STRUCT or the cast throws ClassCastException. The public
   * overload always passes null, so it returns a new object on each call, and sqlType is ignored.
   */
  protected ORAData create(MgwAqDequeueOptions_T o, Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    if (o == null) o = new MgwAqDequeueOptions_T();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  /* accessor methods */
  public String getConsumerName() throws SQLException
  { return (String) _struct.getAttribute(0); }

  public void setConsumerName(String consumer_name) throws SQLException
  { _struct.setAttribute(0, consumer_name); }

  public Integer getDequeueMode() throws SQLException
  { return (Integer) _struct.getAttribute(1); }

  public void setDequeueMode(Integer dequeue_mode) throws SQLException
  { _struct.setAttribute(1, dequeue_mode); }

  public Integer getNavigation() throws SQLException
  { return (Integer) _struct.getAttribute(2); }

  public void setNavigation(Integer navigation) throws SQLException
  { _struct.setAttribute(2, navigation); }

  public Integer getVisibility() throws SQLException
  { return (Integer) _struct.getAttribute(3); }

  public void setVisibility(Integer visibility) throws SQLException
  { _struct.setAttribute(3, visibility); }

  public Integer getWait() throws SQLException
  { return (Integer) _struct.getAttribute(4); }

  public void setWait(Integer wait) throws SQLException
  { _struct.setAttribute(4, wait); }

  public byte[] getMsgid() throws SQLException
  { return (byte[]) _struct.getAttribute(5); }

  public void setMsgid(byte[] msgid) throws SQLException
  { _struct.setAttribute(5, msgid); }

  public String getCorrelation() throws SQLException
  { return (String) _struct.getAttribute(6); }

  public void setCorrelation(String correlation) throws SQLException
  { _struct.setAttribute(6, correlation); }

  public String getTransformation() throws SQLException
  { return (String) _struct.getAttribute(7); }

  public void setTransformation(String transformation) throws SQLException
  { _struct.setAttribute(7, transformation); }

}
