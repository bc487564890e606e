/*
 * Checked exception that carries a BillingResult. Every constructor funnels into the last one,
 * which uses the result's message as the exception message and keeps the result for getResult.
 */
package pay.service.task;

public class PayException extends Exception {
    public BillingResult mResult;

    public PayException(BillingResult r) {
        this(r, null);
    }

    public PayException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public PayException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    public PayException(BillingResult r, Exception cause) {
        super(r.message, cause);
        mResult = r;
    }

    public BillingResult getResult() { return mResult; }
}
