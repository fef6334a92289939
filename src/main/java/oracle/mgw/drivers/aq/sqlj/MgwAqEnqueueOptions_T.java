/*
 * Wraps the database object type SYS.MGW_AQ_ENQUEUE_OPTIONS_T as a Java object whose four
 * attributes live in one MutableStruct. Accessors read and write struct positions 0 to 3, and
 * toDatum converts the struct to a database value under _SQL_NAME. The shared factory instance
 * turns STRUCT values from the driver into new wrappers.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class MgwAqEnqueueOptions_T implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_AQ_ENQUEUE_OPTIONS_T";
  public static final int    _SQL_TYPECODE = 2002;
  protected MutableStruct _struct;
  /**
   * Per-attribute JDBC type codes: 4 (INTEGER) for visibility and sequence deviation, -2 (BINARY)
   * for the relative message id, and 12 (VARCHAR) for transformation.
   */
  protected static int[] _sqlType =  { 4,-2,4,12 };

  /**
   * No attribute is an object or collection, so every nested-factory slot is null.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[ 4 ];
  protected static final MgwAqEnqueueOptions_T _MgwAqEnqueueOptions_TFactory = new MgwAqEnqueueOptions_T();

  public static ORADataFactory getORADataFactory() { return _MgwAqEnqueueOptions_TFactory; }
  /* constructor */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[ 4 ], _sqlType, _factory); }
  public MgwAqEnqueueOptions_T() { _init_struct(true); }
  public MgwAqEnqueueOptions_T( Integer visibility, byte[] relative_msgid, Integer sequence_deviation, String transformation ) throws SQLException
  {
    // Creates an empty four-slot struct first; each setter then fills one slot and may throw
    // SQLException.
    _init_struct(true);
    setVisibility( visibility );
    setRelativeMsgid( relative_msgid );
    setSequenceDeviation( sequence_deviation );
    setTransformation( transformation );
  }
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  { return _struct.toDatum(c, _SQL_NAME); }
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  /**
   * Returns null for a null datum. Otherwise it attaches a new struct over d to o, creating o when
   * it is null, so the public create always yields a fresh wrapper; d must be a STRUCT.
   */
  protected ORAData create(MgwAqEnqueueOptions_T o, Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    if (o == null) o = new MgwAqEnqueueOptions_T();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  /* accessor methods */
  public Integer getVisibility() throws SQLException
  { return (Integer) _struct.getAttribute(0); }

  public void setVisibility(Integer visibility) throws SQLException
  { _struct.setAttribute(0, visibility); }

  public byte[] getRelativeMsgid() throws SQLException
  { return (byte[]) _struct.getAttribute(1); }

  public void setRelativeMsgid(byte[] relative_msgid) throws SQLException
  { _struct.setAttribute(1, relative_msgid); }

  public Integer getSequenceDeviation() throws SQLException
  { return (Integer) _struct.getAttribute(2); }

  public void setSequenceDeviation(Integer sequence_deviation) throws SQLException
  { _struct.setAttribute(2, sequence_deviation); }

  public String getTransformation() throws SQLException
  { return (String) _struct.getAttribute(3); }

  public void setTransformation(String transformation) throws SQLException
  { _struct.setAttribute(3, transformation); }

}
