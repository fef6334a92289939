// Stand-in for com.ibm.mq.MQException: the failure of an MQ call, with the completion code and
// reason code that the agent's MQ driver tests (2033 no message, 2009 connection broken, ...).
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
}
