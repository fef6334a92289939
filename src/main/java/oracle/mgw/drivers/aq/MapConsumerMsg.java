/*
 * Turns a dequeued AQ message, meaning its property object plus a typed payload, into a gateway
 * MgwMessage. A subclass handles one payload type: it builds a MsgBody and passes it with the
 * properties to toMgwMessage, which adds the message ID, the header, the remaining time-to-live
 * and an expiry flag. The shared helpers here read whole LOBs into memory, convert BigDecimal
 * values to boxed numbers while keeping null as null, and turn name-value arrays into an extension
 * header. Bad names or type codes raise MessageException, and SQLException is passed up for the
 * subclass to wrap.
 */
package oracle.mgw.drivers.aq;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwNameValue;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.MsgExtHeader;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
import oracle.mgw.drivers.aq.sqlj.MgwNameValueArray_T;
import oracle.mgw.drivers.aq.sqlj.MgwNameValue_T;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Abstract class to implement methods for mapping a consumer AQ message to a MgwMessage.<br>
 * One extension is provided for each AQ payload type.
 */
public abstract class MapConsumerMsg {
  protected static final boolean DEBUG = true;
  /**
   * Tracer supplied at construction and shared with subclasses.
   */
  protected Trace m_tracer;

  protected MapConsumerMsg(Trace tracer) {
    this.m_tracer = tracer;
  }

  /**
   * Implemented once per AQ payload type: an implementation takes the properties and payload from
   * the AQMessage and builds the result through toMgwMessage.
   */
  protected abstract MgwMessage mapMessage(AQMessage aqMsg)
      throws MessageException, GatewayException;

  /**
   * The expiry flag uses the same rule as calcTimeToLive, so an expiration of EXPIRATION_NEVER or
   * below zero marks the message as not expiring and gives it a time-to-live of -1.
   */
  protected MgwMessage toMgwMessage(MgwAqMessageProps_T adtMsgProps, MsgBody payload)
      throws SQLException, GatewayException {
    int expiration = adtMsgProps.getExpiration();
    boolean canExpire = (MsgHeader.EXPIRATION_NEVER != expiration) && (expiration >= 0);
    return new MgwMessage(toMessageID(adtMsgProps.getMessageId()),
        adtMsgProps_to_iMsgHeader(adtMsgProps), payload, true, calcTimeToLive(adtMsgProps),
        canExpire);
  }

  /**
   * A null AQ ID maps to null rather than an error, so a message without an original message ID
   * can still build a header.
   */
  protected MessageID toMessageID(byte[] aqMsgId) throws GatewayException {
    if (null == aqMsgId)
      return null;
    return new AQMessageID(aqMsgId);
  }

  protected MsgHeader adtMsgProps_to_iMsgHeader(MgwAqMessageProps_T adtMsgProps)
      throws SQLException, GatewayException {
    if (null == adtMsgProps)
      return null;

    // Priority, expiration and delay must be non-null here, since intValue is called on each; only
    // the original message ID is converted, so a missing one stays null.
    return new MsgHeader(adtMsgProps.getPriority().intValue(), adtMsgProps.getExpiration()
        .intValue(), adtMsgProps.getCorrelation(), adtMsgProps.getDelay().intValue(), adtMsgProps
        .getExceptionQueue(), adtMsgProps.getEnqueueTime(),
        toMessageID(adtMsgProps.getOriginalMsgid()));
  }

