/*
 * One static flag, false by default and set directly by callers.
 */
package sdk.common;

/**
 * Debug switch of the pay SDK's logger: com.sdk.common.Logger prints debug lines only when set.
 */
public class DebugConfig {
    public static boolean debug;
}
