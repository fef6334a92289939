package oracle.mgw.drivers.aq;

import java.sql.SQLException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
import oracle.mgw.drivers.aq.sqlj.MgwBasicMsg_T;
import oracle.mgw.drivers.aq.sqlj.MgwRawValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwTextValue_T;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Maps MGW_BASIC_MSG payloads to an MgwBasicBody carrying an optional foreign header, raw bytes
 * and text.
 */
class MapConsumerMsg_MgwBasicMsg extends MapConsumerMsg {

  protected MapConsumerMsg_MgwBasicMsg(Trace tracer) {
    super(tracer);
  }

  /**
   * Map a consumer message of AQ payload type MGW_BASIC_MSG to a generic MgwMessage. <br>
   * @see MgwBasicMsg_T
   */
  @Override
  protected MgwMessage mapMessage(AQMessage aqMsg) throws MessageException, GatewayException {
    if (null == aqMsg)
      return null;

    MgwMessage iMessage = null;
    // extract AQ header properties and payload
    MgwAqMessageProps_T adtMessageProps = null;
    MgwBasicMsg_T payload = null;

    adtMessageProps = aqMsg.getMessageProps();
    Object adtPayload = aqMsg.getPayload();
    // A null payload is tolerated: mapBody then returns an empty MgwBasicBody with no header, raw
    // or text value.
    if (null == adtPayload) {
      // the body of the AQ message has NULL payload (unexpected)
    } else if (adtPayload instanceof MgwBasicMsg_T) {
      payload = (MgwBasicMsg_T) adtPayload;
    } else {
      // unexpected payload type for AQ queue
      String msgText = "type not supported: " + adtPayload.getClass().getName();
      // Any other payload type means the queue does not match this mapper. This is reported as
      // gateway error 231, not as a per-message error.
      throw MgwUtil.GatewayException(null, 231, msgText);
    }
    // Map message to MgwMessage object
    try {
      // The message properties must be non-null here. The id is resolved first so that body errors
      // can name the failing message.
      MessageID messageID = toMessageID(adtMessageProps.getMessageId());
      iMessage = toMgwMessage(adtMessageProps, mapBody(payload, messageID));
    } catch (SQLException sqlEx) {
      // SQL failures from property getters and LOB reads are wrapped as gateway error 243 carrying
      // the vendor error code.
      throw MgwUtil.GatewayException(sqlEx, 243,
          String.valueOf(sqlEx.getErrorCode()));
    }
    return iMessage;
  }

  private MsgBody mapBody(MgwBasicMsg_T payload, MessageID messageID) throws SQLException,
      MessageException, GatewayException {
    MgwBasicBody iBody = new MgwBasicBody();
    if (null != payload) {
      MgwTextValue_T textValue = payload.getTextBody();
      MgwRawValue_T rawValue = payload.getRawBody();
      iBody.setForeignHdr(adtNameValueArray_to_iMsgExtHeader(payload.getHeader(), messageID));

      // MGW_RAW_VALUE_T:
      // The data is held either in the small value or in the BLOB,
      // never in both.
      if (null != rawValue) {
        byte[] data = rawValue.getSmallValue();
        BLOB blobValue = rawValue.getLargeValue();
        // Setting both the small value and the BLOB is rejected with error 727. Setting neither
        // stores a null raw value.
        if ((null != data) && (null != blobValue)) {
          // inconsistent data are in one message - not allowed
          throw MgwUtil.MessageException(messageID, null, 727, "SYS.MGW_RAW_VALUE_T");
        } else if ((null == data) && (null != blobValue)) {
          data = blobToBytes(blobValue);
        }
        iBody.setRawValue(data);
      }
      // MGW_TEXT_VALUE_T:
      // for text it is essentially the same thing - the text is held either
      // in the small value or in the CLOB.
      if (null != textValue) {
        String text = textValue.getSmallValue();
        CLOB clobValue = textValue.getLargeValue();
        // The same rule applies to text: both set raises 727, and neither set stores null.
        if ((null != text) && (null != clobValue)) {
          // inconsistent data are in one message - not allowed
          throw MgwUtil.MessageException(messageID, null, 727, "SYS.MGW_TEXT_VALUE_T");
        } else if ((null == text) && (null != clobValue)) {
          text = clobToString(clobValue);
        }
        iBody.setTextValue(text);
      }
    }
    return iBody;
  }

}
