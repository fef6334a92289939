package oracle.mgw.drivers.aq;

import java.sql.SQLException;

import oracle.mgw.common.DestData;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;
import oracle.mgw.common.Trace;

public class AQUtil
{
  /**
   * Owner null gives name; name null gives owner; both null gives null. ("SCOTT", "Q1") gives
   * "SCOTT.Q1".
   */
  public static String fullName(String owner, String name)
  {
    String fullName;
    if (null != owner)
    {
      if (null == name)
      {
        fullName = owner;
      } else {
        StringBuffer buf = new StringBuffer(100);
        buf.append(owner).append(".").append(name);
        fullName = buf.toString();
      }
    } else {
      fullName = name;
    }
    return fullName;
  }
  
  /**
   * Splits at the first dot: "A.B.C" gives owner "A" and name "B.C". No dot gives a null owner,
   * but ".Q" gives owner "" and "A." gives name "". Null input returns null, not an array.
   */
  public static String[] parseFullName(String fullName)
  {
    String owner = null;
    String name = null;
    if (null == fullName)
      return null;
    int idx = fullName.indexOf('.');
    if (-1 == idx)
    {
      name = fullName;
    } else {
      name = "";
      owner = "";
      if (idx > 0)
        owner = fullName.substring(0,idx);
      if (idx < (fullName.length()-1))
        name = fullName.substring(idx+1);
    }
    return new String[]{owner, name};
  }
  
  /**
   * Extract a message ID object from the detail returned by SQLException.getNextException
   * when ORA-25229 is thrown.
   * 
   * @param sql25229 the ORA-25229 error detail as returned by
   *        SQLException.getNextException.getMessage()
   * @return AQMessageID, or null if no message ID was found.
   */
  public static AQMessageID msgIdFromSQL25229(String sql25229) 
  {
    AQMessageID msgId = null;
    
    // Returns null if no id is found. Hex that hexToBytes or AQMessageID rejects also gives null,
    // because the exception is swallowed.
    String hexId = hexIdFromSQL25229(sql25229);
    if (null != hexId)
    {
      if (hexId.length() > 0)
      {
        try {
          msgId = new AQMessageID(MgwUtil.hexToBytes(hexId));
        } catch (IllegalArgumentException e) {
          msgId = null;
        } catch (GatewayException e) {
          msgId = null;
        }
      }
    }
    return msgId;
  }

  /**
   * Extract the message ID returned by SQLException.getNextException
   * when ORA-25229 is thrown.
   * 
   * @param sql25229 the ORA-25229 error detail as returned by
   *        SQLException.getNextException.getMessage()
   * @return String message ID as a string of hex chars, null if no ID
   * could be extracted.
   */
  public static String hexIdFromSQL25229(String sql25229) 
  {
    String idStr = null;
    
    if (null == sql25229)
      return null;
    
    String errMarker = "ORA-25229";
    int errMarkerIdx = sql25229.indexOf(errMarker);
    if (errMarkerIdx >= 0)
    {
      String errMsg = null;
      // The search starts after the marker, so any index found is past errMarkerIdx. The ORA-25229
      // text ends at the next error code or at the end of the string.
      int nextErrIdx = sql25229.indexOf("ORA-", errMarkerIdx+errMarker.length());
      if (nextErrIdx > 0)
      {
        errMsg = sql25229.substring(errMarkerIdx, nextErrIdx);
      } else {
        errMsg = sql25229.substring(errMarkerIdx);
      }
      String markerForMsgId = "msgid:";
      // The last "msgid:" in that text wins. The id is everything after it, trimmed. "ORA-25229: x
      // msgid: 0A1B\nORA-06512: y" gives "0A1B".
      int msgIdMarkerIdx = errMsg.lastIndexOf(markerForMsgId);
      if (msgIdMarkerIdx >= 0)
      {
        // Nothing after the marker, or only whitespace, gives null rather than "".
        if (errMsg.length() > (msgIdMarkerIdx + markerForMsgId.length()))
        {
          idStr = errMsg.substring(msgIdMarkerIdx + markerForMsgId.length()).trim();
          if (0 == idStr.length())
            idStr = null;
        }
      }
    }
    return idStr;
  }
  
