// Stand-in for com.ibm.mq.MQQueueManager: a connection to a queue manager, which the stand-in
// will make to the ActiveMQ broker at the link's hostname:port. Not yet working: every member
// that needs the broker throws UnsupportedOperationException.
package com.ibm.mq;

import java.net.URL;
import java.util.Hashtable;

public class MQQueueManager
{
  public MQQueueManager(String queueManagerName, Hashtable properties) throws MQException
  {
    throw notYet("connecting to a queue manager");
  }

  public MQQueueManager(String queueManagerName, Hashtable properties, URL ccdtURL)
    throws MQException
  {
    throw notYet("connecting to a queue manager through a channel table");
  }

  public MQQueue accessQueue(String queueName, int openOptions, String queueManagerName,
                             String dynamicQueueName, String alternateUserId)
    throws MQException
  {
    throw notYet("opening a queue");
  }

  public void commit() throws MQException
  {
    throw notYet("commit");
  }

  public void backout() throws MQException
  {
    throw notYet("backout");
  }

  public void disconnect() throws MQException
  {
    throw notYet("disconnect");
  }

  public boolean isConnected()
  {
    throw notYet("isConnected");
  }

  private static UnsupportedOperationException notYet(String what)
  {
    return new UnsupportedOperationException("stand-in for MQQueueManager " + what
                                             + ": not yet working");
  }
}
