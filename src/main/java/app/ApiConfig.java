/*
 * Holds shared constants: a key as a char array and header name/value pairs.
 */
package app;

public final class ApiConfig {

    public static final char[] keyChars = "YOUR_KEY_HERE".toCharArray();

    public static final String[][] headers = {
            { "Accept", "application/x.radios.v2+json" }
    };
}
