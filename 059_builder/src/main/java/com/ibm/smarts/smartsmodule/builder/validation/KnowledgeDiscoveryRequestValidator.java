/*
 * Validates a knowledge discovery request in two phases. First, request-level rules are tried in
 * insertion order, and the first one that matches stops validation with a single error. Only if
 * none match is the module walked: each use spec, and each visible query item of each query
 * subject, runs through its per-element rules, and every error found is collected. validate
 * returns empty when the request passes. All rules are built once in the static initialiser.
 */
package com.ibm.smarts.smartsmodule.builder.validation;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.Module.UseSpec;
import com.ibm.bi.platform.moser.common.generated.metadata.QueryItem;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;
import com.ibm.smarts.model.builder.KnowledgeDiscoveryRequest;
import com.ibm.smarts.model.builder.ModuleInfo;
import com.ibm.smarts.model.common.util.QuerySubjectUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

public class KnowledgeDiscoveryRequestValidator {
    private KnowledgeDiscoveryRequestValidator() {
    }

    /**
     * The LinkedHashMap keeps insertion order, and the first predicate that returns true decides
     * the single status reported.
     */
    private static final Map<Predicate<KnowledgeDiscoveryRequest>, KDSStatus> criticalErrors = new LinkedHashMap<>();
    /**
     * Per-element rules return a ValidationError, or null for a pass; nulls are filtered out
     * before collecting.
     */
    private static final List<Function<UseSpec, ValidationError>> useSpecValidationRules = new ArrayList<>();
    private static final List<Function<QueryItem, ValidationError>> queryItemValidationRules = new ArrayList<>();

    public static final String FIELD_QUERY_ITEM = "queryItem";

    static {
        createValidationRules();
    }

    /**
     * kdsRequest itself must be non-null, because every critical predicate calls a getter on it.
     */
    public static Optional<ValidationErrors> validate(KnowledgeDiscoveryRequest kdsRequest) {
        Optional<Map.Entry<Predicate<KnowledgeDiscoveryRequest>, KDSStatus>> stopper = validateCriticalError(kdsRequest);

        if (stopper.isPresent()) {
            return Optional.of(new ValidationErrors(stopper.get().getValue()));
        }

        // Reached only when moduleInfo is non-null, since the first critical rule would have
        // stopped validation otherwise.
        List<ValidationError> moduleErrors = validateModule(kdsRequest);

        if (!moduleErrors.isEmpty()) {
            return Optional.of(new ValidationErrors(moduleErrors));
        }

        return Optional.empty();
    }

    private static Optional<Map.Entry<Predicate<KnowledgeDiscoveryRequest>, KDSStatus>> validateCriticalError(KnowledgeDiscoveryRequest kdsRequest) {
        return criticalErrors.entrySet().stream().filter(entry -> entry.getKey().test(kdsRequest)).findFirst();
    }

    private static List<ValidationError> validateModule(KnowledgeDiscoveryRequest kdsRequest) {
        List<ValidationError> moduleErrors = new ArrayList<>();
        Module module = kdsRequest.getModuleInfo().getModule();

        if (module != null) { // only validate the module if the module is not null, otherwise only moduleUri will be populated
            // validate all module use specs
            validateUseSpecs(moduleErrors, module);

            // validate all query subjects
            validateQuerySubjects(moduleErrors, module);
        }

        return moduleErrors;
    }

    private static void validateUseSpecs(List<ValidationError> moduleErrors, @Nonnull Module module) {
        List<UseSpec> useSpecs = module.getUseSpec();

        // A null or empty use spec list yields no errors.
        if (useSpecs != null && !useSpecs.isEmpty()) {
            for (Module.UseSpec useSpec : useSpecs) {
                validateUseSpec(moduleErrors, useSpec);
            }
        }
    }

