/*
 * Tests membership in a fixed list of lowercase abbreviations using exact, case-sensitive equals,
 * so "usa" matches, "USA" does not, and null returns false.
 */
package com.ibm.smarts.nlp.core.utility;

public class AcronymHelper {
	private static String acronyms[] = { 
		"atm", "aud", "cad", "chf", "cia", "cmp", "cny", 
		"cra", "cst", "dob", "ekg", "ent", "eps", "est", "eur", "euro", "fbi", "gbp", "gdp", "gnp", 
		"irs", "jpy", "md", "nav", "ot", "ppv", "pst", "qtd", "qtq", "rbc", "rrsp", "ssn", "suv", "usa", "usd", "ytd", "yty" 
	};
	
	static boolean isAcronym(String string) {
		
		for (int i = 0; i < acronyms.length; i++) {
			if (acronyms[i].equals(string)) return true;
		}
		
		return false;
	}
}
