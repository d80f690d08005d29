/**
 * Callback taking a message code, an int parameter and optional data.
 */
public interface MessageHandler
{
    boolean handleMessage(final int message, final int param, final Object data);
}
