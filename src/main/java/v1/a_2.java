package v1;

/**
 * A deferred step; the result, if any, is the step's own value.
 */
public interface a_2 {
    Object a();
}
