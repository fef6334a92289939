/*
 * Maps an AQ message whose payload is MGW_TIBRV_MSG_T to a MgwMessage with an MgwRvBody.
 * mapMessage checks the payload class, mapBody copies the subjects and Cm values, and mapRvFields
 * converts each non-null field through mapRvField. A field value is either inline or, for text and
 * bytes, held in one of three CLOB or BLOB slots on the payload, chosen by an index from 1 to 3.
 * MessageExceptions carry the message ID computed before any body mapping. SQLExceptions raised on
 * the way become gateway error 243.
 */
package oracle.mgw.drivers.aq;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwRvBody;
import oracle.mgw.common.MgwRvField;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
import oracle.mgw.drivers.aq.sqlj.MgwNumberArray_T;
import oracle.mgw.drivers.aq.sqlj.MgwTibrvIField_T;
import oracle.mgw.drivers.aq.sqlj.MgwTibrvIFields_T;
import oracle.mgw.drivers.aq.sqlj.MgwTibrvMsg_T;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Provide methods to map a consumer AQ message of payload type 'MGW_TIBRV_MSG' to a MgwMessage
 * with a MgwRvBody.
 */
class MapConsumerMsg_MgwTibrvMsg extends MapConsumerMsg {

  protected MapConsumerMsg_MgwTibrvMsg(Trace tracer) {
    super(tracer);
  }

  /**
   * Map a consumer message of AQ payload type MGW_TIBRV_MSG to a generic MgwMessage. <br>
   * @see MgwTibrvMsg_T
   */
  @Override
  protected MgwMessage mapMessage(AQMessage aqMsg) throws MessageException, GatewayException {
    // A null AQ message yields null, not an exception.
    if (null == aqMsg)
      return null;

    MgwMessage iMessage = null;
    // ======================= extract AQ header properties and payload
    MgwAqMessageProps_T adtMessageProps = null;
    MgwTibrvMsg_T payload = null;

    adtMessageProps = aqMsg.getMessageProps();
    Object adtPayload = aqMsg.getPayload();
    // A null payload is tolerated: payload stays null and mapBody returns an empty MgwRvBody, so
    // the message still carries the AQ properties.
    if (null == adtPayload) {
      // the body of the AQ message has NULL payload (unexpected)
    } else if (adtPayload instanceof MgwTibrvMsg_T) {
      payload = (MgwTibrvMsg_T) adtPayload;
    } else {
      // unexpected payload type for AQ queue
      String msgText = "type not supported: " + adtPayload.getClass().getName();
      // Any payload class other than MgwTibrvMsg_T is rejected with gateway error 231, which names
      // the class.
      throw MgwUtil.GatewayException(null, 231, msgText);
    }
    // Map message to MgwMessage object
    try {
      // The ID is converted first so that MessageExceptions raised while mapping fields can
      // identify the message.
      MessageID messageID = toMessageID(adtMessageProps.getMessageId());
      iMessage = toMgwMessage(adtMessageProps, mapBody(payload, messageID));
    } catch (SQLException sqlEx) {
      // SQLExceptions from ADT getters or LOB reads become gateway error 243 carrying the vendor
      // error code, while MessageException and GatewayException propagate unchanged.
      throw MgwUtil.GatewayException(sqlEx, 243,
          String.valueOf(sqlEx.getErrorCode()));
    }
    return iMessage;
  }

  private MsgBody mapBody(MgwTibrvMsg_T payload, MessageID messageID) throws SQLException,
      MessageException, GatewayException {
    // The body object is created even when the payload is null.
    MgwRvBody iBody = new MgwRvBody();
    if (null != payload) {
      iBody.setSendSubject(payload.getSendSubject());
      iBody.setReplySubject(payload.getReplySubject());
      // The Cm time limit and sequence number may be null; the BigDecimal helpers keep null as
      // null.
      iBody.setCmTimeLimit(BigDecimal2Double(payload.getCmTimeLimit()));
      iBody.setCmSenderName(payload.getCmSenderName());
      iBody.setCmSequenceNumber(BigDecimal2Long(payload.getCmSequenceNum()));
      // The field list is null when the payload has no fields.
      iBody.setRvFields(mapRvFields(payload, messageID));
    }
    return iBody;
  }

