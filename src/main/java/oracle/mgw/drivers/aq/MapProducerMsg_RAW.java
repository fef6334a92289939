package oracle.mgw.drivers.aq;

import java.sql.SQLException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwRawBody;
import oracle.mgw.common.MgwRvBody;
import oracle.mgw.common.MgwRvField;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;

/**
 * RAW message mapper: 
 *  MgwMessage --> AQMessage
 *    - map producer message to AQ message (for message put operation)
 *    - map producer message properties and body
 *    - message is mapped with RAW data as AQ queue payload type (AQ queue payload = any raw data) 
 */
class MapProducerMsg_RAW extends MapProducerMsg
{
  /**
   * 32767 bytes pass; 32768 bytes are rejected with an error giving the actual length and this
   * limit.
   */
  private static final int MAX_RAW_PAYLOAD_SIZE = 32767; // bytes
  
  /**
   * constructor
   * @param traceLog (Trace) The trace logger
   */
  protected MapProducerMsg_RAW(Trace traceLog)
  {
    super(null, traceLog);  // JDBC connection not used
  }
  
  /**
   * map a MGW MessageDomain producer message to AQMessage
   * @param msgObject (MgwMessage) MGW MessageDomain producer message to map
   * @return (AQMessage) Mapped AQ message
   */
  protected AQMessage mapMessage(MgwMessage msgObject)
                                 throws MessageException, GatewayException
  {
    if (null == msgObject)
      return null;
    MsgBody   msgBody = null;
    byte[] payload = null;
    MgwAqMessageProps_T properties = null;
    // Cleared only after the payload is mapped, so any exception runs freeTempLobs before leaving.
    boolean errorOccurred = true;
    try
    {
      msgBody = msgObject.getMsgBody();
      // A message without a body maps to properties only, with a null payload.
      if (null == msgBody)
      {
        properties = stdAQMessageProps(msgObject);
      }
      else if (msgBody instanceof MgwBasicBody)
      {
        properties = stdAQMessageProps(msgObject);
        payload = iBasicBody_toPayload(msgObject);
      }
      else if (msgBody instanceof MgwRvBody)
      {
        properties = stdAQMessageProps(msgObject);
        payload = iRvBody_toPayload(msgObject);
      }
      else if (msgBody instanceof MgwRawBody)
      {
        properties = stdAQMessageProps(msgObject);
        payload = iRawBody_toPayload(msgObject);
      }
      else
        throw MgwUtil.GatewayException(null,
                                       724,
                                       "RAW",
                                       msgBody.getClass().getName());
      errorOccurred = false;
    }
    catch (SQLException e)
    {
      throw MgwUtil.GatewayException(e,
                                     243,
                                     String.valueOf(e.getErrorCode()));
    }
    finally
    {
      // free any temporary LOBs if an exception was raised before 
      // the mapped message was returned
      if (errorOccurred)
        freeTempLobs();  
    }
    return new AQMessage(properties, payload);
  }
    
  /**
   * map an AQ MGW_BASIC_BODY producer message to a RAW payload instance 
   *  PAYLOAD TargetFmt = RAW
   *   MGW_BASIC_BODY.getRawValue()   -> RAW payload   
   * @param msgObject (MgwMessage) The MGW MessageDomain producer message to map
   * @return (byte[]) The RAW AQMessage payload
   */
  private byte[] iBasicBody_toPayload(MgwMessage msgObject)
                 throws MessageException, GatewayException
  {
    byte[] payload = null;
    MgwBasicBody basicBody = (MgwBasicBody)msgObject.getMsgBody();
    
    // A text value is rejected even when a raw value is also present.
    if (basicBody.hasTextValue())
      throw MgwUtil.MessageException(msgObject.getMsgId(),
                                     null,
                                     725);
    // A body with neither a text nor a raw value yields a null payload.
    if (basicBody.hasRawValue())
    {
      payload = basicBody.getRawValue();
      // check maximum supported RAW payload data length
      if (null != payload)
      {
        int paraPayloadLen = payload.length;
        if (paraPayloadLen > MAX_RAW_PAYLOAD_SIZE)
          throw MgwUtil.MessageException(msgObject.getMsgId(),
                                         null,
                                         726,
                                         String.valueOf(paraPayloadLen),
                                         String.valueOf(MAX_RAW_PAYLOAD_SIZE));
      }
    }
                       
    return payload;
  }
  
  /**
   * map an AQ MGW_RAW_BODY producer message to a RAW payload instance 
   *  PAYLOAD TargetFmt = RAW
   *   (MGW_RAW_BODY)body.getRawValue() -> RAW payload   
   * @param msgObject (MgwMessage) The MGW MessageDomain producer message to map
   * @return (byte[]) The RAW AQMessage payload
   */
  private byte[] iRawBody_toPayload(MgwMessage msgObject)
                 throws MessageException, GatewayException
  {
    byte[] payload = null;
    MgwRawBody rawBody = (MgwRawBody)msgObject.getMsgBody();  
    payload = rawBody.getRawValue();
    // check maximum supported RAW payload data length
    if (null != payload)
    {
      int paraPayloadLen = payload.length;
      if (paraPayloadLen > MAX_RAW_PAYLOAD_SIZE)
        throw MgwUtil.MessageException(msgObject.getMsgId(),
                                       null,
                                       726,
                                       String.valueOf(paraPayloadLen),
                                       String.valueOf(MAX_RAW_PAYLOAD_SIZE));
    }
                       
    return payload;
  }  
  
  /**
   * map an AQ MGW_RV_BODY producer message to a RAW payload instance 
   *  PAYLOAD TargetFmt = RAW
   *   value of the opaque/XML opaque field MGW_RAW_MSG -> RAW payload
   * @param msgObject (MgwMessage) The MGW MessageDomain producer message to map
   * @return (byte[]) The RAW AQMessage payload
   */
  private byte[] iRvBody_toPayload(MgwMessage msgObject)
                 throws MessageException, GatewayException
  {
    byte[] payload = null;
    // The RV body must hold a field named MGW_RAW_MSG of type 17 or 19. Its value becomes the
    // whole payload and all other fields are dropped.
    MgwRvField rawField = ((MgwRvBody)msgObject.getMsgBody()).findRvField("MGW_RAW_MSG");
    if ((null != rawField) && ((MgwRvField.RVTY_OPAQUE == rawField.getType()) ||
                               (MgwRvField.RVTY_XML == rawField.getType())))
    {
      // A matching field with a null value gives a null payload rather than an error.
      payload = (byte[])rawField.getValue(); 
    }
    else 
      throw MgwUtil.MessageException(msgObject.getMsgId(),
                                     null, 731,
                                     "MGW_RAW_MSG");
    // check maximum supported RAW payload data length
    if (null != payload)
    {
      int paraPayloadLen = payload.length;
      if (paraPayloadLen > MAX_RAW_PAYLOAD_SIZE)
        throw MgwUtil.MessageException(msgObject.getMsgId(),
                                       null,
                                       726,
                                       String.valueOf(paraPayloadLen),
                                       String.valueOf(MAX_RAW_PAYLOAD_SIZE));
    }
                       
    return payload;
  }
}
