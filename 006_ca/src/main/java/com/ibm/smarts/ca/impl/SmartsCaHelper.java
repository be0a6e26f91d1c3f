/*
 * Builds per-request REST data provider descriptions for CA modules and collects request headers
 * into a name-to-values map. The buildDataProviderInfo overloads all end in the eight-argument
 * version. The host-based overload derives a module URI from the configured CA server URL. The
 * six-argument overload supplies an empty exclusion set and null load options. The main version
 * maps each kept query subject to its visible query item ids, decides sampling, and stores one
 * module info keyed by the given id.
 */
package com.ibm.smarts.ca.impl;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.QueryItem;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;
import com.ibm.bi.rest.RESTClientConfig;
import com.ibm.smarts.ca.core.impl.SmartsCaCoreHelper;
import com.ibm.smarts.ca.rest.CaRestDataProviderInfo;
import com.ibm.smarts.ca.rest.CaRestDataProviderModuleInfo;
import com.ibm.smarts.common.pipeline.SampleQueryContext;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.model.common.util.QuerySubjectUtil;
import com.ibm.smarts.schema.LoadOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.Header;

public class SmartsCaHelper extends SmartsCaCoreHelper {

	@SuppressWarnings("resource") // Ignore close of RESTClientConfig here
	public static Map<String, List<String>> extractCaHeaders(HttpServletRequest request) {
		try {
			RESTClientConfig rcc = new RESTClientConfig(request);
			Collection<Header> rccHeaders = rcc.getRequestHeaders();
			HashMap<String, List<String>> ret = new HashMap<String, List<String>>();
			// A null header collection yields an empty map rather than an error.
			if (rccHeaders != null) {
				for (Header hdr : rccHeaders) {
					String name = hdr.getName();
					String value = hdr.getValue();
					List<String> values = ret.get(name);
					if (values == null) {
						values = new ArrayList<>();
						ret.put(name, values);
					}
					values.add(value);
				}
			}
			return ret;
		} catch (Throwable th) {
			throw new InternalException(th, "extracting headers from HttpServletRequest", request);
		}
	}

	public static CaRestDataProviderInfo buildDataProviderInfo(Properties config, String id, Module metadataModule,
			String metadataSource, String connectionId) {
		// The CA server URL and the id are turned into the module URI before the call is
		// delegated.
		final String hostUrl = config.getProperty("smarts.ca.core.caServer.url");
		return buildDataProviderInfo(config, id, buildModuleUri(hostUrl, id, metadataSource), metadataModule,
				metadataSource, connectionId);
	}

	public static CaRestDataProviderInfo buildDataProviderInfo(Properties config, String id, String moduleUri,
			Module metadataModule, String metadataSource, String connectionId, Set<String> excludedTables,
			LoadOptions loadOptions) {
		CaRestDataProviderModuleInfo mInfo = new CaRestDataProviderModuleInfo(
				config.getProperty("smarts.ca.core.caServer.url"));

		mInfo.baseUri = config.getProperty("smarts.ca.core.caServer.url");
		mInfo.moduleUri = moduleUri;
		HashMap<String, List<String>> querySubjectMap = new HashMap<>();

		// excludedTables must be non-null, because contains is called on it for every subject. For
		// example, with subjects A, B and C and {B} excluded, the map gets keys A and C only.
		List<QuerySubject> querySubjects = metadataModule.getQuerySubject().stream()
				.filter(qs -> !excludedTables.contains(qs.getIdentifier())).collect(Collectors.toList());

		for (Iterator<QuerySubject> qsi = querySubjects.iterator(); qsi.hasNext();) {
			QuerySubject qs = qsi.next();
			String qsId = qs.getIdentifier();
			// Each kept subject gets an entry even if it has no visible items, in which case its
			// list stays empty.
			querySubjectMap.put(qsId, new ArrayList<>());
			List<QueryItem> items = QuerySubjectUtil.getVisibleQueryItems(qs, true);
			for (Iterator<QueryItem> qii = items.iterator(); qii.hasNext();) {
				QueryItem qi = qii.next();
				querySubjectMap.get(qsId).add(qi.getIdentifier());
			}
		}
		int sampleSize;

		// Load options take precedence over the configured default. For example, with null options
		// and smarts.ca.samples.size set to "100", sampleSize is 100. That property must then be
		// present and numeric, or Integer.valueOf throws.
		if (loadOptions != null) {
			sampleSize = loadOptions.getDataSamplingSize();
		} else {
			sampleSize = Integer.valueOf(config.getProperty("smarts.ca.samples.size"));
		}
		// Only a positive size builds a sampling context, and the seed property is read only in
		// that case. A size of zero or less disables sample retrieval.
		if (sampleSize > 0) {
			int sampleSeed = Integer.valueOf(config.getProperty("smarts.ca.samples.seed"));
			SampleQueryContext context = new SampleQueryContext(
					config.getProperty("smarts.ca.core.caServer.url"), id, querySubjectMap,
					metadataSource, connectionId, sampleSeed, sampleSize, null);
			mInfo.sampleQueryContext = context;
		} else {
			mInfo.disableRetrieveSamples();
		}
		CaRestDataProviderInfo providerInfo = new CaRestDataProviderInfo();
		// The provider info holds exactly one module entry, under the given id.
		providerInfo.putModuleInfo(id, mInfo);
		return providerInfo;
	}

	public static CaRestDataProviderInfo buildDataProviderInfo(Properties config, String id, String moduleUri,
			Module metadataModule, String metadataSource, String connectionId) {
		// A fresh empty exclusion set keeps every query subject, and null load options make the
		// configured sample size apply.
		return SmartsCaHelper.buildDataProviderInfo(config, id, moduleUri, metadataModule, metadataSource, connectionId,
				new HashSet<>(), null);
	}

}
