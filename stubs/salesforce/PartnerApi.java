/*
 * Answers partner SOAP calls from the Org state: login opens a session, every other call needs
 * that session's id, and queries return pages whose locator joins a stored cursor id and the next
 * row offset.
 */
package salesforce;

import com.sforce.soap.partner.ChildRelationship;
import com.sforce.soap.partner.DescribeGlobalResult;
import com.sforce.soap.partner.DescribeGlobalSObjectResult;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.DescribeSObject_element;
import com.sforce.soap.partner.DescribeSObjects_element;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.FieldType;
import com.sforce.soap.partner.GetUserInfoResult;
import com.sforce.soap.partner.LoginResult;
import com.sforce.soap.partner.Login_element;
import com.sforce.soap.partner.PicklistEntry;
import com.sforce.soap.partner.QueryAll_element;
import com.sforce.soap.partner.QueryMore_element;
import com.sforce.soap.partner.QueryOptions_element;
import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.Query_element;
import com.sforce.soap.partner.SessionHeader_element;
import com.sforce.soap.partner.SoapType;
import com.sforce.soap.partner.fault.ApiFault;
import com.sforce.soap.partner.fault.ApiQueryFault;
import com.sforce.soap.partner.fault.ExceptionCode;
import com.sforce.soap.partner.fault.LoginFault;
import com.sforce.soap.partner.fault.MalformedQueryFault;
import com.sforce.soap.partner.fault.UnexpectedErrorFault;
import com.sforce.soap.partner.sobject.SObject;
import com.sforce.ws.bind.XMLizable;
import com.sforce.ws.bind.XmlObject;
import com.sforce.ws.parser.XmlOutputStream;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Stand-in for Salesforce: the partner SOAP API (/services/Soap/u/{version}). Serves login
 * (user name and password plus security token), getUserInfo, describeGlobal, describeSObject(s),
 * query, queryAll (deleted records too) and queryMore.
 */
class PartnerApi extends SoapApi {
	static final String SOBJECT_NS = "urn:sobject.partner.soap.sforce.com";

	PartnerApi(Org org) {
		super(org, "urn:partner.soap.sforce.com", "com.sforce.soap.partner");
	}

	@Override
	void prefixes(XmlOutputStream out) throws IOException {
		super.prefixes(out);
		out.setPrefix("so", SOBJECT_NS);
	}

	@Override
	void writeDetail(XmlOutputStream out, Fault f) throws IOException {
		ApiFault detail = "INVALID_LOGIN".equals(f.code) ? new LoginFault()
				: "MALFORMED_QUERY".equals(f.code) ? new MalformedQueryFault()
				: f.code.matches("INVALID_FIELD|INVALID_TYPE") ? new ApiQueryFault() : new UnexpectedErrorFault();
		detail.setExceptionCode(ExceptionCode.valueOf(f.code));
		detail.setExceptionMessage(f.getMessage());
		out.writeStartTag("", "detail");
		detail.write(new QName(FAULT_NS, detail.getClass().getSimpleName()), out, mapper);
		out.writeEndTag("", "detail");
	}

	@Override
	Object call(HttpExchange ex, String op, XMLizable request, Map<String, Object> headers) {
		if ("login".equals(op)) {
			return login(ex, (Login_element) request);
		}
		SessionHeader_element session = (SessionHeader_element) headers.get("SessionHeader");
		Map<String, String> user = org.sessionUser(null == session ? null : session.getSessionId());
		if (null == user) {
			throw new Fault("INVALID_SESSION_ID", "Invalid Session ID found in SessionHeader: Illegal Session");
		}
		QueryOptions_element options = (QueryOptions_element) headers.get("QueryOptions");
		int batch = null == options || options.getBatchSize() <= 0 ? 500 : Math.max(200, Math.min(2000, options.getBatchSize()));
		switch (op) {
		case "getUserInfo":
			return userInfo(user);
		case "describeGlobal":
			return describeGlobal();
		case "describeSObject":
			return describe(((DescribeSObject_element) request).getSObjectType());
		case "describeSObjects":
			List<DescribeSObjectResult> results = new ArrayList<DescribeSObjectResult>();
			for (String name : ((DescribeSObjects_element) request).getSObjectType()) {
				results.add(describe(name));
			}
			return results.toArray(new DescribeSObjectResult[0]);
		case "query":
			return query(((Query_element) request).getQueryString(), false, batch);
		case "queryAll":
			return query(((QueryAll_element) request).getQueryString(), true, batch);
		case "queryMore":
			String locator = ((QueryMore_element) request).getQueryLocator();
			int dash = null == locator ? -1 : locator.lastIndexOf('-');
			Soql cursor = dash < 0 ? null : org.cursors.get(locator.substring(0, dash));
			if (null == cursor) {
				throw new Fault("INVALID_QUERY_LOCATOR", "invalid query locator");
			}
			return page(cursor, locator.substring(0, dash), Integer.parseInt(locator.substring(dash + 1)));
		default:
			throw new Fault("INVALID_OPERATION", "The stand-in does not serve " + op);
		}
	}

