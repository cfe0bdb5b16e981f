/*
 * Parses a SOQL query into field paths, a WHERE condition tree, sort keys and a limit, checking
 * each name against the org. The run method filters, sorts and truncates the org's in-memory
 * records, and the explain method builds query-plan JSON from those same records.
 */
package salesforce;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for Salesforce: parses and runs the SOQL subset the project's queries use. Field lists
 * with relationship paths (Owner.Name), FROM, WHERE with AND, OR, parentheses,
 * =, !=, &lt;&gt;, &lt;, &gt;, &lt;=, &gt;=, LIKE, IN and NULL, ORDER BY and LIMIT.
 */
class Soql {
	private static final Pattern number = Pattern.compile("-?\\d+(\\.\\d+)?");
	private static final Pattern date = Pattern.compile("\\d{4}-\\d\\d-\\d\\d.*");
	private static final DateTimeFormatter soapFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	/** A query error with its API exception code, such as MALFORMED_QUERY or INVALID_FIELD. */
	static class SoqlException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		SoqlException(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A WHERE condition: AND or OR over parts, or an operator on a field path and literal tokens. */
	static class Cond {
		String op;
		List<Cond> parts = new ArrayList<Cond>();
		String[] path;
		List<String> values = new ArrayList<String>();
	}

	static class Order {
		String[] path;
		boolean desc;
	}

	final String text;
	final Org org;
	Org.ObjectDef def;
	final List<String[]> fields = new ArrayList<String[]>();
	Cond where;
	final List<Order> orderBy = new ArrayList<Order>();
	int limit = -1;
	/** The rows of a run and the page size, kept for paging. */
	List<Map<String, String>> rows;
	int batch;
	private final List<String> tokens = new ArrayList<String>();
	private int pos;

	/** Parses the query and checks every object, relationship and field against the org. */
	Soql(Org org, String text) {
		this.org = org;
		this.text = text;
		if (null == text) {
			throw malformed("no query");
		}
		tokenize(text);
		expect("SELECT");
		do {
			// Only plain field paths are read here, while Salesforce also allows subqueries,
			// aggregate functions and TYPEOF. A subquery or COUNT(Id) in this stub fails with an
			// error instead.
			fields.add(next().split("\\."));
		} while (accept(","));
		expect("FROM");
		def = org.object(next());
		if (accept("WHERE")) {
			where = or();
		}
		if (accept("ORDER")) {
			expect("BY");
			do {
				Order o = new Order();
				o.path = resolve(next().split("\\."));
				o.desc = accept("DESC");
				if (!o.desc) {
					accept("ASC");
				}
				orderBy.add(o);
			} while (accept(","));
		}
		if (accept("LIMIT")) {
			limit = integer(next());
		}
		if (pos < tokens.size()) {
			throw malformed("unexpected token: '" + tokens.get(pos) + "'");
		}
		for (int i = 0; i < fields.size(); i++) {
			fields.set(i, resolve(fields.get(i)));
		}
	}

	private void tokenize(String s) {
		int n = s.length();
		for (int i = 0; i < n;) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if ('\'' == c) {
				// String literals keep a leading quote as their marker.
				StringBuilder b = new StringBuilder("'");
				for (i++; i < n && '\'' != s.charAt(i); i++) {
					if ('\\' == s.charAt(i) && i + 1 < n) {
						i++;
					}
					b.append(s.charAt(i));
				}
				if (i >= n) {
					throw malformed("unterminated string literal");
				}
				i++;
				tokens.add(b.toString());
			} else if ("(),".indexOf(c) >= 0) {
				tokens.add(String.valueOf(c));
				i++;
			} else if ("=<>!".indexOf(c) >= 0) {
				int j = i + 1;
				if (j < n && '=' != c && "=>".indexOf(s.charAt(j)) >= 0) {
					j++;
				}
				tokens.add(s.substring(i, j));
				i = j;
			} else {
				int j = i;
				while (j < n && !Character.isWhitespace(s.charAt(j)) && "(),'=<>!".indexOf(s.charAt(j)) < 0) {
					j++;
				}
				tokens.add(s.substring(i, j));
				i = j;
			}
		}
	}

	private SoqlException malformed(String message) {
		return new SoqlException("MALFORMED_QUERY", message + " in: " + text);
	}

	private String next() {
		if (pos >= tokens.size()) {
			throw malformed("unexpected end of query");
		}
		return tokens.get(pos++);
	}

	private boolean accept(String word) {
		if (pos < tokens.size() && word.equalsIgnoreCase(tokens.get(pos))) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String word) {
		if (!accept(word)) {
			throw malformed("expecting '" + word + "'" + (pos < tokens.size() ? ", found '" + tokens.get(pos) + "'" : ""));
		}
	}

	private int integer(String token) {
		if (!token.matches("\\d+")) {
			throw malformed("expecting a number, found '" + token + "'");
		}
		return Integer.parseInt(token);
	}

