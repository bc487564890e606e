package sdk.support.util;

/**
 * Stand-in for the support SDK's log switch.
 */
public class SupportLog {
    public static boolean debug;
}
