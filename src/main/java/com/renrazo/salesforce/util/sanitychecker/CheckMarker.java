package com.renrazo.salesforce.util.sanitychecker;

/**
 * An empty marker interface.
 */
interface CheckMarker {
	
}
