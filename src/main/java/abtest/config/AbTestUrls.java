/*
 * Holds the A/B server's query address as a mutable static string.
 */
package abtest.config;

public class AbTestUrls {
    /** The A/B config server's query address. */
    public static String protocol = "http://abtest.vendor.example/abtestcenter/ab";
}
