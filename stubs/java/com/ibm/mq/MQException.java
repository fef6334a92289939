// Stand-in for com.ibm.mq.MQException: the failure of an MQ call, with the completion code and
// reason code that the agent's MQ driver tests. The stand-in queue manager raises 2033 (no message
// available), 2009 (connection to the broker broken), 2049 (warning: priority above 9, put as 9),
// 2050 (priority below -1), 2013 (bad expiry), 2538 (broker not reachable at connect) and 2195
// (any other broker error).
package com.ibm.mq;

import java.io.OutputStreamWriter;

public class MQException extends Exception
{
  // Where exceptions would be logged; the agent sets it to null to turn that off. The stand-in
  // logs nothing either way.
  public static OutputStreamWriter log = null;

  public int completionCode;
  public int reasonCode;

  public MQException(int completionCode, int reasonCode)
  {
    super("MQ call failed: completion code " + completionCode + ", reason " + reasonCode);
    this.completionCode = completionCode;
    this.reasonCode = reasonCode;
  }

  MQException(int completionCode, int reasonCode, Throwable cause)
  {
    this(completionCode, reasonCode);
    initCause(cause);
  }
}
