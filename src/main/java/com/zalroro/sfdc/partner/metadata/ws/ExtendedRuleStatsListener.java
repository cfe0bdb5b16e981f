package com.zalroro.sfdc.partner.metadata.ws;

/**
 * Handle extended rule stats for a filtered list of rules.
 */
public interface ExtendedRuleStatsListener {
    /**
     * handle the start of a list of rule stats
     * @param listName the name of the list
     */
    void onStart(String listName);

    /**
     * handle the end of a list of rule stats
     * @param listName the name of the list
     */
    void onEnd(String listName);

    /**
     * handle the add of a rule stats to the list
     * @param stats the rule stats to be added
     */
    void onAdded(ExtendedRuleStats stats);

    /**
     * set the cancelled flag to true
     * @param isCancelled whether or not the task is to be cancelled
     */
    void setCancelled(boolean isCancelled);

    /**
     * get the current state of the cancelled flag
     * @return true if the user wants to cancel this activity
     */
    boolean getCancelled();

    /**
     * handle the removal of an record
     * @param record that was removed record
     */
    void onRemoved(ExtendedRuleStats record);
}
