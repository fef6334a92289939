package oracle.mgw.drivers.aq;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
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

/**
 * TIB/RV message mapper: 
 *  MgwMessage --> AQMessage
 *    - map producer message to AQ message (for message put operation)
 *    - map producer message properties and TIB/RV body
 *    - message is mapped with TIB/RV message object adt payload type: SYS.MGW_TIBRV_MSG_T
 */
class MapProducerMsg_MgwTibrvMsg extends MapProducerMsg
{
  /**
   * constructor
   * @param conn (Connection) The JDBC connection used for the map to operation. The JDBC
   *        connection is used to transform large TIB/RV string/byte values to CLOB/BLOB
   *        values
   * @param traceLog (Trace) The trace logger
   */
  protected MapProducerMsg_MgwTibrvMsg(Connection conn, Trace traceLog)
  {
    // The connection is used only when a string or byte field is too large to stay inline and has
    // to become a CLOB or BLOB.
    super(conn, traceLog);
  }
  
  /**
   * map a MGW MessageDomain producer RV message to AQMessage
   * @param msgObject (MgwMessage) MGW MessageDomain producer RV message to map
   * @return (AQMessage) Mapped AQ message
   */
  protected AQMessage mapMessage(MgwMessage msgObject)
                                 throws MessageException, GatewayException
  {
    // A null message maps to null, not to an empty AQ message.
    if (null == msgObject)
      return null;
    MsgBody   msgBody = null;
    MgwTibrvMsg_T payload = null;
    MgwAqMessageProps_T properties = null;
    // Starts true and is cleared only after every mapping step has run. Any exception, including
    // MessageException and unchecked ones, therefore frees the temporary LOBs already created for
    // this message. On success those LOBs stay with the returned message.
    boolean errorOccurred = true;
    try
    {
      msgBody = msgObject.getMsgBody();
      if (null == msgBody)
      {
        // A message without a body still carries its properties; the payload stays null.
        properties = stdAQMessageProps(msgObject);
      }
      else if (msgBody instanceof MgwRvBody)
      {
        properties = stdAQMessageProps(msgObject);
        payload = iRvBody_toPayload(msgObject);
      }
      else
        throw MgwUtil.GatewayException(null,
                                       724,
                                       "SYS.MGW_TIBRV_MSG_T",
                                       msgBody.getClass().getName());
      errorOccurred = false;
    }
    catch (SQLException e)
    {
        // Only SQL errors are wrapped here; MessageException and GatewayException from the mapping
        // pass through unchanged.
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
   * check if the mapped AQ message payload has to be remapped to use LOBs
   * @param aqMsg (AQMessage) the mapped AQ message to check
   * @return (boolean) always <CODE>false</CODE> for this mapper
   */
  protected boolean remapPayloadUseLOB(AQMessage aqMsg)
    throws GatewayException  
  {
    // This mapper never asks for a LOB remap, because large values are already moved into
    // BLOB/CLOB slots while the fields are mapped. The result is false for null and non-null
    // messages alike.
    boolean useLOB = false;
    if (null == aqMsg)
      return useLOB;
    return useLOB;
  }

  /**
   * map the producer MgwRvBody to a payload instance (SYS.MGW_TIBRV_MSG_T type)
   * @param msgObject (MgwMessage) The source producer message with a TIB/RV message body
   * @return (MgwTibrvMsg_T) The AQMessage payload
   */
  private MgwTibrvMsg_T iRvBody_toPayload(MgwMessage msgObject)
                              throws SQLException, MessageException, GatewayException
  {
    MgwTibrvMsg_T payload = null;
    MessageID paraMsgId = msgObject.getMsgId();
    MgwRvBody msgBody = (MgwRvBody)msgObject.getMsgBody();
    // The result is null only when the body is missing; mapMessage calls this only for a non-null
    // MgwRvBody.
    if (null != msgBody)
    {
      payload = new MgwTibrvMsg_T();
      payload.setSendSubject(msgBody.getSendSubject());
      payload.setReplySubject(msgBody.getReplySubject());
      payload.setCmTimeLimit(Double2BigDecimal(msgBody.getCmTimeLimit()));
      payload.setCmSenderName(msgBody.getCmSenderName());
      payload.setCmSequenceNum(Long2BigDecimal(msgBody.getCmSequenceNumber()));
      // Fields go last; mapping them may fill the payload's BLOB/CLOB slots as a side effect.
      mapRvFields(payload, msgBody, paraMsgId);
    }  
    return payload;
  }

  /**
   * init the tibrv fields in the payload instance (SYS.MGW_TIBRV_MSG_T type)
   * @param payload The target payload object 
   * @param msgBody (MgwRvBody) The source TIB/RV message body
   * @param paraMsgId (MessageID) The producer message ID
   */
  private void mapRvFields(MgwTibrvMsg_T payload, MgwRvBody msgBody,
                           MessageID paraMsgId)
               throws SQLException, MessageException, GatewayException
  {
    ArrayList bodyFields = msgBody.getRvFields();
    // A null or empty field list leaves the payload's field table unset rather than empty.
    if (null == bodyFields)
      return;
    int totalFields = bodyFields.size();
    if (0 == totalFields)
      return;
    MgwRvField currField;
    MgwTibrvIField_T tibrvIField;
    // Sized to the list, so slot i holds field i and the table keeps the body's field order.
    MgwTibrvIField_T[] tibrvIFields = new MgwTibrvIField_T[totalFields];
    for (int i=0; i < totalFields; i++)
    {
      currField = (MgwRvField)(bodyFields.get(i));
      tibrvIField = mapRvField(currField, paraMsgId);
      // Fields are checked in order, so the first large values take LOB slot 1, then 2, then 3. A
      // further large value fails once all three slots of its kind are used.
      checkLargeValue(payload, tibrvIField, paraMsgId);
      tibrvIFields[i] = tibrvIField;
    }       

    MgwTibrvIFields_T fieldsTable = new MgwTibrvIFields_T(tibrvIFields);
    payload.setFields(fieldsTable);
  }
  
  /**
   * map a MgwRvField to a producer MgwTibrvIField_T
   * @param currField (MgwRvField) The TIB/RV message field to map
   * @param paraMsgId (MessageID) The producer message ID
   * @return (MgwTibrvIField_T) The mapped MGW intermediate field
   */
  private MgwTibrvIField_T mapRvField(MgwRvField currField, MessageID paraMsgId)
               throws SQLException, MessageException
  {
    String fieldName = currField.getName();
    int fieldId = currField.getId();
    int fieldType = currField.getType();
    Object fieldValue = currField.getValue();
    // Each type sets exactly one of scalar, arrayValue, textValue, rawValue or timeStamp, and the
    // rest stay null. A null value for a numeric type leaves scalar or arrayValue null, but the
    // field name, id and type are still kept.
    BigDecimal scalar = null;
    MgwNumberArray_T arrayValue = null;
    String textValue = null;
    byte[] rawValue = null;
    Timestamp timeStamp = null;
    // scalar and array values are mapped to numbers, other values keep their kind
    switch (fieldType)
    {
      case MgwRvField.RVTY_BOOL:
        // Type 1 carries a Boolean, stored as 1 for true and 0 for false.
        if (null != fieldValue)
          scalar = BigDecimal.valueOf((((Boolean)fieldValue).booleanValue()) ? 1L : 0L);
        break;
      case MgwRvField.RVTY_F32:
        // The float is widened to double and kept exactly, so 0.1f becomes
        // 0.100000001490116119384765625, not 0.1.
        if (null != fieldValue)
          scalar = new BigDecimal((double)((Float)fieldValue).floatValue());
        break;
      case MgwRvField.RVTY_F64:
        // new BigDecimal(double) keeps the exact binary value, so 0.1 does not map to exactly 0.1.
        if (null != fieldValue)
          scalar = new BigDecimal(((Double)fieldValue).doubleValue());
        break;
      case MgwRvField.RVTY_I8:
        if (null != fieldValue)
          scalar = BigDecimal.valueOf((long)((Byte)fieldValue).byteValue());
        break;
      case MgwRvField.RVTY_I16:
        if (null != fieldValue)
          scalar = BigDecimal.valueOf((long)((Short)fieldValue).shortValue());
        break;
      case MgwRvField.RVTY_I32:
        if (null != fieldValue)
          scalar = BigDecimal.valueOf((long)((Integer)fieldValue).intValue());
        break;
      case MgwRvField.RVTY_I64:
        if (null != fieldValue)
          scalar = BigDecimal.valueOf(((Long)fieldValue).longValue());
        break;
      // Type 8 text stays inline whatever its length; only type 18 text is checked for a CLOB.
      case MgwRvField.RVTY_IPADDR32:
        textValue = (String)fieldValue;
        break;
      // Type 9 also carries an Integer and maps the same way as type 6.
      case MgwRvField.RVTY_IPPORT16:
        if (null != fieldValue)
          scalar = BigDecimal.valueOf((long)((Integer)fieldValue).intValue());
        break;
      case MgwRvField.RVTY_DATETIME:
        timeStamp = (Timestamp)fieldValue;
        break;
      case MgwRvField.RVTY_F32ARRAY:
        if (null != fieldValue)
          arrayValue = new MgwNumberArray_T(floatArray2BigDecimalArray((float[])fieldValue));
        break;
      case MgwRvField.RVTY_F64ARRAY:
        if (null != fieldValue)
          arrayValue = new MgwNumberArray_T(doubleArray2BigDecimalArray((double[])fieldValue));
        break;
      case MgwRvField.RVTY_I8ARRAY:
        if (null != fieldValue)
          arrayValue = new MgwNumberArray_T(byteArray2BigDecimalArray((byte[])fieldValue));
        break;
      case MgwRvField.RVTY_I16ARRAY:
        if (null != fieldValue)
          arrayValue = new MgwNumberArray_T(shortArray2BigDecimalArray((short[])fieldValue));
        break;
      case MgwRvField.RVTY_I32ARRAY:
        if (null != fieldValue)
          arrayValue = new MgwNumberArray_T(intArray2BigDecimalArray((int[])fieldValue));
        break;
      case MgwRvField.RVTY_I64ARRAY:
        if (null != fieldValue)
          arrayValue = new MgwNumberArray_T(longArray2BigDecimalArray((long[])fieldValue));
        break;
      // Types 17 and 19 carry byte arrays; checkLargeValue may later move them to a BLOB.
      case MgwRvField.RVTY_OPAQUE:
        rawValue = (byte[])fieldValue;
        break;
      case MgwRvField.RVTY_STRING:
        textValue = (String)fieldValue;
        break;
      case MgwRvField.RVTY_XML:
        rawValue = (byte[])fieldValue;
        break;
      default:
        // An unknown field type stops the mapping of the whole message.
        throw MgwUtil.MessageException(paraMsgId,
                                       null,
                                       201,
                                       MgwUtil.format("unknown TIB/RV field type: {0}",
                                                      String.valueOf(fieldType)));
    }      
    // The last two arguments start as null; checkLargeValue sets a BLOB or CLOB index only when it
    // moves a value.
    return new MgwTibrvIField_T(fieldName, new Integer(fieldId),
                                new Integer(fieldType), scalar, arrayValue,
                                textValue, rawValue, timeStamp, null, null);
  }
  
  /**
   * check/handle a large value (RAW or STRING) contained in the TIB/RV message field
   * @param payload (MgwTibrvMsg_T) The payload instance 
   * @param tibrvIField (MgwTibrvIField_T) The current TIB/RV message field
   * @param paraMsgId (MessageID) The producer message ID
   */
  private void checkLargeValue(MgwTibrvMsg_T payload, MgwTibrvIField_T tibrvIField,
                               MessageID paraMsgId)
               throws SQLException, MessageException, GatewayException
  {
    switch (tibrvIField.getFieldType())
    {
      case MgwRvField.RVTY_OPAQUE:
      case MgwRvField.RVTY_XML:
        byte[] rawValue = tibrvIField.getRawValue();
        // Up to 2000 bytes stay inline as RAW; 2001 bytes or more go to a BLOB.
        if ((null != rawValue) && (rawValue.length > 2000))
        {
          setFieldAsBlob(payload, tibrvIField, paraMsgId);
        }
        break;
      case MgwRvField.RVTY_STRING:
        String textValue = tibrvIField.getTextValue();
        // Only text longer than smallTextMaxLength() is moved; text of exactly that length stays
        // inline.
        if ((null != textValue) && (textValue.length() > smallTextMaxLength()))
        {
          setFieldAsClob(payload, tibrvIField, paraMsgId);
        }
        break;
      default:
        break;  
    }
    
  }
  
  /**
   * set a large TIB/RV RAW value (opaque or XML opaque field)
   *  as BLOB in the selected TIB/RV message field
   * @param payload (MgwTibrvMsg_T) The payload instance 
   * @param tibrvIField (MgwTibrvIField_T) The current TIB/RV message field
   * @param paraMsgId (MessageID) The producer message ID
   */
  private void setFieldAsBlob(MgwTibrvMsg_T payload, MgwTibrvIField_T tibrvIField,
                              MessageID paraMsgId)
               throws SQLException, MessageException, GatewayException
  {
    // The BLOB is created before the field is changed, so a failure leaves the field with its
    // inline value.
    int blobDataIndex = setTibrvMsgBlobData(payload, tibrvIField.getRawValue());
    // All three BLOB slots are already used by earlier fields of this message.
    if (-1 == blobDataIndex)
      throw MgwUtil.MessageException(paraMsgId, null,
                                     728);
    
    // mark the current field to use the set BLOB value  
    tibrvIField.setRawValue(null);
    tibrvIField.setBlobIndex(new Integer(blobDataIndex));   
  }
   
  /**
   * set a large TIB/RV STRING value (XML string field)
   *  as CLOB in the selected TIB/RV message field
   * @param payload (MgwTibrvMsg_T) The payload instance 
   * @param tibrvIField (MgwTibrvIField_T) The current TIB/RV message field
   * @param paraMsgId (MessageID) The producer message ID
   */
  private void setFieldAsClob(MgwTibrvMsg_T payload, MgwTibrvIField_T tibrvIField,
                              MessageID paraMsgId)
               throws SQLException, MessageException, GatewayException
  {
    // The CLOB is created before the field is changed, so a failure leaves the field with its
    // inline text.
    int clobDataIndex = setTibrvMsgClobData(payload, tibrvIField.getTextValue());
    if (-1 == clobDataIndex)
      throw MgwUtil.MessageException(paraMsgId, null,
                                     729);
    
    // mark the current field to use the set CLOB value  
    tibrvIField.setTextValue(null);
    tibrvIField.setClobIndex(new Integer(clobDataIndex));
  }
    
  /**
   * set a large TIB/RV message RAW field value to the next free BLOB field
   * in the TIB/RV message
   *  -1 ... no free BLOB field available
   *  >0 ... index of the BLOB field used to hold the RAW field value  
   * @param payload (MgwTibrvMsg_T) The payload instance  
   * @param rawValue (byte[]) The TIB/RV message raw attribute value
   * @returns (int) The index (number) of the BLOB field used to hold the value,
   *          -1 if no BLOB field is available
   */
  private int setTibrvMsgBlobData(MgwTibrvMsg_T payload, byte[] rawValue)
    throws SQLException, GatewayException
  {
    int blobDataIndex = -1;
    // Slots are filled in the order 1, 2, 3, and a slot counts as free while its attribute is
    // null. The returned index is never 0.
    if (null == payload.getBlobData1())
    {
      blobDataIndex = 1;
      payload.setBlobData1(bytesToBlob(rawValue, connection()));
    }
    else if (null == payload.getBlobData2())
    {
      blobDataIndex = 2;
      payload.setBlobData2(bytesToBlob(rawValue, connection()));
    }
    else if (null == payload.getBlobData3())
    {
      blobDataIndex = 3;
      payload.setBlobData3(bytesToBlob(rawValue, connection()));
    }
    return blobDataIndex; 
  }

  /**
   * set a large TIB/RV message STRING field value to the next free CLOB field
   * in the TIB/RV message
   *  -1 ... no free CLOB field available
   *  >0 ... index of the CLOB field used to hold the STRING field value  
   * @param payload (MgwTibrvMsg_T) The payload instance  
   * @param textValue (String) The TIB/RV message string attribute value
   * @returns (int) The index (number) of the CLOB field used to hold the value,
   *          -1 if no CLOB field is available
   */
  private int setTibrvMsgClobData(MgwTibrvMsg_T payload, String textValue)
    throws SQLException, GatewayException
  {
    int clobDataIndex = -1;
    // Same slot rules as for BLOBs: the first null attribute wins, and the result is -1 when all
    // three are taken.
    if (null == payload.getClobData1())
    {
      clobDataIndex = 1;
      payload.setClobData1(stringToClob(textValue, connection()));
    }
    else if (null == payload.getClobData2())
    {
      clobDataIndex = 2;
      payload.setClobData2(stringToClob(textValue, connection()));
    }
    else if (null == payload.getClobData3())
    {
      clobDataIndex = 3;
      payload.setClobData3(stringToClob(textValue, connection()));
    }
    return clobDataIndex; 
  }
  
  /**
   * map a float[] to a BigDecimal[] (required by MgwNumberArray_T)
   * @param array (float[]) float attribute values to map
   * @return (BigDecimal[]) mapped BigDecimal[]
   */
  private static BigDecimal[] floatArray2BigDecimalArray(float[] array)
  {
    // A null array maps to null and an empty array to an empty BigDecimal array. Each element
    // keeps its exact binary value, as for single float fields.
    BigDecimal[] mappedArray = null;
    if (null != array)
    {
      int arrayLen = array.length;
      mappedArray = new BigDecimal[arrayLen];
      for (int i=0; i < arrayLen; i++)
        mappedArray[i] = new BigDecimal(array[i]);
    }    
    return mappedArray;
  }
  
  /**
   * map a double[] to a BigDecimal[] (required by MgwNumberArray_T)
   * @param array (double[]) double attribute values to map
   * @return (BigDecimal[]) mapped BigDecimal[]
   */
  private static BigDecimal[] doubleArray2BigDecimalArray(double[] array)
  {
    BigDecimal[] mappedArray = null;
    if (null != array)
    {
      int arrayLen = array.length;
      mappedArray = new BigDecimal[arrayLen];
      for (int i=0; i < arrayLen; i++)
        mappedArray[i] = new BigDecimal(array[i]);
    }    
    return mappedArray;
  }

  /**
   * map a byte[] to a BigDecimal[] (required by MgwNumberArray_T)
   * @param array (byte[]) byte attribute values to map
   * @return (BigDecimal[]) mapped BigDecimal[]
   */
  private static BigDecimal[] byteArray2BigDecimalArray(byte[] array)
  {
    // Integral elements use BigDecimal.valueOf, so -5 maps to exactly -5 with scale 0.
    BigDecimal[] mappedArray = null;
    if (null != array)
    {
      int arrayLen = array.length;
      mappedArray = new BigDecimal[arrayLen];
      for (int i=0; i < arrayLen; i++)
        mappedArray[i] = BigDecimal.valueOf((long)array[i]);
    }    
    return mappedArray;
  }
  
  /**
   * map a short[] to a BigDecimal[] (required by MgwNumberArray_T)
   * @param array (short[]) short attribute values to map
   * @return (BigDecimal[]) mapped BigDecimal[]
   */
  private static BigDecimal[] shortArray2BigDecimalArray(short[] array)
  {
    BigDecimal[] mappedArray = null;
    if (null != array)
    {
      int arrayLen = array.length;
      mappedArray = new BigDecimal[arrayLen];
      for (int i=0; i < arrayLen; i++)
        mappedArray[i] = BigDecimal.valueOf((long)array[i]);
    }    
    return mappedArray;
  }
  
  /**
   * map a int[] to a BigDecimal[] (required by MgwNumberArray_T)
   * @param array (int[]) int attribute values to map
   * @return (BigDecimal[]) mapped BigDecimal[]
   */
  private static BigDecimal[] intArray2BigDecimalArray(int[] array)
  {
    BigDecimal[] mappedArray = null;
    if (null != array)
    {
      int arrayLen = array.length;
      mappedArray = new BigDecimal[arrayLen];
      for (int i=0; i < arrayLen; i++)
        mappedArray[i] = BigDecimal.valueOf((long)array[i]);
    }    
    return mappedArray;
  }

  /**
   * map a long[] to a BigDecimal[] (required by MgwNumberArray_T)
   * @param array (long[]) long attribute values to map
   * @return (BigDecimal[]) mapped BigDecimal[]
   */
  private static BigDecimal[] longArray2BigDecimalArray(long[] array)
  {
    BigDecimal[] mappedArray = null;
    if (null != array)
    {
      int arrayLen = array.length;
      mappedArray = new BigDecimal[arrayLen];
      for (int i=0; i < arrayLen; i++)
        mappedArray[i] = BigDecimal.valueOf(array[i]);
    }    
    return mappedArray;
  }
}
