// Stand-in for com.tibco.tibrv.TibrvMsg: a Rendezvous message, that is a send subject, a reply
// subject and a list of fields, each with a name, an id, a wire type code and a value. The
// stand-in carries the types the agent uses (the codes below) and nested messages (MSG, stored as
// a copy); add refuses a value that does not fit its type, or any other type, with
// IllegalArgumentException. Type 0 picks the type from the value's class. toBytes and fromBytes
// are the stand-in's own encoding, in which a message crosses the broker: both subjects and every
// field's name, id, type and value; STRING values are written and read in the string encoding set
// in this process (UTF-8 unless set), the rest of the text in UTF-8.
package com.tibco.tibrv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Fields sit in one ordered list: add checks each value with typeOf or fits, turns a plain Date
 * into a TibrvDate and copies a nested message by a round trip through toBytes and fromBytes, then
 * appends it; get returns the first field of that name and getFieldByIndex hands out a new field
 * object. toBytes writes the magic number, both subjects, the field count and each field through
 * writeValue, and fromBytes reads them back in the same order through readValue. MSG values nest
 * as length-prefixed encoded messages, so reading one recurses into fromBytes.
 */
public class TibrvMsg
{
  // Wire type codes.
  private static final short DEFAULT = 0;
  /**
   * The public class exposes these wire type codes as public constants such as TibrvMsg.STRING;
   * here they are private, so code outside this class has to pass the bare numbers.
   */
  private static final short MSG = 1;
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
  static volatile String s_stringEncoding = "UTF-8";

