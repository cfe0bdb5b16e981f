/*
 * Serves Bulk API job and batch requests from in-memory maps, and applies each update batch to the
 * shared Org records in the same call that posts it.
 */
package salesforce;

import com.sforce.async.AsyncApiException;
import com.sforce.async.AsyncExceptionCode;
import com.sforce.async.BatchInfo;
import com.sforce.async.BatchStateEnum;
import com.sforce.async.BulkConnection;
import com.sforce.async.CSVReader;
import com.sforce.async.ConcurrencyMode;
import com.sforce.async.ContentType;
import com.sforce.async.JobInfo;
import com.sforce.async.JobStateEnum;
import com.sforce.async.OperationEnum;
import com.sforce.ws.bind.XMLizable;
import com.sforce.ws.parser.XmlInputStream;
import com.sforce.ws.parser.XmlOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

/**
 * Stand-in for Salesforce: the Bulk API (/services/async/{version}/job...) for CSV update jobs.
 * Creates and closes jobs, takes CSV batches and applies them at once, reports batch info and a
 * result CSV with one row per input row ("Id","Success","Created","Error"). A row fails when its
 * record is unknown or deleted, a column is not updateable or a value does not fit its field.
 */
class BulkApi implements HttpHandler {
	private final Org org;
	private final Map<String, JobInfo> jobs = new ConcurrentHashMap<String, JobInfo>();
	private final Map<String, BatchInfo> batches = new ConcurrentHashMap<String, BatchInfo>();
	private final Map<String, String> results = new ConcurrentHashMap<String, String>();

