package oracle.mgw.common;

/**
 * One field of an RV body: a name, a numeric id, a field type constant, and a value whose Java
 * class must match that type (see isValidValueType). A null value is allowed for every type, and
 * the name may be null.
 */
public class MgwRvField
{
    // represents field type in enumeration of types
    // defined in RVMSG_DATATYPE

    // corresponds to RVMSG_NONE
    public static final int RVTY_UNKNOWN = 0;

    // corresponds to RVMSG_BOOLEAN
    public static final int RVTY_BOOL = 1;

    // corresponds to RVMSG_REAL32
    public static final int RVTY_F32 = 2;

    // corresponds to RVMSG_REAL64
    public static final int RVTY_F64 = 3;

    // corresponds to RVMSG_INT8
    public static final int RVTY_I8 = 4;

    // corresponds to RVMSG_INT16
    public static final int RVTY_I16 = 5;

    // corresponds to RVMSG_INT32
    public static final int RVTY_I32 = 6;

    // corresponds to RVMSG_INT64
    public static final int RVTY_I64 = 7;

    // corresponds to RVMSG_IPADDR32
    public static final int RVTY_IPADDR32 = 8;

    // corresponds to RVMSG_IPPORT16
    public static final int RVTY_IPPORT16 = 9;

    // corresponds to RVMSG_DATETIME
    public static final int RVTY_DATETIME = 10;

    // corresponds to RVMSG_REAL32ARRAY
    public static final int RVTY_F32ARRAY = 11;

    // corresponds to RVMSG_REAL64ARRAY
    public static final int RVTY_F64ARRAY = 12;

    // corresponds to RVMSG_INT8ARRAY
    public static final int RVTY_I8ARRAY = 13;

    // corresponds to RVMSG_INT16ARRAY
    public static final int RVTY_I16ARRAY = 14;

    // corresponds to RVMSG_INT32ARRAY
    public static final int RVTY_I32ARRAY = 15;

    // corresponds to RVMSG_INT64ARRAY
    public static final int RVTY_I64ARRAY = 16;

    // corresponds to RVMSG_OPAQUE
    public static final int RVTY_OPAQUE = 17;

    // corresponds to RVMSG_STRING
    public static final int RVTY_STRING = 18;

    // corresponds to RVMSG_XML
    public static final int RVTY_XML = 19;

    // Range of defined field types
    protected static final int FIRST_FIELD_TYPE = RVTY_BOOL;
    /**
     * isValidType accepts FIRST_FIELD_TYPE..LAST_FIELD_TYPE, so RVTY_UNKNOWN (0) can never be set.
     * A new type must extend LAST_FIELD_TYPE and get a case in isValidValueType, convertValue and
     * size().
     */
    protected static final int LAST_FIELD_TYPE = RVTY_XML;

    public static boolean isValidType(int type)
    {
        return ((type >= FIRST_FIELD_TYPE) && (type <= LAST_FIELD_TYPE));
    }

    private String m_name;
    private int m_id;
    private int m_type;
    private Object m_value;


    /**
     * Throws IllegalArgumentException if type is out of range or the value's class does not match
     * it.
     */
    public MgwRvField(String name, int id, int type, Object value)
    {
        setName(name);
        setId(id);
        setValue(type, value);
    }

    public String getName()
    {
        return m_name;
    }

    public int getId()
    {
        return m_id;
    }

    public int getType()
    {
        return m_type;
    }

    public Object getValue()
    {
        return m_value;
    }

    protected void setName(String name)
    {
        m_name = name;
    }

    protected void setId(int id)
    {
        m_id = id;
    }

    protected void setValue(int type, Object value)
    {
        // validate/convert/set value
        // we must check type first to avoid check for valid value types
        // for all possible types
        if (!isValidType(type)) {
            // Checked first so that convertValue and isValidValueType only see known types. Their
            // default branches throw otherwise.
            throw new IllegalArgumentException();
        }

        // Conversion must precede validation. A java.util.Date given for RVTY_DATETIME only passes
        // the Timestamp check after it has been converted.
        value = convertValue(type, value);

        if (!isValidValueType(type, value)) {
            throw new IllegalArgumentException();
        }

        // Type and value are assigned only after both checks pass, so a failed call leaves the
        // field unchanged.
        m_type = type;
        m_value = value;
    }


