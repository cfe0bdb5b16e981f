package com.zalroro.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * This class expands environment variable references written in one of three forms:
 * 1st) ${PROPERTY_NAME}, 2nd) $PROPERTY_NAME, and 3rd) %PROPERTY_NAME%. A leading tilde is
 * replaced by the user's home directory.
 *
 * A reference that resolves to a non-blank environment variable is replaced by its value;
 * otherwise it is dropped.
 */
public class EnvironmentVariableExpander {
    private static String bracedPattern = "\\$\\{\\w+\\}";
    private static String dollarPattern = "\\$\\w+";
    private static String percentPattern = "%\\w+%";
    /**
     * \w+ stops at the first non-word character, so "$A-B" refers to A only.
     */
    private static Pattern combinedPattern = Pattern.compile(
        bracedPattern + "|" + dollarPattern + "|" + percentPattern);

    /**
     * Returns a string value with environment variables expanded, or null for a blank source.
     */
    public static String expand(String source)
    {
        // A blank source returns null, not the original string.
        if (StringUtils.isBlank(source)) { return null; }
        StringBuffer buffer = new StringBuffer();
        Matcher matcher = combinedPattern.matcher(source);
        int cursor = 0;
        // A leading ~ stands for the user's home directory.
        if (source.startsWith("~")) {
            // Any leading ~ is replaced, even without a following slash: "~x" becomes the home
            // path plus "x".
            String userHome = (String) System.getProperty("user.home");
            buffer.append(userHome);
            cursor++;
        }
        // find(cursor) resets the matcher and searches from cursor, so text already copied is not
        // scanned again.
        while (matcher.find(cursor)) {
            int start = matcher.start();
            int end = matcher.end();
            if (cursor < start) {
                String segment = StringUtils.substring(source, cursor, start);
                buffer.append(segment);
            }
            cursor = end;
            String token = StringUtils.substring(source, start, end);
            // Peel out the variable from its prefix/suffix wrapper; if it resolves, append
            // its value to the output.
            String envProperty = null;
            if (token.startsWith("${")) {
                // Strips "${" and "}", so "${HOME}" gives HOME.
                envProperty = StringUtils.substring(token, 2, token.length()-1);
            }
            else if (token.startsWith("$")) {
                envProperty = StringUtils.substring(token, 1, token.length());
            }
            else if (token.startsWith("%")) {
                envProperty = StringUtils.substring(token, 1, token.length()-1);
            }
            else {
                // This should not occur, but if it does, just pass it along for now.
                buffer.append(token);
                continue;
            }
            // An unset or blank variable drops the whole reference: "$NOPE/x" becomes "/x".
            String replacement = System.getenv(envProperty);
            if (!StringUtils.isBlank(replacement)) {
                buffer.append(replacement);
            }
        }
        // Copies the text after the last reference unchanged.
        if (cursor < source.length()) {
            String leftover = source.substring(cursor);
            buffer.append(leftover);
        }
        return buffer.toString();
    }
}
