package salesforce;

import com.sforce.ws.bind.TypeMapper;
import com.sforce.ws.bind.XMLizable;
import com.sforce.ws.parser.XmlInputStream;
import com.sforce.ws.parser.XmlOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.namespace.QName;

/**
 * Stand-in for Salesforce: the SOAP envelope handling shared by the partner and metadata APIs.
 * A request is read into the WSC-generated {op}_element class of the served API and the result
 * is written through its {op}Response_element, so the XML is what the client expects.
 */
abstract class SoapApi implements HttpHandler {
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String FAULT_NS = "urn:fault.partner.soap.sforce.com";
	final Org org;
	final String ns;
	private final String pkg;
	final TypeMapper mapper = new TypeMapper(null, null, false);

	/** A SOAP fault with its exception code, such as INVALID_LOGIN. */
	static class Fault extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Fault(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Writes one part of a response. */
	interface Writer {
		void write(XmlOutputStream out) throws IOException;
	}

	SoapApi(Org org, String ns, String pkg) {
		this.org = org;
		this.ns = ns;
		this.pkg = pkg;
	}

	/**
	 * Serves one operation.
	 *
	 * @return the value for the response element's result, or null for none
	 */
	abstract Object call(HttpExchange ex, String op, XMLizable request, Map<String, Object> headers) throws Exception;

	/** Writes the fault's detail element, if the API has one. */
	void writeDetail(XmlOutputStream out, Fault f) throws IOException {
	}

	/** Declares the API's own prefixes on the envelope. */
	void prefixes(XmlOutputStream out) throws IOException {
		out.setPrefix("m", ns);
	}

	/** A new instance of the API's generated class for an element, or null if there is none. */
	XMLizable element(String name) {
		try {
			return (XMLizable) Class.forName(pkg + "." + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "_element")
					.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			XmlInputStream in = new XmlInputStream();
			in.setInput(new ByteArrayInputStream(SalesforceStub.body(ex)), "UTF-8");
			Map<String, Object> headers = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
			in.nextTag();
			in.nextTag();
			if ("Header".equals(in.getName())) {
				while (XmlInputStream.START_TAG == in.peekTag()) {
					String name = in.getName();
					XMLizable header = element(name);
					if (null == header) {
						skip(in);
					} else {
						header.load(in, mapper);
						headers.put(name, header);
					}
				}
				in.nextTag();
				in.nextTag();
			}
			in.peekTag();
			String op = in.getName();
			XMLizable request = element(op);
			XMLizable response = element(op + "Response");
			if (null == request || null == response) {
				throw new Fault("INVALID_OPERATION", "The stand-in does not serve " + op);
			}
			request.load(in, mapper);
			Object result;
			try {
				result = call(ex, op, request, headers);
			} catch (Soql.SoqlException e) {
				throw new Fault(e.code, e.getMessage());
			}
			if (null != result) {
				for (Method m : response.getClass().getMethods()) {
					if ("setResult".equals(m.getName()) && m.getParameterTypes()[0].isInstance(result)) {
						m.invoke(response, result);
						break;
					}
				}
			}
			respond(ex, 200, out -> response.write(new QName(ns, op + "Response"), out, mapper));
		} catch (Fault f) {
			try {
				respond(ex, 500, out -> {
					out.writeStartTag(SOAP_NS, "Fault");
					out.writeStringElement("", "faultcode", "sf:" + f.code);
					out.writeStringElement("", "faultstring", f.code + ": " + f.getMessage());
					writeDetail(out, f);
					out.writeEndTag(SOAP_NS, "Fault");
				});
			} catch (IOException e) {
				SalesforceStub.fail(ex, e);
			}
		} catch (Throwable t) {
			SalesforceStub.fail(ex, t);
		}
	}

	private void skip(XmlInputStream in) throws Exception {
		in.nextTag();
		for (int depth = 1; depth > 0;) {
			int e = in.next();
			depth += XmlInputStream.START_TAG == e ? 1 : XmlInputStream.END_TAG == e ? -1 : 0;
		}
	}

	private void respond(HttpExchange ex, int status, Writer body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		XmlOutputStream out = new XmlOutputStream(bytes, false);
		out.startDocument();
		out.setPrefix("soapenv", SOAP_NS);
		out.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		out.setPrefix("xsd", "http://www.w3.org/2001/XMLSchema");
		out.setPrefix("sf", FAULT_NS);
		prefixes(out);
		out.writeStartTag(SOAP_NS, "Envelope");
		out.writeStartTag(SOAP_NS, "Body");
		body.write(out);
		out.writeEndTag(SOAP_NS, "Body");
		out.writeEndTag(SOAP_NS, "Envelope");
		out.endDocument();
		out.close();
		SalesforceStub.send(ex, status, "text/xml; charset=utf-8", bytes.toByteArray());
	}
}