  // The first four bytes of an encoded message: "TRV1".
  private static final int MAGIC = 0x54525631;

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
      case MSG: return "MSG";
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
    if (type == MSG)
      data = copy((TibrvMsg)data);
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
    if (data instanceof TibrvMsg) return MSG;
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
      case MSG: return data instanceof TibrvMsg;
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
      // Codes that the public class defines and this stub lacks, such as the unsigned integer
      // types U8 to U64 and their arrays, land here, so add rejects them with
      // IllegalArgumentException.
      default: return false;
    }
  }

  private static TibrvMsg copy(TibrvMsg msg)
  {
    try
    {
      return fromBytes(msg.toBytes());
    }
    catch (TibrvException e)
    {
      throw new IllegalStateException("TibrvMsg: a message does not read back", e);
    }
  }

  /** The message in the stand-in's encoding. */
  byte[] toBytes()
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try
    {
      out.writeInt(MAGIC);
      writeText(out, m_sendSubject, StandardCharsets.UTF_8);
      writeText(out, m_replySubject, StandardCharsets.UTF_8);
      out.writeInt(m_fields.size());
      for (TibrvMsgField field : m_fields)
      {
        writeText(out, field.name, StandardCharsets.UTF_8);
        out.writeInt(field.id);
        out.writeShort(field.type);
        writeValue(out, field.type, field.data);
      }
      out.flush();
    }
    catch (IOException e)
    {
      throw new IllegalStateException("TibrvMsg: cannot write to memory", e);
    }
    return bytes.toByteArray();
  }

  /** The message that toBytes wrote; null when the bytes are not in the stand-in's encoding. */
  static TibrvMsg fromBytes(byte[] data) throws TibrvException
  {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
    try
    {
      if (data.length < 4 || in.readInt() != MAGIC)
        return null;
      TibrvMsg msg = new TibrvMsg();
      msg.m_sendSubject = readText(in, StandardCharsets.UTF_8);
      msg.m_replySubject = readText(in, StandardCharsets.UTF_8);
      int count = in.readInt();
      for (int i = 0; i < count; i++)
      {
        String name = readText(in, StandardCharsets.UTF_8);
        int id = in.readInt();
        short type = in.readShort();
        msg.m_fields.add(new TibrvMsgField(name, readValue(in, type), type, id));
      }
      return msg;
    }
    catch (IOException | RuntimeException e)
    {
      throw new TibrvException("a message in the stand-in's encoding is damaged", e);
    }
  }

  private static void writeValue(DataOutputStream out, short type, Object data) throws IOException
  {
    switch (type)
    {
      case MSG:
        writeBytes(out, ((TibrvMsg)data).toBytes());
        break;
      case BOOL:
        out.writeBoolean((Boolean)data);
        break;
      case I8:
        out.writeByte((Byte)data);
        break;
      case I16:
        out.writeShort((Short)data);
        break;
      case I32:
        out.writeInt((Integer)data);
        break;
      case I64:
        out.writeLong((Long)data);
        break;
      case F32:
        out.writeFloat((Float)data);
        break;
      case F64:
        out.writeDouble((Double)data);
        break;
      case STRING:
        writeText(out, (String)data, Charset.forName(s_stringEncoding));
        break;
      case OPAQUE:
      case I8ARRAY:
        writeBytes(out, (byte[])data);
        break;
      case XML:
        writeBytes(out, ((TibrvXml)data).getBytes());
        break;
      case DATETIME:
        out.writeLong(((Date)data).getTime());
        break;
      case IPADDR32:
        writeText(out, ((TibrvIPAddr)data).getAsString(), StandardCharsets.UTF_8);
        break;
      case IPPORT16:
        out.writeInt(((TibrvIPPort)data).getPort());
        break;
      case I16ARRAY:
        short[] shorts = (short[])data;
        out.writeInt(shorts.length);
        for (short value : shorts)
          out.writeShort(value);
        break;
      case I32ARRAY:
        int[] ints = (int[])data;
        out.writeInt(ints.length);
        for (int value : ints)
          out.writeInt(value);
        break;
      case I64ARRAY:
        long[] longs = (long[])data;
        out.writeInt(longs.length);
        for (long value : longs)
          out.writeLong(value);
        break;
      case F32ARRAY:
        float[] floats = (float[])data;
        out.writeInt(floats.length);
        for (float value : floats)
          out.writeFloat(value);
        break;
      case F64ARRAY:
        double[] doubles = (double[])data;
        out.writeInt(doubles.length);
        for (double value : doubles)
          out.writeDouble(value);
        break;
      default:
        throw new IllegalStateException("TibrvMsg: no encoding for type " + type);
    }
  }

  private static Object readValue(DataInputStream in, short type) throws IOException, TibrvException
  {
    switch (type)
    {
      case MSG:
        TibrvMsg msg = fromBytes(readBytes(in));
        if (msg == null)
          throw new IOException("a nested message is not in the stand-in's encoding");
        return msg;
      case BOOL:
        return in.readBoolean();
      case I8:
        return in.readByte();
      case I16:
        return in.readShort();
      case I32:
        return in.readInt();
      case I64:
        return in.readLong();
      case F32:
        return in.readFloat();
      case F64:
        return in.readDouble();
      case STRING:
        return readText(in, Charset.forName(s_stringEncoding));
      case OPAQUE:
      case I8ARRAY:
        return readBytes(in);
      case XML:
        return new TibrvXml(readBytes(in));
      case DATETIME:
        return new TibrvDate(new Date(in.readLong()));
      case IPADDR32:
        return new TibrvIPAddr(readText(in, StandardCharsets.UTF_8));
      case IPPORT16:
        return new TibrvIPPort(in.readInt());
      case I16ARRAY:
        short[] shorts = new short[readLength(in)];
        for (int i = 0; i < shorts.length; i++)
          shorts[i] = in.readShort();
        return shorts;
      case I32ARRAY:
        int[] ints = new int[readLength(in)];
        for (int i = 0; i < ints.length; i++)
          ints[i] = in.readInt();
        return ints;
      case I64ARRAY:
        long[] longs = new long[readLength(in)];
        for (int i = 0; i < longs.length; i++)
          longs[i] = in.readLong();
        return longs;
      case F32ARRAY:
        float[] floats = new float[readLength(in)];
        for (int i = 0; i < floats.length; i++)
          floats[i] = in.readFloat();
        return floats;
      case F64ARRAY:
        double[] doubles = new double[readLength(in)];
        for (int i = 0; i < doubles.length; i++)
          doubles[i] = in.readDouble();
        return doubles;
      default:
        throw new IOException("no encoding for type " + type);
    }
  }

  // A length of -1 stands for null.
  private static void writeText(DataOutputStream out, String text, Charset charset)
    throws IOException
  {
    if (text == null)
      out.writeInt(-1);
    else
      writeBytes(out, text.getBytes(charset));
  }

  private static String readText(DataInputStream in, Charset charset) throws IOException
  {
    int length = in.readInt();
    if (length == -1)
      return null;
    byte[] bytes = new byte[checkLength(in, length)];
    in.readFully(bytes);
    return new String(bytes, charset);
  }

  private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException
  {
    out.writeInt(bytes.length);
    out.write(bytes);
  }

  private static byte[] readBytes(DataInputStream in) throws IOException
  {
    byte[] bytes = new byte[readLength(in)];
    in.readFully(bytes);
    return bytes;
  }

  private static int readLength(DataInputStream in) throws IOException
  {
    return checkLength(in, in.readInt());
  }

  // A length can be no more than the bytes left, so damaged data cannot ask for a huge array.
  private static int checkLength(DataInputStream in, int length) throws IOException
  {
    if (length < 0 || length > in.available())
      throw new IOException("bad length " + length);
    return length;
  }
}
