/*
 * The HTTP methods RequestBuilder can send; POST is the only one.
 */
package base.net.common;

public enum HttpMethod {
    POST
}