    protected boolean isValidValueType(int type, Object value)
    {
        boolean isValid = false;

        // Value can be null for all types
        if (null == value)
            return true;

        switch (type) {

            case RVTY_BOOL:
                isValid = (value instanceof Boolean);
                break;

            case RVTY_F32:
                isValid = (value instanceof Float);
                break;

            case RVTY_F64:
                isValid = (value instanceof Double);
                break;

            case RVTY_I8:
                isValid = (value instanceof Byte);
                break;

            case RVTY_I16:
                isValid = (value instanceof Short);
                break;

            case RVTY_I32:
                isValid = (value instanceof Integer);
                break;

            case RVTY_I64:
                isValid = (value instanceof Long);
                break;

            // An IP address is held as a String. A port is held as an Integer, not a Short, so the
            // whole unsigned 16-bit range fits.
            case RVTY_IPADDR32:
                isValid = (value instanceof String);
                break;

            case RVTY_IPPORT16:
                isValid = (value instanceof Integer);
                break;

            case RVTY_DATETIME:
                isValid = (value instanceof java.sql.Timestamp);
                break;

            case RVTY_F32ARRAY:
                isValid = (value instanceof float[]);
                break;

            case RVTY_F64ARRAY:
                isValid = (value instanceof double[]);
                break;

            // byte[] is accepted for RVTY_I8ARRAY, RVTY_OPAQUE and RVTY_XML. The type argument
            // alone decides which of these a byte[] represents.
            case RVTY_I8ARRAY:
                isValid = (value instanceof byte[]);
                break;

            case RVTY_I16ARRAY:
                isValid = (value instanceof short[]);
                break;

            case RVTY_I32ARRAY:
                isValid = (value instanceof int[]);
                break;

            case RVTY_I64ARRAY:
                isValid = (value instanceof long[]);
                break;

            case RVTY_OPAQUE:
                isValid = (value instanceof byte[]);
                break;

            case RVTY_STRING:
                isValid = (value instanceof String);
                break;

            case RVTY_XML:
                isValid = (value instanceof byte[]);
                break;

            default:
                throw new IllegalArgumentException();
        }

        return isValid;
    }


    /**
     * Call on the provided value to convert value to a different
     * type if needed.  Currently, this method only converts from
     * java.util.Date to java.sql.Timestamp value.
     * @param type int field type
     * @param value Object value
     * @return Converted value or original value.  Note for Date value
     * the converted value is new instance of a Timestamp
     */
    protected Object convertValue(int type, Object value)
    {
        if (null == value)
            return value;

        switch (type) {
            case RVTY_BOOL:
            case RVTY_F32:
            case RVTY_F64:
            case RVTY_I8:
            case RVTY_I16:
            case RVTY_I32:
            case RVTY_I64:
            case RVTY_IPADDR32:
            case RVTY_IPPORT16:
                // No conversion for these types
                break;

            // Any Date, including a Timestamp, is rebuilt from getTime(). A Timestamp therefore
            // loses its sub-millisecond nanos. Other classes pass through unchanged and are
            // rejected by isValidValueType.
            case RVTY_DATETIME:
                if (value instanceof java.util.Date) {
                    value = new java.sql.Timestamp(
                               ((java.util.Date) value).getTime());
                }
                break;

            case RVTY_F32ARRAY:
            case RVTY_F64ARRAY:
            case RVTY_I8ARRAY:
            case RVTY_I16ARRAY:
            case RVTY_I32ARRAY:
            case RVTY_I64ARRAY:
            case RVTY_OPAQUE:
            case RVTY_STRING:
            case RVTY_XML:
                // No conversion for these types
                break;

            default:
                throw new IllegalArgumentException();
        }

        return value;
    }


    /**
     * size returns the number of the bytes for the 
     * RV field attributes.
     */
    public int size()
    {
        // Scalars use fixed widths, arrays use element count times element width, and strings and
        // byte data use their length. Then the name length and 8 for the id are added. Example: a
        // 3-element RVTY_I16ARRAY named "qty" gives 3*2 + 3 + 8 = 17. A null value still counts
        // the name and the id.
        int total = 0;

        if (null != m_value) {
            switch (m_type) {
                case RVTY_BOOL:
                    // Booleans count as 2, the same width MgwNameValue.size() uses.
                    total = 2;
                    break;

                case RVTY_F32:
                    total = 4;
                    break;

                case RVTY_F64:
                    total = 8;
                    break;

                case RVTY_I8:
                    total = 1;
                    break;

                case RVTY_I16:
                    total = 2;
                    break;

                case RVTY_I32:
                    total = 4;
                    break;

                case RVTY_I64:
                    total = 8;
                    break;

                case RVTY_IPADDR32:
                    total = ((String) m_value).length();
                    break;

                case RVTY_IPPORT16:
                    total = 2;
                    break;

                case RVTY_DATETIME:
                    total = 8;
                    break;

                case RVTY_F32ARRAY:
                    total = ((float[]) m_value).length * 4;
                    break;

                case RVTY_F64ARRAY:
                    total = ((double[]) m_value).length * 8;
                    break;

                case RVTY_I8ARRAY:
                    total = ((byte[]) m_value).length;
                    break;

                case RVTY_I16ARRAY:
                    total = ((short[]) m_value).length * 2;
                    break;

                case RVTY_I32ARRAY:
                    total = ((int[]) m_value).length * 4;
                    break;

                case RVTY_I64ARRAY:
                    total = ((long[]) m_value).length * 8;
                    break;

                case RVTY_OPAQUE:
                    total = ((byte[]) m_value).length;
                    break;

                case RVTY_STRING:
                    total = ((String) m_value).length();
                    break;

                case RVTY_XML:
                    total = ((byte[]) m_value).length;
                    break;

                // nothing to add for other types
            }
        }

        if (null != m_name)
            total += m_name.length();

        // space for the field id
        total += 8;

        return total;
    }
}
