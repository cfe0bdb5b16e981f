/*
 * Sends rows to Salesforce as one Bulk API update job and reports each row's outcome to a
 * SaveListener. update splits the rows into CSV files, uploads each file as a batch, closes the
 * job, waits for the batches and then reads every batch's result CSV. Results are matched to input
 * rows by position across all batches, so the result order must follow the upload order. The
 * return value counts successful rows only.
 */
package com.zalroro.sfdc.partner.bulk;

import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.sfdc.partner.SaveListener;
import com.sforce.async.BatchInfo;
import com.sforce.async.BulkConnection;
import com.sforce.async.CSVReader;
import com.sforce.async.ContentType;
import com.sforce.async.JobInfo;
import com.sforce.async.OperationEnum;
import com.sforce.soap.partner.SaveResult;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class BulkUpdater {
	private CsvBatchSplitter splitter = new CsvBatchSplitter();

	/**
	 * The listener gets onStart first and onComplete only on a normal return; a failure escapes
	 * through rethrow without onComplete.
	 */
	public int update(PartnerSession session, String objectName, List<String> columns, List<String[]> rows, SaveListener listener) {
		try {
			int count = 0;
			listener.onStart();
			List<File> files = splitter.split(columns, rows);
			// With no files, no connection or job is created.
			if (0 == files.size()) {
				listener.onComplete();
				return 0;
			}
			BulkConnectionFactory factory = new BulkConnectionFactory();
			BulkConnection connection = factory.create(session);
			JobInfo job = new JobInfo();
			job.setObject(objectName);
			job.setOperation(OperationEnum.update);
			job.setContentType(ContentType.CSV);
			job = connection.createJob(job);
			List<BatchInfo> batches = new ArrayList<BatchInfo>();
			for (File file : files) {
				FileInputStream stream = new FileInputStream(file);
				try {
					batches.add(connection.createBatchFromStream(job, stream));
				} finally {
					stream.close();
				}
			}

			splitter.closeJob(connection, job.getId());
			splitter.awaitBatches(connection, job, batches);
			// Running index into rows, shared by all batches: with batches of 2 and 3 results, the
			// second batch's results map to rows 2, 3 and 4.
			int offset = 0;
			for (BatchInfo batch : batches) {
				CSVReader reader = new CSVReader(connection.getBatchResultStream(job.getId(), batch.getId()));
				// The first record is the result header, which names the fields of each result
				// row.
				ArrayList<String> header = reader.nextRecord();
				ArrayList<String> resultRow;
				while ((resultRow = reader.nextRecord()) != null) {
					SaveResult result = splitter.toSaveResult(header, resultRow);
					BulkRecord record = new BulkRecord(this, objectName, columns, rows.get(offset));
					if (result.isSuccess()) {
						listener.onSaved(offset, record, result);
						count++;
					} else {
						// Only the first error's message is passed on.
						listener.onSavedDetail(offset, record, result, result.getErrors()[0].getMessage());
					}
					offset++;
				}
			}
			listener.onComplete();
			return count;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