  /**
   * Map the RV fields of the ADT MGW_TIBRV_MSG_T to MgwRvField objects.
   * @param aqPayload - the ADT MGW_TIBRV_MSG_T
   * @return ArrayList of MgwRvField (maybe NULL).
   * @see MgwRvField
   */
  private ArrayList mapRvFields(MgwTibrvMsg_T aqPayload, MessageID messageID) throws SQLException,
      MessageException {
    // Stays null when the field collection is null or empty, so callers get null rather than an
    // empty list.
    ArrayList msgFields = null;
    MgwTibrvIFields_T adtTibrvIFields = aqPayload.getFields();
    if (null == adtTibrvIFields) {
      // no TIB/RV fields in this message
    } else {
      int numFields = adtTibrvIFields.length();
      if (0 == numFields) {
        // no TIB/RV fields in this message
      } else {
        msgFields = new ArrayList(numFields);
        for (int i = 0; i < numFields; i++) {
          MgwTibrvIField_T adtField = adtTibrvIFields.getElement(i);
          // Null elements are skipped, so the list can be shorter than the collection while
          // keeping its order: three elements with a null in the middle give a two-entry list.
          if (null != adtField) {
            msgFields.add(mapRvField(aqPayload, adtField, messageID));
          }
        }
      }
    }
    return msgFields;
  }

