/*
 * An immutable pair of an HTTP status code and a response body string.
 */
package base.net.common.result;

/**
 * A server answer: the HTTP status and the (decrypted) body.
 */
public class HttpResult {
    public final int code;
    public final String body;

    public HttpResult(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
