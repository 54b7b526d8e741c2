package app.bridge;

/**
 * A five-part reply: success, the status code, the raw text, the parsed JSON or null, and a
 * message on failure.
 */
public interface ResponseCallback {
    void onResponse(Boolean success, Integer code, Object raw, Object json, Object message);
}
