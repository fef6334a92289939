package oracle.mgw.drivers.aq;

/**
 * The QTableData class holds the queue data for a queue table
 */
public class QTableData
{
  /**
   * The fields are package-visible, so classes in this package can read and change them without
   * the getters.
   */
  String m_tableName;            // queue table name
  String m_schema;               // queue table schema
  int    m_payloadType;          // RAW or OBJECT
  String m_payloadObjectType;    // payload object type name
  boolean m_multipleConsumers;    // true if multiple consumers are allowed
  boolean m_txMsgGrouping;        // true if transactional message grouping is used
  String m_sortOrder;            // sort order
  String m_compatible;           // compatible parameter for the table 

  /**
   * QTableData constructor
   * @param name (String) queue table name
   * @param schema (String) queue table schema
   * @param payloadType (int) payload type of the queue table (RAW/OBJECT)
   * @param payloadObjectType (String) The complete payload object type name 
   * @param multipleConsumers (boolean) true if multiple consumers are allowed
   * @param txMsgGrouping (boolean) true if transactional message grouping is used
   * @param sortOrder (String) The sort order
   * @param compatible (String) The compatible parameter 
   */
  public QTableData(String name, String schema, int payloadType,
                    String payloadObjectType,
                    boolean multipleConsumers,
                    boolean txMsgGrouping,
                    String sortOrder, String compatible)
  {
    m_tableName          = name;
    m_schema             = schema;
    m_payloadType        = payloadType;
    m_payloadObjectType  = payloadObjectType;
    m_multipleConsumers  = multipleConsumers;
    m_txMsgGrouping      = txMsgGrouping;
    m_sortOrder          = sortOrder;
    m_compatible         = compatible;
  }
  
  /**
   * Joins the parts as schema.table; StringBuffer writes a null part as the text null.
   */
  public String getFullName()
  {
    StringBuffer sb = new StringBuffer(100);
    sb.append(m_schema);
    sb.append(".");
    sb.append(m_tableName);
    return sb.toString();
  } 

  public String getTableName()
  {
    return m_tableName;
  } 

  public String getSchema()
  {
    return m_schema;
  }

  public int getPayloadType()
  {
    return m_payloadType;
  }

  public String getPayloadObjectType()
  {
    return m_payloadObjectType;
  }

  /**
   * Only a payload type of 1 counts as RAW; any other value, including 0, does not.
   */
  public boolean isRawPayload()
  {
    return (1 == m_payloadType);
  }

  public boolean isMultipleConsumers()
  {
    return m_multipleConsumers;
  }

  public boolean isTxMessageGrouping()
  {
    return m_txMsgGrouping;
  }

  public String getSortOrder()
  {
    return m_sortOrder;
  }

  public String getCompatible()
  {
    return m_compatible;
  }
  
  /**
   * build a trace string containing the complete queue table definition
   * @return (String) queue table definition string
   */
  public String toTraceString()
  {
    // Lists every field with its label, so one trace line shows the whole queue table definition.
    StringBuffer sb = new StringBuffer(300);
    sb.append("AQ QTable: Name=");    sb.append(m_tableName);
    sb.append(", Schema=");           sb.append(m_schema);
    sb.append(", Payload Type=");     sb.append(m_payloadType);
    sb.append(", Payload Object Type="); sb.append(m_payloadObjectType);
    sb.append(", Multiple Consumers=");  sb.append(m_multipleConsumers);
    sb.append(", TX Message Grouping="); sb.append(m_txMsgGrouping);
    sb.append(", Sort Order=");       sb.append(m_sortOrder);
    sb.append(", Compatible=");       sb.append(m_compatible);
    return sb.toString();
  } 
  
}
