/*
 * Reads an OpenSearch description with SAX and keeps the template of the last Url element whose
 * type contains "application/atom+xml"; getSearchTemplate returns null when none matched.
 */
package com.gartetor.bookstore.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OpenSearchHandler extends DefaultHandler {
	private String searchTemplate;
	private String currentType;
	private String currentTemplate;

	public OpenSearchHandler() {

	}

	public String getSearchTemplate() {
		return searchTemplate;
	}

	public void setSearchTemplate(String searchTemplate) {
		this.searchTemplate = searchTemplate;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// Attributes are captured here and checked in endElement; a later matching Url overwrites
		// an earlier template.
		if (localName.equals("Url")) {
			currentType = attributes.getValue("type");
			currentTemplate = attributes.getValue("template");
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("Url")) {
			if (currentType != null && currentTemplate != null) {
				if (currentType.contains("application/atom+xml")) {
					searchTemplate = currentTemplate;
				}
			}
		}
		// Cleared after every end tag so that a Url lacking either attribute cannot reuse values
		// from an earlier element.
		currentType = null;
		currentTemplate = null;
	}

	@Override
	public void characters(char[] ch, int in, int i) throws SAXException {
		super.characters(ch, in, i);
	}
}
