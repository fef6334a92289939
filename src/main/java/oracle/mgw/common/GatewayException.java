package oracle.mgw.common;

/**
 * An exception the Java Gateway core and drivers treat as "Non-Fatal".
 */
public class GatewayException extends MGWException
{
    public GatewayException(int errno, String message, Throwable linkedException)
    { super(errno, message, linkedException); }

    /**
     * For errors with no underlying cause; the linked exception stays null.
     */
    public GatewayException(int errno, String message)
    { super(errno, message, null); }
}
