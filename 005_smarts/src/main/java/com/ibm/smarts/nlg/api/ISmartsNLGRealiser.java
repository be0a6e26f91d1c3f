package com.ibm.smarts.nlg.api;

import com.ibm.smarts.generated.parser.ParseException;

import java.util.List;
import java.util.Map;

/**
 * The public Smarts NLG API.
 */
public interface ISmartsNLGRealiser {
	/**
	 * Realise a parametized String into a plain String.
	 * <p>
	 * The realise command performs a set of optional & permissible transforms (i.e. pluralisation) &amp; then performs a
	 * parameter substitution based on the passed params object. By default the parameter are indexed from 0 (so the first
	 * parameter is 0, the second is 1, etc.).
	 * 
	 * @param realisationString
	 *          - The String with substitutable parameters
	 * @param values
	 *          - The object containing the parameters. First set of parameters are indexed from 0, second set are indexed from
	 *          1, etc.
	 * @return A plain String with all available substitutions replaced.
	 * @throws ParseException if the realisation string cannot be parsed
	 */
	public String realise(String realisationString, Object... values) throws ParseException;
	
	/**
	 * Realise a parametized String into a plain String.
	 * <p>
	 * The realise command performs a set of optional & permissible transforms (i.e. pluralisation) &amp; then performs a
	 * parameter substitution based on the passed params object. By default the parameter are indexed from 0 (so the first
	 * parameter is 0, the second is 1, etc.).
	 * 
	 * @param realisationString
	 *          - The String with substitutable parameters
	 * @param values a map of values to replace in the realisation string.  The key will be the identifier in the string
	 * @return A plain String with all available substitutions replaced.
	 * @throws ParseException if the realisation string cannot be parsed
	 */
	public String realise(String realisationString, Map<String, List<String>> values) throws ParseException;

	/**
	 * Basic realisation of a String without any parameters.
	 * <p>
	 * Performs transformations (i.e. pluralisation) but doesn't do any substitutions.
	 * 
	 * @param realisationString
	 *          - The String with substitutable parameters
	 * @return A plain String with no available substitutions replaced.
	 * @throws ParseException if the realisation string cannot be parsed
	 */
	public String realise(String realisationString) throws ParseException;
	
	/**
	 * Realise a parametized String into a plain String.
	 * <p>
	 * The realise command performs a set of optional & permissible transforms (i.e. pluralisation) &amp; then performs a
	 * parameter substitution based on the passed params object. By default the parameter are indexed from 0 (so the first
	 * parameter is 0, the second is 1, etc.).
	 * 
	 * @param realisationString
	 *          - The String with substitutable parameters
	 * @param argList
	 *          - The List containing the parameters. First set of parameters are indexed from 0, second set are indexed from 1,
	 *          etc.
	 * @return A plain String with all available substitutions replaced.
	 * @throws ParseException if the realisation string cannot be parsed
	 */
	public String realise(String realisationString, List<Object> argList) throws ParseException;

}
