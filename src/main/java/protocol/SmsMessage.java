package protocol;

/**
 * An incoming SMS from one of the senders the opt-in waits for.
 */
public final class SmsMessage
{
    private final String sender;
    private final String body;

    /**
     * body holds every part of a long message, joined in arrival order.
     */
    public SmsMessage(String sender, String body)
    {
        this.sender = sender;
        this.body = body;
    }

    public String getSender()
    {
        return sender;
    }

    public String getBody()
    {
        return body;
    }
}
