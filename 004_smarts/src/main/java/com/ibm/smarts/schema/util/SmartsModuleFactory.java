/*
 * Creates schema objects through one shared ObjectFactory. Each new SmartsModule gets version 1.2,
 * and datasets are returned just as the factory makes them.
 */
package com.ibm.smarts.schema.util;

import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.ObjectFactory;
import com.ibm.smarts.schema.SmartsModule;

public class SmartsModuleFactory {

	private static ObjectFactory objectFactory = new ObjectFactory();
	
	private SmartsModuleFactory() {
		
	}
	
	
	public static SmartsModule createSmartsModule() {
		SmartsModule smartsModule = objectFactory.createSmartsModule();
		smartsModule.setVersion("1.2");
		return smartsModule;
	}
	
	public static DatasetInfo createDataset() {
		return objectFactory.createDatasetInfo();
	}

}
