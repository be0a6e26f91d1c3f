/*
 * Provides the simplest adaptor: it keeps no state and returns a new AlwaysAllowedPermissions
 * object on every call to getAssetPermissions.
 */
package com.ibm.smarts.system;

import com.ibm.smarts.core.api.AlwaysAllowedPermissions;
import com.ibm.smarts.core.api.IAssetPermissions;

public class SimpleSmartsAdaptor implements ISmartsAdaptor {

	public SimpleSmartsAdaptor() {
		super();
	}

	@Override
	public IAssetPermissions getAssetPermissions() {
		return new AlwaysAllowedPermissions();
	}
}
