package app.bridge;

/**
 * A three-part reply: success, the parsed JSON or null, and a message on failure.
 */
public interface ReplyCallback {
    void onReply(Boolean success, Object json, Object message);
}
