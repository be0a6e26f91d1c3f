/*
 * Typed accessors over a Properties map for provider settings such as catalog, schema, table,
 * table filters and connection spec. String settings go through getProperty and setProperty, while
 * sets, the boolean flag, nested Properties and the connection spec are stored as raw objects with
 * put and read back by casting. Some setters skip null so an existing value stays, while others
 * pass null straight through.
 */
package com.ibm.bi.platform.moser.common.provider;

import com.ibm.bi.platform.moser.common.utils.MoserConnectionSpec;

import java.util.Properties;
import java.util.Set;

public abstract class ProviderProperties extends Properties {

	private static final long serialVersionUID = -7588363126838830319L;

	private static final String CATALOG = "catalog";
	private static final String DATASOURCE = "dataSource";
	private static final String EXCLUDED_TABLES = "excludedTables";
	private static final String INCLUDED_TABLES = "includedTables";
	private static final String IMPORT_PF_KEYS = "importPrimaryForeignKeys";
	private static final String SCHEMA = "schema";
	private static final String TABLE = "table";
	private static final String CONNSPEC = "connSpec";
	private static final String PROPERTIES = "properties";

	/**
	 * One shared instance that getProperties returns whenever no properties were set, so it is the
	 * same object across all instances.
	 */
	private static final Properties EMPTY_PROPS = new Properties();

	public String getCatalog() {
		return getProperty(CATALOG);
	}

	public String getDataSource() {
		return getProperty(DATASOURCE);
	}

	@SuppressWarnings("unchecked")
	public Set<String> getExcludedTables() {
		// The cast is unchecked; returns null when no set was stored.
		return (Set<String>) get(EXCLUDED_TABLES);
	}
	
	// Defaults to true when not set
	public boolean getImportPrimaryForeignKeys() {
		return (Boolean) getOrDefault(IMPORT_PF_KEYS, Boolean.TRUE);
	}

	public String getSchema() {
		return getProperty(SCHEMA);
	}
	
	public String getTable() {
		return getProperty(TABLE);
	}
	
	public void setCatalog(String catalog) {
		// A null catalog is ignored, so any earlier value is kept.
		if (catalog != null) {
			setProperty(CATALOG, catalog);
		}
	}

	public void setDataSource(String dataSource) {
		// With no null check, a null dataSource makes the underlying Hashtable put throw
		// NullPointerException.
		setProperty(DATASOURCE, dataSource);
	}

	public void setExcludedTables(Set<String> excludedTables) {
		if (excludedTables != null) {
			put(EXCLUDED_TABLES, excludedTables);
		}
	}
	
	public void setImportPrimaryForeignKeys(boolean importPrimaryForeignKeys) {
		put(IMPORT_PF_KEYS, Boolean.valueOf(importPrimaryForeignKeys));
	}

	public void setSchema(String schema) {
		if (schema != null) {
			setProperty(SCHEMA, schema);
		}
	}

	public void setTable(String table) {
		setProperty(TABLE, table);
	}
	
	public Properties getProperties() {
		return (Properties) getOrDefault(PROPERTIES, EMPTY_PROPS);
	}

	public void setProperties(Properties props) {
		put(PROPERTIES, props);
	}

	public void setConnectionSpec(MoserConnectionSpec connSpec) {
		put(CONNSPEC, connSpec);
	}
	
	public MoserConnectionSpec getConnectionSpec() {
		// Returns null when no spec was set.
		return (MoserConnectionSpec) get(CONNSPEC);
	}

	@SuppressWarnings("unchecked")
	public Set<String> getIncludedTables() {
		return (Set<String>) get(INCLUDED_TABLES);
	}

	public void setIncludedTables(Set<String> includedTables) {
		if (includedTables != null) {
			put(INCLUDED_TABLES, includedTables);
		}
	}
	
}
