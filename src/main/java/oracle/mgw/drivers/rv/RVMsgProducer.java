/*
 * Turns a gateway MgwMessage into a TibrvMsg and publishes it on one fixed subject through the
 * supplied Tibrv transport. send builds the outgoing message in stages. First comes the body: a
 * list of typed fields, a single raw field, or nothing. Next come optional AQ header fields from
 * addAqProperties, which ends by calling addAqMessageID, or just the message ID. Last is the
 * bad-message flag field, and then the transport send. The constructor reads all settings once
 * from RVProducerParams. Errors while building the message become MessageException, while errors
 * from the transport send become GatewayException.
 */
package oracle.mgw.drivers.rv;

import com.tibco.tibrv.TibrvDate;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvIPAddr;
import com.tibco.tibrv.TibrvIPPort;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvTransport;
import com.tibco.tibrv.TibrvXml;

import java.util.ArrayList;
import java.util.Date;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwRawBody;
import oracle.mgw.common.MgwRvBody;
import oracle.mgw.common.MgwRvField;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.MsgProducer;

/**
 * RV message producer is associated with a RV transport object.
 * <p>
 * Methods are developed to send a message, optionally adding AQ properties and bad
 * message fields for fault diagnosis.
 * 
 */
public class RVMsgProducer implements MsgProducer
{
  private TibrvTransport m_transport;
  /**
   * Native destination name; send sets it as the send subject of every outgoing message, so only
   * the reply subject comes from the body.
   */
  private String m_subject;
  /**
   * When true, AQ header fields and the message ID are appended; it takes precedence over
   * m_preserveMsgID because addAqProperties adds the ID itself.
   */
  private boolean m_withAQProp;

  // for bad message fault diagnosis
  private boolean m_testBadMsg;
  /**
   * Either this or m_testBadMsg makes send drop any MGW_BAD_MSG field found in the body and append
   * a new one built from the message's bad-message flags.
   */
  private boolean m_checkBadMsg;
  /**
   * Consulted only when m_withAQProp is false; then only the AQ message ID field is appended.
   */
  private boolean m_preserveMsgID;
  private MgwLog m_logger;

  private static final String FACILITY = "RVD";
  /**
   * Component number used both to check the high trace level and to tag the trace line written
   * after a send.
   */
  private static final int COMPONENT = 1024;

  /**
   * Constructor for RV message producer.
   * 
   * @param transport Rv transport.
   * @param params RV Producer parameters.
   */
  RVMsgProducer(TibrvTransport transport, RVProducerParams params)
  {
    m_transport = transport;
    m_subject = params.getDestNativeName();
    m_withAQProp = params.getWithAQProp();
    m_testBadMsg = params.testBadMsgs();
    m_checkBadMsg = params.checkBadMsgs();
    m_preserveMsgID = params.isPreserveMsgID();
    m_logger = MgwLog.getMgwLogger();
  }