  /**
   * All castAQ overloads pass null through as null. Any other type fails with error 204, naming
   * the generic type and the expected AQ type.
   */
  public static AQLinkParamsNFactory castAQ(MsgLinkParamsNFactory params)
    throws GatewayException
  {
    if (null == params)
      return null;
    if (!(params instanceof AQLinkParamsNFactory))
      throw MgwUtil.GatewayException(null, 204, 
        "MsgLinkParamsNFactory", "AQLinkParamsNFactory");
    return (AQLinkParamsNFactory)params;
  }
  
  public static AQDestData castAQ(DestData destData)
    throws GatewayException
  {
    if (null == destData)
      return null;
    if (!(destData instanceof AQDestData))
      throw MgwUtil.GatewayException(null, 204, 
        "DestData", "AQDestData");
    return (AQDestData)destData;
  }

  public static AQMsgProducer castAQ(MsgProducer producer)
    throws GatewayException
  {
    if (null == producer)
      return null;
    if (!(producer instanceof AQMsgProducer))
      throw MgwUtil.GatewayException(null, 204, 
        "MsgProducer", "AQMsgProducer");
    return (AQMsgProducer)producer;
  }

  public static AQMsgConsumer castAQ(MsgConsumer consumer)
    throws GatewayException
  {
    if (null == consumer)
      return null;
    if (!(consumer instanceof AQMsgConsumer))
      throw MgwUtil.GatewayException(null, 204, 
        "MsgConsumer", "AQMsgConsumer");
    return (AQMsgConsumer)consumer;
  }

  public static AQOPHandle castAQ(OPHandle opHandle)
    throws GatewayException
  {
    if (null == opHandle)
      return null;
    if (!(opHandle instanceof AQOPHandle))
      throw MgwUtil.GatewayException(null, 204, 
        "OPHandle", "AQOPHandle");
    return (AQOPHandle)opHandle;
  }

  public static AQMessageID castAQ(MessageID messageID)
    throws GatewayException
  {
    if (null == messageID)
      return null;
    if (!(messageID instanceof AQMessageID))
      throw MgwUtil.GatewayException(null, 204, 
        "MessageID", "AQMessageID");
    return (AQMessageID)messageID;
  }

  /**
   * Write detailed tracing of chain of SQLExceptions to trace.
   * @param sqlEx exception at the head of the chain
   * @param hdrMsg optional message to display at start of traced data
   *          or null for none.
   * @param tracer trace
   */
  public static void traceSQLException(SQLException sqlEx, String hdrMsg, Trace tracer)
  {
    StringBuffer buf = new StringBuffer();
    if (null != hdrMsg)
      buf.append(hdrMsg).append('\n');
    buf.append("SQLException class name: ").append(sqlEx.getClass().getName());
    // Adds one line per link of the getNextException chain; the last line shows the first
    // non-SQLException or "null". sqlEx must not be null.
    Exception nextExcp = sqlEx;
    while (nextExcp instanceof SQLException)
    {
      nextExcp = ((SQLException)nextExcp).getNextException();
      buf.append("\nSQLException.getNextException: ")
         .append((null == nextExcp) ? "null" : nextExcp.getClass().getName());
    }
    tracer.trace(buf.toString(), 3);
  }

  /**
   * Return the MessageID as a string, for tracing.
   * @param msgId
   * @return String
   */
  public static String trcString(MessageID msgId)
  {
    // Null gives the text "null", so trace calls need no null check.
    if (null == msgId)
      return "null";
    return msgId.getIDAsString();
  }

  /**
   * Return the message ID as a string, for tracing.
   * @param msg
   * @return String
   */
  public static String trcString(Message msg)
  {
    if (null == msg)
      return "null";
    return trcString(msg.getMsgId());
  }

}
