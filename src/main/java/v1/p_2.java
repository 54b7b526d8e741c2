package v1;

/**
 * A three-part reply: success, the parsed JSON or null, and a message on failure.
 */
public interface p_2 {
    void b(Boolean success, Object json, Object message);
}
