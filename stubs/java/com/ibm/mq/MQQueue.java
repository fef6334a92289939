// Stand-in for com.ibm.mq.MQQueue: a queue opened on a queue manager, which the stand-in will
// map to a queue of the ActiveMQ broker. Not yet working: every member that needs the broker
// throws UnsupportedOperationException.
package com.ibm.mq;

public class MQQueue
{
  public void get(MQMessage message, MQGetMessageOptions getMessageOptions) throws MQException
  {
    throw notYet("get");
  }

  public void put(MQMessage message, MQPutMessageOptions putMessageOptions) throws MQException
  {
    throw notYet("put");
  }

  public int getCurrentDepth() throws MQException
  {
    throw notYet("getCurrentDepth");
  }

  public int getQueueType() throws MQException
  {
    throw notYet("getQueueType");
  }

  public void close() throws MQException
  {
    throw notYet("close");
  }

  private static UnsupportedOperationException notYet(String what)
  {
    return new UnsupportedOperationException("stand-in for MQQueue " + what
                                             + ": not yet working");
  }
}
