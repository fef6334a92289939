// Stand-in for com.tibco.tibrv.TibrvMsgCallback: what a listener's messages are handed to when
// its queue dispatches them.
package com.tibco.tibrv;

public interface TibrvMsgCallback
{
  void onMsg(TibrvListener listener, TibrvMsg msg);
}
