package com.zalroro.sfdc.partner;

import com.zalroro.sfdc.partner.record.SalesforceRecord;
import com.sforce.soap.partner.SaveResult;

import java.util.List;

/*
 * An interface for save services.
 */
public interface SaveService {

	/*
	 * Saves records, reporting results to the listener.
	 */
	public int saveAsync(PartnerSession session,SalesforceRecord[] records,SaveListener listener);
	/**
	 * List form of the array overload above.
	 */
	public int saveAsync(PartnerSession session,List<SalesforceRecord> records,SaveListener listener);
	/*
	 * Saves records and returns the results.
	 */
	public List<SaveResult> saveList(PartnerSession session,List<SalesforceRecord> records);
	/**
	 * Array form of saveList, returning the results instead of notifying a listener.
	 */
	public List<SaveResult> saveArray(PartnerSession session,SalesforceRecord[] records);
	/**
	 * Single-record form that returns one result instead of a list.
	 */
	public SaveResult saveOne(PartnerSession session,SalesforceRecord record);
}
