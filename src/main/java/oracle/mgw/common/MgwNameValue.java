/*
 * Holds one named value together with a type code from 1 to 10, derived from the value's Java
 * class or given explicitly when the value is null. setValue first turns a java.util.Date into a
 * java.sql.Timestamp. It then classifies the value with checkObjectType and stores the value and
 * its code together only if the class is supported. size gives a rough byte count of the name plus
 * the value.
 */
package oracle.mgw.common;

public class MgwNameValue
{
    // MgwNameValue defines various value types.
    // Indicate unknown value type
    public static final int UNKNOWN_VALUE = 0;

    // Text (String)
    public static final int TEXT_VALUE = 1;

    // Array of bytes (byte[])
    public static final int RAW_VALUE = 2;

    // Boolean value (Boolean)
    public static final int BOOLEAN_VALUE = 3;

    // Signed 8-bit number (Byte)
    public static final int BYTE_VALUE = 4;

    // Signed 16-bit number (Short)
    public static final int SHORT_VALUE = 5;

    // Signed 32-bit number (Integer)
    public static final int INTEGER_VALUE = 6;

    // Signed 64-bit number (Long)
    public static final int LONG_VALUE = 7;

    // Signed 32-bit floating-point number (Float)
    public static final int FLOAT_VALUE = 8;

    // Signed 64-bit floating-point number (Double)
    public static final int DOUBLE_VALUE = 9;


    // Date, converted to JDBC Timestamp
    public static final int DATE_VALUE = 10;

    // Range of defined value types
    protected static final int FIRST_VALUE_TYPE = TEXT_VALUE;
    /**
     * Bounds the codes that isValidType accepts, 1 to 10. UNKNOWN_VALUE (0) falls outside, so a
     * null value can never carry it, and a new code added past DATE_VALUE needs this bound moved.
     */
    protected static final int LAST_VALUE_TYPE = DATE_VALUE;

    private String m_name;
    private Object m_value;
    /**
     * Kept even when m_value is null, so a null still reports which type it stands for.
     */
    private int m_valueType;

    public MgwNameValue(String name, Object value)
    {
        setName(name);
        setValue(value);
    }

    public MgwNameValue(String name, int valueType)
    {
        setName(name);
        setNullValue(valueType);
    }

    public String getName()
    {
        return m_name;
    }

    public Object getValue()
    {
        return m_value;
    }

    public int getValueType()
    {
        return m_valueType;
    }

    public boolean isNullValue()
    {
        return (null == m_value);
    }

    public void setName(String name)
    {
        if (null == name)
            throw new IllegalArgumentException("name is null");

        m_name = name;
    }

    public void setValue(Object value)
    {
        if (null == value)
            throw new IllegalArgumentException("value is null");

        // Conversion comes before classification so that a java.util.Date, which checkObjectType
        // does not list, is stored as a Timestamp with DATE_VALUE instead of being rejected.
        value = convertValue(value);
        int type = checkObjectType(value);
        // Both fields are assigned only after this check, so a rejected value leaves the previous
        // value and type in place.
        if (UNKNOWN_VALUE == type) {
            throw new IllegalArgumentException("value type not supported: " + value.getClass().getName());
        }

        // value is allowed
        m_value = value;
        m_valueType = type;
    }

    public void setNullValue(int valueType)
    {
        // Rejects 0 and anything above 10: setNullValue(11) throws, while setNullValue(1) stores a
        // null text value.
        if (!isValidType(valueType))
            throw new IllegalArgumentException("valueType is " + valueType);

        m_value = null;
        m_valueType = valueType;
    }

    public boolean isValidType(int valueType)
    {
        return ((valueType >= FIRST_VALUE_TYPE) && (valueType <= LAST_VALUE_TYPE));
    }

    protected int checkObjectType(Object obj)
    {
        int type = UNKNOWN_VALUE;

        if (null == obj)
            throw new IllegalArgumentException("value is null");

        // instanceof also matches subclasses, so a subclass of java.sql.Timestamp is classified as
        // DATE_VALUE; any other class, such as Character, yields UNKNOWN_VALUE.
        if (obj instanceof String) {
            type = TEXT_VALUE;
        }
        else if (obj instanceof byte[]) {
            type = RAW_VALUE;
        }
        else if (obj instanceof Boolean) {
            type = BOOLEAN_VALUE;
        }
        else if (obj instanceof Byte) {
            type = BYTE_VALUE;
        }
        else if (obj instanceof Short) {
            type = SHORT_VALUE;
        }
        else if (obj instanceof Integer) {
            type = INTEGER_VALUE;
        }
        else if (obj instanceof Long) {
            type = LONG_VALUE;
        }
        else if (obj instanceof Float) {
            type = FLOAT_VALUE;
        }
        else if (obj instanceof Double) {
            type = DOUBLE_VALUE;
        }
        else if (obj instanceof java.sql.Timestamp) {
            type = DATE_VALUE;
        }
        else
            type = UNKNOWN_VALUE;


        // NOTE: do NOT add code to check sub classes

        return type;
    }

    protected Object convertValue(Object value)
    {
        if (null == value)
            return value;

        if (value instanceof java.util.Date) {
            value = new java.sql.Timestamp(((java.util.Date) value).getTime());
        }

        return value;
    }

    /**
     * Estimates size as the value's fixed width, or its character or byte count, plus the name's
     * character count; a null value counts only the name. For name "id" with Integer 5 the result
     * is 4 + 2 = 6.
     */
    public int size()
    {
        int sz = 0;

        if (null == m_value) {
            sz = 0;
        }
        else if (TEXT_VALUE == m_valueType) {
            // Counts characters, not encoded bytes.
            sz = ((String) m_value).length();
        }
        else if (RAW_VALUE == m_valueType) {
            sz = ((byte[]) m_value).length;
        }
        else if (BOOLEAN_VALUE == m_valueType) {
            sz = 2;
        }
        else if (BYTE_VALUE == m_valueType) {
            sz = 1;
        }
        else if (SHORT_VALUE == m_valueType) {
            sz = 2;
        }
        else if (INTEGER_VALUE == m_valueType) {
            sz = 4;
        }
        else if (LONG_VALUE == m_valueType) {
            sz = 8;
        }
        else if (FLOAT_VALUE == m_valueType) {
            sz = 4;
        }
        else if (DOUBLE_VALUE == m_valueType) {
            sz = 8;
        }
        else if (DATE_VALUE == m_valueType) {
            sz = 8;
        }

        if (null != m_name)
            sz += m_name.length();

        return sz;
    }
}
