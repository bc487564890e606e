/*
 * Checked payment exception whose static helper throws a formatted IllegalArgumentException
 * instead.
 */
package payapi.core;

/**
 * <p>
 * Payment Exception
 * <p/>
 */

public class PayException extends Exception {

    public static void illegalArgument(String message, Object... args) {
        throw new IllegalArgumentException(String.format(message, args));
    }
}
