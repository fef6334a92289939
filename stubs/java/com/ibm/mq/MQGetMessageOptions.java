// Stand-in for com.ibm.mq.MQGetMessageOptions: the options of a get (wait, browse, syncpoint bits)
// and the wait interval in milliseconds.
package com.ibm.mq;

public class MQGetMessageOptions
{
  public int options = 0;
  public int waitInterval = 0;
}
