/*
 * Wraps one received Rendezvous message with a gateway message ID and a consumed flag, and
 * converts it into an MgwMessage when asked. getMessage returns null for a null message; otherwise
 * toMessage copies every field, in index order, into MgwRvField objects, translating type codes
 * and a few data forms. It then builds a header and an MgwRvBody from the send subject, reply
 * subject and certified-delivery values. When AQ properties are requested, setAQProperties
 * overlays header values taken from named fields. The consumed flag is only stored here; callers
 * set and read it.
 */
package oracle.mgw.drivers.rv;

import com.tibco.tibrv.TibrvCmMsg;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvIPAddr;
import com.tibco.tibrv.TibrvIPPort;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;
import com.tibco.tibrv.TibrvXml;

import java.util.ArrayList;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwRvBody;
import oracle.mgw.common.MgwRvField;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgHeader;

class RVQueueElement 
{
  private TibrvMsg       m_rvMsg;
  /**
   * Taken from RVMessageID.nextMessageID at construction and never reassigned; it is attached to
   * the converted message and to conversion errors.
   */
  private RVMessageID    m_id;
  /**
   * Starts false and changes only through setConsumed; the conversion methods neither read nor set
   * it.
   */
  private boolean        m_consumed;
  
  
  private static final String FACILITY = "RVD";
  
  /* the following are field names for Oracle AQ message properties */
  protected static String AQ_MESSAGEID_FIELD_NAME = "MGW_AQ_messageID";
  protected static String AQ_PRIORITY_FIELD_NAME = "MGW_AQ_priority";
  protected static String AQ_EXPIRATION_FIELD_NAME = "MGW_AQ_expiration";
  protected static String AQ_DELAY_FIELD_NAME = "MGW_AQ_delay";
  protected static String AQ_CORRELATION_FIELD_NAME = "MGW_AQ_correlation";
  protected static String AQ_EXQ_FIELD_NAME = "MGW_AQ_exception_queue";
  protected static String AQ_ENQTIME_FIELD_NAME = "MGW_AQ_enqueue_time";
  protected static String AQ_ORGMSGID_FIELD_NAME = "MGW_AQ_original_msgid";

      
  RVQueueElement(TibrvMsg rvMsg)
  {
    m_rvMsg = rvMsg;
    m_id = RVMessageID.nextMessageID();
    m_consumed = false;
  }
  
  RVMessageID getID()
  {
    return m_id;
  }
  
  TibrvMsg getRVMsg()
  {
    return m_rvMsg;
  }
  
  boolean isConsumed()
  {
    return m_consumed;
  }
  
  void setConsumed(boolean flag)
  {
    m_consumed = flag;
  }
  
  
  /**
   *Return a Message for dispatching.
   *@return Message or null if the Rendezvous message is null
   */
  Message getMessage(boolean isWithAQProp, boolean is_TEST_BAD_MESSAGES, boolean is_CHECK_BAD_MESSAGES)
    throws MessageException, GatewayException
  {
    // A null wrapped message yields null rather than a conversion attempt, so toMessage can use
    // m_rvMsg without checking it.
    if (m_rvMsg == null) {
        return null;
    }
    return toMessage(isWithAQProp, is_TEST_BAD_MESSAGES, is_CHECK_BAD_MESSAGES);
  }
  
