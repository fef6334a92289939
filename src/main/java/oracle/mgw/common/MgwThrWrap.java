/*
 * Replaces a SQLException or JMSException with the matching wrapper exception, and returns any
 * other throwable, or null, unchanged.
 */
package oracle.mgw.common;

import java.sql.SQLException;

import javax.jms.JMSException;

// MgwThrWrap wraps SQLException and JMSException
// into SQLWrapException and JMSWrapException

public class MgwThrWrap extends ThrowableWrap
{
    public MgwThrWrap()
    {
        super();
    }

    public Throwable wrapThrowable(Throwable throwable)
    {
        Throwable obj = throwable;

        // If building a wrapper throws, the error is swallowed and the original throwable is
        // returned.
        try {
            if (null != throwable) {
                if (throwable instanceof SQLException) {
                    obj = new SQLWrapException((SQLException) throwable);
                }
                else if (throwable instanceof JMSException) {
                    obj = new JMSWrapException((JMSException) throwable);
                }
            }
        }
        catch (Throwable e) {
        }

        return obj;
    }
}
