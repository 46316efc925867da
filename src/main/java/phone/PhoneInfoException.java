package phone;

/**
 * The phone's network data could not be read.
 */
public final class PhoneInfoException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * cause is null when there is no underlying exception, as with a missing telephony service.
     */
    public PhoneInfoException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
