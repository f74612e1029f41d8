/*
 * Plain stand-in for the host platform's resource manager: there are no translations, so the given
 * text comes back unchanged and the caller formats it.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... params) {
        return text;
    }
}
