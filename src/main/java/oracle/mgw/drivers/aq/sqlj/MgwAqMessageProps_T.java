/*
 * Wraps SYS.MGW_AQ_MESSAGE_PROPS_T, a database object of eleven message properties, in a Java
 * object backed by one MutableStruct. The full constructor fills every position through the
 * setters, and the accessors map each property to a fixed index. toDatum sends the struct back
 * under _SQL_NAME, and the shared factory turns STRUCT values read from the database into
 * wrappers. Index and JDBC type must stay aligned: reordering _sqlType without the accessors would
 * make the getters cast attributes to the wrong Java type.
 */
package oracle.mgw.drivers.aq.sqlj;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class MgwAqMessageProps_T implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.MGW_AQ_MESSAGE_PROPS_T";
  public static final int    _SQL_TYPECODE = 2002;
  protected MutableStruct _struct;
  /**
   * JDBC codes per attribute: 4 is INTEGER, 12 is VARCHAR, 91 is DATE and -2 is BINARY. So enqueue
   * time (6) and dequeue time (10) are timestamps, and the two message ids (8 and 9) are byte
   * arrays.
   */
  protected static int[] _sqlType =  { 4,4,4,12,4,12,91,4,-2,-2,91 };

  /**
   * Eleven null slots, one per attribute, as none is a nested object or collection.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[ 11 ];
  /**
   * Singleton behind getORADataFactory, created once when the class initializes.
   */
  protected static final MgwAqMessageProps_T _MgwAqMessageProps_TFactory = new MgwAqMessageProps_T();

  public static ORADataFactory getORADataFactory() { return _MgwAqMessageProps_TFactory; }
  /* constructor */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[ 11 ], _sqlType, _factory); }
  public MgwAqMessageProps_T() { _init_struct(true); }
  public MgwAqMessageProps_T( Integer priority, Integer delay, Integer expiration, String correlation, Integer attempts, String exception_queue, java.sql.Timestamp enqueue_time, Integer state, byte[] original_msgid, byte[] message_id, java.sql.Timestamp dequeue_time ) throws SQLException
  {
    // Allocates the eleven-slot struct so the eleven setters that follow have somewhere to write.
    _init_struct(true);
    setPriority( priority );
    setDelay( delay );
    setExpiration( expiration );
    setCorrelation( correlation );
    setAttempts( attempts );
    setExceptionQueue( exception_queue );
    setEnqueueTime( enqueue_time );
    setState( state );
    setOriginalMsgid( original_msgid );
    setMessageId( message_id );
    setDequeueTime( dequeue_time );
  }
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  { return _struct.toDatum(c, _SQL_NAME); }
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  /**
   * A null datum gives null. Otherwise a struct over d, cast to STRUCT, replaces whatever o held,
   * and o is created when it is null; sqlType plays no part.
   */
  protected ORAData create(MgwAqMessageProps_T o, Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    if (o == null) o = new MgwAqMessageProps_T();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  /* accessor methods */
  public Integer getPriority() throws SQLException
  { return (Integer) _struct.getAttribute(0); }

  public void setPriority(Integer priority) throws SQLException
  { _struct.setAttribute(0, priority); }

  public Integer getDelay() throws SQLException
  { return (Integer) _struct.getAttribute(1); }

  public void setDelay(Integer delay) throws SQLException
  { _struct.setAttribute(1, delay); }

  public Integer getExpiration() throws SQLException
  { return (Integer) _struct.getAttribute(2); }

  public void setExpiration(Integer expiration) throws SQLException
  { _struct.setAttribute(2, expiration); }

  public String getCorrelation() throws SQLException
  { return (String) _struct.getAttribute(3); }

  public void setCorrelation(String correlation) throws SQLException
  { _struct.setAttribute(3, correlation); }

  public Integer getAttempts() throws SQLException
  { return (Integer) _struct.getAttribute(4); }

  public void setAttempts(Integer attempts) throws SQLException
  { _struct.setAttribute(4, attempts); }

  public String getExceptionQueue() throws SQLException
  { return (String) _struct.getAttribute(5); }

  public void setExceptionQueue(String exception_queue) throws SQLException
  { _struct.setAttribute(5, exception_queue); }

  public java.sql.Timestamp getEnqueueTime() throws SQLException
  { return (java.sql.Timestamp) _struct.getAttribute(6); }

  public void setEnqueueTime(java.sql.Timestamp enqueue_time) throws SQLException
  { _struct.setAttribute(6, enqueue_time); }

  public Integer getState() throws SQLException
  { return (Integer) _struct.getAttribute(7); }

  public void setState(Integer state) throws SQLException
  { _struct.setAttribute(7, state); }

  public byte[] getOriginalMsgid() throws SQLException
  { return (byte[]) _struct.getAttribute(8); }

  public void setOriginalMsgid(byte[] original_msgid) throws SQLException
  { _struct.setAttribute(8, original_msgid); }

  public byte[] getMessageId() throws SQLException
  { return (byte[]) _struct.getAttribute(9); }

  public void setMessageId(byte[] message_id) throws SQLException
  { _struct.setAttribute(9, message_id); }

  /**
   * Reads index 10, the highest valid position in the eleven-attribute struct.
   */
  public java.sql.Timestamp getDequeueTime() throws SQLException
  { return (java.sql.Timestamp) _struct.getAttribute(10); }

  public void setDequeueTime(java.sql.Timestamp dequeue_time) throws SQLException
  { _struct.setAttribute(10, dequeue_time); }

}
