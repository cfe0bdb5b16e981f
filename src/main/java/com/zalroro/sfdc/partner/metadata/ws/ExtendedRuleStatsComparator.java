/*
 * Orders ExtendedRuleStats ascending by score, then ascending by weight, then descending by level,
 * through an untyped Comparator that casts both arguments.
 */
package com.zalroro.sfdc.partner.metadata.ws;

import java.util.Comparator;

class ExtendedRuleStatsComparator implements Comparator {

    public int compareStats(ExtendedRuleStats stats1, ExtendedRuleStats stats2) {
        // compare first by score
        if (stats1.getScore() > stats2.getScore()) {
            return 1;
        }
        if (stats1.getScore() < stats2.getScore()) {
            return -1;
        }
        // compare next by weight
        if (stats1.getWeight() > stats2.getWeight()) {
            return 1;
        }
        if (stats1.getWeight() < stats2.getWeight()) {
            return -1;
        }
        // compare lastly by level
        if (stats1.getLevel() > stats2.getLevel()) {
            // Level is reversed: with equal score and weight, a level of 5 sorts before a level of
            // 2.
            return -1;
        }
        if (stats1.getLevel() < stats2.getLevel()) {
            return 1;
        }

        return 0;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Any argument that is not an ExtendedRuleStats makes the cast throw ClassCastException.
        return compareStats((ExtendedRuleStats)o1, (ExtendedRuleStats)o2);
    }
}
