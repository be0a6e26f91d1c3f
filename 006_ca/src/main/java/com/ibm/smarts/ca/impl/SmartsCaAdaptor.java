/*
 * Supplies the adaptor; its asset-permissions lookup returns null.
 */
package com.ibm.smarts.ca.impl;

import com.ibm.smarts.core.api.IAssetPermissions;
import com.ibm.smarts.system.ISmartsAdaptor;

public class SmartsCaAdaptor implements ISmartsAdaptor {
	
	public IAssetPermissions getAssetPermissions() {
		return null;
	}

}
