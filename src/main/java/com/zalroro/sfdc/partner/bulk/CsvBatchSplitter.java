package com.zalroro.sfdc.partner.bulk;

import com.sforce.async.AsyncApiException;
import com.sforce.async.BatchInfo;
import com.sforce.async.BatchStateEnum;
import com.sforce.async.BulkConnection;
import com.sforce.async.JobInfo;
import com.sforce.soap.partner.Error;
import com.sforce.soap.partner.SaveResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.ListUtils;

/**
 * Writes rows as CSV batch files for a bulk API job, waits for the job's batches and reads their
 * result rows.
 */
public class CsvBatchSplitter {
	/** The bulk API takes at most 10,000 records in one batch. */
	private int batchSize = 10000;
	private long pollMillis = 1000;

	/**
	 * Writes one temporary CSV file per batch: the column names, then one line per row. A null
	 * value is left empty.
	 */
	public List<File> split(List<String> columns, List<String[]> rows) throws Exception {
		List<File> files = new ArrayList<File>();
		for (List<String[]> batch : ListUtils.partition(rows, batchSize)) {
			File file = File.createTempFile("bulk", ".csv");
			file.deleteOnExit();
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
				writeLine(writer, columns.toArray(new String[0]), columns.size());
				for (String[] row : batch) {
					writeLine(writer, row, columns.size());
				}
			}
			files.add(file);
		}
		return files;
	}

	private void writeLine(Writer writer, String[] values, int count) throws Exception {
		for (int i = 0; i < count; ++i) {
			if (i > 0) {
				writer.write(',');
			}
			if (null != values[i]) {
				writer.write('"' + values[i].replace("\"", "\"\"") + '"');
			}
		}
		writer.write("\n");
	}

	/**
	 * Closes the job so that Salesforce takes no more batches and finishes it.
	 */
	public void closeJob(BulkConnection connection, String jobId) throws AsyncApiException {
		connection.closeJob(jobId);
	}

	/**
	 * Polls each batch until it has Completed or Failed.
	 */
	public void awaitBatches(BulkConnection connection, JobInfo job, List<BatchInfo> batches) throws Exception {
		for (BatchInfo batch : batches) {
			BatchStateEnum state = connection.getBatchInfo(job.getId(), batch.getId()).getState();
			while (BatchStateEnum.Completed != state && BatchStateEnum.Failed != state) {
				Thread.sleep(pollMillis);
				state = connection.getBatchInfo(job.getId(), batch.getId()).getState();
			}
		}
	}

	/**
	 * Reads one row of a batch result (Id, Success, Created, Error). A failed row carries the
	 * Error column as its one error message.
	 */
	public SaveResult toSaveResult(ArrayList<String> header, ArrayList<String> row) {
		SaveResult result = new SaveResult();
		result.setId(row.get(header.indexOf("Id")));
		result.setSuccess(Boolean.parseBoolean(row.get(header.indexOf("Success"))));
		if (!result.isSuccess()) {
			Error error = new Error();
			error.setMessage(row.get(header.indexOf("Error")));
			result.setErrors(new Error[] { error });
		}
		return result;
	}
}
