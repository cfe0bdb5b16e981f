package com.renrazo.copystormdatabase.util.dataset;

/**
 * Which versions of a record a snapshot export takes when the chosen times hold several.
 */
public enum VersionStrategy {
	FIRST,
	LAST,
	ALL
}
