// Stand-in for com.tibco.tibrv.TibrvDate: the value of a DATETIME field, a java.util.Date.
package com.tibco.tibrv;

import java.util.Date;

public class TibrvDate extends Date
{
  public TibrvDate(Date date)
  {
    super(time(date));
  }

  private static long time(Date date)
  {
    if (date == null)
      throw new IllegalArgumentException("TibrvDate: the date is null");
    return date.getTime();
  }
}
