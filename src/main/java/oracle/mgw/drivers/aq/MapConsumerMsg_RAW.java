package oracle.mgw.drivers.aq;

import java.sql.SQLException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwRawBody;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;

/**
 * Provide methods to map a consumer AQ message of payload type 'RAW' to a MgwMessage
 * with a MgwRawBody.
 */
class MapConsumerMsg_RAW extends MapConsumerMsg {
  protected MapConsumerMsg_RAW(Trace tracer) {
    super(tracer);
  }

  /**
   * Map a consumer message of AQ payload type RAW to a generic MgwMessage. <br>
   * @see MgwAqMessageProps_T
   */
  @Override
  protected MgwMessage mapMessage(AQMessage aqMsg) throws MessageException, GatewayException {
    if (null == aqMsg)
      return null;

    MgwMessage iMessage = null;
    // extract AQ header properties and payload
    MgwAqMessageProps_T adtMessageProps = null;
    byte[] data = null;

    adtMessageProps = aqMsg.getMessageProps();
    Object payload = aqMsg.getPayload();
    // A null payload still produces a message, with MgwRawBody wrapping null. Only byte[] payloads
    // are accepted. Any other type raises gateway error 231.
    if (null == payload) {
      // the body of the AQ message has NULL payload (unexpected)
    } else if (payload instanceof byte[]) {
      data = (byte[]) payload;
    } else {
      // Error
      String msgText = "type not supported: " + payload.getClass().getName();
      throw MgwUtil.GatewayException(null, 231, msgText);
    }
    // Map message to MgwMessage object
    try {
      // With a RAW payload there are no LOBs or fields to read, so an SQLException here can come
      // only from the message properties.
      iMessage = toMgwMessage(adtMessageProps, new MgwRawBody(data));
    } catch (SQLException sqlEx) {
      throw MgwUtil.GatewayException(sqlEx, 243,
          String.valueOf(sqlEx.getErrorCode()));
    }
    return iMessage;
  }

}
