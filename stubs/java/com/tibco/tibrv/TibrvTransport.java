// Stand-in for com.tibco.tibrv.TibrvTransport: what messages are sent on and listened to, with a
// description (the agent puts the link name there) and a valid flag that destroy clears. The
// transport keeps its listeners; destroy destroys them too.
package com.tibco.tibrv;

import java.util.ArrayList;
import java.util.List;

public abstract class TibrvTransport
{
  private String m_description;
  private volatile boolean m_valid = true;
  private final List<TibrvListener> m_listeners = new ArrayList<TibrvListener>();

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
    destroyListeners();
  }

  // Starts delivering the messages sent to the listener's subject into its queue.
  abstract void listen(TibrvListener listener) throws TibrvException;

  // Stops delivering to the listener.
  abstract void unlisten(TibrvListener listener);

  void invalidate()
  {
    m_valid = false;
  }

  void addListener(TibrvListener listener) throws TibrvException
  {
    if (!m_valid)
      throw new TibrvException("the transport is not valid");
    listen(listener);
    synchronized (m_listeners)
    {
      m_listeners.add(listener);
    }
  }

  void removeListener(TibrvListener listener)
  {
    synchronized (m_listeners)
    {
      m_listeners.remove(listener);
    }
    unlisten(listener);
  }

  List<TibrvListener> listeners()
  {
    synchronized (m_listeners)
    {
      return new ArrayList<TibrvListener>(m_listeners);
    }
  }

  void destroyListeners()
  {
    for (TibrvListener listener : listeners())
      listener.destroy();
  }

  /**
   * A subject is one or more elements joined by '.', none empty. A listener's subject may use the
   * wildcards '*' (one element) and '>' (all further elements, last only); a send subject may not.
   */
  static void checkSubject(String subject, boolean wildcards) throws TibrvException
  {
    if (subject == null || subject.isEmpty())
      throw new TibrvException("no subject");
    String[] elements = subject.split("\\.", -1);
    for (int i = 0; i < elements.length; i++)
    {
      String element = elements[i];
      if (element.isEmpty())
        throw new TibrvException("subject " + subject + " has an empty element");
      if (element.equals("*") || element.equals(">"))
      {
        if (!wildcards)
          throw new TibrvException("cannot send to the wildcard subject " + subject);
        if (element.equals(">") && i != elements.length - 1)
          throw new TibrvException("subject " + subject + " has '>' before its last element");
      }
    }
  }

  /** Whether a subject sent to matches a listener's subject, wildcards included. */
  static boolean matches(String pattern, String subject)
  {
    String[] want = pattern.split("\\.", -1);
    String[] have = subject.split("\\.", -1);
    for (int i = 0; i < want.length; i++)
    {
      if (want[i].equals(">"))
        return have.length > i;
      if (i >= have.length || !(want[i].equals("*") || want[i].equals(have[i])))
        return false;
    }
    return want.length == have.length;
  }
}
