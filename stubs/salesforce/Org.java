package salesforce;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sforce.soap.metadata.ApexCodeUnitStatus;
import com.sforce.soap.metadata.ApexTrigger;
import com.sforce.soap.metadata.Metadata;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Salesforce: the state of one org, read from a seed JSON file (objects with their
 * fields, records, users with password and security token, metadata components, rich-text images,
 * static files and a connected app). Writes change this state, and later reads see them.
 */
public class Org {
	/** Fields the server maintains; they are never createable or updateable. */
	private static final Set<String> systemFields = ciSet("Id", "IsDeleted", "CreatedDate", "CreatedById",
			"LastModifiedDate", "LastModifiedById", "SystemModstamp");
	/** Matches a managed package component name such as "abc__Thing__c". */
	private static final Pattern managedName = Pattern.compile("([A-Za-z][A-Za-z0-9]*)__[A-Za-z0-9_]+__[a-z]+");

	final Map<String, ObjectDef> objects = new TreeMap<String, ObjectDef>(String.CASE_INSENSITIVE_ORDER);
	final Map<String, List<Map<String, String>>> records = new TreeMap<String, List<Map<String, String>>>(String.CASE_INSENSITIVE_ORDER);
	final Map<String, Map<String, String>> byId = new ConcurrentHashMap<String, Map<String, String>>();
	/** Open query cursors by locator id. */
	final Map<String, Soql> cursors = new ConcurrentHashMap<String, Soql>();
	/** Session id to user id. */
	final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** Rich-text images keyed by record id and reference id ("eid/refid"). */
	final Map<String, Image> images = new TreeMap<String, Image>(String.CASE_INSENSITIVE_ORDER);
	final Set<String> files = new TreeSet<String>();
	/** Metadata components by type, then full name (ApexTrigger components live in the ApexTrigger records). */
	private final Map<String, Map<String, Metadata>> metadata = new TreeMap<String, Map<String, Metadata>>(String.CASE_INSENSITIVE_ORDER);
	String clientId;
	/** The connected app's certificate (PEM), or null to use the key pair the stand-in generates. */
	String appCertificate;
	PublicKey appKey;
	private long counter = 0;

	/** One field of an object, built from a seed type spec such as "string", "reference:User" or "picklist:Hot,Cold". */
	static class FieldDef {
		String name;
		String type;
		String arg;
		String relationshipName;
		boolean custom;
		boolean system;

		FieldDef(String name, String spec) {
			this.name = name;
			int colon = spec.indexOf(':');
			this.type = colon < 0 ? spec : spec.substring(0, colon);
			this.arg = colon < 0 ? null : spec.substring(colon + 1);
			this.custom = name.endsWith("__c");
			this.system = systemFields.contains(name);
			if ("reference".equals(type)) {
				relationshipName = custom ? name.replaceAll("__c$", "__r") : name.replaceAll("Id$", "");
			}
		}

		int length() {
			if (null != arg && arg.matches("\\d+")) {
				return Integer.parseInt(arg);
			}
			return "textarea".equals(type) ? 32768 : "id".equals(type) || "reference".equals(type) ? 18 : "string".equals(type) || "url".equals(type) || "email".equals(type) || "picklist".equals(type) || "phone".equals(type) ? 255 : 0;
		}

		String label() {
			return name.replaceAll("__c$", "").replaceAll("(?<=[a-z])Id$", "").replace('_', ' ');
		}
	}

	/** One object: its name, key prefix and fields in seed order. */
	static class ObjectDef {
		String name;
		String label;
		String keyPrefix;
		boolean custom;
		/** Objects such as Organization or ApexTrigger that the API does not write. */
		boolean readOnly;
		final Map<String, FieldDef> fields = new LinkedHashMap<String, FieldDef>();

		FieldDef field(String name) {
			return fields.get(name.toLowerCase());
		}

		FieldDef relationship(String name) {
			for (FieldDef f : fields.values()) {
				if (name.equalsIgnoreCase(f.relationshipName)) {
					return f;
				}
			}
			return null;
		}
	}

	/** A rich-text image of one record's field. */
	static class Image {
		String eid;
		String feoid;
		String refid;
		String field;
		String contentType;
		byte[] bytes;
	}

