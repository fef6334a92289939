/*
 * Maps a gateway message to the basic message object type, choosing the payload by body kind. A
 * missing body gives properties only, and a basic body can supply a name/value header, raw data
 * and text. A raw body supplies raw data only, and any other body kind is rejected. On any failure
 * during mapping, the temporary LOBs created so far are freed. remapPayloadUseLOB later lets a
 * mapped message have its inline text body moved into a CLOB.
 */
package oracle.mgw.drivers.aq;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwRawBody;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgBody;
import oracle.mgw.common.MsgExtHeader;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
import oracle.mgw.drivers.aq.sqlj.MgwBasicMsg_T;
import oracle.mgw.drivers.aq.sqlj.MgwTextValue_T;

class MapProducerMsg_MgwBasicMsg 
extends MapProducerMsg
{


  protected MapProducerMsg_MgwBasicMsg(Connection conn, Trace tracer)
  {
    super(conn, tracer);
  }
  
  
  //overriding the abstract method..
  protected AQMessage mapMessage(MgwMessage msg)
  throws MessageException, GatewayException
  {
    // A null message gives null, not an AQMessage with default properties.
    if(null==msg)
    {
      return null;
    }

    // Cleared only at the end of the try block, so any exception, including MessageException and
    // runtime errors, makes the finally block free the LOBs.
    boolean exceptionThrown=true;

    MsgBody msgBody=null;
    MgwAqMessageProps_T props=null;
    MgwBasicMsg_T bodyInstance=null;    

    
    try
    {
      msgBody=msg.getMsgBody();
      
      // With no body the payload stays null, and the AQMessage carries only properties.
      if(null==msgBody)
      {
        //no message body, set up message props only..
        props=stdAQMessageProps(msg);
      }
      else
      if(msgBody instanceof MgwBasicBody)
      {
        props=stdAQMessageProps(msg);
        bodyInstance=iBasicBody_toPayload(msg);
      }
      else
      if(msgBody instanceof MgwRawBody)
      {
        //raw message..
        props=stdAQMessageProps(msg);
        bodyInstance=iRawBody_toPayload(msg);
      }
      else
      {
        // Unsupported body classes produce error 724, naming the target type and the actual class.
        throw MgwUtil.GatewayException(null, 724, "SYS.MGW_BASIC_MSG_T", msgBody.getClass().getName());
      }
      exceptionThrown=false;
    }
    catch(SQLException sqlex)
    {
      // SQL failures are wrapped as error 243 carrying the driver's error code.
      throw MgwUtil.GatewayException(sqlex, 243, String.valueOf(sqlex.getErrorCode()));
    }
    finally
    {
      if(exceptionThrown)
      {
        // After a successful mapping, the LOBs stay in m_lobList because the returned payload
        // still refers to them.
        freeTempLobs();
      }
    }

    
    return new AQMessage(props, bodyInstance);
  }
 

  //overriding the base class method..
  protected boolean remapPayloadUseLOB(AQMessage aqMsg)
  throws GatewayException
  {
    // Only the text body is considered, and the raw body is left as it is. The method returns true
    // only when an inline text value was replaced.
    if(null==aqMsg)
    {
      return false;
    }

    boolean changed=false;

    try
    {
      MgwBasicMsg_T payload=(MgwBasicMsg_T)aqMsg.getPayload();
      if(null != payload)
      {
        MgwTextValue_T textBody=payload.getTextBody();     
        if(null!=textBody)
        {
          // A text body that already has a large value, or whose inline value is null, is left
          // unchanged.
          if(null==textBody.getLargeValue())
          {
            String text=textBody.getSmallValue();
            if(null != text)
            {
              // Passing true forces a CLOB whatever the text length, and the new CLOB is
              // registered in m_lobList.
              textBody=toMgwTextValue_T(text, true);
              payload.setTextBody(textBody);
              changed=true;
            }
          }//if(null==textBody.getLargeValue())
        }//if(null!=textBody)
      }//if(null != payload)
    }//try..
    catch(SQLException sqlex)
    {
      throw MgwUtil.GatewayException(sqlex, 243, String.valueOf(sqlex.getErrorCode()));
    }

    return changed;
  }
  
  


  //map basic MGW message-body to SQLJ object-type..
  private MgwBasicMsg_T iBasicBody_toPayload(MgwMessage msg)
  throws SQLException, MessageException, GatewayException
  {
    // Message id used to tag errors from the header conversion.
    MessageID msgid=msg.getMsgId();
    
    MgwBasicBody mgwBody=(MgwBasicBody)msg.getMsgBody();
    if(null==mgwBody)
      return null;
    
    MgwBasicMsg_T payload=new MgwBasicMsg_T();

    MsgExtHeader foreignHdr=mgwBody.getForeignHdr();
    if(null!=foreignHdr)
    {
      // iExtHdr_to_adtNameValueArray returns null for an empty header, so an empty header leaves
      // the payload header unset.
      payload.setHeader(iExtHdr_to_adtNameValueArray(foreignHdr, msgid));
    }
    
    // A basic body can fill both the raw and the text fields. Each follows the inline-or-LOB size
    // rule independently.
    if(mgwBody.hasRawValue())
    {
      byte[] rawData=mgwBody.getRawValue();
      if(null!=rawData)
        payload.setRawBody(toMgwRawValue_T(rawData, false));
    }
    
    if(mgwBody.hasTextValue())
    {
      String textData=mgwBody.getTextValue();
      if(null!=textData)
        payload.setTextBody(toMgwTextValue_T(textData, false));
    }
    
    return payload;
  }
  


  private MgwBasicMsg_T iRawBody_toPayload(MgwMessage msg)
  throws SQLException, MessageException, GatewayException
  {
    msg.getMsgId();
    
    MgwRawBody mgwRawBody=(MgwRawBody)msg.getMsgBody();
    if(null==mgwRawBody)
      return null;
    
    MgwBasicMsg_T payload=new MgwBasicMsg_T();

    // Only the raw field is set. The header and text fields of the payload stay unset.
    byte[] rawData=mgwRawBody.getRawValue();
    if(null != rawData)
    {
      payload.setRawBody(toMgwRawValue_T(rawData, false));
    }
    return payload;
  }
  
  


  
}//class..
