/*
 * Converts format definitions between an XML form and a nested JSON form. convert unescapes
 * XML-escaped text and parses it with this object as the SAX handler, so startElement and
 * endElement build a tree of JSON objects on the savedElements stack. revertAndAddXMLLang goes the
 * other way: it parses JSON, rebuilds a DOM under a format root with the recursive revert, and
 * serializes it. The parser, builder and transformer are each created once per instance and
 * reused, and savedElements is instance state shared by every convert call.
 */
package com.ibm.bi.platform.moser.common.utils;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;
import com.ibm.json.java.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FormatConverter extends DefaultHandler{
	private static final String FORMAT = "format";
	private static final String XML_LANG = "xml:lang";
	private static final SAXParserFactory SAX_FACTORY = SAXParserFactory.newInstance();
	private static final DocumentBuilderFactory DB_FACTORY = DocumentBuilderFactory.newInstance();
	private static final TransformerFactory TRANSFORMER_FACTORY = TransformerFactory.newInstance();
	private static final HashSet<String> ELEMENTS = new HashSet<String>();
	static {
		ELEMENTS.add("formatGroup");
		ELEMENTS.add("format");
		ELEMENTS.add("stringFormat");
		ELEMENTS.add("dateFormat");
		ELEMENTS.add("timeFormat");
		ELEMENTS.add("dateTimeFormat");
		ELEMENTS.add("intervalFormat");
		ELEMENTS.add("numberFormat");
		ELEMENTS.add("currencyFormat");
		ELEMENTS.add("percentFormat");
	};
	
	private SAXParser saxParser = null;
	private DocumentBuilder documentBuilder = null;
	private Transformer transformer = null;
	
	/**
	 * Stack of open elements during a parse; the bottom entry is the root object that convert
	 * returns, and each deeper entry holds the attributes of the element open at that depth.
	 */
	private LinkedList<JSONObject> savedElements = new LinkedList<JSONObject>();
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The format wrapper gets no object of its own, so its children attach directly to the
		// enclosing object and its attributes are dropped.
		if (FORMAT.equals(qName))
			return;
		JSONObject aJFmt = new JSONObject();
		for (int i = 0; i < attributes.getLength(); i++) 
			aJFmt.put(attributes.getQName(i), attributes.getValue(i));
		if (!savedElements.isEmpty()) {
			JSONObject parent = savedElements.getLast();
			// Children are keyed by element name, so a later sibling with the same name replaces
			// the earlier one in the parent.
			parent.put(qName, aJFmt);
		}
		savedElements.addLast(aJFmt);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Mirrors the skip in startElement to keep the stack balanced; popping here would remove
		// the root object.
		if (FORMAT.equals(qName))
			return;
		savedElements.removeLast();
	}
	
	private synchronized SAXParser getSAXParser() {
		if (saxParser == null) {
			try {
				// format XML needs no external entities
				SAX_FACTORY.setFeature("http://xml.org/sax/features/external-general-entities", false);
				SAX_FACTORY.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				saxParser = SAX_FACTORY.newSAXParser();
			} catch (ParserConfigurationException | SAXException e) {
				throw new MoserException(e);
			}
		}
		return saxParser;
	}
	
	private synchronized DocumentBuilder getDocumentBuilder() {
		if (documentBuilder == null) {
			try {
				documentBuilder = DB_FACTORY.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				throw new MoserException(e);
			}
		}
		return documentBuilder;
	}
	
	private synchronized Transformer getTransformer() {
		if (transformer == null) {
			try {
				transformer = TRANSFORMER_FACTORY.newTransformer();
				// With no XML declaration, the returned string starts directly with the format
				// element.
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			} catch (TransformerConfigurationException e) {
				throw new MoserException(e);
			}
		}
		return transformer;
	}
	
	/**
	 * Text counts as escaped XML when it holds either entity; text with neither, such as plain
	 * JSON, is taken as already converted.
	 */
	protected boolean needsUnescape(String xmlText) {
		return xmlText.indexOf("&amp;") != -1 || xmlText.indexOf("&lt;") != -1;
	}
	
	public String convert(String xmlText) {	
		String decodedXml = xmlText; 
		// Only escaped input is parsed; anything else is returned unchanged. For example,
		// "&lt;format&gt;&lt;numberFormat decimalSize=&quot;2&quot;/&gt;&lt;/format&gt;" unescapes
		// to <format><numberFormat decimalSize="2"/></format>, the format element is skipped, and
		// the result is {"numberFormat":{"decimalSize":"2"}}.
		if (needsUnescape(xmlText)) {
			// Input escaped several times, for example "&amp;lt;", is decoded until no "&amp;" or
			// "&lt;" is left.
			do {
				decodedXml = StringEscapeUtils.unescapeXml(decodedXml);
			} while (needsUnescape(decodedXml));
			SAXParser parser = getSAXParser();
			parser.reset();
			// Clearing drops anything left by an earlier parse that failed partway, and the fresh
			// root receives all top-level elements.
			savedElements.clear();
			savedElements.addLast(new JSONObject());
			try {  	
				InputStream lstream = new ByteArrayInputStream(decodedXml.getBytes(StandardCharsets.UTF_8));
				parser.parse(lstream, this);
			} catch (IOException | SAXException e) {
				throw new MoserException(MoserError.GENERAL_ERROR, xmlText, e);
			}
			return savedElements.getLast().toString();
		}
		return xmlText;	
	}
	
	public String revert(String jsonText) {
		return revertAndAddXMLLang(jsonText, null);
	}

	public String revertAndAddXMLLang(String jsonText, String defaultLang) {
		// Backslash escapes are undone before parsing, so a JSON document that was itself escaped
		// as a string value can be read.
		String decodedJSON = StringEscapeUtils.unescapeJson(jsonText);
		JSONObject jsonObj;
		try {
			jsonObj = (JSONObject)JSONObject.parse(decodedJSON);
		} catch (IOException e) {
			throw new MoserException(MoserError.GENERAL_ERROR, jsonText, e);
		}
		DocumentBuilder builder = getDocumentBuilder();
		Document doc = builder.newDocument();
		Element format = doc.createElement(FORMAT);
		doc.appendChild(format);
		// For example, {"numberFormat":{"decimalSize":"2"}} with defaultLang "en" yields a format
		// element holding a numberFormat element with decimalSize="2" and xml:lang="en".
		revert(doc, jsonObj, format, defaultLang);
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		DOMSource domSource = new DOMSource(doc);
		Transformer autobots = getTransformer();
		try {
			autobots.transform(domSource, result);
		} catch (TransformerException e) {
			throw new MoserException(MoserError.GENERAL_ERROR, jsonText, e);
		}
		return writer.toString();
	}
	
	/**
	 * Walks the JSON entries and writes them into element: nested objects named in ELEMENTS become
	 * child elements filled recursively, other non-empty nested objects are filled into the
	 * current element, and every other value becomes an attribute through toString.
	 */
	@SuppressWarnings("unchecked")
	private static void revert(Document doc, JSONObject obj, Element element, String defaultLang) {
		for (Object e : obj.entrySet()) {
			Map.Entry<String, Object> entry = (Map.Entry<String, Object>)e;
			String name = entry.getKey();
			Object value = entry.getValue();
			if (value instanceof JSONObject) {
				JSONObject json = (JSONObject)value;
				Element ele = element;
				if (ELEMENTS.contains(name)) {
					ele = doc.createElement(name);
					element.appendChild(ele);
					if (needAddXMLLang(defaultLang, name, json)) 
						ele.setAttribute(XML_LANG, defaultLang);
				} else if (json.isEmpty())
					continue;
				revert(doc, (JSONObject)entry.getValue(), ele, defaultLang);
			} else {
				// An xml:lang value from the JSON is written only when a default language is
				// given; otherwise it is dropped.
				if (XML_LANG.equals(name) && !langDefined(defaultLang))
					continue;
				element.setAttribute(name, entry.getValue().toString());
			}
		}
	}

	private static boolean langDefined(String lang) {
		return lang != null && !lang.isEmpty();
	}

	@SuppressWarnings("rawtypes")
	private static boolean needAddXMLLang(String lang, String name, JSONObject json) {
		if (!langDefined(lang))
			return false;
		// The default language goes only on non-empty elements that lack their own xml:lang and
		// are neither formatGroup nor format, so an existing value is never overridden.
		if (json.isEmpty() || json.containsKey(XML_LANG) || name.equals("formatGroup") || name.equals(FORMAT) || !ELEMENTS.contains(name))
			return false;
		else 
			return true;
	}
}
