/*
 * Converts an outgoing gateway message into the SQLJ object values that are written to an AQ
 * queue. Each subclass implements mapMessage and builds its payload with the shared helpers here.
 * Message properties come from the message's AQ header, or from defaults when there is none.
 * Name/value header entries become typed name/value objects. Byte and text data become either an
 * inline small value or a temporary BLOB/CLOB created on the JDBC connection. Each temporary LOB
 * that is created is recorded in m_lobList until freeTempLobs releases the whole list.
 */
package oracle.mgw.drivers.aq;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwConstants;
import oracle.mgw.common.MgwMessage;
import oracle.mgw.common.MgwNameValue;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgExtHeader;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.Trace;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
import oracle.mgw.drivers.aq.sqlj.MgwNameValueArray_T;
import oracle.mgw.drivers.aq.sqlj.MgwNameValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwRawValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwTextValue_T;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Base class to map an outgoing MGW message to an Oracle AQ SQLJ object type.<br>
 * <br>
 */
public abstract class MapProducerMsg
{
  protected final static boolean DEBUG=true;

  protected Connection m_connection;
  protected Trace m_tracer;
  /**
   * Read once when the class is loaded, so a later change to the property has no effect on
   * smallTextMaxLength.
   */
  protected static final int s_smallTextMaxLength=getSmallTextMaxLength();

  /**
   * Temporary LOBs created by bytesToBlob and stringToClob. The list is created on first use, and
   * freeTempLobs frees its entries and then empties it.
   */
  private ArrayList m_lobList;

  protected MapProducerMsg(Connection connection, Trace tracer)
  {
    m_tracer=tracer;
    m_connection=connection;
  }
  
  /**
   * Implementations build the properties and payload for one message. Any LOBs they create through
   * the helpers are added to m_lobList.
   */
  protected abstract AQMessage mapMessage(MgwMessage msg)
  throws MessageException, GatewayException;

  
  /**
   * The base version changes nothing and returns false. A true result means the payload was
   * rebuilt with LOB values in place of inline ones.
   */
  protected boolean remapPayloadUseLOB(AQMessage msg)
  throws GatewayException
  {
    return false;
  }
  
  
  /**
   * Null entries and entries that are neither BLOB nor CLOB are skipped. A failed free is only
   * logged by freeTempBlob/freeTempClob, so the loop still reaches every remaining entry.
   */
  protected void freeTempLobs()
  {
    if(null!=m_lobList)
    {
      for(int i=0;i<m_lobList.size();i++)
      {
        Object temp=m_lobList.get(i);
        if(null!=temp)
        {
          if(temp instanceof BLOB)
            freeTempBlob((BLOB)temp);
          else
          if(temp instanceof CLOB)
            freeTempClob((CLOB)temp);
        }
      }//for..
      // Emptying the list keeps a later call from freeing the same LOBs again and lets the list be
      // reused for the next message.
      m_lobList.clear();
    }
  }
  

  protected void addTempLOB(Object temp)
  {
    if(null==m_lobList)
      m_lobList=new ArrayList(5);
    m_lobList.add(temp);
  }
  
  
  protected Connection connection()
  throws GatewayException
  {
    // A null connection is reported as error 203 only when a LOB actually has to be created,
    // because inline small values do not call this method.
    if(null==m_connection)
    {
      throw MgwUtil.GatewayException(null,203,"JDBC Connection");
    }
    return m_connection;
  }

  
  protected MgwAqMessageProps_T stdAQMessageProps(MgwMessage msg)
  throws SQLException
  {
    MgwAqMessageProps_T props=new MgwAqMessageProps_T();
    // Defaults are set first, so a null message or a message without an AQ header gets default
    // priority and delay, no expiration, and no correlation or exception queue.
    props.setPriority(new Integer(MsgHeader.DEFAULT_PRIORITY));
    props.setDelay(new Integer(MsgHeader.DEFAULT_DELAY));
    props.setExpiration(new Integer(MsgHeader.EXPIRATION_NEVER));

    if(null!=msg)
    {
      MsgHeader aqHeader=msg.getAQHeader();
      if(null!=aqHeader)
      {
        props.setPriority(new Integer(aqHeader.getPriority()));
        props.setDelay(new Integer(aqHeader.getDelay()));
        props.setExpiration(new Integer(aqHeader.getExpiration()));
        props.setCorrelation(aqHeader.getCorrelationId());
        props.setExceptionQueue(aqHeader.getExceptionQueue());
      }
    }
    return props;
  }
  
  
  /**
   * Returns null for a null or empty header. Otherwise each entry is converted through
   * iNameValue_to_adtNameValue into an array of the header's size.
   */
  protected MgwNameValueArray_T iExtHdr_to_adtNameValueArray(MsgExtHeader foreignHdr, MessageID msgid)
  throws SQLException, MessageException, GatewayException
  {

    if(null==foreignHdr)
    {
      return null;
    }
    
    int hdrCount=foreignHdr.size();
    if(0==hdrCount)
          return null;
    MgwNameValue_T[] nameValArray=new MgwNameValue_T[hdrCount];
    Enumeration enum1=foreignHdr.keys();
    String key;
    Object value;
    int i_hdr=0;
    while(enum1.hasMoreElements())
    {
      key=(String)enum1.nextElement();
      value=foreignHdr.get(key);
      // Every value must be a non-null MgwNameValue. Anything else is rejected with error 201,
      // naming the key and, for a wrong type, the actual class.
      if(null == value)
      {
        throw MgwUtil.MessageException(msgid,null,201, MgwUtil.format("NULL element value; name: {0}", key));
      }
      if(value instanceof MgwNameValue == false)
      {
        throw MgwUtil.MessageException(msgid,null,201, MgwUtil.format("unknown element type; name: {0}, type: {1}",key, value.getClass().getName()));
      }
      nameValArray[i_hdr++]=iNameValue_to_adtNameValue((MgwNameValue)value, msgid); 
    }
    
    return  new MgwNameValueArray_T(nameValArray);
  }


