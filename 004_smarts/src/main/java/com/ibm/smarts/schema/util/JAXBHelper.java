/*
 * Converts schema objects to and from JSON with Jackson, and to and from XML with JAXB. Two shared
 * ObjectMappers, configured once in the static block, do most of the JSON work; only the second
 * also reads JAXB annotations, and both ignore unknown properties when reading. Each reader that
 * returns a single object passes it to SmartsModuleUtil.migrate when it is a SmartsModule. The
 * list reader migrates the whole list when its first element is one.
 */
package com.ibm.smarts.schema.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;
import com.ibm.smarts.schema.SmartsModule;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;

public class JAXBHelper {
	/**
	 * Keyed by package name, so every class in one package shares a JAXBContext; ConcurrentHashMap
	 * allows access from several threads without external locking.
	 */
	private static final ConcurrentHashMap<String, JAXBContext> CACHE = new ConcurrentHashMap<>();
	
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final ObjectMapper JAXBANNOTATION_MAPPER = new ObjectMapper();
	
	static {

		// Only the last inclusion call takes effect. NON_EMPTY also covers nulls, so null values,
		// empty strings and empty collections or maps are left out when writing.
		MAPPER.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		MAPPER.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);

		// Unknown JSON fields are skipped instead of failing the read.
		MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		
		
