/*
 * Orders regex Patterns by their source text, ignoring case, so two patterns differing only in
 * case count as the same map key.
 */
package com.zalroro.sfdc.partner.metadata.ws;

import java.util.Comparator;
import java.util.regex.Pattern;

class PatternComparator implements Comparator {
    public int comparePatterns(Pattern p1, Pattern p2) {
        return p1.toString().compareToIgnoreCase(p2.toString());
    }
    @Override
    public int compare(Object o1, Object o2) {
        return comparePatterns((Pattern)o1, (Pattern)o2);
    }
}
