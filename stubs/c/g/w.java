package c.g;

/**
 * Stand-in for the Facebook SDK's HttpMethod.
 */
public enum w {
    GET, POST
}