	/**
	 * Reads the seed. Every "{instance}" in it becomes the instance URL, so seeded links point at
	 * this stand-in whatever its port.
	 */
	Org(String seedJson, String instanceUrl) {
		JsonObject seed = JsonParser.parseString(seedJson.replace("{instance}", instanceUrl)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> o : seed.getAsJsonObject("objects").entrySet()) {
			JsonObject spec = o.getValue().getAsJsonObject();
			ObjectDef def = new ObjectDef();
			def.name = o.getKey();
			def.custom = def.name.endsWith("__c");
			def.readOnly = spec.has("readOnly") && spec.get("readOnly").getAsBoolean();
			def.label = spec.has("label") ? spec.get("label").getAsString() : def.name.replaceAll("__c$", "").replace('_', ' ');
			def.keyPrefix = spec.has("keyPrefix") ? spec.get("keyPrefix").getAsString() : String.format("a%02d", objects.size());
			def.fields.put("id", new FieldDef("Id", "id"));
			for (Map.Entry<String, JsonElement> f : spec.getAsJsonObject("fields").entrySet()) {
				def.fields.put(f.getKey().toLowerCase(), new FieldDef(f.getKey(), f.getValue().getAsString()));
			}
			for (String[] f : new String[][] { { "IsDeleted", "boolean" }, { "CreatedDate", "datetime" }, { "CreatedById", "reference:User" },
					{ "LastModifiedDate", "datetime" }, { "LastModifiedById", "reference:User" }, { "SystemModstamp", "datetime" } }) {
				def.fields.putIfAbsent(f[0].toLowerCase(), new FieldDef(f[0], f[1]));
			}
			objects.put(def.name, def);
			records.put(def.name, new ArrayList<Map<String, String>>());
		}
		if (seed.has("records")) {
			for (Map.Entry<String, JsonElement> r : seed.getAsJsonObject("records").entrySet()) {
				ObjectDef def = object(r.getKey());
				for (JsonElement e : r.getValue().getAsJsonArray()) {
					Map<String, String> rec = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
					for (Map.Entry<String, JsonElement> v : e.getAsJsonObject().entrySet()) {
						rec.put(v.getKey(), v.getValue().isJsonNull() ? null : v.getValue().getAsString());
					}
					insert(def, rec);
				}
			}
		}
		if (seed.has("images")) {
			for (JsonElement e : seed.getAsJsonArray("images")) {
				JsonObject j = e.getAsJsonObject();
				Image img = new Image();
				img.eid = j.get("eid").getAsString();
				img.feoid = j.get("feoid").getAsString();
				img.refid = j.get("refid").getAsString();
				img.field = j.get("field").getAsString();
				img.contentType = j.get("contentType").getAsString();
				img.bytes = Base64.getDecoder().decode(j.get("base64").getAsString());
				images.put(img.eid + "/" + img.refid, img);
			}
		}
		if (seed.has("files")) {
			for (JsonElement e : seed.getAsJsonArray("files")) {
				files.add(e.getAsString());
			}
		}
		if (seed.has("metadata")) {
			for (Map.Entry<String, JsonElement> m : seed.getAsJsonObject("metadata").entrySet()) {
				for (JsonElement e : m.getValue().getAsJsonArray()) {
					putMetadata(MetadataApi.read(m.getKey(), e.getAsString()));
				}
			}
		}
		if (seed.has("connectedApp")) {
			JsonObject app = seed.getAsJsonObject("connectedApp");
			clientId = app.get("clientId").getAsString();
			appCertificate = app.has("certificate") ? app.get("certificate").getAsString() : null;
		}
	}

	ObjectDef object(String name) {
		ObjectDef def = null == name ? null : objects.get(name);
		if (null == def) {
			throw new Soql.SoqlException("INVALID_TYPE", "sObject type '" + name + "' is not supported.");
		}
		return def;
	}

	List<Map<String, String>> records(String objectName) {
		return records.get(object(objectName).name);
	}

	synchronized String newId(ObjectDef def) {
		return def.keyPrefix + String.format("%012d", ++counter) + "AAA";
	}

	/** Keeps a query's rows for later pages and returns the cursor's id. */
	synchronized String cursor(Soql query) {
		String id = "01g" + String.format("%012d", ++counter) + "AAA";
		cursors.put(id, query);
		return id;
	}

	/** Adds a record, giving it an id, IsDeleted and audit dates where the seed left them out. */
	synchronized void insert(ObjectDef def, Map<String, String> rec) {
		if (null == rec.get("Id")) {
			rec.put("Id", newId(def));
		}
		rec.putIfAbsent("IsDeleted", "false");
		rec.putIfAbsent("CreatedDate", Soql.format(Calendar.getInstance()));
		rec.putIfAbsent("SystemModstamp", rec.get("CreatedDate"));
		rec.putIfAbsent("LastModifiedDate", rec.get("SystemModstamp"));
		records.get(def.name).add(rec);
		byId.put(rec.get("Id"), rec);
	}

	/** Marks a record as changed by the given user now. */
	void touch(Map<String, String> rec, String userId) {
		String now = Soql.format(Calendar.getInstance());
		rec.put("LastModifiedDate", now);
		rec.put("SystemModstamp", now);
		rec.put("LastModifiedById", userId);
	}

	Map<String, String> organization() {
		return records("Organization").get(0);
	}

	String orgId() {
		return organization().get("Id");
	}

	/** The active user with this user name, or null. */
	Map<String, String> user(String username) {
		for (Map<String, String> u : records("User")) {
			if (null != username && username.equalsIgnoreCase(u.get("Username")) && !"false".equalsIgnoreCase(u.get("IsActive"))) {
				return u;
			}
		}
		return null;
	}

