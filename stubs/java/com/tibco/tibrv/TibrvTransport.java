// Stand-in for com.tibco.tibrv.TibrvTransport: what messages are sent on and listened to, with a
// description (the agent puts the link name there) and a valid flag that destroy clears.
package com.tibco.tibrv;

public abstract class TibrvTransport
{
  private String m_description;
  private boolean m_valid = true;

  public abstract void send(TibrvMsg msg) throws TibrvException;

  public String getDescription()
  {
    return m_description;
  }

  public void setDescription(String description) throws TibrvException
  {
    m_description = description;
  }

  public boolean isValid()
  {
    return m_valid;
  }

  public void destroy()
  {
    m_valid = false;
  }
}
