package com.zalroro.sfdc.partner.metadata.ws;

import com.sforce.soap.metadata.RetrieveResult;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Reads the files of a retrieved zip package as text.
 */
public class RetrieveParser {

	/**
	 * Unzip the package of a retrieve result.
	 * @param result a finished retrieve result
	 * @return each file's UTF-8 text keyed by its path in the zip, e.g. "triggers/Name.trigger"
	 */
	@SneakyThrows
	public Map<String, String> extractFiles(RetrieveResult result) {
		Map<String, String> files = new TreeMap<String, String>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(result.getZipFile()), StandardCharsets.UTF_8)) {
			for (ZipEntry entry = in.getNextEntry(); null != entry; entry = in.getNextEntry()) {
				if (!entry.isDirectory()) {
					files.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
		}
		return files;
	}

	/**
	 * Parse the text of an XML file.
	 * @param text the XML text
	 * @return the DOM document
	 */
	@SneakyThrows
	public Document parseXml(String text) {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
	}
}
