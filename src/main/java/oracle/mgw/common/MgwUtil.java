package oracle.mgw.common;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Properties;

/**
 * MgwUtil class defines various util methods and constants
 */
public class MgwUtil
{
    public static final String EMPTY = "";

    // Default Agent Name
    public static final String DEFAULT_AGENT_NAME = "DEFAULT_AGENT";

    /**
     * Negative sentinel, kept apart from a real count or size of zero.
     */
    public static final int MSG_SIZE_UNKNOWN = -1;

    public static final int MSG_COUNT_UNKNOWN = -1;

    private MgwUtil()
    {
        // constructor is disabled
    }

    // Methods specific to MGW

    public static boolean isBitSet(int flags, int flag)
    {
        // True if any bit of flag is set in flags, not necessarily all of them. A flag of 0 always
        // gives false.
        return (0 != (flags & flag));
    }

    public static Object nvl(Object obj1, Object obj2)
    {
        return (null == obj1) ? obj2 : obj1;
    }

    public static String nvl_empty(Object obj1)
    {
        // Unlike nvl, null becomes "" and any other object becomes its toString().
        return (null == obj1) ? EMPTY : obj1.toString();
    }

    public static String nvl_null(Object obj1)
    {
        // Null becomes the text "null" instead of throwing.
        return (null == obj1) ? "null" : obj1.toString();
    }

    public static String bytesToHex(byte[] bytes)
    {
        if (null == bytes)
            return null;

        int len = bytes.length;
        // Two lowercase hex digits per byte. An empty array gives "".
        char[] cbuf = new char[2*len];
        int pos = 0;

        for (int i=0; i<len; i++) {
            byte b = bytes[i];
            // Masking after the shift removes the sign extension of negative bytes. (byte)0xA5 >>
            // 4 is -6, masked to 0xA, so the byte prints as "a5".
            cbuf[pos++] = toHexChar((byte) ((b >> 4) & 0x0F));
            cbuf[pos++] = toHexChar((byte) ((b) & 0x0F));
        }

        return new String(cbuf);
    }

    public static byte[] hexToBytes(String str)
    {
       if (null == str)
          return null;

        int len = str.length();
        byte[] bytes;
        // An odd length returns null rather than throwing. A non-hex character throws
        // IllegalArgumentException from valueOfHexChar. Upper and lower case are both accepted.
        if (1 == len%2)
            return null;

        bytes = new byte[len/2];
        int pos=0;
        int i = 0;
        while (i < len) {
            // Two characters per byte, high digit first. "A5" gives 16*10 + 5 = 165, stored as
            // (byte)-91.
            int b = 16 * valueOfHexChar(str.charAt(i++)) + valueOfHexChar(str.charAt(i++));
            bytes[pos++] = (byte) b;
        }

        return bytes;
    }

    public static char toHexChar(int val)
    {
        // Only 0..15 is allowed, so callers must mask the value first.
        if ((val < 0) || (val > 0x0F)) {
            throw new IllegalArgumentException();
        }
        // assumes ASCII code page
        if (val < 10)
            return (char) ('0' + val);

        return (char) ('a' + (val - 10));
    }

    public static int valueOfHexChar(char c)
    {
        int val;

        // assumes ASCII code page
        if ((c >= '0') && (c <= '9')) {
            val = c-'0';
        }
        else if ((c >= 'a') && (c <= 'f')) {
            val = 10 + (c-'a');
        }
        else if ((c >= 'A') && (c <= 'F')) {
            val = 10 + (c-'A');
        }
        else {
            throw new IllegalArgumentException();
        }
        return val;
    }

    /**
     * isEqual compares two strings for equality allowing either
     * or both strings to be equal to null.
     *
     * String s1 = "abc";
     * String s2 = null;
     *
     * isEqual(null, null, true) returns true
     * isEqual(s1, s2,     true) returns false,  s1 != s2
     * isEqual(s1, null,   true) returns false,  s1 != null
     * isEqual(s1, s1,     true) returns true,   s1 == s1
     */
    public static boolean isEqual(String str1, String str2, boolean caseSensitive)
    {
        // If only str1 is null the result is false. If only str2 is null, equals and
        // equalsIgnoreCase also return false.
        boolean result = false;
        if ((null == str1) && (null == str2))
            result = true;

        else if (null != str1)
            result = caseSensitive ? str1.equals(str2) : str1.equalsIgnoreCase(str2);

        return result;
    }

    /**
     * concat concatenates 2 or 3 string parts into a new string.
     */
    public static String concat(String prefix, String suffix, String separator)
    {
        // concat("a", "b", ".") gives "a.b". With a null separator the result is "ab". Either part
        // alone is returned if the other is null, and null is returned if both are null.
        if (null != prefix) {
            if (null == suffix)
                return prefix;

            if (null == separator)
                return prefix + suffix;
            else
                return prefix + separator + suffix;
        }
        else if (null != suffix) {
            // separators are ignored if prefix is null
            return suffix;
        }

        return null;
    }

