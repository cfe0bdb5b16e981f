package com.renrazo.copystormdatabase.util.dataset;

/**
 * Which times a snapshot export takes records from. A null mode takes the most recent records.
 */
public enum DateMode {
	/** The records as they were at the start date. */
	POINT_IN_TIME,
	/** The records of the day of the start date. */
	ON_DATE,
	/** The records between the start and end date. */
	BETWEEN_TWO_TIMES
}