  /**
   * The name is required, but the value may be null: the type code is still set and the value
   * fields are left empty. Integer-like kinds go to the integer field, long and floating kinds go
   * to the number field, and dates go to the date field.
   */
  protected MgwNameValue_T iNameValue_to_adtNameValue(MgwNameValue nameValue, MessageID msgid)
  throws SQLException, MessageException
  {
    
    if(null==nameValue)
    {
      return null;
    }
    

    MgwNameValue_T adtNameValue=new MgwNameValue_T();
    String name=nameValue.getName();
    if(null==name)
    {
      throw MgwUtil.MessageException(msgid, null, 201, "name is NULL");
    }
    adtNameValue.setName(name);
    
    // Placeholder only. Every case overwrites it and the default case throws, so -1 is never
    // stored.
    int nameType=-1;

    Object nameValueValue=nameValue.getValue();
    int nameValueType=nameValue.getValueType();

    try
    {
      switch(nameValueType)
      {
        case MgwNameValue.TEXT_VALUE: //text
          nameType=MgwNameValue.TEXT_VALUE;
          if(null != nameValueValue)
            adtNameValue.setTextValue((String)nameValueValue);
          break;
      
        case MgwNameValue.RAW_VALUE: //raw
          nameType=MgwNameValue.RAW_VALUE;
          if(null != nameValueValue)
            adtNameValue.setRawValue((byte[])nameValueValue);
          break;
      
        case MgwNameValue.BOOLEAN_VALUE: //boolean
          nameType=MgwNameValue.BOOLEAN_VALUE;
          if(null != nameValueValue)
          {
            // Booleans are stored as integers: true becomes 1 and false becomes 0.
            int bool=(((Boolean)nameValueValue).booleanValue() ? 1 : 0);
            adtNameValue.setIntegerValue(new Integer(bool));
          }
          break;
      
        case MgwNameValue.BYTE_VALUE: //byte
          nameType=MgwNameValue.BYTE_VALUE;
          if(null != nameValueValue)
          {
            int byteValue=((Byte)nameValueValue).intValue();
            adtNameValue.setIntegerValue(new Integer(byteValue));
          }
          break;
      
        case MgwNameValue.SHORT_VALUE: //short
          nameType=MgwNameValue.SHORT_VALUE;
          if(null != nameValueValue)
          {
            int shortValue=((Short)nameValueValue).intValue();
            adtNameValue.setIntegerValue(new Integer(shortValue));
          }
          break;
      
        case MgwNameValue.INTEGER_VALUE: //integer
          nameType=MgwNameValue.INTEGER_VALUE;
          if(null != nameValueValue)
          {
            adtNameValue.setIntegerValue((Integer)nameValueValue);
          }
          break;
      
        case MgwNameValue.LONG_VALUE: //long
          nameType=MgwNameValue.LONG_VALUE;
          if(null != nameValueValue)
          {
            // valueOf keeps the exact long value, for example 9007199254740993 stays exact.
            adtNameValue.setNumberValue(BigDecimal.valueOf(((Long)nameValueValue).longValue()));
          }
          break;
      
        case MgwNameValue.FLOAT_VALUE: //float
          nameType=MgwNameValue.FLOAT_VALUE;
          if(null != nameValueValue)
          {
            // The float is widened to double, and new BigDecimal(double) keeps its exact binary
            // value. For example, 0.1f is stored as 0.100000001490116119384765625.
            adtNameValue.setNumberValue(new BigDecimal(((Float)nameValueValue).doubleValue()));
          }
          break;
      
        case MgwNameValue.DOUBLE_VALUE: //double
          nameType=MgwNameValue.DOUBLE_VALUE;
          if(null != nameValueValue)
          {
            adtNameValue.setNumberValue(new BigDecimal(((Double)nameValueValue).doubleValue()));
          }
          break;
      
        case MgwNameValue.DATE_VALUE: //timestamp
          nameType=MgwNameValue.DATE_VALUE;
          if(null != nameValueValue)
          {
            adtNameValue.setDateValue((Timestamp)nameValueValue);
          }
          break;


          
        default:
          throw MgwUtil.MessageException(msgid, null, 201, MgwUtil.format("unknown value type: {0}", String.valueOf(nameValueType)));
      }//switch..
    
    }
    catch(ClassCastException cce)
    {
      // Casts happen only after the null checks, so when this handler runs nameValueValue is
      // non-null and getClass is safe.
      throw MgwUtil.MessageException(msgid, cce, 201, MgwUtil.format("value for type {0} is instance of: {1}",String.valueOf(nameValueType), nameValueValue.getClass().getName()));
    }

    adtNameValue.setType(new Integer(nameType));
    
    return adtNameValue;
  }



