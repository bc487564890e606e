/*
 * Joins strings in order, either into a new StringBuilder or onto a given StringBuffer; null parts
 * become "null".
 */
package app.text;

public class StringUtils {

    public static StringBuilder concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        // Returned unconverted, so the caller can keep appending.
        return builder;
    }

    /** Appends each part; a null part is appended as "null". */
    public static void appendAll(StringBuffer buffer, String... parts) {
        for (String part : parts) {
            buffer.append(part);
        }
    }
}
