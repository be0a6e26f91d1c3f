/*
 * Defines the single method through which an adaptor supplies asset permissions.
 */
package com.ibm.smarts.system;

import com.ibm.smarts.core.api.IAssetPermissions;

public interface ISmartsAdaptor {
	IAssetPermissions getAssetPermissions();
}