  /**
   * Sends a RV message to the subject of this producer.
   * 
   * @param msg a message to be delivered to the specified destinations.
   * @return message ID
   * @throws MessageException, GatewayException
   */
  MessageID send(Message msg) throws MessageException, GatewayException
  {
    // Checked before any cast because msg.getMsgId() is later passed to the exceptions built from
    // this message.
    if (msg == null) throw MgwUtil.GatewayException(null, 201, "Internal message is null");
    if (!(msg instanceof MgwMessage))
      throw MgwUtil.GatewayException(null, 227, msg.getClass().getName(), "Tibrv");

    // A null body is allowed; the message then carries only the subject plus any AQ or bad-message
    // fields added below.
    MsgBody msgBody = ((MgwMessage)msg).getMsgBody();
    TibrvMsg msgToSend = new TibrvMsg();

    try
    {
      if (msgBody == null)
      {
        msgToSend.setSendSubject(m_subject);
      }
      else if (msgBody instanceof MgwRvBody)
      {// Rv user field message (Rv or broken Rv raw message)
        MgwRvBody rvBody = (MgwRvBody)msgBody;

        msgToSend.setSendSubject(m_subject);
        msgToSend.setReplySubject(rvBody.getReplySubject());

        ArrayList fields = rvBody.getRvFields();
        // A null field list is treated as empty, giving a message with the subject and reply
        // subject but no user fields.
        int fieldsSize = (fields == null) ? 0 : fields.size();

        for (int i = 0; i < fieldsSize; i++)
        {
          MgwRvField rvField = (MgwRvField)fields.get(i);
          try
          {
            // Skips an MGW_BAD_MSG field carried in the body under the same condition that appends
            // a new one below, so the message never holds two such fields.
            if ((m_checkBadMsg || m_testBadMsg) && rvField.getName() != null)
            {
              if (rvField.getName().equals("MGW_BAD_MSG"))
                continue;
            }
            // Each case maps the gateway field type code to the Tibrv type constant passed to add.
            // Cases 8, 9, 10 and 19 first wrap the value in a Tibrv object; every other case
            // passes the value object as it stands.
            switch (rvField.getType())
            {
              case 1:
                msgToSend.add(rvField.getName(), rvField.getValue(), (short)9,
                    rvField.getId());
                break;
              case 2:
                msgToSend.add(rvField.getName(), rvField.getValue(), (short)24, rvField
                    .getId());
                break;
              case 3:
                msgToSend.add(rvField.getName(), rvField.getValue(), (short)25, rvField
                    .getId());
                break;
              case 4:
                msgToSend.add(rvField.getName(), rvField.getValue(), (short)14, rvField
                    .getId());
                break;
              case 5:
                msgToSend.add(rvField.getName(), rvField.getValue(), (short)16, rvField
                    .getId());
                break;
              case 6:
                msgToSend.add(rvField.getName(), rvField.getValue(), (short)18, rvField
                    .getId());
                break;
              case 7:
                msgToSend.add(rvField.getName(), rvField.getValue(), (short)20, rvField
                    .getId());
                break;
              case 8:
                try
                {
                  // The value must be a String; a NumberFormatException from the wrapper becomes
                  // message error 907 naming the field and its id.
                  TibrvIPAddr ipAddrField = new TibrvIPAddr((String)rvField.getValue());
                  msgToSend.add(rvField.getName(), ipAddrField, (short)27,
                      rvField.getId());
                }
                catch (NumberFormatException nfex)
                {
                  throw MgwUtil.MessageException(msg.getMsgId(), nfex, 907, rvField
                      .getName(), String.valueOf(rvField.getId()));
                }
                break;
              case 9:
                try
                {
                  // The value must be an Integer, which is unboxed to build the port object.
                  TibrvIPPort ipPortField = new TibrvIPPort(((Integer)rvField.getValue())
                      .intValue());
                  msgToSend.add(rvField.getName(), ipPortField, (short)26, rvField
                      .getId());
                }
                catch (NumberFormatException nfex)
                {
                  throw MgwUtil.MessageException(msg.getMsgId(), nfex, 907, rvField
                      .getName(), String.valueOf(rvField.getId()));
                }
                break;
              case 10:
                // The value must be a java.util.Date.
                TibrvDate timeField = new TibrvDate((Date)rvField.getValue());
                msgToSend.add(rvField.getName(), timeField, (short)3, rvField
                    .getId());
                break;
              case 11:
                msgToSend.add(rvField.getName(), rvField.getValue(), (short)44,
                    rvField.getId());
                break;
              case 12:
                msgToSend.add(rvField.getName(), rvField.getValue(), (short)45,
                    rvField.getId());
                break;
              case 13:
                msgToSend.add(rvField.getName(), rvField.getValue(), (short)34,
                    rvField.getId());
                break;
              case 14:
                msgToSend.add(rvField.getName(), rvField.getValue(), (short)36,
                    rvField.getId());
                break;
              case 15:
                msgToSend.add(rvField.getName(), rvField.getValue(), (short)38,
                    rvField.getId());
                break;
              case 16:
                msgToSend.add(rvField.getName(), rvField.getValue(), (short)40,
                    rvField.getId());
                break;
              case 17:
                msgToSend.add(rvField.getName(), rvField.getValue(), (short)7,
                    rvField.getId());
                break;
              case 18:
                msgToSend.add(rvField.getName(), rvField.getValue(), (short)8,
                    rvField.getId());
                break;
              case 19:
                // The value must be a byte array holding the XML.
                TibrvXml xmlField = new TibrvXml((byte[])rvField.getValue());
                msgToSend.add(rvField.getName(), xmlField, (short)47, rvField.getId());
                break;
              default:
                // An unknown type code rejects the message with error 901, naming the type through
                // TibrvMsg.getTypeName.
                throw MgwUtil.MessageException(msg.getMsgId(), null, 901, TibrvMsg
                    .getTypeName((short)rvField.getType()));
            }
          }
          catch (IllegalArgumentException paramEx)
          {
            // An IllegalArgumentException from any add or wrapper becomes error 907 with the field
            // name and id, so one bad field fails the whole message.
            throw MgwUtil.MessageException(msg.getMsgId(), paramEx, 907, rvField.getName(),
                String.valueOf(rvField.getId()));
          }
        }// end for
      }// end MgwRvBody
      else if (msgBody instanceof MgwRawBody)
      {// Tibrv broken Rv raw message
        MgwRawBody body = (MgwRawBody)msgBody;
        msgToSend.setSendSubject(m_subject);
        try
        {
          // The whole raw value travels as one field named MGW_RAW_MSG with field id 0.
          msgToSend.add("MGW_RAW_MSG", body.getRawValue(),
              (short)0, 0);
        }
        catch (IllegalArgumentException paramEx)
        {
          throw MgwUtil.MessageException(msg.getMsgId(), paramEx, 907,
              "MGW_RAW_MSG", "Raw data");
        }
      }
      else
      {// a more accurate message about wrong message type!
        // Any other body class is rejected with the same error 227 used for a non-MgwMessage,
        // naming the body's class.
        throw MgwUtil.GatewayException(null, 227, msgBody.getClass().getName(),
            "Tibrv");
      }

      // Example: with AQ properties off and preserve on, only the message ID field is added; with
      // AQ properties on, the ID is added either way.
      if (m_withAQProp)
      { // add AQ properties
        addAqProperties((MgwMessage)msg, msgToSend);
      }
      else if (m_preserveMsgID)
      { // add AQ message ID field only.
        addAqMessageID((MgwMessage)msg, msgToSend);
      }

      // In test mode a bad-destination message fails after the message is built but before the
      // transport send, so nothing is published for it.
      if (m_testBadMsg)
      {
        // for testing queue loss (checking Gateway behavior in failure scenario)
        if (((MgwMessage)msg).isBadDestinationMessage())
        {
          throw MgwUtil.MessageException(((MgwMessage)msg).getMsgId(), null, 200,
              "Testing Exception: message is a bad destination message");
        }
      }// end of bad message testing

      // The flag field is appended after every other field.
      if (m_checkBadMsg || m_testBadMsg)
      {
        // add bad message field which contains a boolean array.
        try
        {
          msgToSend.add("MGW_BAD_MSG", ((MgwMessage)msg)
              .getBadMsgFlags());
        }
        catch (IllegalArgumentException paramEx)
        {
          throw MgwUtil.GatewayException(paramEx, 201, "failed to add bad message field");
        }
      }
    }
    catch (TibrvException tex)
    {
      // A TibrvException while building the message fails only this message, with error 904 naming
      // the subject.
      throw MgwUtil.MessageException(msg.getMsgId(), tex, 904, m_subject);
    }

    try
    {
      // Publishing happens only after every field has been added without error.
      m_transport.send(msgToSend);

      if (m_logger.isTRACE_HIGH(COMPONENT))
        m_logger.trace(FACILITY, "send a message to subject " + m_subject, 2,
            COMPONENT);
      // Returns a new RVMessageID on each successful send; it is not derived from the incoming
      // message's ID.
      return RVMessageID.nextMessageID(); // if succeed
    }
    catch (TibrvException tex)
    {
      // A transport failure is reported as a GatewayException rather than a per-message error.
      throw MgwUtil.GatewayException(tex, 904, m_subject);
    }
  }// end of send

