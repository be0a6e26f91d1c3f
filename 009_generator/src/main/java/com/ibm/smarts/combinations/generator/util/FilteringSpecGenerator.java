package com.ibm.smarts.combinations.generator.util;

import com.ibm.smarts.core.util.JsonParserHelper;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 *	Parse the filteringSpec file
 *
 */
public class FilteringSpecGenerator {
	private FilteringSpec spec;
	
	public FilteringSpecGenerator(String path){
		BufferedInputStream bf;
		try {
			bf = new BufferedInputStream(new FileInputStream(path));
			// On IOException the error is only printed and spec stays null, so getFilteringSpec
			// returns null.
			spec = JsonParserHelper.parseJson(
					JsonParserHelper.getJsonFromStream(bf), FilteringSpec.class); 
			// fails early if no allowed groups were parsed
			spec.getAllowedGroups().get(0);	
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	public FilteringSpecGenerator(InputStream steam){
		try {
			spec = JsonParserHelper.parseJson(
					JsonParserHelper.getJsonFromStream(steam), FilteringSpec.class); 
			// fails early if no allowed groups were parsed
			spec.getAllowedGroups().get(0);	
		} catch (IOException e) {
			e.printStackTrace();
		}		
	 }
	
	/**
	 * 
	 * @return filtering spec object
	 */
	public FilteringSpec getFilteringSpec() {
		return this.spec;
	}
}
