package oracle.mgw.drivers.rv;

import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;

import oracle.mgw.common.MgwLog;

/**
 * RVAdvisoryHandler callback processes a RV advisory message.
 * <p>
 * It logs the advisory message.
 * <p>
 * RV Advisory messages are used to update application's action based on publishing or
 * subscribing status, provision of network statistics, etc.
 * 
 */
public class RVAdvisoryHandler implements TibrvMsgCallback
{

  private static final String FACILITY = "RVD";

  /**
   * RVAdvisoryHandler callback processes a RV advisory message.
   * 
   * @param listener
   * @param msg
   */
  public void onMsg(TibrvListener listener, TibrvMsg msg)
  {

    String linkDescription = listener.getTransport().getDescription();
    // The " for link" part is added only for a non-empty transport description, so the log never
    // shows an empty link name.
    if (linkDescription == null || linkDescription.equals("")) linkDescription = "";
    else linkDescription = " for link " + linkDescription;
    String advSubject = msg.getSendSubject();
    String msgStr = linkDescription + " on advisory subject " + advSubject + "\n"
        + msg.toString();

    MgwLog.getMgwLogger().logMsg(FACILITY, 913, msgStr);

  }
}
