// Stand-in for com.ibm.mq.MQPutMessageOptions: the options of a put (syncpoint bits).
package com.ibm.mq;

public class MQPutMessageOptions
{
  public int options = 0;
}
