/*
 * Declares one execute operation with the same parameters as DataQueryLib.execute, returning a
 * RectangleOfData.
 */
package com.ibm.smarts.db.query.util;

import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;

/**
 * Interface for Database query execute
 *
 */
public interface IDBQueryUtil {

	public RectangleOfData execute(SmartsCaClientManager clientManager, String moduleId, String ds,
			QueryParameters params);
}
