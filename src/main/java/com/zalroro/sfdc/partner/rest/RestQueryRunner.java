package com.zalroro.sfdc.partner.rest;

import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.sfdc.partner.RowCallback;
import com.zalroro.sfdc.partner.SoqlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.List;

import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Runs a SOQL query through the REST query resource and streams its rows to a RowCallback.
 */
public class RestQueryRunner {
	private boolean queryAll = false;

	/**
	 * When set, the queryAll resource is used, which also returns deleted and archived records.
	 */
	public void setQueryAll(boolean queryAll) {
		this.queryAll = queryAll;
	}

	/**
	 * Follows nextRecordsUrl until the query is done. Each record is flattened to the columns the
	 * SOQL names, relationship paths included; a missing or null value is passed as null. Returns
	 * the number of rows.
	 */
	public int query(PartnerSession session, String soql, RowCallback callback) {
		try {
			RestConnection connection = new RestConnectionFactory().create(session);
			List<String> columns = new SoqlParser().getColumnNames(soql);
			URIBuilder builder = new URIBuilder(connection.getBaseUrl() + (queryAll ? "/queryAll" : "/query"));
			builder.addParameter("q", soql);
			URI next = builder.build();
			int row = 0;
			try (CloseableHttpClient client = connection.createHttpClient()) {
				while (null != next) {
					JsonObject page = JsonParser.parseString(connection.get(client, next)).getAsJsonObject();
					for (JsonElement record : page.getAsJsonArray("records")) {
						String[] values = new String[columns.size()];
						for (int i = 0; i < values.length; ++i) {
							values[i] = valueOf(record, columns.get(i));
						}
						callback.onRow(row++, values);
					}
					next = page.get("done").getAsBoolean() ? null : next.resolve(page.get("nextRecordsUrl").getAsString());
				}
			}
			return row;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Walks a dotted path through the nested records, matching names without regard to case.
	 * Values that are not plain (a compound field, a subquery) are given as their JSON text.
	 */
	private String valueOf(JsonElement record, String path) {
		JsonElement value = record;
		for (String name : path.split("\\.")) {
			if (null == value || !value.isJsonObject()) {
				return null;
			}
			JsonElement found = null;
			for (String key : value.getAsJsonObject().keySet()) {
				if (key.equalsIgnoreCase(name)) {
					found = value.getAsJsonObject().get(key);
				}
			}
			value = found;
		}
		if (null == value || value.isJsonNull()) {
			return null;
		}
		return value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