    private static void validateQuerySubjects(List<ValidationError> moduleErrors, @Nonnull Module module) {
        List<QuerySubject> querySubjects = module.getQuerySubject();

        // The query subject list has no null check, so the module must supply a non-null list
        // here.
        for (QuerySubject qs : querySubjects) {
            // Only items returned by getVisibleQueryItems are checked, so query items it leaves
            // out are never validated.
            List<QueryItem> queryItems = QuerySubjectUtil.getVisibleQueryItems(qs, true);

            for (QueryItem qi : queryItems) {
                validateQueryItem(moduleErrors, qi);
            }
        }
    }

    private static void validateUseSpec(List<ValidationError> moduleErrors, UseSpec useSpec) {
        // The collector's supplier returns the caller's list, so errors are appended to
        // moduleErrors in place and the returned collection is discarded.
        useSpecValidationRules
                .stream()
                .map(function -> function.apply(useSpec))
                .filter(Objects::nonNull)
                .collect(Collectors.toCollection(() -> moduleErrors));
    }

    private static void validateQueryItem(List<ValidationError> moduleErrors, QueryItem qi) {
        queryItemValidationRules
                .stream()
                .map(function -> function.apply(qi))
                .filter(Objects::nonNull)
                .collect(Collectors.toCollection(() -> moduleErrors));
    }

    private static void createValidationRules() {
        criticalErrors.put(isModuleInfoNull(), KDSStatus.REQ_MODULE_INFO_IS_NULL);
        // A null resourceUri passes this rule; only a non-null blank one, such as "  ", is
        // rejected.
        criticalErrors.put(isResourceUriBlank(), KDSStatus.REQ_RESOURCE_URI_IS_BLANK);
        criticalErrors.put(isModuleAndModuleUriBothNull(), KDSStatus.REQ_MISSING_REQUIRED_FIELD_IN_MODULE_INFO);

        useSpecValidationRules.add(isStoreIdBlankInUseSpec());
        queryItemValidationRules.add(isIdForExpressionInQueryItemBlank());
    }

    private static Predicate<KnowledgeDiscoveryRequest> isModuleInfoNull() {
        return kdsreq -> kdsreq.getModuleInfo() == null;
    }

    private static Predicate<KnowledgeDiscoveryRequest> isResourceUriBlank() {
        return kdsreq -> {
            String resourceUri = kdsreq.getResourceUri();
            if (resourceUri != null) {
                return StringUtils.isBlank(resourceUri);
            }
            return false;
        };
    }

    private static Predicate<KnowledgeDiscoveryRequest> isModuleAndModuleUriBothNull() {
        return kdsreq -> {
            ModuleInfo moduleInfo = kdsreq.getModuleInfo();
            // Dereferences moduleInfo without a check, relying on the earlier null-moduleInfo rule
            // having matched first when moduleInfo is null; findFirst stops the lazy stream there.
            return moduleInfo.getModule() == null && moduleInfo.getModuleUri() == null;
        };
    }

    private static Function<UseSpec, ValidationError> isStoreIdBlankInUseSpec() {
        return useSpec -> {
            KDSStatus status = KDSStatus.REQ_MISSING_STORE_ID;
            // Example: a use spec with identifier u1 and a blank storeID yields code
            // Smarts-KDS-404 with "storeId of useSpec u1 is blank."
            return StringUtils.isBlank(useSpec.getStoreID())
                    ? new ValidationError(status.getStatus(), String.format(status.getMessage(), useSpec.getIdentifier()))
                    : null;
        };
    }

    private static Function<QueryItem, ValidationError> isIdForExpressionInQueryItemBlank() {
        return queryItem -> {
            if (StringUtils.isBlank(queryItem.getIdForExpression())) {
                KDSStatus status = KDSStatus.REQ_MISSING_ID_FOR_EXPRESSION;
                // FIELD_QUERY_ITEM fills the first placeholder, so a query item q1 with a blank
                // idForExpression yields "idForExpression of queryItem q1 is blank."
                return new ValidationError(status.getStatus(), String.format(status.getMessage(), FIELD_QUERY_ITEM, queryItem.getIdentifier()));
            }
            return null;
        };
    }
}
