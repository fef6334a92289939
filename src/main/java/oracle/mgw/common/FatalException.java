package oracle.mgw.common;

/**
 * An exception the Java Gateway treats as "Fatal".
 */
public class FatalException extends MGWException
{
    /**
     * Same fields as the base; only the type marks it fatal to callers.
     */
    public FatalException(int errno, String message, Throwable linkedException)
    { super(errno, message, linkedException); }
}
