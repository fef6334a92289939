/*
 * Pairs one AQ message's property object with its payload, both fixed at construction and returned
 * as stored.
 */
package oracle.mgw.drivers.aq;

import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;

public class AQMessage
{
  private MgwAqMessageProps_T  m_messageProps;
  private Object               m_payload;
  
  public AQMessage(MgwAqMessageProps_T messageProps, Object payload)
  {
    m_messageProps = messageProps;
    m_payload      = payload;
  }
  
  public MgwAqMessageProps_T getMessageProps()  { return m_messageProps; }
  public Object              getPayload()       { return m_payload;      }
  
}
