// Stand-in for com.tibco.tibrv.TibrvCmMsg: what certified delivery adds to a message (sender,
// sequence number, time limit). The stand-in has no certified delivery, so every message reads
// as an ordinary one: no sender, sequence 0, time limit 0.
package com.tibco.tibrv;

public class TibrvCmMsg
{
  private TibrvCmMsg()
  {
  }

  public static String getSender(TibrvMsg msg) throws TibrvException
  {
    return null;
  }

  public static long getSequence(TibrvMsg msg) throws TibrvException
  {
    return 0L;
  }

  public static double getTimeLimit(TibrvMsg msg) throws TibrvException
  {
    return 0.0;
  }
}