	String newSession(String userId) {
		String sid = orgId().substring(0, 15) + "!" + UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, userId);
		return sid;
	}

	/** The user of a session, or null when the session is unknown. */
	Map<String, String> sessionUser(String sid) {
		String userId = null == sid ? null : sessions.get(sid);
		return null == userId ? null : byId.get(userId);
	}

	// ---- metadata components

	/** Namespace of a component: the ApexTrigger record's prefix, else the prefix in a managed name. */
	static String namespace(String fullName) {
		for (String part : fullName.split("\\.")) {
			Matcher m = managedName.matcher(part);
			if (m.matches()) {
				return m.group(1);
			}
		}
		return null;
	}

	/** Full names of the stored components of a type; CustomObject also lists every object, Workflow every object with rules. */
	synchronized Map<String, String> metadataNames(String type) {
		Map<String, String> names = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		if ("ApexTrigger".equalsIgnoreCase(type)) {
			if (objects.containsKey("ApexTrigger")) {
				for (Map<String, String> t : records("ApexTrigger")) {
					if (!"true".equalsIgnoreCase(t.get("IsDeleted"))) {
						names.put(t.get("Name"), t.get("NamespacePrefix"));
					}
				}
			}
			return names;
		}
		for (String name : metadata.getOrDefault(type, new TreeMap<String, Metadata>()).keySet()) {
			names.put(name, namespace(name));
		}
		String childType = "CustomObject".equalsIgnoreCase(type) ? "ValidationRule" : "Workflow".equalsIgnoreCase(type) ? "WorkflowRule" : null;
		if ("CustomObject".equalsIgnoreCase(type)) {
			for (String name : objects.keySet()) {
				names.put(name, namespace(name));
			}
		}
		if (null != childType) {
			for (String child : metadata.getOrDefault(childType, new TreeMap<String, Metadata>()).keySet()) {
				String parent = child.substring(0, child.indexOf('.'));
				names.put(parent, namespace(parent));
			}
		}
		return names;
	}

	/** A copy of one component, or null. Parents carry their stored child components (rules of an object). */
	synchronized Metadata getMetadata(String type, String fullName) {
		if ("ApexTrigger".equalsIgnoreCase(type)) {
			Map<String, String> t = trigger(fullName);
			if (null == t) {
				return null;
			}
			ApexTrigger trigger = new ApexTrigger();
			trigger.setFullName(t.get("Name"));
			trigger.setApiVersion(Double.parseDouble(t.getOrDefault("ApiVersion", "62.0")));
			trigger.setStatus(ApexCodeUnitStatus.valueOf(t.get("Status")));
			trigger.setContent(String.valueOf(t.get("Body")).getBytes(StandardCharsets.UTF_8));
			return trigger;
		}
		if (!metadataNames(type).containsKey(fullName)) {
			return null;
		}
		Metadata stored = metadata.getOrDefault(type, new TreeMap<String, Metadata>()).get(fullName);
		Metadata copy;
		if (null == stored) {
			copy = MetadataApi.read(type, "<fullName>" + fullName + "</fullName>");
		} else {
			copy = MetadataApi.read(type, MetadataApi.write(stored));
		}
		if ("CustomObject".equalsIgnoreCase(type)) {
			MetadataApi.setChildren(copy, "ValidationRules", children("ValidationRule", copy.getFullName()));
		} else if ("Workflow".equalsIgnoreCase(type)) {
			MetadataApi.setChildren(copy, "Rules", children("WorkflowRule", copy.getFullName()));
		}
		return copy;
	}

	private List<Metadata> children(String type, String parent) {
		List<Metadata> result = new ArrayList<Metadata>();
		for (Map.Entry<String, Metadata> e : metadata.getOrDefault(type, new TreeMap<String, Metadata>()).entrySet()) {
			if (e.getKey().toLowerCase().startsWith(parent.toLowerCase() + ".")) {
				Metadata child = MetadataApi.read(type, MetadataApi.write(e.getValue()));
				child.setFullName(e.getKey().substring(parent.length() + 1));
				result.add(child);
			}
		}
		return result;
	}

	/** Stores a component (a copy), replacing one of the same type and name. */
	synchronized void putMetadata(Metadata m) {
		String type = m.getClass().getSimpleName();
		if (m instanceof ApexTrigger) {
			ApexTrigger a = (ApexTrigger) m;
			Map<String, String> t = trigger(a.getFullName());
			t.put("Status", a.getStatus().name());
			t.put("ApiVersion", Double.toString(a.getApiVersion()));
			if (null != a.getContent()) {
				t.put("Body", new String(a.getContent(), StandardCharsets.UTF_8));
			}
			return;
		}
		metadata.computeIfAbsent(type, k -> new TreeMap<String, Metadata>(String.CASE_INSENSITIVE_ORDER))
				.put(m.getFullName(), MetadataApi.read(type, MetadataApi.write(m)));
	}

	Map<String, String> trigger(String name) {
		if (objects.containsKey("ApexTrigger")) {
			for (Map<String, String> t : records("ApexTrigger")) {
				if (t.get("Name").equalsIgnoreCase(name) && !"true".equalsIgnoreCase(t.get("IsDeleted"))) {
					return t;
				}
			}
		}
		return null;
	}

	private static Set<String> ciSet(String... names) {
		Set<String> set = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (String n : names) {
			set.add(n);
		}
		return set;
	}
}
