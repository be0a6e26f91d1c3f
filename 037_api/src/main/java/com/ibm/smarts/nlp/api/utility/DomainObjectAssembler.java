/*
 * Converts a domain object of type T into a list of TokenInfo or a PhraseInfo, optionally using a
 * map of SenseInfo lists keyed by string.
 */
package com.ibm.smarts.nlp.api.utility;

import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.SenseInfo;
import com.ibm.smarts.schema.TokenInfo;

import java.util.List;
import java.util.Map;

public interface DomainObjectAssembler<T> {

	public List<TokenInfo> assembleTokenInfo(T domainObject,
			Map<String, List<SenseInfo>> senseCache);

	public PhraseInfo assemblePhraseInfo(T domainObject,
			Map<String, List<SenseInfo>> senseCache);

	public PhraseInfo assemblePhraseInfo(T domainObject);

}
