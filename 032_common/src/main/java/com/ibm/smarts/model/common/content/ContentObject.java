package com.ibm.smarts.model.common.content;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentObject {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ContentObject.class);
	
	public final String id;
	public final String type;
	public final String defaultName;
	public final Long version;
	
	private Map<String, String> fields = new HashMap<String, String>();

	public ContentObject(String id, String type, String defaultName, Long version) {
		this.id = id;
		this.type = type;
		this.defaultName = defaultName;
		this.version = version;
	}

	/**
	 * add field to the content object
	 * 
	 * @param name
	 * @param value
	 */
	public void addField(String name, String value) {
		// A second value for the same name replaces the first; null names and values are accepted
		// by the HashMap.
		fields.put(name, value);
	}

	public Map<String, String> getFields() {
		// The live map is returned, so callers that change it change this object's fields.
		return fields;
	}
	
	/**
	 * get the field value directly without any conversion
	 * 
	 * @param fieldName
	 * @return
	 */
	public String getField(String fieldName) {
		return getFields().get(fieldName);
	}
	
	/**
	 * create a decoded input stream for the field if possible
	 * @param fieldName
	 * @return
	 */
	public InputStream getDecodedInputStream(String fieldName) {
		String value = getFields().get(fieldName);
		InputStream releaseInfo = null;
		try {
		   // A missing field gives a null value, which the codec turns into a null stream.
		   releaseInfo = ModuleCodec.getDecodedInputStream(value);
		}catch(UnsupportedEncodingException e) {
			LOGGER.error("failed to create input stream for " + fieldName, e);
		}
		return releaseInfo;
	}
}