  /**
   * Map an ADT MGW_TIBRV_IFIELD_T object to a MgwRvField object.
   * @param aqPayload - the ADT MGW_TIBRV_MSG_T
   * @param adtField - an ADT MGW_TIBRV_IFIELD_T object
   * @return the mapped MgwRvField object.
   * @see MgwRvField
   */
  private MgwRvField mapRvField(MgwTibrvMsg_T aqPayload, MgwTibrvIField_T adtField,
      MessageID messageID) throws SQLException, MessageException {
    MgwRvField rvField;
    int fieldType;

    int fieldId;
    Object fieldValue = null;
    String fieldName = adtField.getFieldName();
    Integer adtFieldId = adtField.getFieldId();
    // A null field name passes through as is, and a missing field ID becomes 0.
    fieldId = (null == adtFieldId) ? 0 : adtFieldId.intValue();
    Integer adtFieldType = adtField.getFieldType();
    // The field type is mandatory: without it the field cannot be mapped, and error 730 is raised.
    if (null == adtFieldType) {
      // error
      throw MgwUtil.MessageException(messageID, null, 730, "NULL",
              "SYS.MGW_TIBRV_IFIELD_T.FIELD_TYPE");
    } else {
      // Scratch holders for the value read in each case; fieldValue stays null when the selected
      // attribute is null.
      BigDecimal nativeVal = null;
      String stringVal = null;
      byte[] opaqueVal = null;
      MgwNumberArray_T adtNumAry = null;
      switch (adtFieldType.intValue()) {
        case MgwRvField.RVTY_BOOL: // boolean
          fieldType = MgwRvField.RVTY_BOOL;
          nativeVal = adtField.getNumberValue();
          // Booleans come from the number attribute, and intValue drops the fraction first, so 0.5
          // gives false and 2 gives true.
          if (null != nativeVal)
            fieldValue = new Boolean(0 != nativeVal.intValue());
          break;
        // Float and double take the nearest representable value, and a number too large for float
        // becomes infinity.
        case MgwRvField.RVTY_F32: // float
          fieldType = MgwRvField.RVTY_F32;
          nativeVal = adtField.getNumberValue();
          fieldValue = BigDecimal2Float(nativeVal);
          break;
        case MgwRvField.RVTY_F64: // double
          fieldType = MgwRvField.RVTY_F64;
          nativeVal = adtField.getNumberValue();
          fieldValue = BigDecimal2Double(nativeVal);
          break;
        // Integral field types narrow by keeping low-order bits after the fraction is dropped: 200
        // in an I8 field becomes -56, and 40000 in an I16 field becomes -25536.
        case MgwRvField.RVTY_I8: // byte
          fieldType = MgwRvField.RVTY_I8;
          nativeVal = adtField.getNumberValue();
          fieldValue = BigDecimal2Byte(nativeVal);
          break;
        case MgwRvField.RVTY_I16: // short
          fieldType = MgwRvField.RVTY_I16;
          nativeVal = adtField.getNumberValue();
          fieldValue = BigDecimal2Short(nativeVal);
          break;
        case MgwRvField.RVTY_I32: // int
          fieldType = MgwRvField.RVTY_I32;
          nativeVal = adtField.getNumberValue();
          fieldValue = BigDecimal2Integer(nativeVal);
          break;
        case MgwRvField.RVTY_I64: // long
          fieldType = MgwRvField.RVTY_I64;
          nativeVal = adtField.getNumberValue();
          fieldValue = BigDecimal2Long(nativeVal);
          break;
        case MgwRvField.RVTY_IPADDR32: // IP address, held as text
          fieldType = MgwRvField.RVTY_IPADDR32;
          // IP address text is read only from the inline text attribute, never from a CLOB slot.
          stringVal = adtField.getTextValue();
          fieldValue = stringVal;
          break;
        // The port is kept as an int. Values above 2147483647 keep their low 32 bits, so
        // 4294967295 becomes -1.
        case MgwRvField.RVTY_IPPORT16: // IP port, held as an int
          fieldType = MgwRvField.RVTY_IPPORT16;
          nativeVal = adtField.getNumberValue();
          fieldValue = BigDecimal2Integer(nativeVal);
          break;
        case MgwRvField.RVTY_DATETIME: // date
          fieldType = MgwRvField.RVTY_DATETIME;
          java.sql.Timestamp sqlTimestamp = adtField.getDateValue();
          fieldValue = sqlTimestamp;
          break;
        // Array types read the number-array attribute; a null array gives a null value, and any
        // null element fails with error 201.
        case MgwRvField.RVTY_F32ARRAY: // float array
          fieldType = MgwRvField.RVTY_F32ARRAY;
          adtNumAry = adtField.getNumberArrayValue();
          fieldValue = NumberArray2floatArray(adtNumAry, messageID);
          break;
        case MgwRvField.RVTY_F64ARRAY: // double array
          fieldType = MgwRvField.RVTY_F64ARRAY;
          adtNumAry = adtField.getNumberArrayValue();
          fieldValue = NumberArray2doubleArray(adtNumAry, messageID);
          break;
        case MgwRvField.RVTY_I8ARRAY: // byte array
          fieldType = MgwRvField.RVTY_I8ARRAY;
          adtNumAry = adtField.getNumberArrayValue();
          fieldValue = NumberArray2byteArray(adtNumAry, messageID);
          break;
        case MgwRvField.RVTY_I16ARRAY: // short array
          fieldType = MgwRvField.RVTY_I16ARRAY;
          adtNumAry = adtField.getNumberArrayValue();
          fieldValue = NumberArray2shortArray(adtNumAry, messageID);
          break;
        case MgwRvField.RVTY_I32ARRAY: // int array
          fieldType = MgwRvField.RVTY_I32ARRAY;
          adtNumAry = adtField.getNumberArrayValue();
          fieldValue = NumberArray2intArray(adtNumAry, messageID);
          break;
        case MgwRvField.RVTY_I64ARRAY: // long array
          fieldType = MgwRvField.RVTY_I64ARRAY;
          adtNumAry = adtField.getNumberArrayValue();
          fieldValue = NumberArray2longArray(adtNumAry, messageID);
          break;
        // Opaque bytes are read inline or from the BLOB slot chosen by the field's BLOB index.
        case MgwRvField.RVTY_OPAQUE: // raw value
          fieldType = MgwRvField.RVTY_OPAQUE;
          opaqueVal = getFieldRawValue(aqPayload, adtField, messageID);
          fieldValue = opaqueVal;
          break;
        case MgwRvField.RVTY_STRING: // text value
          fieldType = MgwRvField.RVTY_STRING;
          // String fields use the CLOB-aware text lookup, unlike IP address text.
          String xmldoc = getFieldTextValue(aqPayload, adtField, messageID);
          fieldValue = xmldoc;
          break;
        // XML fields are read as bytes through the raw and BLOB path, not as text.
        case MgwRvField.RVTY_XML: // raw value
          fieldType = MgwRvField.RVTY_XML;
          opaqueVal = getFieldRawValue(aqPayload, adtField, messageID);
          fieldValue = opaqueVal;
          break;
        default:
          // An unknown field type code fails with error 730 carrying the code.
          throw MgwUtil.MessageException(messageID, null, 730,
              adtFieldType.toString(), "SYS.MGW_TIBRV_IFIELD_T.FIELD_TYPE");
      }
      // The type is recorded even when the value is null.
      rvField = new MgwRvField(fieldName, fieldId, fieldType, fieldValue);
    }
    return rvField;
  }

