/*
 * Holds a data source name, a connection and a signon string, plus optional vendor settings, read
 * from a JSON connection spec or given directly, and writes them back as JSON. Only one connection
 * is kept, so toJSON writes a connections array with at most one entry.
 */
package com.ibm.bi.platform.moser.common.utils;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MoserConnectionSpec
{
	String connection = null;
	String signon = null;
	private static final String CONNECTIONS_STR = "connections";
	private static final String DATASOURCE_STR = "datasource";
	private static final String CONNECTION_STR = "connection";
	private static final String SIGNON_STR = "signon";
	public static final String VENDOR_STR = "vendor";
	
	private String datasource = null;
	/**
	 * Sorted map of string-valued vendor settings; stays null until addVendor receives a non-null
	 * object.
	 */
	protected Map<String, String> vendor = null;
	
	public MoserConnectionSpec(String ds, String connectionSpec)
	{
		datasource = ds;
		if (connectionSpec != null) {
			try {
				@SuppressWarnings({ "unchecked" })
				JSONObject jConnSpec = (JSONObject)JSONObject.parse(connectionSpec);
				if (jConnSpec != null) {
					JSONArray connections = (JSONArray)jConnSpec.get(CONNECTIONS_STR);
					if (connections != null) {
						for (Object o : connections) {
							JSONObject aConnection = (JSONObject)o;
							// A null ds takes the first entry; otherwise the first entry whose
							// datasource equals ds is used. When none matches, connection and
							// signon stay null and datasource keeps ds.
							if (ds == null || ds.equals(aConnection.get(DATASOURCE_STR))) {
								connection = (String)aConnection.get(CONNECTION_STR);
								signon = (String)aConnection.get(SIGNON_STR);
								datasource = (String)aConnection.get(DATASOURCE_STR);
								break;
							}
						}
					}
					else {
						// Without a connections array the fields are read from the top level, and
						// datasource is replaced even when that key is absent.
						connection = (String)jConnSpec.get(CONNECTION_STR);
						signon = (String)jConnSpec.get(SIGNON_STR);
						datasource = (String)jConnSpec.get(DATASOURCE_STR);
					}
					JSONObject jVendor = (JSONObject)jConnSpec.get(VENDOR_STR);
					addVendor(jVendor);
				}
			} catch (IOException e) {
				throw new MoserException(e);
			}
		}
	}
	
	public MoserConnectionSpec(String ds, String c, String s)
	{
		datasource = ds;
		this.connection = c;
		this.signon = s;		
	}
	
	public String getConnection() { return connection; }
	public String getSignon() { return signon; }
	
	@SuppressWarnings("unchecked")
	public JSONObject toJSON()
	{
		JSONObject ret = new JSONObject();
		// With neither connection nor signon set, the result is an empty object and vendor
		// settings are not written.
		if (connection == null && signon == null)
			return ret;
		JSONArray connections = new JSONArray();
		ret.put(CONNECTIONS_STR, connections);
		JSONObject aConnection = new JSONObject();
		connections.add(aConnection);
		if (datasource != null)
			aConnection.put(DATASOURCE_STR, datasource);
		if (connection != null)
			aConnection.put(CONNECTION_STR, connection);
		if (signon != null)
			aConnection.put(SIGNON_STR, signon);
		
		if (vendor != null) {
			JSONObject ven = new JSONObject();
			for (Map.Entry<String, String> entry : vendor.entrySet()) {
				ven.put(entry.getKey(), entry.getValue());
			}
			ret.put(VENDOR_STR, ven);
		}
		return ret;
	}
	
	public String toString() 
	{
		return toJSON().toString();
	}

	public Map<String, String> getVendor() {
		return vendor;
	}
	
	public void addVendor(JSONObject ven) {
		if (ven == null)
			return;
		// Each call replaces the previous vendor map, and non-string values are skipped.
		vendor = new TreeMap<String, String>();
		Set<String> keys = ven.keySet();
		for (String k : keys) {
			Object value = ven.get(k);
			if (value instanceof String) {
				vendor.put(k, (String)value);
			}
		}
	}
}
