/*
 * A checked exception for A/B failures that carries only a message.
 */
package abtest.exception;

public class AbTestException extends Exception {

    public AbTestException(String message) {
        super(message);
    }
}
