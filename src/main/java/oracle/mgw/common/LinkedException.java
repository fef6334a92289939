package oracle.mgw.common;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * An exception that may have an attached linked exception, whose
 * message and stack traces can be included in the output.
 */
public class LinkedException extends Exception
{
    private Throwable m_linkedException;

    public LinkedException()
    { super(); }

    public LinkedException(String msgStr)
    { super(msgStr); }

    /**
     * The linked exception is kept apart from Throwable's cause, so getCause does not return it.
     */
    public LinkedException(String msgStr, Throwable linkedException)
    {
        this(msgStr); 
        m_linkedException = linkedException;
    }

    /**
     * The toString method, optionally, takes a boolean true
     * to include the messages of any linked exceptions.
     */
    public String toString(boolean includeLinked)
    {
        String stringVal = toString();

        // Guards against getLinkedMessage returning null when nothing is linked.
        if (includeLinked && m_linkedException != null)
            stringVal += "\n" + getLinkedMessage();

        return stringVal;
    }

    /**
     * The local error string prepended on a linked exception's message.
     */
    public String getLinkString()
    { return "[Linked-exception]"; }

    /**
     * Recurse on linked exceptions returning the complete display error messages.
     */
    public String getLinkedMessage()
    {
        // Each level adds a blank line, the link tag and the linked exception's text. A
        // LinkedException recurses through toString(true), so a chain A to B to C prints A, then B
        // and C each after its own tag.
        String linkString = "\n" + getLinkString();

        if (m_linkedException == null)
            return null;
        else if (m_linkedException instanceof LinkedException)
            linkString +=  "\n" + ((LinkedException)m_linkedException).toString(true);
        else // Not a linked exception.
            linkString +=  "\n" + m_linkedException.toString();

        return linkString;
    }

    /**
     * For linked exceptions, recurse on linked exceptions printing the complete
     * stack trace for the entire stack.
     */
    public void printAllStackTraces()
    {
        // Output goes to standard error and is flushed at once.
        System.err.print(getAllStackTracesString());
        System.err.flush();
    }

    /**
     * For linked exceptions, recurse on linked exceptions printing the complete
     * stack trace for the entire stack.
     */
    public void printAllStackTraces(PrintStream s)
    {
        s.print(getAllStackTracesString());
        s.flush();
    }

    /**
     * For linked exceptions, recurse on linked exceptions printing the complete
     * stack trace for the entire stack.
     */
    public void printAllStackTraces(PrintWriter s)
    {
        s.print(getAllStackTracesString());
        s.flush();
    }

    /**
     * For linked exceptions, recurse on linked exceptions returning the complete
     * stack trace for the entire stack.
     */
    public String getAllStackTracesString()
    {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        printStackTrace(printWriter);

        // Linked traces are appended under the link tag, after this exception's own trace.
        if (m_linkedException != null)
        {
            printWriter.println();
            printWriter.println(getLinkString());
            printWriter.print(getLinkedStackTracesString());
        }

        return stringWriter.toString();
    }

    /**
     * Recurse on linked exceptions returning the complete stack traces.
     */
    public String getLinkedStackTracesString()
    {
        StringWriter stringWriter = new StringWriter();

        // Returns null, not an empty string, when nothing is linked; getAllStackTracesString
        // checks for this first.
        if (m_linkedException == null)
            return null;
        else
        {
            PrintWriter printWriter = new PrintWriter(stringWriter);
            // A LinkedException prints its full chain, so traces recurse down the whole link list.
            if (m_linkedException instanceof LinkedException)
                ((LinkedException)m_linkedException).printAllStackTraces(printWriter);
            else // Not a linked exception 
                m_linkedException.printStackTrace(printWriter);
        }

        return stringWriter.toString();
    }

    /**
     * Get any linked exception.
     */
    public Throwable getLinkedException()
    { return m_linkedException; }

    /**
     * Set any linked exception.
     */
    public void setLinkedException(Throwable linkedException)
    { m_linkedException = linkedException; }
}