  /**
   *Convert the internal rv data object to a real message
   *@return MgwMessage
   *@see oracle.mgw.common.Message
   */
  private Message toMessage(boolean isWithAQProp,  boolean is_TEST_BAD_MESSAGES, boolean is_CHECK_BAD_MESSAGES)
    throws MessageException, GatewayException
  {
    boolean bad = false;
    int badMsgFlags = 0;
    
    TibrvMsgField rvField;
    int numFields = m_rvMsg.getNumFields();
    // Presized to the field count; each loop pass adds exactly one field or throws, so list order
    // matches the Rendezvous field index order.
    ArrayList fields = new ArrayList(numFields);
    String fieldName = null;
    int fieldID = 0;
    int fieldType = 0;
    Object data = null;

    for (int i=0; i<numFields; i++)
    {

      try {
        rvField = m_rvMsg.getFieldByIndex(i);
      }
      catch (TibrvException e) {
        // A field read failure becomes a MessageException carrying this element's ID and the send
        // subject.
        throw MgwUtil.MessageException(m_id, e, 225, "Tibrv", m_rvMsg.getSendSubject()); 
      }

      fieldName = rvField.name;
      fieldID = rvField.id;
      data = rvField.data;
  
      /* convert Rendezvous data type to MGW types */
      switch (rvField.type)
      {
        // Each accepted Rendezvous type code maps to one gateway type code. Most cases keep the
        // field data as is, but the IP port, IP address and XML cases below replace it with an
        // Integer port, the address string and the XML bytes. A code not listed reaches the
        // default and throws, so one unsupported field fails the whole conversion.
        case 3:
          fieldType = 10;
          break;
        case 7:
          fieldType = 17;
          break;
        case 8:
          fieldType = 18;
          break;
        case 9:
          fieldType = 1;
          break;
        case 14:
          fieldType = 4;
          break;
        case 16:
          fieldType = 5;
          break;
        case 18:
          fieldType = 6;
          break;
        case 20:
          fieldType = 7;
          break;
        case 24:
          fieldType = 2;
          break;
        case 25:
          fieldType = 3;
          break;
        case 26:
          fieldType = 9;
          data = new Integer(((TibrvIPPort)rvField.data).getPort());
          break;
        case 27:
          fieldType = 8;
          data = ((TibrvIPAddr)rvField.data).getAsString();
          break;
        case 34:
          fieldType = 13;
          break;
        case 36:
          fieldType = 14;
          break;
        case 38:
          fieldType = 15;
          break;
        case 40:
          fieldType = 16;
          break;
        case 44:
          fieldType = 11;
          break;
        case 45:
          fieldType = 12;
          break;
        case 47:
          fieldType = 19;
          data = ((TibrvXml)rvField.data).getBytes();
          break;
        default:
          throw MgwUtil.MessageException(m_id, null, 901, TibrvMsg.getTypeName(rvField.type));
      }
  
      //create the MGW field and add it to fields
      MgwRvField mgwRvField = new MgwRvField(fieldName, fieldID, fieldType, data);
      fields.add(mgwRvField);

      // The marker field is examined only when a bad-message option is on; the name must match
      // exactly and unnamed fields are skipped. If several marker fields appear, the flags of the
      // last one win.
      if ((is_TEST_BAD_MESSAGES || is_CHECK_BAD_MESSAGES) &&
          (fieldName != null) && fieldName.equals("MGW_BAD_MSG")) {
        // Its data is cast to Integer, so the marker must arrive as gateway type 6; any other type
        // throws a GatewayException.
        if (fieldType == 6) {
          bad = true;
          badMsgFlags = ((Integer)data).intValue();
        } else {
          throw MgwUtil.GatewayException(null, 200, "Field " + fieldName + " has incorrect field type." +
                                         "field type =" +fieldType);
        }
      }
    } //end for
    // The header starts from fixed values; setAQProperties changes only those whose fields are
    // present.
    MsgHeader msgHeader = new MsgHeader(1, -1, null, 0, null, null, null);
    if (isWithAQProp) {
      setAQProperties(msgHeader);
    }
    MgwMessage mgwMessage;
    // The TibrvCmMsg lookups can fail with TibrvException, which here becomes a GatewayException,
    // unlike field read errors above, which become MessageExceptions.
    try {
    //Create a rv Body 
    MgwRvBody mgwRvBody = new MgwRvBody(m_rvMsg.getSendSubject(),
                                        m_rvMsg.getReplySubject(),
                                        new Double(TibrvCmMsg.getTimeLimit(m_rvMsg)),
                                        TibrvCmMsg.getSender(m_rvMsg),
                                        new Long(TibrvCmMsg.getSequence(m_rvMsg)),
                                        fields);
                                          
    mgwMessage = new MgwMessage(m_id, msgHeader, mgwRvBody, false, -1, false);
    if ((is_TEST_BAD_MESSAGES || is_CHECK_BAD_MESSAGES) &&
        bad) {
      // Flags are applied only when a marker field was found, so unmarked messages keep the flags
      // set by the constructor.
      mgwMessage.setBadMsgFlags(badMsgFlags);
    }
    // In test mode a message flagged as a bad source throws after its flags are applied, so the
    // caller never receives it.
    if (is_TEST_BAD_MESSAGES) {
      if (mgwMessage.isBadSourceMessage()) { //bad body
        throw MgwUtil.MessageException(mgwMessage.getMsgId(), null, 200, "Testing Exception: message is a bad source message");
      }
    }
    return mgwMessage;
   } catch (TibrvException e) {  
     throw MgwUtil.GatewayException(e, 225, "Tibrv", m_rvMsg.getSendSubject());
  }
  } //toMessage 

  
  /**
   *Set AQ properties in the message header from fields of the Rendezvous message.
   */
  private void setAQProperties(MsgHeader msgHeader)
    throws MessageException, GatewayException
  {
    // Each lookup is by exact field name; an absent field returns null and leaves the header value
    // unchanged.
    try {
      
    //priority
    Object fieldValue;
    fieldValue = m_rvMsg.get(AQ_PRIORITY_FIELD_NAME);
    if (fieldValue != null) {
      // Only an Integer value is accepted; for example, a priority sent as the string "5" throws a
      // MessageException naming the field instead of being parsed.
      if (fieldValue instanceof Integer) {
        msgHeader.setPriority(((Integer)fieldValue).intValue());
      } else {
        throw MgwUtil.MessageException(m_id, null, 731, AQ_PRIORITY_FIELD_NAME); 
      }
    }
    
    //expiration
    fieldValue = m_rvMsg.get(AQ_EXPIRATION_FIELD_NAME);
    if (fieldValue != null) {
      if (fieldValue instanceof Integer) {
        msgHeader.setExpiration(((Integer)fieldValue).intValue());
      } else {
        throw MgwUtil.MessageException(m_id, null, 731, AQ_EXPIRATION_FIELD_NAME); 
      }
    }
    
    //delay
    fieldValue = m_rvMsg.get(AQ_DELAY_FIELD_NAME);
    if (fieldValue != null) {
      if (fieldValue instanceof Integer) {
        msgHeader.setDelay(((Integer)fieldValue).intValue());
      } else {
        throw MgwUtil.MessageException(m_id, null, 731, AQ_DELAY_FIELD_NAME);
      }
    }
     
    //correlation
    fieldValue = m_rvMsg.get(AQ_CORRELATION_FIELD_NAME);
    if (fieldValue != null) {
      // Correlation and exception queue values must be Strings; any other type throws a
      // MessageException naming the field.
      if (fieldValue instanceof String) {
        msgHeader.setCorrelationId(((String)fieldValue));
      } else {
        throw MgwUtil.MessageException(m_id, null, 731, AQ_CORRELATION_FIELD_NAME); 
      }
    }
      
    //exception queue
    fieldValue = m_rvMsg.get(AQ_EXQ_FIELD_NAME);
    if (fieldValue != null) {
      if (fieldValue instanceof String) {
        msgHeader.setExceptionQueue(((String)fieldValue));
      } else {
        throw MgwUtil.MessageException(m_id, null, 731, AQ_EXQ_FIELD_NAME);
      }
    }
      
    } catch (TibrvException e) {
      // A lookup failure in any of the five reads becomes a GatewayException carrying the send
      // subject.
      throw MgwUtil.GatewayException(e, 225, "Tibrv", m_rvMsg.getSendSubject());  
    }

  } /* setAQProperties */

} /* Class RVQueueElement */
