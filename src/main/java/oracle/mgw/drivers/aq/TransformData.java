/*
 * Records one AQ transformation: its name, owner, numeric id and the source and target type names
 * it converts between, with the qualified name computed once at construction.
 */
package oracle.mgw.drivers.aq;

/**
 * Class to hold AQ transformation details.
 */
public class TransformData
{
  String m_name, m_owner, m_sourceType, m_targetType, m_fullName;
  long   m_transformId;  

  public TransformData(String name, String owner, long transformId, String sourceType, String targetType) {
    m_name = name;
    m_owner = owner;
    m_transformId = transformId;
    m_sourceType = sourceType;
    m_targetType = targetType;
    // The qualified name is derived here only, so later changes to m_owner or m_name do not update
    // it.
    m_fullName = AQUtil.fullName(m_owner, m_name);
  }
  
  public String getFullName() { return m_fullName; }
  
  public String getName() { return m_name; }
    
  public String getOwner() { return m_owner; }

  public long getTransformId() { return m_transformId; }
    
  public String getSourceType() { return m_sourceType; }
  
  public String getTargetType() { return m_targetType; }

  
  public String toTraceString() {
    StringBuffer sb = new StringBuffer(300);
    sb.append("Transformation: ");
    // Builds owner.name directly here instead of reading m_fullName.
    sb.append("name=").append(m_owner).append(".").append(m_name);
    sb.append(", TransformID=").append(m_transformId);
    sb.append(", From Type=").append(m_sourceType);
    sb.append(", To Type=").append(m_targetType);    
    return sb.toString();
  }

}
