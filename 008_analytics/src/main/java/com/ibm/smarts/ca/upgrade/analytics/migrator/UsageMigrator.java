package com.ibm.smarts.ca.upgrade.analytics.migrator;

import com.ibm.bi.platform.moser.common.generated.analytics.FeatureProperty;
import com.ibm.bi.platform.moser.common.generated.metadata.UsageType;
import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.schema.ConceptInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Migrate the 'Usage' FeatureProperty.
 *
 * Usage FeatureProperty translates Measure <-> Fact and Identifier <-> Identifier, and can be migrated by
 *   adding the appropriate semantic type to the given list of ConceptInfos.
 */
public class UsageMigrator implements FeaturePropertyMigrator<List<ConceptInfo>> {

    public static final String MEASURE = "Measure";
    public static final String IDENTIFIER = "Identifier";

    /**
     * Inspect feature property name and subsequently update the value in the target as appropriate.
     *
     * @param property the feature property dto
     * @param target list of ConceptInfos obtained from ColumnInfo that need to be added to as appropriate.
     */
    @Override
    public void migrate(FeatureProperty property, List<ConceptInfo> target) {
        if (!USAGE.equals(property.getName())) {
            throw new IllegalArgumentException("unexpected property " + property.getName());
        }

        String usage = property.getValue();
        if (null != usage) {
            // Used only as a mutable holder so the lambda below can read the name.
            AtomicReference<String> expectedConceptName = new AtomicReference<>();
            UsageType usageType = UsageType.fromValue(usage);
            switch (usageType) {
                case FACT:
                    expectedConceptName.set(MEASURE);
                    break;
                case IDENTIFIER:
                    expectedConceptName.set(IDENTIFIER);
                    break;
                // Any other usage type adds no concept.
                default:
                    break;
            }
            if (null != expectedConceptName.get()) {

                // Matches by concept name, so an existing Measure or Identifier of any confidence
                // stops a second one from being added.
                final boolean hasExpectedConcept = target.stream().anyMatch(concept -> {
                    String conceptName = ConceptsUtil.getConceptName(concept);
                    return conceptName.equals(expectedConceptName.get());
                });
                if (!hasExpectedConcept) {
                    Concept c = ConceptsRegistry.instance().getConceptFromName(expectedConceptName.get());
                    // An inferred concept is added at low confidence so it ranks below concepts
                    // that were set explicitly.
                    ConceptInfo conceptInfo = c.toConceptInfo(ConceptMigrator.LOW_CONFIDENCE);
                    target.add(conceptInfo);
                }
            }
        }
    }

 }