	BulkApi(Org org) {
		this.org = org;
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			try {
				Map<String, String> user = org.sessionUser(ex.getRequestHeaders().getFirst(BulkConnection.SESSION_ID));
				if (null == user) {
					throw new AsyncApiException("Invalid session id", AsyncExceptionCode.InvalidSessionId);
				}
				String[] parts = ex.getRequestURI().getPath().replaceAll("/+$", "").split("/");
				boolean post = "POST".equals(ex.getRequestMethod());
				if (5 == parts.length && post) {
					xml(ex, BulkConnection.JOB_QNAME, create(load(ex, new JobInfo()), user, parts[3]));
					return;
				}
				JobInfo job = parts.length > 5 ? jobs.get(parts[5]) : null;
				if (null == job) {
					throw new AsyncApiException("Unable to find job", AsyncExceptionCode.InvalidJob);
				}
				if (6 == parts.length) {
					JobInfo change = post ? load(ex, new JobInfo()) : new JobInfo();
					if (null != change.getState()) {
						job.setState(change.getState());
					}
					xml(ex, BulkConnection.JOB_QNAME, job);
				} else if (7 == parts.length && post) {
					if (JobStateEnum.Open != job.getState()) {
						throw new AsyncApiException("Job is not open: " + job.getState(), AsyncExceptionCode.InvalidJobState);
					}
					xml(ex, BulkConnection.BATCH_QNAME, batch(job, SalesforceStub.body(ex), user));
				} else if (parts.length > 7 && batches.containsKey(parts[7]) && 8 == parts.length) {
					xml(ex, BulkConnection.BATCH_QNAME, batches.get(parts[7]));
				} else if (parts.length > 7 && results.containsKey(parts[7]) && "result".equals(parts[parts.length - 1])) {
					SalesforceStub.send(ex, 200, "text/csv", results.get(parts[7]).getBytes(StandardCharsets.UTF_8));
				} else {
					throw new AsyncApiException("Unknown batch or resource", AsyncExceptionCode.InvalidBatch);
				}
			} catch (AsyncApiException e) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				XmlOutputStream out = new XmlOutputStream(bytes, false);
				out.startDocument();
				out.setPrefix("", BulkConnection.NAMESPACE);
				e.write(BulkConnection.ERROR_QNAME, out, BulkConnection.typeMapper);
				out.endDocument();
				out.close();
				SalesforceStub.send(ex, 400, "application/xml", bytes.toByteArray());
			}
		} catch (Throwable t) {
			SalesforceStub.fail(ex, t);
		}
	}

	private static JobInfo load(HttpExchange ex, JobInfo job) throws Exception {
		XmlInputStream in = new XmlInputStream();
		in.setInput(new ByteArrayInputStream(SalesforceStub.body(ex)), "UTF-8");
		job.load(in, BulkConnection.typeMapper);
		return job;
	}

	private static void xml(HttpExchange ex, QName name, XMLizable value) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		XmlOutputStream out = new XmlOutputStream(bytes, false);
		out.startDocument();
		out.setPrefix("", BulkConnection.NAMESPACE);
		out.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		value.write(name, out, BulkConnection.typeMapper);
		out.endDocument();
		out.close();
		SalesforceStub.send(ex, 200, "application/xml", bytes.toByteArray());
	}

	private JobInfo create(JobInfo request, Map<String, String> user, String version) throws AsyncApiException {
		// Any job that is not a CSV update is refused here, whereas Salesforce also accepts
		// insert, upsert, delete and query jobs and XML or JSON content.
		if (OperationEnum.update != request.getOperation() || ContentType.CSV != request.getContentType()) {
			throw new AsyncApiException("The stand-in serves CSV update jobs only", AsyncExceptionCode.InvalidJob);
		}
		Org.ObjectDef def;
		try {
			def = org.object(request.getObject());
		} catch (Soql.SoqlException e) {
			throw new AsyncApiException("Unable to find object: " + request.getObject(), AsyncExceptionCode.InvalidEntity);
		}
		JobInfo job = new JobInfo();
		job.setId("750" + String.format("%012d", jobs.size() + 1) + "AAA");
		job.setObject(def.name);
		job.setOperation(request.getOperation());
		job.setContentType(request.getContentType());
		job.setState(JobStateEnum.Open);
		// The concurrency mode is always Parallel here, whatever the request asked for; Salesforce
		// keeps Serial when a job asks for it.
		job.setConcurrencyMode(ConcurrencyMode.Parallel);
		job.setCreatedById(user.get("Id"));
		job.setCreatedDate(Calendar.getInstance());
		job.setSystemModstamp(Calendar.getInstance());
		job.setApiVersion(Double.parseDouble(version));
		jobs.put(job.getId(), job);
		return job;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\"", "\"\"") + "\"";
	}

	/** Why a value does not fit its field, or null. */
	private static String misfit(Org.FieldDef f, String v) {
		try {
			if (f.type.matches("int|double|currency|percent")) {
				Double.parseDouble(v);
			} else if (f.type.matches("date|datetime")) {
				Soql.instant(v);
			} else if ("boolean".equals(f.type) && !v.matches("(?i)true|false")) {
				throw new IllegalArgumentException();
			}
		} catch (RuntimeException e) {
			return "INVALID_TYPE_ON_FIELD_IN_RECORD:" + f.label() + ": value not of required type: " + v + ":" + f.name + " --";
		}
		if (f.length() > 0 && v.length() > f.length() && !f.type.matches("id|reference")) {
			return "STRING_TOO_LONG:" + f.label() + ": data value too large: " + v + " (max length=" + f.length() + "):" + f.name + " --";
		}
		return null;
	}

	/** Applies a CSV batch: each valid row at once, empty cells left unchanged and #N/A set to null. */
	private BatchInfo batch(JobInfo job, byte[] csv, Map<String, String> user) throws Exception {
		Org.ObjectDef def = org.object(job.getObject());
		BatchInfo batch = new BatchInfo();
		batch.setId("751" + String.format("%012d", batches.size() + 1) + "AAA");
		batch.setJobId(job.getId());
		batch.setCreatedDate(Calendar.getInstance());
		batch.setSystemModstamp(Calendar.getInstance());
		CSVReader reader = new CSVReader(new ByteArrayInputStream(csv), "UTF-8");
		List<String> header = reader.nextRecord();
		List<Org.FieldDef> fields = new ArrayList<Org.FieldDef>();
		for (String column : null == header ? new ArrayList<String>() : header) {
			Org.FieldDef f = def.field(column);
			if (null == f) {
				batch.setState(BatchStateEnum.Failed);
				batch.setStateMessage("InvalidBatch : Field name not found : " + column);
				break;
			}
			fields.add(f);
		}
		int idColumn = fields.indexOf(def.field("Id"));
		if (null == batch.getState() && idColumn < 0) {
			batch.setState(BatchStateEnum.Failed);
			batch.setStateMessage("InvalidBatch : Field name not found : Id");
		}
		StringBuilder result = new StringBuilder("\"Id\",\"Success\",\"Created\",\"Error\"\n");
		int processed = 0;
		int failed = 0;
		// Rows are applied inside this request, and the batch is reported Completed or Failed
		// straight away; Salesforce queues batches and reports Queued or InProgress until it has
		// processed them.
		for (List<String> row = reader.nextRecord(); null == batch.getState() && null != row; row = reader.nextRecord()) {
			String id = row.get(idColumn);
			String error = null;
			synchronized (org) {
				Map<String, String> rec = org.byId.get(id);
				if (null == rec || !org.records(def.name).contains(rec)) {
					error = "INVALID_CROSS_REFERENCE_KEY:invalid cross reference id:--";
				} else if (Soql.deleted(rec)) {
					error = "ENTITY_IS_DELETED:entity is deleted:--";
				}
				for (int i = 0; null == error && i < fields.size(); i++) {
					Org.FieldDef f = fields.get(i);
					String v = i < row.size() ? row.get(i) : "";
					if ("Id".equals(f.name) || v.isEmpty() || "#N/A".equals(v)) {
						continue;
					}
					error = f.system || def.readOnly ? "INVALID_FIELD_FOR_INSERT_UPDATE:Unable to create/update fields: " + f.name
							+ ". Please check the security settings of this field and verify that it is read/write for your profile or permission set.:" + f.name + " --"
							: misfit(f, v);
				}
				if (null == error) {
					for (int i = 0; i < fields.size() && i < row.size(); i++) {
						if (!"Id".equals(fields.get(i).name) && !row.get(i).isEmpty()) {
							rec.put(fields.get(i).name, "#N/A".equals(row.get(i)) ? null : row.get(i));
						}
					}
					org.touch(rec, user.get("Id"));
				}
			}
			processed++;
			failed += null == error ? 0 : 1;
			result.append(quote(id) + "," + quote(String.valueOf(null == error)) + ",\"false\"," + quote(null == error ? "" : error) + "\n");
		}
		// Only a batch that has not failed gets a stored result, so asking for the result of a
		// failed batch here gives an InvalidBatch error.
		if (null == batch.getState()) {
			batch.setState(BatchStateEnum.Completed);
			results.put(batch.getId(), result.toString());
		}
		batch.setNumberRecordsProcessed(processed);
		batch.setNumberRecordsFailed(failed);
		synchronized (job) {
			job.setNumberBatchesTotal(job.getNumberBatchesTotal() + 1);
			if (BatchStateEnum.Completed == batch.getState()) {
				job.setNumberBatchesCompleted(job.getNumberBatchesCompleted() + 1);
			} else {
				job.setNumberBatchesFailed(job.getNumberBatchesFailed() + 1);
			}
			job.setNumberRecordsProcessed(job.getNumberRecordsProcessed() + processed);
			job.setNumberRecordsFailed(job.getNumberRecordsFailed() + failed);
		}
		batches.put(batch.getId(), batch);
		return batch;
	}
}