    // Provide convenience method to retrieve string property values from a hashtable.
    // Unlike getProperty, no checking is done for default property values in the
    // hashtable's parent property list.
    public static String getString(Hashtable props, String name, String defaultValue)
    {
        if (null != props) {
            // A value that is not a String throws ClassCastException. A null name throws from
            // Hashtable.get.
            Object obj = props.get(name);
            if (null != obj)
                return (String) obj;
        }

        return defaultValue;
    }

    // Provide convenience methods to handle integer and boolean System properties.
    public static int getIntProperty(String name, int defaultValue)
    {
        String strval = System.getProperty(name, null);
        return str2int(strval, defaultValue);
    }

    public static boolean getBoolProperty(String name, boolean defaultValue)
    {
        String strval = System.getProperty(name, null);
        return str2boolean(strval, defaultValue);
    }

    // Provide convenience methods to handle integer and boolean Properties.
    public static int getIntProperty(Properties props, String name, int defaultValue)
    {
        // props must not be null.
        String strval = props.getProperty(name, null);
        return str2int(strval, defaultValue);
    }

    public static boolean getBoolProperty(Properties props, String name, boolean defaultValue)
    {
        String strval = props.getProperty(name, null);
        return str2boolean(strval, defaultValue);
    }

    public static boolean str2boolean(String strval, boolean defaultValue)
    {
        boolean value = defaultValue;

        if (null != strval) {
            // Only "true", in any case, gives true. Any other non-null text, such as "yes" or "1",
            // gives false rather than defaultValue.
            value = Boolean.valueOf(strval).booleanValue();
        }

        return value;
    }

    public static int str2int(String strval, int defaultValue)
    {
        int value = defaultValue;

        // "10", "0x1F", "#1F" and "010" (octal, 8) are all accepted. Malformed or out-of-range
        // text silently falls back to defaultValue.
        if (null != strval) {
            try {
                // decode converts String into an Integer object allowing specification in decimal, octal, or hexadecimal
                value = Integer.decode(strval).intValue();
            }
            catch (NumberFormatException e) {
            }
        }

        return value;
    }


    /**
     * format method substitutes variables into a generic string pattern, producing a java.lang.String.
     * The formatted string pattern is based on the rules of java.text.MessageFormat class. Each parameter
     * in the method must adhere to one of the overloaded definitions. The parameter must be no more than
     * 5 objects. If the variable types that correspond to the format pattern are not an allowed parameter
     * in format method, then a IllegalArgumentException will be thrown.
     *
     * @param      msgPattern a generic string indicating how the following objects should be substituted into it.
     * @param      objects the variable number of objects that will be used to substitute into the pattern.
     * @return     a string
     */
    public static String format(String msgPattern, Object[] objects)
    {
        // MessageFormat rules apply. Single quotes start quoted text, so a literal apostrophe must
        // be written twice.
        return MessageFormat.format(msgPattern, objects);
    }

    public static String format(String msgPattern, Object obj1)
    {
        Object[] objs = {obj1};
        return MessageFormat.format(msgPattern, objs);
    }

    public static String format(String msgPattern, Object obj1, Object obj2)
    {
        Object[] objs = {obj1, obj2};
        return MessageFormat.format(msgPattern, objs);
    }

    public static String format(String msgPattern, Object obj1, Object obj2, Object obj3)
    {
        Object[] objs = {obj1, obj2, obj3};
        return MessageFormat.format(msgPattern, objs);
    }

    public static String format(String msgPattern, Object obj1, Object obj2, Object obj3, Object obj4)
    {
        Object[] objs = {obj1, obj2, obj3, obj4};
        return MessageFormat.format(msgPattern, objs);
    }

    public static String format(String msgPattern, Object obj1, Object obj2, Object obj3, Object obj4,
                             Object obj5)
    {
        Object[] objs = {obj1, obj2, obj3, obj4, obj5};
        return MessageFormat.format(msgPattern, objs);
    }

    /**
     * FatalException creates a new instance of
     * FatalException with a message.
     */
    public static FatalException FatalException(Throwable t, int id)
    {
        // The message text is looked up by id through the gateway logger, with p1..p3 substituted
        // in the overloads below. t becomes the cause.
        String msg = logger().getMsg(id);
        return new FatalException(id, msg, t);
    }

    /**
     * FatalException creates a new instance of
     * FatalException with a message.
     */
    public static FatalException FatalException(Throwable t, int id, String p1)
    {
        String msg = logger().getMsg(id, p1);
        return new FatalException(id, msg, t);
    }

