package oracle.mgw.common;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Presents a wrapped throwable as itself. Message, text and stack traces all come from the wrapped
 * one, while the linked chain comes from the base class.
 */
public abstract class LinkWrapperException extends LinkedException
{
    Throwable m_wrappedException;

    /**
     * The wrapped exception must be non-null, since every delegating method dereferences it.
     */
    public LinkWrapperException(Throwable wrappedException)
    { m_wrappedException = wrappedException; }

    /**
     * Returns the same message as the wrapped exception.
     */
    public String toString()
    { return getWrappedException().toString(); }

    /**
     * Wrapped toString method that may include the linked exception.
     */
    public String toString(boolean includeLinked)
    {
        String stringVal = getWrappedException().toString();

        if (includeLinked && getLinkedException() != null)
            stringVal += "\n" + getLinkedMessage();

        return stringVal;
    }

    /**
     * Returns the same message as the wrapped exception.
     */
    public String getMessage()
    { return getWrappedException().getMessage(); }

    /**
     * Prints the wrapped exceptions stack trace.
     */
    public void printStackTrace()
    { getWrappedException().printStackTrace(); }

    /**
     * Prints the wrapped exceptions stack trace.
     */
    public void printStackTrace(PrintStream s)
    { getWrappedException().printStackTrace(s); }

    /**
     * Prints the wrapped exceptions stack trace.
     */
    public void printStackTrace(PrintWriter s)
    { getWrappedException().printStackTrace(s); }

    /**
     * Returns the exception stack traces of the wrapped exception
     * and the linked exception (if it exists) as a String.
     */
    public String getAllStackTracesString()
    {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // Prints the wrapped trace, not this object's own, then appends the linked chain the same
        // way the base does.
        getWrappedException().printStackTrace(printWriter);

        if (getLinkedException() != null)
        {
            printWriter.println();
            printWriter.println(getLinkString());
            printWriter.print(getLinkedStackTracesString());
        }

        return stringWriter.toString();
    }

    /**
     * Get the wrapped exception.
     */
    public Throwable getWrappedException()
    { return m_wrappedException; }
}
