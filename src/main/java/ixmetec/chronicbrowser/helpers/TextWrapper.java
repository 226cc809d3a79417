package ixmetec.chronicbrowser.helpers;

import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class TextWrapper {

    /**
     *
     * @param text The text to split
     * @param iMaxchars The maximum number of chars in a line. The only exception are words longer than iMaxchars
     * @return the lines of the split text
     */
    public static List<String> splitText(String text, int iMaxchars) {
        int lineLength = 0;
        StringTokenizer st = new StringTokenizer(text, " ");
        StringBuilder sb = new StringBuilder(text.length());
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            // A break goes before any token that would push the line past iMaxchars. A single
            // token longer than the limit stays whole on its own line.
            if (lineLength + token.length() + (lineLength > 0 ? 1 : 0) > iMaxchars) {
                sb.append(";");
                lineLength = 0;

            } else if (lineLength > 0) {
                sb.append(" ");
                lineLength++;
            }
            sb.append(token);
            lineLength += token.length();
        }
        // ";" marks the breaks, so a ";" already in the text also splits a line there.
        return Arrays.asList(sb.toString().split(";"));

    }
}
