package com.ibm.bi.platform.moser.common.provider.metadata;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.provider.ProviderProperties;

import java.util.List;
import java.util.Map;

/**
 * Errors are added to the caller's exceptions list instead of being thrown, so a call can return
 * partial results while problems are reported separately.
 */
public interface IMetadataProvider {
	/**
	 * Returns hierarchically ordered catalogs and schemas.
	 * 
	 * @param props Properties.
	 * @param exceptions List of exceptions.
	 * @return Ordered and filtered catalogs and schemas.
	 */
	public Map<String, List<String>> getCatalogsAndSchemas(ProviderProperties props, List<Exception> exceptions);
	
	/**
	 * Returns tables.
	 * 
	 * @param props Properties.
	 * @param exceptions List of exceptions.
	 * @param cmsg Context messages.
	 * @return Ordered and filtered tables.
	 */
	public List<String> getTables(ProviderProperties props, List<Exception> exceptions, Map<String, Object> cmsg);

	/**
	 * Returns physical metadata.
	 * 
	 * @param props Properties.
	 * @param exceptions List of exceptions.
	 * @param cmsg Context messages.
	 * @return Physical metadata.
	 */
	public Module getPhysicalModule(ProviderProperties props, List<Exception> exceptions, Map<String, Object> cmsg);

}
