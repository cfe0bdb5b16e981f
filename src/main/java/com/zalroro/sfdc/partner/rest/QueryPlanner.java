/*
 * Gets Salesforce's query plans for a SOQL string. It builds a REST connection from the session,
 * sends the query as the explain parameter of the query resource, and reads the JSON reply into an
 * SOQLExecutionPlan.
 */
package com.zalroro.sfdc.partner.rest;

import com.zalroro.sfdc.partner.PartnerSession;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Asks Salesforce how it would run a query, through the REST query resource's explain parameter.
 */
public class QueryPlanner {
	private PartnerSession session;

	public QueryPlanner(PartnerSession session) {
		this.session = session;
	}

	public SOQLExecutionPlan explain(String soql) throws Exception {
		RestConnection connection = new RestConnectionFactory().create(session);
		URIBuilder builder = new URIBuilder(connection.getBaseUrl() + "/query");
		builder.addParameter("explain", soql);
		try (CloseableHttpClient client = connection.createHttpClient()) {
			String json = connection.get(client, builder.build());
			SOQLExecutionPlan plan = new Gson().fromJson(json, SOQLExecutionPlan.class);
			// Gson skips the transient json field, so it is filled here afterwards with the same
			// reply re-indented for display.
			plan.json = new GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(json));
			return plan;
		}
	}
}
