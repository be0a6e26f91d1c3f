package com.ibm.smarts.store.api.config;

/**
 * Configuration keys for the Elasticsearch store, each with a string default below for parsing.
 */
public class StorageProps {

	/**
	 * String: Elasticsearch cluster name
	 */
	public static final String KEY_ES_CLUSTER_NAME = "smarts.store.es.cluster";
	/**
	 * String: hosts of the ES servers
	 */
	public static final String KEY_ES_HOSTS = "smarts.store.es.hosts";
	/**
	 * Boolean: whether to connect to the cluster through an elasticsearch node client.
	 */
	public static final String KEY_ES_USE_NODE_CLIENT = "smarts.store.es.useNodeClient";
	/**
	 * Boolean: whether the transport client may sniff other data servers on the ES cluster
	 */
	public static final String KEY_ES_CLIENT_TRANSPORT_SNIFF = "smarts.store.es.clientTransportSniff";
	/**
	 * Boolean: enables multicast auto discovery of Elasticsearch nodes
	 */
	public static final String KEY_ES_MULTICAST_ENABLED = "smarts.store.es.multicast.enabled";
	/**
	 * hosts to use for unicast auto discovery of Elasticsearch nodes
	 */
	public static final String KEY_ES_UNICAST_HOSTS = "smarts.store.es.unicast.hosts";
	/**
	 * If present, override the data path of a node client
	 */
	public static final String KEY_ES_DATA_PATH = "smarts.store.es.data.path";

	/**
	 * Integer: flush every N bulk store items
	 */
	public static final String KEY_ES_STORE_BULK_FLUSH_ITEMS = "smarts.store.es.store.bulk.flush.items";
	/**
	 * Integer: max size in MB of a bulk store request
	 */
	public static final String KEY_ES_STORE_BULK_FLUSH_SIZE = "smarts.store.es.store.bulk.flush.size.mb";
	/**
	 * Integer: max concurrent outstanding requests for bulk store queries
	 */
	public static final String KEY_ES_STORE_BULK_CONCURRENT_REQUESTS = "smarts.store.es.store.bulk.concurrent";
	/**
	 * Integer: max time in seconds to wait before flushing a sparse bulk request
	 */
	public static final String KEY_ES_STORE_BULK_FLUSH_TIME_SECONDS = "smarts.store.es.store.bulk.flush.time.seconds";
	/**
	 * Integer: number of times to attempt re-submitting items that fail in a bulk request
	 */
	public static final String KEY_ES_STORE_BULK_RETRY_COUNT = "smarts.store.es.store.bulk.retry.count";
	

	//Default values
	public static final String DEFAULT_ES_CLUSTER_NAME = "elasticsearch";
	/**
	 * Used when KEY_ES_HOSTS is not set.
	 */
	public static final String DEFAULT_ES_HOSTS = "localhost";
	public static final String DEFAULT_ES_USE_NODE_CLIENT = "false";
	public static final String DEFAULT_CLIENT_TRANSPORT_SNIFF = "true";
	public static final String DEFAULT_MULTICAST_ENABLED = "true";
	/**
	 * This is the four-letter string "null", not a Java null reference.
	 */
	public static final String DEFAULT_UNICAST_ENABLED = "null";
	/**
	 * Items are flushed at 25000 items or 5 MB, whichever limit is reached first.
	 */
	public static final String DEFAULT_ES_STORE_BULK_FLUSH_ITEMS = "25000";
	/**
	 * The value is in megabytes, following the unit given in KEY_ES_STORE_BULK_FLUSH_SIZE.
	 */
	public static final String DEFAULT_ES_STORE_BULK_FLUSH_SIZE = "5";
	/**
	 * Up to 10 bulk requests may be outstanding at the same time.
	 */
	public static final String DEFAULT_ES_STORE_BULK_CONCURRENT_REQUEST = "10";
	/**
	 * A sparse bulk batch waits at most 1 second before it is flushed.
	 */
	public static final String DEFAULT_ES_STORE_BULK_FLUSH_TIME_SECONDS = "1";
	/**
	 * Failed bulk items are re-submitted up to 10 times.
	 */
	public static final String DEFAULT_ES_STORE_BULK_RETRY_COUNT = "10";

	
	
	
}