    /**
     * FatalException creates a new instance of
     * FatalException with a message.
     */
    public static FatalException FatalException(Throwable t, int id, String p1, String p2)
    {
        String msg = logger().getMsg(id, p1, p2);
        return new FatalException(id, msg, t);
    }

    /**
     * FatalException creates a new instance of
     * FatalException with a message.
     */
    public static FatalException FatalException(Throwable t, int id, String p1, String p2, String p3)
    {
        String msg = logger().getMsg(id, p1, p2, p3);
        return new FatalException(id, msg, t);
    }

    /**
     * GatewayException creates a new instance of
     * GatewayException with a message.
     */
    public static GatewayException GatewayException(Throwable t, int id)
    {
        String msg = logger().getMsg(id);
        return new GatewayException(id, msg, t);
    }

    /**
     * GatewayException creates a new instance of
     * GatewayException with a message.
     */
    public static GatewayException GatewayException(Throwable t, int id, String p1)
    {
        String msg = logger().getMsg(id, p1);
        return new GatewayException(id, msg, t);
    }

    /**
     * GatewayException creates a new instance of
     * GatewayException with a message.
     */
    public static GatewayException GatewayException(Throwable t, int id, String p1, String p2)
    {
        String msg = logger().getMsg(id, p1, p2);
        return new GatewayException(id, msg, t);
    }

    /**
     * GatewayException creates a new instance of
     * GatewayException with a message.
     */
    public static GatewayException GatewayException(Throwable t, int id, String p1, String p2, String p3)
    {
        String msg = logger().getMsg(id, p1, p2, p3);
        return new GatewayException(id, msg, t);
    }

    /**
     * MessageException creates a new instance of
     * MessageException with a message.
     */
    public static MessageException MessageException(MessageID msgID, Throwable t, int id)
    {
        // Same pattern as the factories above, with msgID also carried in the exception.
        String msg = logger().getMsg(id);
        return new MessageException(msgID, id, msg, t);
    }

    /**
     * MessageException creates a new instance of
     * MessageException with a message.
     */
    public static MessageException MessageException(MessageID msgID, Throwable t, int id, String p1)
    {
        String msg = logger().getMsg(id, p1);
        return new MessageException(msgID, id, msg, t);
    }

    /**
     * MessageException creates a new instance of
     * MessageException with a message.
     */
    public static MessageException MessageException(MessageID msgID, Throwable t, int id, String p1, String p2)
    {
        String msg = logger().getMsg(id, p1, p2);
        return new MessageException(msgID, id, msg, t);
    }

    /**
     * MessageException creates a new instance of
     * MessageException with a message.
     */
    public static MessageException MessageException(MessageID msgID, Throwable t, int id, String p1, String p2, String p3)
    {
        String msg = logger().getMsg(id, p1, p2, p3);
        return new MessageException(msgID, id, msg, t);
    }

    /**
     * classNRef returns the class name
     * associated with an object reference.
     */
    public static String classNRef(Object obj)
    {
        // Works on toString(), returning the part after the last '.'. A default toString such as
        // "a.b.C@1f" gives "C@1f". Text without a '.' is returned whole.
        if (null == obj)
            return null;

        String name = obj.toString();
        int index = name.lastIndexOf('.');
        if (-1 == index)
            return name;

        return name.substring(index+1);
    }

    /**
     * logger returns the gateway logger.
     * @return oracle.mgw.common.MgwLog.
     */
    public static MgwLog logger()
    {
        return MgwLog.getMgwLogger();
    }


    /**
     * getObjInstance creates new instance of reference class
     * by loading the class.
     * @param refClass name of reference class or interface.
     * @return obj reference to instance of loaded object.
     */
    public static Object getObjInstance(String refClass)
      throws GatewayException
    {
        // The class needs an accessible no-argument constructor. Any failure to find, load or
        // instantiate it is reported as GatewayException 205 with the class name. Exceptions
        // thrown by the constructor itself pass through.
        try {
            Class cls = Class.forName(refClass);
            return cls.newInstance();
        }
        catch (NoClassDefFoundError e) {
        throw MgwUtil.GatewayException(e, 205, refClass);
        }
        catch (ClassNotFoundException e) {
        throw MgwUtil.GatewayException(e, 205, refClass);
        }
        catch (InstantiationException e) {
        throw MgwUtil.GatewayException(e, 205, refClass);
        }
        catch (IllegalAccessException e) {
        throw MgwUtil.GatewayException(e, 205, refClass);
        }
    }

    /**
     * isDefaultAgentName method checks if agent name is a default agent name
     * @param agentName string represents name of agent
     * @return boolean, true if agent name is equal to "DEFAULT_AGENT".
     */
    public static boolean isDefaultAgentName(String agentName)
    {
        // Case-sensitive comparison. Null gives false.
        return DEFAULT_AGENT_NAME.equals(agentName);
    }
}
