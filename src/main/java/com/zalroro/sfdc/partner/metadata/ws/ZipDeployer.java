package com.zalroro.sfdc.partner.metadata.ws;

import com.sforce.soap.metadata.AsyncResult;
import com.sforce.soap.metadata.DeployMessage;
import com.sforce.soap.metadata.DeployOptions;
import com.sforce.soap.metadata.DeployResult;
import com.sforce.soap.metadata.MetadataConnection;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.SneakyThrows;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Builds a zip package of metadata files and deploys it. Polling and timeout follow the default
 * rule of MetadataRuleRegistry.
 */
public class ZipDeployer {
	private static final String NAMESPACE = "http://soap.sforce.com/2006/04/metadata";
	private final MetadataConnection connection;

	public ZipDeployer(MetadataConnection connection) {
		this.connection = connection;
	}

	/**
	 * Write the package manifest naming the records of one type.
	 * @param out the zip being built
	 * @param type the metadata type
	 * @param names the full names of the records
	 */
	public void writePackageManifest(ZipOutputStream out, String type, List<String> names) throws IOException {
		StringBuilder xml = new StringBuilder(IMetadataTool.ZIP_PREAMBLE);
		xml.append("\n<Package xmlns=\"").append(NAMESPACE).append("\">\n<types>\n");
		for (String name : names) {
			xml.append("<members>").append(StringEscapeUtils.escapeXml10(name)).append("</members>\n");
		}
		xml.append("<name>").append(type).append("</name>\n</types>\n<version>")
			.append(MetadataConnectionFactory.parseApiVersion(connection.getConfig().getServiceEndpoint()))
			.append("</version>\n</Package>\n");
		writeEntry(out, IMetadataTool.KEY_PACKAGE, xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Write a metadata file whose root element holds plain text elements, in name order as the
	 * metadata schema orders them.
	 * @param out the zip being built
	 * @param fileName the path of the file in the zip
	 * @param rootElement the metadata type, as the root element
	 * @param elements element names and their text, in pairs
	 */
	public void writeMetadataFile(ZipOutputStream out, String fileName, String rootElement, String... elements) throws IOException {
		StringBuilder xml = new StringBuilder(IMetadataTool.ZIP_PREAMBLE);
		xml.append("\n<").append(rootElement).append(" xmlns=\"").append(NAMESPACE).append("\">\n");
		Map<String, String> ordered = new TreeMap<String, String>();
		for (int i = 0; i + 1 < elements.length; i += 2) {
			ordered.put(elements[i], elements[i + 1]);
		}
		for (Map.Entry<String, String> element : ordered.entrySet()) {
			xml.append("<").append(element.getKey()).append(">").append(StringEscapeUtils.escapeXml10(element.getValue()))
				.append("</").append(element.getKey()).append(">\n");
		}
		xml.append("</").append(rootElement).append(">\n");
		writeEntry(out, fileName, xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	public void writeEntry(ZipOutputStream out, String fileName, byte[] content) throws IOException {
		out.putNextEntry(new ZipEntry(fileName));
		out.write(content);
		out.closeEntry();
	}

	/**
	 * Deploy a zip package and wait for it to finish.
	 * @param zip the bytes of the zip package
	 * @return the finished deploy result
	 */
	@SneakyThrows
	public DeployResult deploy(byte[] zip) {
		ReadMetadataParameters rule = MetadataRuleRegistry.getInstance().getDefaultRule();
		DeployOptions options = new DeployOptions();
		options.setSinglePackage(true);
		options.setRollbackOnError(true);
		AsyncResult async = connection.deploy(zip, options);
		long deadline = System.currentTimeMillis() + rule.getTimeoutSeconds() * 1000L;
		while (true) {
			DeployResult result = connection.checkDeployStatus(async.getId(), true);
			if (result.isDone()) {
				return result;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new MetadataException("Deploy did not finish within " + rule.getTimeoutSeconds() + " seconds");
			}
			Thread.sleep(rule.getPollingMs());
		}
	}

	/**
	 * Describe why a deploy failed: its error message and each component failure.
	 */
	public String formatErrors(DeployResult result) {
		StringBuilder errors = new StringBuilder("Deploy failed");
		if (null != result.getErrorMessage()) {
			errors.append(": ").append(result.getErrorMessage());
		}
		if (null != result.getDetails() && null != result.getDetails().getComponentFailures()) {
			for (DeployMessage failure : result.getDetails().getComponentFailures()) {
				errors.append("\n").append(failure.getFileName()).append(": ").append(failure.getProblem());
			}
		}
		return errors.toString();
	}
}
