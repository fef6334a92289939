package oracle.mgw.drivers.aq;

import java.util.HashMap;

import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.MsgLink;

/**
 * Class that holds destination information to an AQ queue.
 *
 */


public class AQDestData extends DestData
{
  String     m_fullName;
  String     m_queueName;
  String     m_schema;
  String     m_queueTable;
  String     m_payloadType;

  // subscriber cache, keyed by upper case agent name.
  HashMap    m_subCache;

  /**
   * Create an AQ DestData object.
   *
   * @param destParams Initial parameters for DestData. 
   * @param msgLink
   * @param queueName
   * @param schema
   * @param qTable
   * @param payloadType
   * @param isTx
   * @param isTopic
   */
  public AQDestData(DestParams  destParams, MsgLink  msgLink,
                    String  queueName, String  schema, String  qTable,
                    String  payloadType,
                    boolean  isTx, boolean  isTopic)
  {
    super(destParams, msgLink, isTx, isTopic);
    m_queueName   = queueName;
    m_schema      = schema;
    m_queueTable  = qTable;
    m_payloadType = payloadType;
    // The full name is computed once here. Later changes to m_schema or m_queueName do not update
    // it.
    m_fullName    = AQUtil.fullName(m_schema, m_queueName);
    m_subCache    = null; // created on first use
  } // AQDestData


  /**
   * Create an AQDestData object for a testing or temporary purpose,
   * without a queue table name.
   *
   * @param qname Destination queue name, used to construct fully qualified name.
   * @param ptype Payload type
   * @param isTopic flag to identify MCQ or PTP
   */
  public AQDestData(String qname, String ptype, boolean isTopic)
  {
    // Delegates with no queue table and useJMS true.
    this(qname, ptype, isTopic, null, true);
  } // AQDestData


  /**
   * Create an AQDestData object for a testing or temporary purpose.
   *
   * @param qname Destination queue name, used to construct fully qualified name.
   * @param ptype Payload type
   * @param isTopic flag to identify MCQ or PTP
   * @param qtName Queue table name for the queue.
   * @param useJMS
   */
  public AQDestData(String qname, String ptype, boolean isTopic,
                    String qtName, boolean useJMS)
  {
    super(new DestParams(
                 null, // no consumers supported on this dest, construct only to access pieces of data passed.
                 null, // no link queue for dest
                 null, // no consumers supported on this dest
                 qname,
                 new Boolean(isTopic),
                 null), // transformation name is AQ specific, so n/a
                 null, // no Msglink associated
                 useJMS, isTopic);
    String[]  queVals;
    String[]  tabVals;
    // Element 0 is the schema and element 1 the name. When parsing returns null, both fields stay
    // null and the full name is built from nulls.
    queVals = AQUtil.parseFullName(qname);
    tabVals = AQUtil.parseFullName(qtName);
    if (null != queVals)
    {
      m_queueName  = queVals[1];
      m_schema     = queVals[0];
    }
    if (null != tabVals)
    {  // set queue table name, may still be null
      // Only the table name part is kept. The schema part of qtName is dropped, and toTraceString
      // prints the queue's schema in front of it.
      m_queueTable = tabVals[1];
    }
    m_payloadType = ptype;
    m_fullName    = AQUtil.fullName(m_schema, m_queueName);
    m_subCache    = null;
  } // AQDestData


  public String getFullName()     { return m_fullName; }
  public String getQueueName()    { return m_queueName; }
  public String getSchema()       { return m_schema; }
  public String getQueueTable()   { return m_queueTable; }
  public String getPayloadType()  { return m_payloadType; }


  public String toTraceString()
  {
    // A null schema, table or payload type appears in the trace as the text "null".
    return new StringBuffer(300)
                 .append("AQ Destination: ").append(m_fullName)
                 .append(", QTable: ").append(m_schema).append('.').append(m_queueTable)
                 .append(", Payload: ").append(m_payloadType)
                 .append(", isTopic(MCQ): ").append(isTopic())
                 .toString();
  } // toTraceString


  /**
   * Add SubscriberData to the cache, creating the cache if needed.
   * Cache is synchronized only for its use.
   * @param subData
   */
  public synchronized void putSubData(SubscriberData subData)
  {
    // The map is created even when subData is null. After putSubData(null) the cache exists but is
    // empty.
    if (null == m_subCache)
    {
      m_subCache = new HashMap();
    }
    if (null != subData)
    {
      String subName = subData.getAgentName();
      if (null != subName)
      {
        // Keys are upper-cased so lookups ignore case. A second entry for the same name replaces
        // the first, and entries without an agent name are dropped.
        m_subCache.put(subName.toUpperCase(), subData);
      }
    }
  } // putSubData


  /**
   * Get cached SubscriberData based on agent name. Cache is synchronized only for
   * its use.
   * @param subName Subscriber name, may be a pure name of a fully qualified name.
   * @return SubscriberData
   */
  public synchronized SubscriberData getSubData(String subName)
  {
    SubscriberData  subData = null;
    if (null != m_subCache)
    {
      if (null != subName)
      {
        // Returns null when the cache was never created or was cleared, when the name is null, or
        // when no entry matches.
        subData = (SubscriberData)m_subCache.get(subName.toUpperCase());
      }
    }
    return subData;
  } // getSubData


  /**
   * Remove SubscriberData based on agent name. Method is synchronized only for its
   * use.
   * @param subName Subscriber name, may be a pure name of a fully qualified name.
   */
  public synchronized void removeSubData(String subName)
  {
    if (null != m_subCache)
    {
      if (null != subName)
      {
        m_subCache.remove(subName.toUpperCase());
      }
    }
  } // removeSubData


  /**
   * Clears the subscriber cache, i.e. removes all subscribers. And then set the
   * cache to null.
   */
  public synchronized void clearSubData()
  {
    if (null != m_subCache)
    {
      m_subCache.clear();
      // Setting the map to null means getSubData returns null until the next putSubData creates a
      // fresh map.
      m_subCache = null;
    }
  } // clearSubData


} // AQDestData
