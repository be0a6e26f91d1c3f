/*
 * Looks up data sources through REST clients taken from a client manager that the constructor
 * builds from the request context. Module listings come from the moser client, and lookups by id
 * come from the content client.
 */
package com.ibm.smarts.ca.core.impl.store;

import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.ca.core.impl.content.CaContentRestClient;
import com.ibm.smarts.ca.core.impl.content.CaMoserRestClient;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.common.content.ContentObject;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.config.StoreConfig;
import com.ibm.smarts.store.api.provider.IDataSourceStore;

import java.util.List;

public class SmartsCaDataSourceStore implements IDataSourceStore {
	
	CaMoserRestClient moserClient = null;
	CaContentRestClient cmClient = null;
	
	public SmartsCaDataSourceStore(StoreConfig storeConfig, RequestContext rc, String downloadRootLocation) {
		// The manager comes from the ObjectCreator stored under the client manager request
		// attribute; both clients are kept for the life of this store.
		SmartsCaClientManager cm = (SmartsCaClientManager) ((ObjectCreator) rc.getRequestAttribute("com.ibm.smarts.rest.clientManager")).create(rc);
		this.moserClient = cm.getMoserClient();
		this.cmClient = cm.getContentClient();
	}

	//returns the modules when major type is "module", otherwise null
	@Override
	public List<ContentObject> getDataSources(String majorType) {
		List<ContentObject> objects = null;
		// The constant-first equals means a null majorType returns null instead of throwing.
		if("module".equals(majorType)) {
			objects = moserClient.getModules();
		}
		return objects;
	}

	@Override
	public SmartsModule getById(String id) {
		return cmClient.getObjectSmartsModule(id);
	}
	
	@Override
    public ContentObject getObjectBaseModule(String id, String... propertyFilter) {
	    return cmClient.getObjectBaseModule(id, propertyFilter);
	}
}
