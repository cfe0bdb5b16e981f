/*
 * Holds a named rule's integer statistics; all five numbers start at zero and change only through
 * their setters. RuleStatsComparator orders by score, weight and level, while depth and priority
 * play no part in that ordering.
 */
package com.zalroro.sfdc.partner.metadata.ws;

public class RuleStats {
    private String name = null;
    private int depth = 0;
    private int weight = 0;
    private int level = 0;
    private int priority = 0;
    private int score = 0;

    /**
     * The name is fixed at construction; there is no setter for it.
     */
    public RuleStats(String name) {
        this.name = name;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getName() {
        return name;
    }
}
