package com.renrazo.salesforce.util.dependency;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.sforce.soap.partner.DescribeSObjectResult;

/**
 * Restores a saved plan, replacing the plan's tree. Saved as
 * {@code <DependencyPlan object="Account"><Node object="Contact" field="AccountId"/></DependencyPlan>},
 * nodes nested under their parent node.
 */
public class DependencyPlanDeserializer {
	public void deserialize(DependencyPlan plan, String xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		plan.setRoot(read(root, new DependencyNode(describe(root), null)));
	}

	private DependencyNode read(Element element, DependencyNode node) {
		for (Node n = element.getFirstChild(); null != n; n = n.getNextSibling()) {
			if (n instanceof Element && "Node".equals(n.getNodeName())) {
				Element e = (Element) n;
				node.getChildren().add(read(e, new DependencyNode(describe(e), e.getAttribute("field"))));
			}
		}
		return node;
	}

	/**
	 * A saved plan keeps only the object's name.
	 */
	private DescribeSObjectResult describe(Element element) {
		DescribeSObjectResult object = new DescribeSObjectResult();
		object.setName(element.getAttribute("object"));
		return object;
	}
}