  /**
   * Null data returns an object with both fields unset. Otherwise the data is stored inline or in
   * a temporary BLOB.
   */
  protected MgwRawValue_T toMgwRawValue_T(byte[] rawData, boolean avoidSmallValue)
  throws SQLException, GatewayException
  {
    MgwRawValue_T rawValue=new MgwRawValue_T();

    if(null!=rawData)
    {
      // Inline only when small values are allowed and the data is at most 2000 bytes. For example,
      // 2000 bytes go inline and 2001 bytes go to a BLOB, while avoidSmallValue=true sends even
      // one byte to a BLOB.
      if(!avoidSmallValue && rawData.length<=2000)
      {
        rawValue.setSmallValue(rawData);
      }
      else
      {
        oracle.sql.BLOB blob=bytesToBlob(rawData, connection());
        rawValue.setLargeValue(blob);
      }
    }
    
    return rawValue;
  }


  protected MgwTextValue_T toMgwTextValue_T(String text, boolean avoidSmallValue)
  throws SQLException, GatewayException
  {
    MgwTextValue_T textValue=new MgwTextValue_T();

    if(null!=text)
    {
      // Same choice as for raw data, but counted in characters against smallTextMaxLength. With a
      // limit of 4000, a 4001-character string goes to a CLOB.
      if(!avoidSmallValue && text.length()<=smallTextMaxLength())
      {
        textValue.setSmallValue(text);
      }
      else
      {
        oracle.sql.CLOB clob=stringToClob(text, connection());
        textValue.setLargeValue(clob);
      }
    }
    
    return textValue;
  }


  protected static BigDecimal Double2BigDecimal(Double dbl)
  {
    return ((null==dbl) ? null :  new BigDecimal(dbl.doubleValue()));
  }

  
  protected static BigDecimal Long2BigDecimal(Long javaLong)
  {
    return ((null==javaLong) ? null :  BigDecimal.valueOf(javaLong.longValue()));
  }




  /**
   * Copies the contents of a byte array into a temporary Oracle Large Object (BLOB) instance.  
   * 
   */  
  protected oracle.sql.BLOB bytesToBlob(byte[] data, Connection conn)
  throws SQLException, GatewayException
  {
    oracle.sql.BLOB blob=null;
    OutputStream os=null;

    if(null==data)
    {
      return null;
    }

    IOException ioex=null;

    // The temporary BLOB has session duration. It is added to m_lobList only after the write
    // succeeds.
    blob=oracle.sql.BLOB.createTemporary(conn, false, oracle.sql.BLOB.DURATION_SESSION);
  
    os=blob.getBinaryOutputStream();


    try
    {
      os.write(data, 0, data.length);
    }
    catch(IOException ioex1)
    {
      ioex=ioex1;
    }
    finally
    {
      if(null!=os)
      {
        try
        {
          os.close();
        }
        catch(IOException ioex4)
        {
          // A close failure is kept only when the write itself succeeded, so the first error is
          // the one reported.
          if(null==ioex)
            ioex=ioex4;
        }//catch..
      }//if(null!=os)
    }//finally..

    if(null != ioex)
    {
      try
      {
        // On a write or close failure the LOB is freed here and not listed. Any SQL error from the
        // free is ignored so that the I/O error is what reaches the caller as error 201.
        blob.freeTemporary();
      }
      catch(SQLException sqlex)
      {
      }
      throw MgwUtil.GatewayException(ioex, 201, MgwUtil.format("error writing {0} bytes to temporary BLOB", String.valueOf(data.length)));
    }

    if(m_tracer.isLevel(3))
    {
      StringBuffer buff=new StringBuffer(150); 
      buff.append("created temp BLOB: size=").append(blob.length()).append(", for: ").append(this);
      m_tracer.trace(buff.toString(), 3);
    }
    
    
    // Registering the LOB makes freeTempLobs responsible for releasing it.
    addTempLOB(blob);
    return blob;
  }


 

