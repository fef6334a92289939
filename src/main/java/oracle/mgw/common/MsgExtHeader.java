/*
 * A Hashtable of MgwNameValue entries keyed by their names. Its getters return null when a name is
 * missing, maps to another kind of object, or, for getValueForType, holds a different type code.
 */
package oracle.mgw.common;

import java.util.Hashtable;

public class MsgExtHeader extends Hashtable
{
    public MsgExtHeader(int capacity)
    {
        super(capacity);
    }

    public MsgExtHeader()
    {
        super();
    }

    public Object putMgwNameValue(MgwNameValue nameValue)
    {
        if (null == nameValue) {
            throw new IllegalArgumentException();
        }

        String name = nameValue.getName();
        if (null == name) {
            throw new IllegalArgumentException();
        }
        // An entry with the same name is replaced and the old one is returned.
        return put(name, nameValue);
    }

    public Object putMgwNameValue(String name, Object value)
    {
        return putMgwNameValue(new MgwNameValue(name, value));
    }

    public MgwNameValue getMgwNameValue(String name)
    {
        Object obj = get(name);
        // Objects stored through the plain Hashtable put are treated as absent rather than failing
        // the cast.
        if ((null != obj) && !(obj instanceof MgwNameValue)) {
            obj = null;
        }
        return (MgwNameValue) obj;
    }

    public Object getValue(String name)
    {
        Object obj = null;

        MgwNameValue nameValue = getMgwNameValue(name);
        if (null != nameValue)
            obj = nameValue.getValue();

        return obj;
    }

    public Object getValueForType(String name, int type)
    {
        Object obj = null;

        MgwNameValue nameValue = getMgwNameValue(name);
        // A typed null value and a type mismatch both give null, so callers cannot tell them apart
        // here.
        if (null != nameValue) {
            // return null if type does not match
            if (nameValue.getValueType() == type)
                obj = nameValue.getValue();
        }
        return obj;
    }
}
