package com.gartetor.bookstore.ui;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The SAX parser as Android gives it: Android's Expat reader processes namespaces by default (the
 * feed handlers read local names), the JVM's does not. Tests that parse feeds select this factory
 * with the javax.xml.parsers.SAXParserFactory property.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {

	/**
	 * The JDK's factory is named directly. The property selects this class, so a plain
	 * newInstance() would build this factory again instead of a parser factory.
	 */
	private final SAXParserFactory jvm = SAXParserFactory.newInstance(
			"com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl", null);

	public AndroidSaxParserFactory() {
		// Namespace processing on, as Android's Expat reader has it.
		jvm.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return jvm.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		// Features go to the inner factory, because the parsers come from it.
		jvm.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jvm.getFeature(name);
	}
}
