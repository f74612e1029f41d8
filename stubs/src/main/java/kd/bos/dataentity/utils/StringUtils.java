/*
 * Plain stand-in for the host platform's StringUtils: the two members the code calls, handed on to
 * commons-lang3.
 */
package kd.bos.dataentity.utils;

import org.apache.commons.lang3.Strings;

public class StringUtils {

    public static boolean equals(String str1, String str2) {
        return Strings.CS.equals(str1, str2);
    }

    public static String strip(String str, String stripChars) {
        return org.apache.commons.lang3.StringUtils.strip(str, stripChars);
    }
}