	private LoginResult login(HttpExchange ex, Login_element request) {
		Map<String, String> user = org.user(request.getUsername());
		String token = null == user || null == user.get("SecurityToken") ? "" : user.get("SecurityToken");
		// The password must always be followed by the user's security token here, while Salesforce
		// also accepts the password alone from trusted IP ranges, which this stub does not model.
		if (null == user || null == request.getPassword() || !request.getPassword().equals(user.get("Password") + token)) {
			throw new Fault("INVALID_LOGIN", "Invalid username, password, security token; or user locked out.");
		}
		String url = SalesforceStub.base(ex) + "/services/Soap/%s/" + SalesforceStub.version(ex.getRequestURI().getPath()) + "/" + org.orgId().substring(0, 15);
		LoginResult result = new LoginResult();
		result.setMetadataServerUrl(String.format(url, "m"));
		result.setServerUrl(String.format(url, "u"));
		result.setSessionId(org.newSession(user.get("Id")));
		result.setUserId(user.get("Id"));
		result.setUserInfo(userInfo(user));
		return result;
	}

	private GetUserInfoResult userInfo(Map<String, String> user) {
		GetUserInfoResult info = new GetUserInfoResult();
		info.setOrganizationId(org.orgId());
		info.setOrganizationName(org.organization().get("Name"));
		info.setUserId(user.get("Id"));
		info.setUserName(user.get("Username"));
		info.setUserFullName(user.get("Name"));
		info.setUserEmail(user.get("Email"));
		info.setProfileId(user.get("ProfileId"));
		// Language, locale, time zone, user type, currency and session length are fixed values in
		// this stub, whereas Salesforce reports the user's and the org's own settings.
		info.setUserLanguage("en_US");
		info.setUserLocale("en_US");
		info.setUserTimeZone("GMT");
		info.setUserType("Standard");
		info.setCurrencySymbol("$");
		info.setOrgDefaultCurrencyIsoCode("USD");
		info.setSessionSecondsValid(7200);
		return info;
	}

	private DescribeGlobalResult describeGlobal() {
		List<DescribeGlobalSObjectResult> list = new ArrayList<DescribeGlobalSObjectResult>();
		for (Org.ObjectDef def : org.objects.values()) {
			DescribeGlobalSObjectResult d = new DescribeGlobalSObjectResult();
			d.setName(def.name);
			d.setLabel(def.label);
			// Plural labels are the label plus "s" in this stub, while Salesforce returns each
			// object's configured plural label.
			d.setLabelPlural(def.label + "s");
			d.setKeyPrefix(def.keyPrefix);
			d.setCustom(def.custom);
			d.setCreateable(!def.readOnly);
			d.setUpdateable(!def.readOnly);
			d.setDeletable(!def.readOnly);
			d.setQueryable(true);
			d.setRetrieveable(true);
			d.setReplicateable(true);
			d.setSearchable(!def.readOnly);
			d.setLayoutable(!def.readOnly);
			list.add(d);
		}
		DescribeGlobalResult result = new DescribeGlobalResult();
		result.setEncoding("UTF-8");
		result.setMaxBatchSize(200);
		result.setSobjects(list.toArray(new DescribeGlobalSObjectResult[0]));
		return result;
	}

	private static FieldType fieldType(String type) {
		try {
			return FieldType.valueOf(type);
		} catch (IllegalArgumentException e) {
			return FieldType.valueOf("_" + type);
		}
	}

	private static SoapType soapType(String type) {
		switch (type) {
		case "id":
		case "reference":
			return SoapType.ID;
		case "boolean":
			return SoapType._boolean;
		case "int":
			return SoapType._int;
		case "double":
		case "currency":
		case "percent":
			return SoapType._double;
		case "date":
			return SoapType.date;
		case "datetime":
			return SoapType.dateTime;
		case "base64":
			return SoapType.base64Binary;
		default:
			return SoapType.string;
		}
	}