  /**
   * Calculate the remaining time-to-live of AQ message. <br>
   * Conditions to support 'Time To live':<br>
   * <ul>
   * <li>If 'DELAY' is specified expiration must be calculated relative to expiration time. <br>
   * Delay is only relevant for the time between enqueue time and dequeue time.
   * <li>If 'DEQUEUE_TIME' or 'ENQUEUE_TIME' is <em>NULL</em>, time-to-live is
   * <em>NOT</em> supported.
   * <li>Both time values must be valid.
   * </ul>
   * @param adtMsgProps - extraction payload of AQ message
   */
  protected int calcTimeToLive(MgwAqMessageProps_T adtMsgProps)
      throws SQLException {

    // -1 is returned whenever the remaining time cannot be worked out: no expiry, a missing
    // timestamp, or a dequeue time earlier than the enqueue time.
    int timeToLive = -1;

    int expiration = adtMsgProps.getExpiration();
    boolean canExpire = (MsgHeader.EXPIRATION_NEVER != expiration) && (expiration >= 0);
    if (canExpire) {
      Timestamp enqueueTime = adtMsgProps.getEnqueueTime();
      Timestamp dequeueTime = adtMsgProps.getDequeueTime();
      if ((null == enqueueTime) || (null == dequeueTime)) {
        // time-to-live remains unknown
      } else { // enque and dequeue time
        long enqueueTimeMillis = enqueueTime.getTime();
        long dequeueTimeMillis = dequeueTime.getTime();
        if (dequeueTimeMillis < enqueueTimeMillis) {
          // enqueue time later than dequeue
          // time-to-live remains unknown
        } else {
          int delay = adtMsgProps.getDelay();
          // A zero or negative delay counts as no delay.
          if ((0 == delay) || (delay < 0))
            delay = 0;
          // Whole seconds between enqueue and dequeue; integer division truncates, so 2999 ms
          // counts as 2 s.
          int ageOfMsg = (int) ((dequeueTimeMillis - enqueueTimeMillis) / 1000); // age in sec.
          // Expiration starts counting only after the delay ends. With expiration 60 and delay 10,
          // age 25 gives 60 - (25 - 10) = 45, age 5 gives the full 60, and age 100 gives max(0,
          // -30) = 0.
          if (ageOfMsg <= delay)
            timeToLive = expiration; // still delayed, full expiration remains
          else // message no longer delayed
            timeToLive = Math.max(0, expiration - (ageOfMsg - delay)); // account delay
        }
      }
    }
    return timeToLive;
  }

  // Static conversion methods
  //

  protected static Byte BigDecimal2Byte(BigDecimal bigDec) {
    // Each helper returns null for null input and otherwise narrows like the matching BigDecimal
    // method: the fraction is dropped and integral types keep their low-order bits, so 1.9 gives
    // 1.
    return (null == bigDec) ? null : new Byte(bigDec.byteValue());
  }

  protected static Short BigDecimal2Short(BigDecimal bigDec) {
    return (null == bigDec) ? null : new Short(bigDec.shortValue());
  }

  protected static Integer BigDecimal2Integer(BigDecimal bigDec) {
    return (null == bigDec) ? null : new Integer(bigDec.intValue());
  }

  protected static Long BigDecimal2Long(BigDecimal bigDec) {
    return (null == bigDec) ? null : new Long(bigDec.longValue());
  }

  protected static Float BigDecimal2Float(BigDecimal bigDec) {
    return (null == bigDec) ? null : new Float(bigDec.floatValue());
  }

  protected static Double BigDecimal2Double(BigDecimal bigDec) {
    return (null == bigDec) ? null : new Double(bigDec.doubleValue());
  }

  /* ================ */
  /* MGW_BLOB mapping */
  /* ================ */

  protected byte[] blobToBytes(BLOB sqlBlob) throws SQLException {
    byte[] blobBytes = null;
    if (null != sqlBlob) {
      // The LOB is opened read-only around the read; LOB positions start at 1, and the length is
      // cast to int so the whole content comes back as one array.
      sqlBlob.open(BLOB.MODE_READONLY);
      blobBytes = sqlBlob.getBytes(1, (int) sqlBlob.length());
      sqlBlob.close();
    }
    return blobBytes;
  }

  /* ================ */
  /* MGW_CLOB mapping */
  /* ================ */

  protected String clobToString(CLOB sqlClob) throws SQLException {
    String clobString = null;
    if (null != sqlClob) {
      // Same pattern as blobToBytes for character data: the whole CLOB is read as one String
      // starting at position 1.
      sqlClob.open(CLOB.MODE_READONLY);
      clobString = sqlClob.getSubString(1, (int) sqlClob.length());
      sqlClob.close();
    }
    return clobString;
  }

  /* ================== */
  /* MGW_NAME_VALUE_T mapping */
  /* ================== */

