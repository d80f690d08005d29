/**
 * Message handler type used by UI elements.
 */
public interface UpdateListener extends MessageHandler {
}
