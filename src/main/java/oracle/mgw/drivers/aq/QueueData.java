/*
 * Holds the catalog details of one AQ queue or topic: name, owner, queue table, numeric id and a
 * type code, plus retry, enable and retention settings. The constructor fills only the identity
 * fields. The retry, enable and retention fields are package-visible and read as 0 or false until
 * code in this package assigns them.
 */
package oracle.mgw.drivers.aq;

/**
 * Class to hold AQ Queue details.
 * Each instance represents one AQ Queue/Topic.
 */
public class QueueData {
  String m_queueName, m_qtableName, m_owner;
  long   m_qid;        // queue identifier
  int    m_queueType;  // normal, exception or non-persistent
  
  int    m_maxRetries, m_retryDelay;
  boolean m_enqEnabled, m_deqEnabled;
  int    m_retention;
  

  public QueueData(String name, String owner, String qtable, long qid, int queueType)
  {
    m_queueName = name;
    m_owner = owner;
    m_qtableName = qtable;
    m_qid = qid;
    m_queueType = queueType;
  }

  public String getFullName() {
    StringBuffer sb = new StringBuffer(100);
    // Joins owner and name with a dot, e.g. owner APP and name ORDERS_Q give APP.ORDERS_Q; a null
    // part appears as the text null.
    sb.append(m_owner).append(".").append(m_queueName);
    return sb.toString();
  }

  public String getQueueName() { return m_queueName; }

  public String getOwner() { return m_owner; }

  public String getQueueTable() { return m_qtableName; }

  public long getQid() { return m_qid; }

  public int getQueueType() { return m_queueType; }

  public boolean isNormalQueue() {
    // Only type code 1 counts as normal, so exception (2), non-persistent (3) and any other code
    // return false.
    return (1 == m_queueType); 
  }

  public String toTraceString() {
    StringBuffer sb = new StringBuffer(250);
    sb.append("AQ Queue: Name=").append(m_queueName).append(", Owner=").append(m_owner);
    sb.append(", QTable=").append(m_qtableName).append(", QID=").append(m_qid);
    String queueTypeStr;
    switch (m_queueType){
      case 1: queueTypeStr = "normal"; break;
      case 3: queueTypeStr = "non-persistent"; break;
      case 2: queueTypeStr =  "exception"; break;
      default: queueTypeStr = "unknown";  break;
    }
    sb.append(", QueueType=").append(queueTypeStr).append(", MaxRetries=").append(m_maxRetries).append(", RetryDelay=").append(m_retryDelay);
    sb.append(", EnqueueEnabled=").append(m_enqEnabled);
    sb.append(", DequeueEnabled=").append(m_deqEnabled);
    sb.append(", Retention=").append(m_retention);
    return sb.toString();
  }
  
}
