package com.ibm.smarts.model.common.util;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.ObjectType;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;
import com.ibm.bi.platform.moser.common.generated.metadata.SourceCategoryType;
import com.ibm.bi.platform.moser.common.generated.metadata.UseSpecType;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/*
 * a collection of module utils
 */
public class ModuleUtil {

	public static final String STRING_FMPACKAGE = "FM_Package";

	private static final String SOURCECATEGORY_DIMENSION = "dimension";

	/**
	 * if the module is FM package or not
	 * 
	 * @param module
	 * @return
	 */
	public static boolean isFMPackageModule(Module module) {
		// A module counts as a package only when it imports nothing and its container is exactly
		// "FM_Package"; a null container is false.
		return module.getUseSpec().isEmpty() && module.getContainer() != null
				&& module.getContainer().equals(STRING_FMPACKAGE);
	}

	/**
	 * get the source id if only one source module imported, otherwise empty
	 * 
	 * @param module
	 * @return
	 */
	public static Optional<String> getSingleFMSourceModule(Module module) {
		if (isSingleFMSourceModule(module)) {
			// Safe to take index 0 because the check above requires exactly one use spec.
			return Optional.of(module.getUseSpec().get(0).getStoreID());
		}
		return Optional.empty();
	}

	/**
	 * if single module import of everything ("*") and the type is PACKAGE or LW_OLAP
	 * 
	 * @param module
	 * @return
	 */
	public static boolean isSingleFMSourceModule(Module module) {
		// Two or more use specs, or none, always give false.
		if (module.getUseSpec().size() == 1) {
			Module.UseSpec useSpec = module.getUseSpec().get(0);
			if ("*".equals(useSpec.getImports())
					&& (UseSpecType.PACKAGE.equals(useSpec.getType()) || UseSpecType.LW_OLAP.equals(useSpec.getType()))) {
				return true;
			}
		}
		return false;
	}

	public static boolean isOLAPModule(Module module) {
		if (module != null) {
			List<QuerySubject> qsList = module.getQuerySubject();

			for (QuerySubject qs : qsList) {
				SourceCategoryType sType = qs.getSourceCategory();
				// Matching is by prefix of the lower-cased enum text, so any category whose name
				// starts with "dimension" counts.
				if (sType != null && sType.toString().toLowerCase().startsWith(SOURCECATEGORY_DIMENSION)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * gets a set of query subject names from the namespace of a module
	 * 
	 * @param namespace
	 * @param module
	 * @return
	 */
	public static Set<String> getQuerySubjectNamesFromNamespace(String namespace, Module module) {
		// Prefix match only: namespace "Sales" also selects identifiers under "SalesHistory".
		return module.getQuerySubject().stream().map(ObjectType::getIdentifier)
				.filter(s -> s.startsWith(namespace))
				.collect(Collectors.toSet());
	}

	/**
	 * get the source id for the query subject. If the module contains only one
	 * FM Package, return it. Otherwise, return the first FM package whose
	 * aliases prefix the query subject identifier
	 * 
	 * @param qs
	 * @param fmPackageAlias
	 * @param module
	 * @return
	 */
	public static Optional<String> getSourceStoreId(QuerySubject qs, Map<String, Set<String>> fmPackageAlias,
			Module module) {
		Optional<String> id = Optional.empty();
		// A single imported package wins outright, without checking the aliases.
		id = getSingleFMSourceModule(module);
		if (id.isPresent()) {
			return id;
		}
		// Map iteration order decides which package wins when several aliases prefix the
		// identifier, so with a HashMap the result is not fixed.
		return fmPackageAlias.entrySet().stream()
				.filter(e -> {
					return e.getValue().stream().anyMatch(a -> qs.getIdentifier().startsWith(a));
				})
				.map(Map.Entry::getKey)
				.findFirst();
	}

	/**
	 * get namespace from the query subject
	 * 
	 * @param qs
	 * @param module
	 * @return
	 */
	public static String getNamespace(QuerySubject qs, Module module) {
		String[] parts = qs.getIdentifier().split("\\.");
		// With a single source the identifier starts with the namespace; otherwise the first
		// segment is the source alias and the namespace is second, e.g. "pkg.ns.qs" gives "ns".
		int pos = isSingleFMSourceModule(module) ? 0 : 1;
		if (parts.length >= pos + 1) {
			return parts[pos];
		}
		// Too few segments give an empty namespace, not an error.
		return "";
	}

	/**
	 * get unique name for the query subject from its source and namespace
	 * 
	 * @param qs
	 * @param fmPackageAlias
	 * @param module
	 * @return
	 */
	public static String getSourceAndNamespace(QuerySubject qs, Map<String, Set<String>> fmPackageAlias, Module module) {
		// An unmatched source becomes "" so a name is still produced.
		String source = getSourceStoreId(qs, fmPackageAlias, module).orElse("");
		String namespace = getNamespace(qs, module);
		return UniqueNameGenerator.createUniqueName(source, namespace);
	}

	/**
	 * is the query subject a dimension
	 * 
	 * @param qs
	 * @return
	 */
	public static boolean isDimension(QuerySubject qs) {
		SourceCategoryType sct = qs.getSourceCategory();
		return SourceCategoryType.DIMENSION_MEASURE.equals(sct)
				|| SourceCategoryType.DIMENSION_REGULAR.equals(sct);
	}

}