  protected MsgExtHeader adtNameValueArray_to_iMsgExtHeader(MgwNameValueArray_T adtNameValueAry,
      MessageID messageID) throws SQLException, MessageException {
    MsgExtHeader iMsgExtHeader = null;
    if (null != adtNameValueAry) {
      int arrayLength = adtNameValueAry.length();
      // A null array and an empty array both yield a null header, never an empty MsgExtHeader.
      if (0 != arrayLength) { // not null and not empty
        iMsgExtHeader = new MsgExtHeader();
        for (int i = 0; i < arrayLength; i++) {
          // Elements are converted in index order, and a failure on any element aborts the whole
          // header with MessageException.
          iMsgExtHeader.putMgwNameValue(adtNameValue_to_iNameValue(adtNameValueAry.getElement(i),
              messageID));
        }
      }
    }
    return iMsgExtHeader;
  }

  /**
   * Helper method to map an ADT name-value pair of an AQ payload to an MgwNameValue class.
   */
  protected MgwNameValue adtNameValue_to_iNameValue(MgwNameValue_T adtNameValue,
      MessageID messageID) throws SQLException, MessageException {
    // A null name or a null type is rejected with error 730, which names the offending attribute.
    String name = adtNameValue.getName();
    if (null == name)
      throw MgwUtil.MessageException(messageID, null, 730, "NULL",
          "SYS.MGW_NAME_VALUE_T.NAME");
    Integer type = adtNameValue.getType();
    if (null == type)
      throw MgwUtil.MessageException(messageID, null, 730, "NULL",
          "SYS.MGW_NAME_VALUE_T.TYPE");
    int typeValue;
    Object val = null;
    // The type code picks which typed attribute of the ADT is read; the other attributes are
    // ignored.
    switch (type.intValue()) {
      case MgwNameValue.TEXT_VALUE: // text
        typeValue = MgwNameValue.TEXT_VALUE;
        val = adtNameValue.getTextValue();
        break;
      case MgwNameValue.RAW_VALUE: // raw
        typeValue = MgwNameValue.RAW_VALUE;
        val = adtNameValue.getRawValue();
        break;
      case MgwNameValue.BOOLEAN_VALUE: // boolean
        typeValue = MgwNameValue.BOOLEAN_VALUE;
        // Booleans travel in the integer attribute, and any nonzero value, for example 5, becomes
        // true.
        Integer intVal = adtNameValue.getIntegerValue();
        if (null != intVal)
          val = new Boolean(0 != intVal.intValue());
        break;
      case MgwNameValue.BYTE_VALUE: // byte
        typeValue = MgwNameValue.BYTE_VALUE;
        // Byte keeps the low 8 bits of the integer, so 200 becomes -56; the short case keeps the
        // low 16 bits.
        intVal = adtNameValue.getIntegerValue();
        if (null != intVal)
          val = new Byte(intVal.byteValue());
        break;
      case MgwNameValue.SHORT_VALUE: // short
        typeValue = MgwNameValue.SHORT_VALUE;
        intVal = adtNameValue.getIntegerValue();
        if (null != intVal)
          val = new Short(intVal.shortValue());
        break;
      case MgwNameValue.INTEGER_VALUE: // int
        typeValue = MgwNameValue.INTEGER_VALUE;
        val = adtNameValue.getIntegerValue();
        break;
      case MgwNameValue.LONG_VALUE: // long
        typeValue = MgwNameValue.LONG_VALUE;
        // Long, float and double come from the number attribute through the BigDecimal helpers,
        // which keep null as null.
        val = BigDecimal2Long(adtNameValue.getNumberValue());
        break;
      case MgwNameValue.FLOAT_VALUE: // float
        typeValue = MgwNameValue.FLOAT_VALUE;
        val = BigDecimal2Float(adtNameValue.getNumberValue());
        break;
      case MgwNameValue.DOUBLE_VALUE: // double
        typeValue = MgwNameValue.DOUBLE_VALUE;
        val = BigDecimal2Double(adtNameValue.getNumberValue());
        break;
      case MgwNameValue.DATE_VALUE: // date
        typeValue = MgwNameValue.DATE_VALUE;
        val = adtNameValue.getDateValue();
        break;
      // An unknown type code fails with error 730 carrying the code.
      default:
        throw MgwUtil.MessageException(messageID, null, 730, type.toString(),
            "SYS.MGW_NAME_VALUE_T.TYPE");
    }
    // When the selected attribute is null, the pair is built from the name and type alone, so the
    // declared type survives without a value.
    return (null == val) ? new MgwNameValue(name, typeValue) : new MgwNameValue(name, val);
  }
}