  /**
   * Inline text takes precedence, and the CLOB index is read only when that text is null. Index 1,
   * 2 or 3 selects getClobData1, 2 or 3 on the payload, so index 2 reads clobData2 in full. A null
   * index leaves the value null, and any other index fails with error 730. If the selected slot
   * holds no CLOB, clobToString returns null.
   */
  private String getFieldTextValue(MgwTibrvMsg_T aqPayload, MgwTibrvIField_T adtField,
      MessageID messageID) throws SQLException, MessageException {
    String fieldValue = null;
    // text value is either inline or in one of the message CLOBs
    fieldValue = adtField.getTextValue();
    if (null == fieldValue) { // get clob
      Integer clobIndex = adtField.getClobIndex();
      if (null != clobIndex) {
        CLOB clob = null;
        switch (clobIndex.intValue()) {
          case 1:
            clob = aqPayload.getClobData1();
            break;
          case 2:
            clob = aqPayload.getClobData2();
            break;
          case 3:
            clob = aqPayload.getClobData3();
            break;
          default:
            throw MgwUtil.MessageException(messageID, null, 730, clobIndex.toString(),
                "SYS.MGW_TIBRV_IFIELD_T.CLOB_INDEX");
        }
        fieldValue = clobToString(clob);
      }
    }
    return fieldValue;
  }

  /**
   * Byte counterpart of getFieldTextValue: the inline raw value wins, otherwise BLOB index 1 to 3
   * selects blobData1 to 3 on the payload and reads it whole. Any other index fails with error
   * 730, and a null index or an empty slot yields null.
   */
  private byte[] getFieldRawValue(MgwTibrvMsg_T aqPayload, MgwTibrvIField_T adtField,
      MessageID messageID) throws SQLException, MessageException {
    byte[] fieldValue = null;
    // raw value is either inline or in one of the message BLOBs
    fieldValue = adtField.getRawValue();
    if (null == fieldValue) { // get blob
      Integer blobIndex = adtField.getBlobIndex();
      if (null != blobIndex) {
        BLOB blob = null;
        switch (blobIndex.intValue()) {
          case 1:
            blob = aqPayload.getBlobData1();
            break;
          case 2:
            blob = aqPayload.getBlobData2();
            break;
          case 3:
            blob = aqPayload.getBlobData3();
            break;
          default:
            throw MgwUtil.MessageException(messageID, null, 730, blobIndex.toString(),
                "SYS.MGW_TIBRV_IFIELD_T.BLOB_INDEX");
        }
        fieldValue = blobToBytes(blob);
      }
    }
    return fieldValue;
  }

  /**
   * The array converters share one rule: a null collection gives null, an empty one gives a
   * zero-length array, and a null element anywhere aborts with error 201 instead of returning a
   * partly filled array. Here each element becomes the nearest float.
   */
  private static float[] NumberArray2floatArray(MgwNumberArray_T adtNumAry, MessageID messageID)
      throws MessageException, SQLException {
    float[] retval = null;
    if (null != adtNumAry) {
      int arraySize = adtNumAry.length();
      retval = new float[arraySize];
      for (int i = 0; i < arraySize; i++) {
        BigDecimal bigDec = adtNumAry.getElement(i);
        if (null == bigDec) {
          throw MgwUtil.MessageException(messageID, null, 201,
                  "MgwNumberArray_T has NULL element");
        }
        retval[i] = bigDec.floatValue();
      }
    }
    return retval;
  }