		JAXBANNOTATION_MAPPER.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		JAXBANNOTATION_MAPPER.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
		JAXBANNOTATION_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// With this module, JAXB annotations on the classes are read as well as Jackson's own.
		JAXBANNOTATION_MAPPER.registerModule(new JaxbAnnotationModule());
	}
	
	public static <T> String marshalToJSON(T obj) throws IOException {
		return marshalToJSON(obj, false);
	}

	public static <T> String marshalToJSON(T obj, boolean pretty) throws IOException {
		if (pretty) {
			return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(obj);
		} else {
			return MAPPER.writeValueAsString(obj);
		}
	}
	
	public static <T> String marshalJaxbAnnotatedObjectToJSON(T obj, boolean pretty) throws IOException {
		if (pretty) {
			return JAXBANNOTATION_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(obj);
		} else {
			return JAXBANNOTATION_MAPPER.writeValueAsString(obj);
		}
	}
	

	/**
	 * Marshals an object to JSON including null values.
	 */
	public static <T> String marshalAllToJSON(T obj, boolean pretty) throws IOException {
		// Uses a new mapper on each call rather than MAPPER, so the NON_EMPTY setting does not
		// apply and null or empty values appear in the output.
		ObjectMapper map = new ObjectMapper();
		map.setSerializationInclusion(JsonInclude.Include.ALWAYS);

		if (pretty) {
			return map.writerWithDefaultPrettyPrinter().writeValueAsString(obj);
		} else {
			return map.writeValueAsString(obj);
		}
	}
	
	/**
	 * Marshals an object to JSON including null values and writes it to the given file.
	 */
	public static <T> void marshalAllToJSON(T obj, String fileName, boolean pretty) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		mapper.setSerializationInclusion(JsonInclude.Include.ALWAYS);

		if (pretty) {
			mapper.writerWithDefaultPrettyPrinter().writeValue(new File(fileName), obj);
		} else {
			mapper.writeValue(new File(fileName), obj);
		}
	}
	
	public static <T> T unmarshalFromJSON(Class<T> clazz, String jsonSource) throws IOException {
		T obj = MAPPER.readValue(jsonSource, clazz);
		// Callers therefore receive the SmartsModule after SmartsModuleUtil.migrate has run on it.
		if (obj instanceof SmartsModule) {
			SmartsModuleUtil.migrate((SmartsModule) obj);
		}
		return obj;
	}
	
	public static <T> T unmarshalJaxbAnnotatedObjectFromJSON(Class<T> clazz, String jsonSource) throws IOException {
		T obj = JAXBANNOTATION_MAPPER.readValue(jsonSource, clazz);
		if (obj instanceof SmartsModule) {
			SmartsModuleUtil.migrate((SmartsModule) obj);
		}
		return obj;
	}
	
	public static <T> T unmarshalFromJSON(Class<T> clazz, InputStream jsonSource) throws IOException {
		T obj = MAPPER.readValue(jsonSource, clazz);
		if (obj instanceof SmartsModule) {
			SmartsModuleUtil.migrate((SmartsModule) obj);
		}
		return obj;
	}
	
	public static <T> List<T> unmarshalListFromJSON(Class<T> clazz, String jsonSource) throws IOException {
		// Builds an ArrayList type with clazz as its element type so Jackson knows the element
		// class despite erasure; otherwise elements would come back as maps.
		final CollectionType ct = MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, clazz);
		

		List<T> objects = MAPPER.readValue(jsonSource, ct);
		
		// Only the first element's type decides whether the whole list is migrated as a raw
		// Collection. The isEmpty check keeps get(0) from running on an empty list, which is
		// returned unchanged.
		if (!objects.isEmpty() && objects.get(0) instanceof SmartsModule) {
			SmartsModuleUtil.migrate((Collection) objects);
		}
		
		return objects;
	}

	
	@SuppressWarnings("unchecked")
	public static <T> T unmarshalFromXML(Class<T> clazz, InputStream xmlSource) throws JAXBException {
		// The context is built from the class's package, so that package must provide JAXB context
		// information such as an ObjectFactory. The cast is unchecked, so a root element of
		// another type fails only where the caller uses the result.
		T obj = (T) getJAXBContext(clazz.getPackage().getName()).createUnmarshaller().unmarshal(xmlSource);

		if (obj instanceof SmartsModule) {
			SmartsModuleUtil.migrate((SmartsModule) obj);
		}

		return obj;
	}
	
	public static <T> void marshalToXML(Class<T> clazz, T obj, OutputStream os) throws JAXBException {
		getJAXBContext(clazz.getPackage().getName()).createMarshaller().marshal(obj, os);
	}
	
	public static <T> JsonNode toJsonNode(T obj) {
		return MAPPER.valueToTree(obj);
	}
	
	/**
	 * BivariateStatisticDeserializer uses this to turn each statistics element into a Statistic
	 * with MAPPER's settings.
	 */
	public static <T> T parseJson(Class<T> klass, JsonNode jn) throws IOException {
		T obj = MAPPER.treeToValue(jn , klass);
		if (obj instanceof SmartsModule) {
			SmartsModuleUtil.migrate((SmartsModule) obj);
		}
		return obj;
	}
	
	public static JsonNode toJsonNode(String json) throws IOException {
		return MAPPER.readTree(json);
	}
	
	/**
	 * Each package's context is built on first use, and later marshal and unmarshal calls for
	 * classes in that package reuse it.
	 */
	private static JAXBContext getJAXBContext(String packageName) throws JAXBException {
		JAXBContext jc = CACHE.get(packageName);
		if (null == jc) {
			jc = JAXBContext.newInstance(packageName);
			// put the context in cache. It is ok if it is replaced by others, results should be the same
			CACHE.put(packageName, jc); 
		}
		return jc;
	}
	
	public static <T> void marshalToJSON(T obj, OutputStream jsonOut) throws IOException {
		marshalToJSON(obj, jsonOut, false);
		
	}

	public static <T> void marshalToJSON(T obj, OutputStream jsonOut, boolean pretty) throws IOException {
		if (pretty) {
			MAPPER.writerWithDefaultPrettyPrinter().writeValue(jsonOut, obj);
		} else {
			MAPPER.writeValue(jsonOut, obj);
		}
		
	}
	
	public static boolean isEquivalentJSONString(String json1, String json2) throws IOException {
		// Null, empty or whitespace-only input throws IllegalArgumentException instead of being
		// compared.
		if(json1 == null || json2 == null || StringUtils.isBlank(json1) || StringUtils.isBlank(json2)) {
			throw new IllegalArgumentException("Input cannot be null or blank");
		}
		JsonNode t1 = MAPPER.readTree(json1);
		JsonNode t2 = MAPPER.readTree(json2);
		// Tree equality ignores whitespace and the order of object fields, but not array order or
		// numeric type. So {"a":1,"b":2} equals {"b":2,"a":1}, while [1,2] differs from [2,1] and
		// 1 differs from 1.0.
		return t1.equals(t2);
	}
	
}
