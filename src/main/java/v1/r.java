package v1;

/**
 * A five-part reply: success, the status code, the raw text, the parsed JSON or null, and a
 * message on failure.
 */
public interface r {
    void a(Boolean success, Integer code, Object raw, Object json, Object message);
}
