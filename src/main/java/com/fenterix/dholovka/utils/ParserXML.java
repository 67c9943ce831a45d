/*
 * Flattens an XML document into XmlElement records, each holding the names of up to three nested
 * elements and a text value. parseXml resets the shared static state and then lets a SAX parser
 * drive a new handler. startElement files each tag name under its depth, endElement steps the
 * depth back, and characters decides which name sets are stored, along with their text. All of
 * this state is static, so two parses at once would mix.
 */
package com.fenterix.dholovka.utils;

import java.util.ArrayList;
import java.util.List;

public class ParserXML extends org.xml.sax.helpers.DefaultHandler {
	private static final boolean PRINT = false;
	private static final int INDENT = 5;
	private static String attList = "";
	/**
	 * Current nesting depth, which is also the name slot the next startElement writes.
	 */
	private static byte depthCounter = 0;
	/**
	 * Static, so all instances share this list; parseXml starts each parse with a new list, so
	 * a list returned earlier keeps its document's elements.
	 */
	private static List<XmlElement> elements = new ArrayList<XmlElement>();
	/**
	 * elm is the record being filled; lastElm is the last stored record, and its third name blocks
	 * repeats.
	 */
	private static XmlElement elm, lastElm;
	private static int counter = 0;

	/**
	 * Spusteni procedury pro spracovani XML dokumentu.
	 * 
	 * @param uri
	 *            nazev souboru v rozpoznatelne syntaxi
	 * @return pole prectenych elementu
	 */
	public List<XmlElement> parseXml(final String uri) throws Exception {
		// Sets a JVM-wide property, so every later factory lookup picks Xerces; if Xerces is not
		// on the classpath, newInstance throws FactoryConfigurationError.
		System.setProperty("javax.xml.parsers.SAXParserFactory", "org.apache.xerces.jaxp.SAXParserFactoryImpl");
		elements = new ArrayList<XmlElement>();
		// A parse that threw leaves its depth and names behind; without this reset they would
		// shift the next document's slots.
		elm = lastElm = null;
		depthCounter = 0;
		try {
			javax.xml.parsers.SAXParserFactory parserFactory = javax.xml.parsers.SAXParserFactory.newInstance();
			parserFactory.setValidating(false);
			parserFactory.setNamespaceAware(false);
			// externi entity a externi DTD se nenacitaji
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The new handler writes to the same static fields, so the elements list fills with
			// its records.
			ParserXML handler = new ParserXML();
			javax.xml.parsers.SAXParser parser = parserFactory.newSAXParser();
			parser.parse(uri, handler);
		} catch (java.io.IOException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (org.xml.sax.SAXException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (javax.xml.parsers.ParserConfigurationException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (javax.xml.parsers.FactoryConfigurationError ex) {
			ex.printStackTrace();
			throw ex;
		}
		return elements;
	}

	private int idx = 0;

	public void characters(final char[] ch, final int start, final int length) throws org.xml.sax.SAXException {
		String s = new String(ch, start, length);
		if (s.startsWith("\n")) { // je to konec radku
			boolean uloz = true;
			// The record is stored only when all three name slots are filled, that is, three
			// levels deep.
			for (int i = 0; i < XmlElement.ELEMENTS; i++) { // zjisteni zda se
															// jedna o
															// NamedNodeMap
				if (elm.getElm(i) == null || elm.getElm(i).equalsIgnoreCase("")) {
					uloz = false;
					break;
				}
			}
			if (uloz) {
				// A record whose third name matches the previous one, ignoring case, is skipped.
				if (lastElm != null && lastElm.getElm(2).equalsIgnoreCase(elm.getElm(2)))
					uloz = false;
			}
			if (uloz) {
				elm.setValue("");
				elements.add(elm);
				counter++;
				lastElm = elm;
				// The list keeps the stored object, so later names must go into a copy.
				elm = new XmlElement(elm);
			}
			return;
		}
		// Other text is stored unless its third name equals lastElm's. For example,
		// <a><b><c>x</c><c>y</c></b></a> stores one record a, b, c with value x; y is dropped.
		if (lastElm == null || !lastElm.getElm(2).equalsIgnoreCase(elm.getElm(2))) { // jen
																						// single
																						// Properties
			elm.setValue(s);
			elements.add(elm);
			counter++;
			lastElm = elm;
		}
		elm = new XmlElement(elm);
	}

	public void endDocument() throws org.xml.sax.SAXException {
		idx -= INDENT;
	}

	public void endElement(final String uri, final String localName, final String qName)
			throws org.xml.sax.SAXException {
		attList = "";
		idx -= INDENT;
		// Deeper slots keep their old names; a later sibling start overwrites only its own slot.
		depthCounter--;
	}

	public void startDocument() throws org.xml.sax.SAXException {
		idx += INDENT;
	}

	public void startElement(final String uri, final String localName, final String qName,
			final org.xml.sax.Attributes attributes) throws org.xml.sax.SAXException {
		idx += INDENT;
		// Only the first element creates a record; later ones reuse the copy and keep its outer
		// names.
		if (elm == null) {
			elm = new XmlElement();
		}
		// Depth must stay below 3; a fourth nesting level indexes past XmlElement's three slots
		// and throws.
		elm.setElm(qName, depthCounter);
		depthCounter++;
		if (attributes.getLength() > 0) { // k danemu elementu jsou atributy
			idx += INDENT;
			for (int i = 0; i < attributes.getLength(); i++) {
				attList += attributes.getQName(i) + " = " + attributes.getValue(i);
				if (i < attributes.getLength() - 1)
					attList += ", ";
			}
			idx -= INDENT;
		}
	}

	private String getIndent() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < idx; i++)
			sb.append(" ");
		return sb.toString();
	}

	/**
	 * Returns the list from the latest parseXml call, shared by all instances.
	 */
	public List<XmlElement> getElements() {
		return elements;
	}
}
