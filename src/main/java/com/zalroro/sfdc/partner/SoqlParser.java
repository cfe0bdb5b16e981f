package com.zalroro.sfdc.partner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the column headers of a SELECT statement from its text.
 */
public class SoqlParser {
	private static final Pattern fromPattern = Pattern.compile("\\bfrom\\b", Pattern.CASE_INSENSITIVE);
	/**
	 * Functions whose column keeps the name of the field they wrap. Other functions are
	 * aggregates, named expr0, expr1, ... unless they carry an alias.
	 */
	private static final List<String> fieldFunctions = Arrays.asList("tolabel", "format", "convertcurrency");

	/**
	 * Returns the columns of the select list in order: field names with their relationship paths,
	 * aliases where given, and the relationship name of a subquery.
	 */
	public List<String> getColumnNames(String soql) {
		String text = soql.trim();
		boolean[] top = topLevel(text);
		Matcher from = fromPattern.matcher(text);
		int end = text.length();
		while (from.find()) {
			if (top[from.start()]) {
				end = from.start();
				break;
			}
		}
		// Skips the SELECT keyword.
		String selectList = text.substring(6, end);
		List<String> result = new ArrayList<String>();
		int exprCount = 0;
		for (String item : split(selectList, ',')) {
			item = item.trim();
			List<String> words = split(item, ' ');
			words.removeIf(StringUtils::isBlank);
			String expression = words.get(0).trim();
			if (item.startsWith("(")) {
				// A subquery is named by the relationship it reads FROM.
				String[] tokens = StringUtils.split(item.substring(1, item.length() - 1));
				for (int i = 0; i < tokens.length - 1; ++i) {
					if ("from".equalsIgnoreCase(tokens[i])) {
						result.add(tokens[i + 1]);
						break;
					}
				}
			} else if (words.size() > 1) {
				result.add(words.get(words.size() - 1).trim());
			} else if (expression.contains("(")) {
				String function = expression.substring(0, expression.indexOf('(')).trim();
				if (fieldFunctions.contains(function.toLowerCase())) {
					result.add(expression.substring(expression.indexOf('(') + 1, expression.lastIndexOf(')')).trim());
				} else {
					result.add("expr" + exprCount++);
				}
			} else {
				result.add(expression);
			}
		}
		return result;
	}

	/**
	 * Marks each character that lies outside parentheses and quoted strings.
	 */
	private boolean[] topLevel(String text) {
		boolean[] top = new boolean[text.length()];
		int depth = 0;
		boolean quoted = false;
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			if (quoted) {
				if ('\\' == c) {
					++i;
				} else if ('\'' == c) {
					quoted = false;
				}
			} else if ('\'' == c) {
				quoted = true;
			} else if ('(' == c) {
				++depth;
			} else if (')' == c) {
				--depth;
			} else {
				top[i] = (0 == depth);
			}
		}
		return top;
	}

	/**
	 * Splits text at each separator (a space also matches any whitespace) outside parentheses and
	 * quotes.
	 */
	private List<String> split(String text, char separator) {
		boolean[] top = topLevel(text);
		List<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			if (top[i] && (c == separator || (' ' == separator && Character.isWhitespace(c)))) {
				parts.add(text.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(text.substring(start));
		return parts;
	}
}
