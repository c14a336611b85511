/*
 * Stand-in for the host platform's ResManager, written from its callers: there are no resource
 * bundles here, so a localized string is the text given.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
