/*
 * Callbacks a CaRestClient invokes when it reports resource creation or deletion.
 */
package com.ibm.smarts.ca.core.rest.client;

public interface ICaResourceListener {

	void created(CaRestClient client, String id, String name, String type);

	void deleted(CaRestClient client, String id);
}
