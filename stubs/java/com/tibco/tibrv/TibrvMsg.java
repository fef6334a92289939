// Stand-in for com.tibco.tibrv.TibrvMsg: a Rendezvous message, that is a send subject, a reply
// subject and a list of fields, each with a name, an id, a wire type code and a value. The
// stand-in carries the types the agent uses (the codes below); add refuses a value that does not
// fit its type, or any other type, with IllegalArgumentException. Type 0 picks the type from the
// value's class.
package com.tibco.tibrv;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TibrvMsg
{
  // Wire type codes.
  private static final short DEFAULT = 0;
  private static final short DATETIME = 3;
  private static final short OPAQUE = 7;
  private static final short STRING = 8;
  private static final short BOOL = 9;
  private static final short I8 = 14;
  private static final short I16 = 16;
  private static final short I32 = 18;
  private static final short I64 = 20;
  private static final short F32 = 24;
  private static final short F64 = 25;
  private static final short IPPORT16 = 26;
  private static final short IPADDR32 = 27;
  private static final short I8ARRAY = 34;
  private static final short I16ARRAY = 36;
  private static final short I32ARRAY = 38;
  private static final short I64ARRAY = 40;
  private static final short F32ARRAY = 44;
  private static final short F64ARRAY = 45;
  private static final short XML = 47;

  // The character set of string values when a message crosses the broker; UTF-8 unless set.
  static String s_stringEncoding = "UTF-8";

  private String m_sendSubject;
  private String m_replySubject;
  private final List<TibrvMsgField> m_fields = new ArrayList<TibrvMsgField>();

  public TibrvMsg()
  {
  }

  public static void setStringEncoding(String encoding) throws UnsupportedEncodingException
  {
    boolean supported;
    try
    {
      supported = Charset.isSupported(encoding);
    }
    catch (IllegalArgumentException e)
    {
      supported = false;
    }
    if (!supported)
      throw new UnsupportedEncodingException(encoding);
    s_stringEncoding = encoding;
  }

  public static String getTypeName(short type)
  {
    switch (type)
    {
      case DEFAULT: return "DEFAULT";
      case DATETIME: return "DATETIME";
      case OPAQUE: return "OPAQUE";
      case STRING: return "STRING";
      case BOOL: return "BOOL";
      case I8: return "I8";
      case I16: return "I16";
      case I32: return "I32";
      case I64: return "I64";
      case F32: return "F32";
      case F64: return "F64";
      case IPPORT16: return "IPPORT16";
      case IPADDR32: return "IPADDR32";
      case I8ARRAY: return "I8ARRAY";
      case I16ARRAY: return "I16ARRAY";
      case I32ARRAY: return "I32ARRAY";
      case I64ARRAY: return "I64ARRAY";
      case F32ARRAY: return "F32ARRAY";
      case F64ARRAY: return "F64ARRAY";
      case XML: return "XML";
      default: return "type " + type;
    }
  }

  public String getSendSubject()
  {
    return m_sendSubject;
  }

  public void setSendSubject(String subject) throws TibrvException
  {
    m_sendSubject = subject;
  }

  public String getReplySubject()
  {
    return m_replySubject;
  }

  public void setReplySubject(String subject) throws TibrvException
  {
    m_replySubject = subject;
  }

  /** Adds a field with id 0, its type picked from the value's class. */
  public void add(String name, Object data) throws TibrvException
  {
    add(name, data, DEFAULT, 0);
  }

  /** Adds an I32 field with id 0. */
  public void add(String name, int data) throws TibrvException
  {
    add(name, Integer.valueOf(data), I32, 0);
  }

  public void add(String name, Object data, short type, int id) throws TibrvException
  {
    if (data == null)
      throw new IllegalArgumentException("field " + name + ": the value is null");
    if (type == DEFAULT)
      type = typeOf(data);
    else if (!fits(data, type))
      throw new IllegalArgumentException("field " + name + ": a " + data.getClass().getName()
                                         + " is not a " + getTypeName(type) + " value");
    if (type == DATETIME && !(data instanceof TibrvDate))
      data = new TibrvDate((Date)data);
    m_fields.add(new TibrvMsgField(name, data, type, id));
  }

  /** The value of the first field with this name, or null when there is none. */
  public Object get(String name) throws TibrvException
  {
    for (TibrvMsgField field : m_fields)
    {
      if (name == null ? field.name == null : name.equals(field.name))
        return field.data;
    }
    return null;
  }

  public int getNumFields()
  {
    return m_fields.size();
  }

  public TibrvMsgField getFieldByIndex(int index) throws TibrvException
  {
    if (index < 0 || index >= m_fields.size())
      throw new TibrvException("no field at index " + index + " of " + m_fields.size());
    TibrvMsgField field = m_fields.get(index);
    return new TibrvMsgField(field.name, field.data, field.type, field.id);
  }

  /** The fields as {name=value ...}, for logs. */
  public String toString()
  {
    StringBuilder text = new StringBuilder("{");
    for (TibrvMsgField field : m_fields)
    {
      if (text.length() > 1)
        text.append(' ');
      text.append(field.name).append('=').append(render(field.data));
    }
    return text.append('}').toString();
  }

  private static String render(Object data)
  {
    if (data instanceof String)
      return "\"" + data + "\"";
    if (data instanceof byte[])
      return Arrays.toString((byte[])data);
    if (data instanceof short[])
      return Arrays.toString((short[])data);
    if (data instanceof int[])
      return Arrays.toString((int[])data);
    if (data instanceof long[])
      return Arrays.toString((long[])data);
    if (data instanceof float[])
      return Arrays.toString((float[])data);
    if (data instanceof double[])
      return Arrays.toString((double[])data);
    if (data instanceof TibrvXml)
      return new String(((TibrvXml)data).getBytes(), StandardCharsets.UTF_8);
    return String.valueOf(data);
  }

  private static short typeOf(Object data)
  {
    if (data instanceof Boolean) return BOOL;
    if (data instanceof Byte) return I8;
    if (data instanceof Short) return I16;
    if (data instanceof Integer) return I32;
    if (data instanceof Long) return I64;
    if (data instanceof Float) return F32;
    if (data instanceof Double) return F64;
    if (data instanceof String) return STRING;
    if (data instanceof byte[]) return OPAQUE;
    if (data instanceof Date) return DATETIME;
    if (data instanceof TibrvIPAddr) return IPADDR32;
    if (data instanceof TibrvIPPort) return IPPORT16;
    if (data instanceof TibrvXml) return XML;
    if (data instanceof short[]) return I16ARRAY;
    if (data instanceof int[]) return I32ARRAY;
    if (data instanceof long[]) return I64ARRAY;
    if (data instanceof float[]) return F32ARRAY;
    if (data instanceof double[]) return F64ARRAY;
    throw new IllegalArgumentException("no field type for a " + data.getClass().getName());
  }

  private static boolean fits(Object data, short type)
  {
    switch (type)
    {
      case BOOL: return data instanceof Boolean;
      case I8: return data instanceof Byte;
      case I16: return data instanceof Short;
      case I32: return data instanceof Integer;
      case I64: return data instanceof Long;
      case F32: return data instanceof Float;
      case F64: return data instanceof Double;
      case STRING: return data instanceof String;
      case OPAQUE: return data instanceof byte[];
      case DATETIME: return data instanceof Date;
      case IPADDR32: return data instanceof TibrvIPAddr;
      case IPPORT16: return data instanceof TibrvIPPort;
      case XML: return data instanceof TibrvXml;
      case I8ARRAY: return data instanceof byte[];
      case I16ARRAY: return data instanceof short[];
      case I32ARRAY: return data instanceof int[];
      case I64ARRAY: return data instanceof long[];
      case F32ARRAY: return data instanceof float[];
      case F64ARRAY: return data instanceof double[];
      default: return false;
    }
  }
}
