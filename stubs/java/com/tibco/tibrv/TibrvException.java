// Stand-in for com.tibco.tibrv.TibrvException: the failure of a Rendezvous call.
package com.tibco.tibrv;

public class TibrvException extends Exception
{
  public TibrvException(String message)
  {
    super(message);
  }

  public TibrvException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
