/*
 * Stand-in for the host platform's StringUtils, written from its callers.
 */
package kd.bos.util;

public class StringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