  /**
   * Add AQ properties to AQ raw and broken Tibrv raw messages.
   * 
   * @param msg MgwMessage containing AQ properties
   * @param tibrvMsg Tibrv message with AQ user properties added
   * @throws MessageException
   */
  private void addAqProperties(MgwMessage msg, TibrvMsg tibrvMsg)
      throws MessageException
  {
    // Holds the name of the field being added, so the catch blocks can report which field failed.
    String nextFieldName = null;
    MsgHeader header = msg.getAQHeader();
    try
    {
      nextFieldName = RVQueueElement.AQ_PRIORITY_FIELD_NAME;
      // Priority, expiration and delay are always added; the correlation id, exception queue,
      // enqueue time and original ID are added only when non-null.
      tibrvMsg.add(nextFieldName, header.getPriority());

      nextFieldName = RVQueueElement.AQ_EXPIRATION_FIELD_NAME;
      tibrvMsg.add(nextFieldName, header.getExpiration());

      nextFieldName = RVQueueElement.AQ_DELAY_FIELD_NAME;
      tibrvMsg.add(nextFieldName, header.getDelay());

      nextFieldName = RVQueueElement.AQ_CORRELATION_FIELD_NAME;
      if (header.getCorrelationId() != null)
        tibrvMsg.add(nextFieldName, header.getCorrelationId());

      nextFieldName = RVQueueElement.AQ_EXQ_FIELD_NAME;
      if (header.getExceptionQueue() != null)
        tibrvMsg.add(nextFieldName, header.getExceptionQueue());

      nextFieldName = RVQueueElement.AQ_ENQTIME_FIELD_NAME;
      if (header.getEnqueueTime() != null)
        tibrvMsg.add(nextFieldName, header.getEnqueueTime());

      // add original message ID, if any
      nextFieldName = RVQueueElement.AQ_ORGMSGID_FIELD_NAME;
      if (header.getOriginalMsgID() != null)
        tibrvMsg.add(nextFieldName, header.getOriginalMsgID().getIDAsBytes());

      // Ends with the message ID, which is why m_withAQProp also covers m_preserveMsgID in send.
      addAqMessageID(msg, tibrvMsg);
    }
    catch (IllegalArgumentException paramEx)
    {
      // Both exception kinds become error 907 with the failing field name and a blank second
      // detail.
      throw MgwUtil.MessageException(msg.getMsgId(), paramEx, 907, nextFieldName, " ");
    }
    catch (TibrvException tex)
    {
      throw MgwUtil.MessageException(msg.getMsgId(), tex, 907, nextFieldName, " ");
    }
  }

  /**
   * Adds the AQ message ID as bytes under its field name; a null ID adds nothing and throws
   * nothing.
   */
  private void addAqMessageID(MgwMessage msg, TibrvMsg tibrvMsg) throws MessageException
  {
    String nextFieldName = null;
    MessageID msgID = msg.getMsgId();
    try
    {
      // add AQ message Id field
      nextFieldName = RVQueueElement.AQ_MESSAGEID_FIELD_NAME;

      if (null != msgID)
        tibrvMsg.add(nextFieldName, msgID.getIDAsBytes());
    }
    catch (IllegalArgumentException paramEx)
    {
      throw MgwUtil.MessageException(msg.getMsgId(), paramEx, 907, nextFieldName, " ");
    }
    catch (TibrvException tex)
    {
      throw MgwUtil.MessageException(msg.getMsgId(), tex, 907, nextFieldName, " ");
    }
  }
}