	private Cond or() {
		Cond first = and();
		if (!accept("OR")) {
			return first;
		}
		Cond c = new Cond();
		c.op = "OR";
		c.parts.add(first);
		do {
			c.parts.add(and());
		} while (accept("OR"));
		return c;
	}

	private Cond and() {
		Cond first = term();
		if (!accept("AND")) {
			return first;
		}
		Cond c = new Cond();
		c.op = "AND";
		c.parts.add(first);
		do {
			c.parts.add(term());
		} while (accept("AND"));
		return c;
	}

	private Cond term() {
		if (accept("(")) {
			Cond c = or();
			expect(")");
			return c;
		}
		Cond c = new Cond();
		c.path = resolve(next().split("\\."));
		c.op = next().toUpperCase();
		if ("IN".equals(c.op)) {
			expect("(");
			do {
				c.values.add(next());
			} while (accept(","));
			expect(")");
		} else if (c.op.matches("=|!=|<>|<|>|<=|>=|LIKE")) {
			c.values.add(next());
		} else {
			throw malformed("unknown operator '" + c.op + "'");
		}
		return c;
	}

	/** Canonical names for a path: relationship names, then the field name. */
	private String[] resolve(String[] path) {
		String[] result = new String[path.length];
		Org.ObjectDef d = def;
		for (int i = 0; i < path.length; i++) {
			Org.FieldDef f = i < path.length - 1 ? d.relationship(path[i]) : d.field(path[i]);
			if (null == f) {
				throw new SoqlException("INVALID_FIELD", "No such column '" + path[i] + "' on entity '" + d.name
						+ "'. If you are attempting to use a custom field, be sure to append the '__c' after the custom field name.");
			}
			result[i] = i < path.length - 1 ? f.relationshipName : f.name;
			if (i < path.length - 1) {
				d = org.object(f.arg);
			}
		}
		return result;
	}

	/** The related record a relationship path leads to (all but the last name), or null. */
	Map<String, String> follow(Map<String, String> rec, String[] path, int depth) {
		Org.ObjectDef d = def;
		for (int i = 0; i < depth && null != rec; i++) {
			Org.FieldDef f = d.relationship(path[i]);
			String id = rec.get(f.name);
			rec = null == id ? null : org.byId.get(id);
			d = org.object(f.arg);
		}
		return rec;
	}

	/** The object a path's first names lead to. */
	Org.ObjectDef objectAt(String[] path, int depth) {
		Org.ObjectDef d = def;
		for (int i = 0; i < depth; i++) {
			d = org.object(d.relationship(path[i]).arg);
		}
		return d;
	}

	String value(Map<String, String> rec, String[] path) {
		Map<String, String> target = follow(rec, path, path.length - 1);
		return null == target ? null : target.get(path[path.length - 1]);
	}

	/** Compares numerically, as instants or, for anything else, as text ignoring case. */
	static int compare(String a, String b) {
		// Values are compared by their shape, not by the field's type. A text field holding 10
		// therefore sorts after 9 here, while Salesforce compares text fields as strings.
		if (number.matcher(a).matches() && number.matcher(b).matches()) {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		}
		// Quoted date strings are accepted and compared as instants, which Salesforce rejects for
		// date fields. Date literals such as TODAY fall through to plain text comparison in this
		// stub, unlike Salesforce, which resolves them to dates.
		if (date.matcher(a).matches() && date.matcher(b).matches()) {
			return instant(a).compareTo(instant(b));
		}
		return a.compareToIgnoreCase(b);
	}

