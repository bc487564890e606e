/*
 * Holds a finished call's status, status text and body; isSuccessful is true only for codes 200 to
 * 299.
 */
package net.http.client.response;

public class Response {
    public int code;
    public String message;
    public String body;

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