  /**
   * Follows the same steps as bytesToBlob for character data: create a temporary session CLOB,
   * write, close, free it on an I/O error, otherwise register it.
   */
  protected oracle.sql.CLOB stringToClob(String str, Connection conn)
  throws SQLException, GatewayException
  {
    oracle.sql.CLOB clob=null;
    java.io.Writer writer=null;

    if(null==str)
    {
      return null;
    }

    IOException ioex=null;

    clob=oracle.sql.CLOB.createTemporary(conn, false, oracle.sql.CLOB.DURATION_SESSION);
  
    writer=clob.getCharacterOutputStream();


    try
    {
      writer.write(str, 0, str.length());
    }
    catch(IOException ioex1)
    {
      ioex=ioex1;
    }
    finally
    {
      if(null!=writer)
      {
        try
        {
          writer.close();
        }
        catch(IOException ioex4)
        {
          // A close failure is kept only when the write succeeded, so the write error takes
          // precedence.
          if(null==ioex)
            ioex=ioex4;
        }//catch..
      }//if(null!=writer)
    }//finally..

    if(null != ioex)
    {
      try
      {
        // The free error is ignored so that the write failure is the error raised. The CLOB is not
        // added to m_lobList.
        clob.freeTemporary();
      }
      catch(SQLException sqlex)
      {
      }
      throw MgwUtil.GatewayException(ioex, 201, MgwUtil.format("error writing {0} characters to temporary CLOB", String.valueOf(str.length())));
    }

    if(m_tracer.isLevel(3))
    {
      StringBuffer buff=new StringBuffer(150); 
      buff.append("created temp CLOB: size=").append(clob.length()).append(", for: ").append(this);
      m_tracer.trace(buff.toString(), 3);
    }
    

    addTempLOB(clob);
    return clob;
  }
  



  /**
   * Free a temporary Oracle <code>oracle.sql.BLOB</code> object.<br>
   * The method does not throw an exception if the free operation fails; but
   * the exception is logged to the tracer.<br>
   * 
   * @param blob BLOB to be freed. 
   */  
  void freeTempBlob(BLOB blob)
  {
    if(null==blob)
      return;
    try
    {
      // A LOB that is not temporary is left untouched.
      if(blob.isTemporary())
      {
        if(m_tracer.isLevel(3))
        {
          StringBuffer buff=new StringBuffer(150); 
          buff.append("freeing temp BLOB: size=").append(blob.length()).append(", for: ").append(this);
          m_tracer.trace(buff.toString(), 3);
        }
        blob.freeTemporary();
      }
    }
    catch(SQLException sqlex)
    {
      m_tracer.exception(sqlex);
    }
  }
  

  /**
   * Free a temporary Oracle <code>oracle.sql.CLOB</code> object.<br>
   * The method does not throw an exception if the free operation fails; but
   * the exception is logged to the tracer.<br>
   * 
   * @param clob CLOB to be freed. 
   */  
  void freeTempClob(CLOB clob)
  {
    if(null==clob)
      return;
    try
    {
      if(clob.isTemporary())
      {
        if(m_tracer.isLevel(3))
        {
          StringBuffer buff=new StringBuffer(150); 
          buff.append("freeing temp CLOB: size=").append(clob.length()).append(", for: ").append(this);
          m_tracer.trace(buff.toString(), 3);
        }
        clob.freeTemporary();
      }
    }
    catch(SQLException sqlex)
    {
      m_tracer.exception(sqlex);
    }
  }
  

  /**
   * Every instance returns the same class-wide value read at load time.
   */
  protected int smallTextMaxLength()
  {
    //TODO: determine smallTextValueMax on per DB-connection basis
    return s_smallTextMaxLength;
  }

  
  public static int getSmallTextMaxLength()
  {
    // The configured value is clamped to 0..4000. For example, -5 becomes 0, 5000 becomes 4000,
    // and 1000 stays 1000.
    int len=MgwUtil.getIntProperty("oracle.mgw.small_text_max_length", MgwConstants.DEFAULT_SMALL_TEXT_MAX_LENGTH);
    if(len < 0)
      len=0;
    else
    if(len > 4000)
      len=4000;
    return len;
  }

}//class..
