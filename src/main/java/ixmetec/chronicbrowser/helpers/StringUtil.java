/*
 * Cuts a string to a maximum length and adds "...", so the result can be three characters longer.
 */
package ixmetec.chronicbrowser.helpers;

public class StringUtil {
    public static String limit(String input, int iMaxlength) {

        StringBuilder sbReturn = new StringBuilder(input);

        if (sbReturn.length() > iMaxlength) {
            // Example: limit("abcdef", 3) gives "abc...".
            sbReturn.setLength(iMaxlength);
            sbReturn.append("...");
        }
        return sbReturn.toString();
    }
}
