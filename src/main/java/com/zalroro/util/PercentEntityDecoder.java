package com.zalroro.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * This class decodes percent-encoded parentheses: %28 becomes '(' and %29 becomes ')'.
 */
public class PercentEntityDecoder {
    /**
     * Any %XX escape is matched, but only those in escapeMap are replaced.
     */
    private static Pattern escapePattern = Pattern.compile(
        "%[0-9A-F]{1}[0-9A-F]{1}");

    static private Map<String, String> escapeMap =
        new HashMap<String, String>();;
    static {
        escapeMap.put("%28", "(");
        escapeMap.put("%29", ")");
    }

    /**
     * Replaces the known percent-encoded sequences in the passed in source string.
     *
     * @param source String content potentially containing a percent encoded segments
     * @return String with %28 and %29 replaced by their respective characters
     */
    public String decode(String source)
    {
        // Null, empty and whitespace-only input is returned unchanged.
        if (StringUtils.isBlank(source)) { return source; }


        // The set keeps each encoding once; replace then substitutes all of its occurrences.
        Set<String> found = new HashSet<String>();
        Matcher matcher = escapePattern.matcher(source);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String token = source.substring(start, end);
            if (escapeMap.containsKey(token)) {
                found.add(token);
            }
        }
        // Replace every known encoding that was found.
        String result = source;
        // Set order does not matter, because neither "(" nor ")" can form a new escape.
        for (String encoding : found) {
            String replacement = escapeMap.get(encoding);
            result = result.replace(encoding, replacement);
        }
        return result;
    }
}
