package com.zalroro.sfdc.partner;

/*
 * The query listener interface callback class.
 */
public interface ResultListener extends OperationCallback {

	/*
	 * Called with a batch of items.
	 */
	void onItems(int batchIndex,String[] items);
	
	/*
	 * Query event.
	 */
	void onQuery(QueryEvent event);

	/*
	 * Update event.
	 */
	void onUpdate(UpdateEvent event);

	/*
	 * Delete event.
	 */
	void onDelete(DeleteEvent event);

}
