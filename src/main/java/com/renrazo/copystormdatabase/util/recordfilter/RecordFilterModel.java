package com.renrazo.copystormdatabase.util.recordfilter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Conditions a record must all meet. Saved as
 * {@code <RecordFilter><Condition field="Account.Name" operator="EQUALS" value="Acme"/></RecordFilter>},
 * the field a dot-separated path.
 */
public class RecordFilterModel {
	private List<FilterCondition> conditions = new ArrayList<FilterCondition>();

	public List<FilterCondition> getConditions() {
		return conditions;
	}

	public void add(FilterCondition condition) {
		conditions.add(condition);
	}

	public void add(RecordFilterModel model) {
		conditions.addAll(model.getConditions());
	}

	/**
	 * Adds the conditions of the saved text; blank text has none.
	 */
	public void load(String text) throws Exception {
		if (StringUtils.isBlank(text)) {
			return;
		}
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(text))).getElementsByTagName("Condition");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			add(new FilterCondition(Arrays.asList(e.getAttribute("field").split("\\.")),
					FilterOperator.valueOf(e.getAttribute("operator")), e.getAttribute("value")));
		}
	}
}
