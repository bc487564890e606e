/*
 * Carries one step's outcome; isSuccess and isFailure both test responseCode alone, so the two
 * texts never affect the verdict.
 */
package pay.service.task;

/**
 * The outcome of a store or pay server step: a numeric code (0 is success), an error code name and
 * a message.
 */
public class BillingResult {
    public int responseCode;
    public String errorCode;
    public String message;

    public BillingResult(int responseCode, String errorCode, String message) {
        this.responseCode = responseCode;
        this.errorCode = errorCode;
        this.message = message;
    }

    public BillingResult(int responseCode, String message) {
        // The message fills both text fields, so new BillingResult(3, "x") also has errorCode "x".
        this(responseCode, message, message);
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
