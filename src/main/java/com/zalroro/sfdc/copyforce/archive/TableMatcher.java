/*
 * Decides whether a table name falls under a rule and carries that rule's retention days.
 * setTables sorts each specification into either an exact name or a regular expression, both
 * compared case-insensitively. matches2 checks the exact names before trying the patterns.
 */
package com.zalroro.sfdc.copyforce.archive;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TableMatcher {
	private static Log log = LogFactory.getLog(TableMatcher.class);
	private Integer retentionDays = null;
	private Set<String> exactNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
	private Map<String, Pattern> patterns = new TreeMap<String, Pattern>(String.CASE_INSENSITIVE_ORDER);
	
	/**
	 * The pattern in which a name has to adhere to in order to consider it a table (or object)
	 * name instead of a regular expression. For example, 'Task' and 'Sales_Order__c' would match 
	 * this pattern. '.*' and 'Sales_Ordr__c$' will not match.
	 */
	private static Pattern apiNamePattern = Pattern.compile("[A-Z]{1}(\\w|_)*", Pattern.CASE_INSENSITIVE);
	
	public TableMatcher() {		
	}
	
	public TableMatcher(Integer retentionDays, Collection<String> names) {
		this();
		this.retentionDays = retentionDays;
		setTables(names);
	}
	
	/**
	 * Replaces rather than adds: both collections are cleared first, and blank entries are
	 * ignored.
	 */
	public void setTables(Collection<String> specifications) {
		exactNames.clear();
		patterns.clear();
		for (String name: specifications) {
			if (StringUtils.isBlank(name)) {
				continue;
			}
			
			if (apiNamePattern.matcher(name).matches()) {
				exactNames.add(name);
			} else {
				// A specification that fails the name pattern is compiled as a regex; one that
				// does not compile is logged and dropped, so it never matches.
				try {
					Pattern p = Pattern.compile(name, Pattern.CASE_INSENSITIVE); // Throws PatternSyntaxException if bad regex
					patterns.put(name, p);
				} catch (Exception ex) {
					log.warn("Unparsable regular expression '" + name + "'. It will be ignored", ex);
				}
			}
		}
	}
	
	public Collection<String> getAllNames() {
		TreeSet<String> sorted = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		sorted.addAll(exactNames);
		sorted.addAll(patterns.keySet());
		// Exact names and pattern texts are merged into one case-insensitive sorted set, so "task"
		// and "Task" appear only once.
		return sorted;
	}
	
	public Collection<String> getPatternNames() {
		TreeSet<String> sorted = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		sorted.addAll(patterns.keySet());		
		return sorted;
	}
	
	public boolean matches2(String name) {
		if (StringUtils.isBlank(name)) {
			return false;
		}
		
		// The exact lookup ignores case, e.g. "TASK" matches the specification "Task".
		if (exactNames.contains(name)) {
			return true;
		}
		
		for(Pattern p: patterns.values()) {
			// matches() needs the whole name to fit the pattern, so "Acc.*" matches "ACCOUNT" but
			// "Acc.?" does not match "Account".
			if (p.matcher(name).matches()) {
				return true;
			}
		}
		
		return false;
	}

	public Integer getRetentionDays() {
		return retentionDays;
	}

	public void setRetentionDays(Integer retentionDays) {
		this.retentionDays = retentionDays;
	}
}