	static Instant instant(String s) {
		if (10 == s.length()) {
			return LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant();
		}
		return OffsetDateTime.parse(s.replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2")).toInstant();
	}

	static String format(Calendar c) {
		return soapFormat.format(c.toInstant().atOffset(ZoneOffset.UTC));
	}

	private static boolean isNull(String literal) {
		return "null".equalsIgnoreCase(literal);
	}

	private static String literal(String token) {
		return token.startsWith("'") ? token.substring(1) : token;
	}

	private static boolean equal(String v, String token) {
		if (isNull(token)) {
			return null == v;
		}
		return null != v && 0 == compare(v, literal(token));
	}

	boolean test(Cond c, Map<String, String> rec) {
		switch (c.op) {
		case "AND":
			return c.parts.stream().allMatch(p -> test(p, rec));
		case "OR":
			return c.parts.stream().anyMatch(p -> test(p, rec));
		default:
		}
		String v = value(rec, c.path);
		String token = c.values.get(0);
		switch (c.op) {
		case "IN":
			return c.values.stream().anyMatch(t -> equal(v, t));
		case "=":
			return equal(v, token);
		case "!=":
		case "<>":
			return !equal(v, token);
		case "LIKE":
			String regex = literal(token).replaceAll("([^%_]+)", "\\\\Q$1\\\\E").replace("%", ".*").replace("_", ".");
			return null != v && Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(v).matches();
		default:
			if (null == v || isNull(token)) {
				return false;
			}
			int r = compare(v, literal(token));
			return "<".equals(c.op) ? r < 0 : ">".equals(c.op) ? r > 0 : "<=".equals(c.op) ? r <= 0 : r >= 0;
		}
	}

	static boolean deleted(Map<String, String> rec) {
		return "true".equalsIgnoreCase(rec.get("IsDeleted"));
	}

	/** Matching records, sorted, after LIMIT. queryAll also returns deleted records. */
	List<Map<String, String>> run(boolean all) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		synchronized (org) {
			for (Map<String, String> rec : org.records(def.name)) {
				if ((all || !deleted(rec)) && (null == where || test(where, rec))) {
					rows.add(rec);
				}
			}
		}
		Comparator<Map<String, String>> order = (a, b) -> 0;
		for (Order o : orderBy) {
			order = order.thenComparing((a, b) -> {
				String x = value(a, o.path);
				String y = value(b, o.path);
				if (null == x || null == y) {
					// Nulls come first in ascending order and last in descending order.
					return null == x ? (null == y ? 0 : o.desc ? 1 : -1) : o.desc ? -1 : 1;
				}
				return o.desc ? compare(y, x) : compare(x, y);
			});
		}
		rows.sort(order);
		int to = limit < 0 ? rows.size() : Math.min(rows.size(), limit);
		return new ArrayList<Map<String, String>>(rows.subList(0, to));
	}

	/** Fields with an index: the id, name, audit dates, owner and every lookup. */
	private boolean indexed(String[] path) {
		Org.FieldDef f = objectAt(path, path.length - 1).field(path[path.length - 1]);
		return f.type.matches("id|reference") || f.name.matches("Name|CreatedDate|SystemModstamp|LastModifiedDate");
	}

	private JsonObject note(String description, String[] path) {
		JsonObject n = new JsonObject();
		n.addProperty("description", description);
		JsonArray f = new JsonArray();
		f.add(path[path.length - 1]);
		n.add("fields", f);
		n.addProperty("tableEnumOrId", objectAt(path, path.length - 1).name);
		return n;
	}

	private JsonObject plan(String operation, String[] path, int cardinality, int total, double cost, JsonArray notes) {
		JsonObject p = new JsonObject();
		p.addProperty("cardinality", cardinality);
		JsonArray f = new JsonArray();
		if (null != path) {
			f.add(path[path.length - 1]);
		}
		p.add("fields", f);
		p.addProperty("leadingOperationType", operation);
		p.add("notes", notes);
		p.addProperty("relativeCost", cost);
		p.addProperty("sobjectCardinality", total);
		p.addProperty("sobjectType", def.name);
		return p;
	}

	/**
	 * Query plans computed from the query and the data: one Index plan for every top-level AND
	 * filter on an indexed field with an optimizable operator, costed by the share of records it
	 * selects, and a TableScan plan noting the filters left out. Cheapest first.
	 */
	JsonObject explain() {
		int total = 0;
		synchronized (org) {
			for (Map<String, String> rec : org.records(def.name)) {
				total += deleted(rec) ? 0 : 1;
			}
		}
		int cardinality = run(false).size();
		List<JsonObject> plans = new ArrayList<JsonObject>();
		JsonArray scanNotes = new JsonArray();
		List<Cond> filters = new ArrayList<Cond>();
		if (null != where) {
			if ("AND".equals(where.op)) {
				filters.addAll(where.parts);
			} else {
				filters.add(where);
			}
		}
		for (Cond c : filters) {
			if (null == c.path) {
				continue;
			}
			if (!indexed(c.path)) {
				scanNotes.add(note("Not considering filter for optimization because unindexed", c.path));
			} else if (c.op.matches("!=|<>") || c.values.stream().anyMatch(Soql::isNull)
					|| ("LIKE".equals(c.op) && c.values.get(0).startsWith("'%"))) {
				scanNotes.add(note("Not considering filter for optimization because the operator is not optimizable", c.path));
			} else {
				Soql single = new Soql(org, "SELECT Id FROM " + def.name);
				single.where = c;
				int selected = single.run(false).size();
				// Costs come from fixed formulas over the selected share and the record count, not
				// from Salesforce's optimizer statistics.
				plans.add(plan("Index", c.path, selected, total, 0 == total ? 0 : selected / (0.1 * total), new JsonArray()));
			}
		}
		plans.add(plan("TableScan", null, cardinality, total, 0.65 + total / 1000.0, scanNotes));
		plans.sort(Comparator.comparingDouble(p -> p.get("relativeCost").getAsDouble()));
		JsonObject result = new JsonObject();
		JsonArray array = new JsonArray();
		plans.forEach(array::add);
		result.add("plans", array);
		result.addProperty("sourceQuery", text);
		return result;
	}
}