	private DescribeSObjectResult describe(String name) {
		Org.ObjectDef def = org.object(name);
		DescribeSObjectResult d = new DescribeSObjectResult();
		d.setName(def.name);
		d.setLabel(def.label);
		d.setLabelPlural(def.label + "s");
		d.setKeyPrefix(def.keyPrefix);
		d.setCustom(def.custom);
		d.setCreateable(!def.readOnly);
		d.setUpdateable(!def.readOnly);
		d.setDeletable(!def.readOnly);
		d.setQueryable(true);
		d.setRetrieveable(true);
		d.setReplicateable(true);
		d.setSearchable(!def.readOnly);
		d.setLayoutable(!def.readOnly);
		List<Field> fields = new ArrayList<Field>();
		for (Org.FieldDef f : def.fields.values()) {
			Field field = new Field();
			field.setName(f.name);
			field.setLabel(f.label());
			field.setType(fieldType(f.type));
			field.setSoapType(soapType(f.type));
			field.setLength(f.length());
			field.setByteLength(3 * f.length());
			field.setDigits("int".equals(f.type) ? 9 : 0);
			field.setPrecision(f.type.matches("double|currency|percent") ? 18 : 0);
			field.setScale(f.type.matches("double|currency|percent") ? 2 : 0);
			field.setCustom(f.custom);
			field.setNillable(!f.system && !"boolean".equals(f.type));
			field.setCreateable(!def.readOnly && !f.system);
			field.setUpdateable(!def.readOnly && !f.system);
			field.setDefaultedOnCreate(f.system || "boolean".equals(f.type));
			field.setFilterable(true);
			field.setSortable(!"textarea".equals(f.type));
			field.setGroupable(!"textarea".equals(f.type));
			field.setIdLookup("Id".equals(f.name) || "Name".equals(f.name));
			field.setNameField("Name".equals(f.name));
			field.setHtmlFormatted("html".equals(f.arg));
			if ("html".equals(f.arg)) {
				field.setExtraTypeInfo("richtextarea");
			}
			if ("reference".equals(f.type)) {
				field.setReferenceTo(new String[] { f.arg });
				field.setRelationshipName(f.relationshipName);
			}
			if ("picklist".equals(f.type)) {
				List<PicklistEntry> values = new ArrayList<PicklistEntry>();
				for (String v : f.arg.split(",")) {
					PicklistEntry e = new PicklistEntry();
					e.setActive(true);
					e.setLabel(v);
					e.setValue(v);
					values.add(e);
				}
				field.setPicklistValues(values.toArray(new PicklistEntry[0]));
			}
			fields.add(field);
		}
		d.setFields(fields.toArray(new Field[0]));
		List<ChildRelationship> children = new ArrayList<ChildRelationship>();
		for (Org.ObjectDef child : org.objects.values()) {
			for (Org.FieldDef f : child.fields.values()) {
				if ("reference".equals(f.type) && def.name.equalsIgnoreCase(f.arg)) {
					ChildRelationship r = new ChildRelationship();
					r.setChildSObject(child.name);
					r.setField(f.name);
					// Child relationship names are built by adding "s" to the child object's name
					// here, while Salesforce uses the relationship name defined on the lookup
					// field.
					r.setRelationshipName(child.custom ? child.name.replaceAll("__c$", "s__r") : child.name + "s");
					children.add(r);
				}
			}
		}
		d.setChildRelationships(children.toArray(new ChildRelationship[0]));
		return d;
	}

	private QueryResult query(String soql, boolean all, int batch) {
		Soql query = new Soql(org, soql);
		query.rows = query.run(all);
		query.batch = batch;
		return page(query, null, 0);
	}

	/** One page of a query's rows, with a locator for the next page when rows remain. */
	private QueryResult page(Soql query, String cursor, int from) {
		int to = Math.min(query.rows.size(), from + query.batch);
		List<SObject> records = new ArrayList<SObject>();
		for (Map<String, String> rec : query.rows.subList(Math.min(from, to), to)) {
			SObject so = new SObject(query.def.name);
			for (String[] path : query.fields) {
				add(so, rec, query.def, path, 0);
			}
			records.add(so);
		}
		QueryResult result = new QueryResult();
		result.setRecords(records.toArray(new SObject[0]));
		result.setSize(query.rows.size());
		result.setDone(to >= query.rows.size());
		if (!result.isDone()) {
			result.setQueryLocator((null == cursor ? org.cursor(query) : cursor) + "-" + to);
		}
		return result;
	}

	/** Adds one selected path to a record, nesting related records by relationship name. */
	private void add(XmlObject target, Map<String, String> rec, Org.ObjectDef def, String[] path, int depth) {
		String name = path[depth];
		if (depth == path.length - 1) {
			if ("Id".equals(name) && target instanceof SObject) {
				((SObject) target).setId(rec.get(name));
			}
			target.addField(name, rec.get(name));
			return;
		}
		Org.FieldDef f = def.relationship(name);
		Map<String, String> related = null == rec.get(f.name) ? null : org.byId.get(rec.get(f.name));
		if (null != related) {
			XmlObject child = target.getChild(name);
			if (null == child) {
				child = new SObject(f.arg);
				target.addField(name, child);
			}
			add(child, related, org.object(f.arg), path, depth + 1);
		}
	}
}