  /**
   * Each element becomes the nearest double.
   */
  private static double[] NumberArray2doubleArray(MgwNumberArray_T adtNumAry, MessageID messageID)
      throws MessageException, SQLException {
    double[] retval = null;
    if (null != adtNumAry) {
      int arraySize = adtNumAry.length();
      retval = new double[arraySize];
      for (int i = 0; i < arraySize; i++) {
        BigDecimal bigDec = adtNumAry.getElement(i);
        if (null == bigDec) {
          throw MgwUtil.MessageException(messageID, null, 201,
                  "MgwNumberArray_T has NULL element");
        }
        retval[i] = bigDec.doubleValue();
      }
    }
    return retval;
  }

  /**
   * Each element keeps its low 8 bits after the fraction is dropped, so 300 becomes 44 and 1.7
   * becomes 1.
   */
  private static byte[] NumberArray2byteArray(MgwNumberArray_T adtNumAry, MessageID messageID)
      throws MessageException, SQLException {
    byte[] retval = null;
    if (null != adtNumAry) {
      int arraySize = adtNumAry.length();
      retval = new byte[arraySize];
      for (int i = 0; i < arraySize; i++) {
        BigDecimal bigDec = adtNumAry.getElement(i);
        if (null == bigDec) {
          throw MgwUtil.MessageException(messageID, null, 201,
                  "MgwNumberArray_T has NULL element");
        }
        retval[i] = bigDec.byteValue();
      }
    }
    return retval;
  }

  /**
   * Each element keeps its low 16 bits, so 70000 becomes 4464.
   */
  private static short[] NumberArray2shortArray(MgwNumberArray_T adtNumAry, MessageID messageID)
      throws MessageException, SQLException {
    short[] retval = null;
    if (null != adtNumAry) {
      int arraySize = adtNumAry.length();
      retval = new short[arraySize];
      for (int i = 0; i < arraySize; i++) {
        BigDecimal bigDec = adtNumAry.getElement(i);
        if (null == bigDec) {
          throw MgwUtil.MessageException(messageID, null, 201,
                  "MgwNumberArray_T has NULL element");
        }
        retval[i] = bigDec.shortValue();
      }
    }
    return retval;
  }

  /**
   * Each element keeps its low 32 bits, as BigDecimal.intValue does, so 2147483648 becomes
   * -2147483648.
   */
  private static int[] NumberArray2intArray(MgwNumberArray_T adtNumAry, MessageID messageID)
      throws MessageException, SQLException {
    int[] retval = null;
    if (null != adtNumAry) {
      int arraySize = adtNumAry.length();
      retval = new int[arraySize];
      for (int i = 0; i < arraySize; i++) {
        BigDecimal bigDec = adtNumAry.getElement(i);
        if (null == bigDec) {
          throw MgwUtil.MessageException(messageID, null, 201,
                  "MgwNumberArray_T has NULL element");
        }
        retval[i] = bigDec.intValue();
      }
    }
    return retval;
  }

  /**
   * Each element keeps its low 64 bits, with any fraction dropped.
   */
  private static long[] NumberArray2longArray(MgwNumberArray_T adtNumAry, MessageID messageID)
      throws MessageException, SQLException {
    long[] retval = null;
    if (null != adtNumAry) {
      int arraySize = adtNumAry.length();
      retval = new long[arraySize];
      for (int i = 0; i < arraySize; i++) {
        BigDecimal bigDec = adtNumAry.getElement(i);
        if (null == bigDec) {
          throw MgwUtil.MessageException(messageID, null, 201,
                  "MgwNumberArray_T has NULL element");
        }
        retval[i] = bigDec.longValue();
      }
    }
    return retval;
  }

}
