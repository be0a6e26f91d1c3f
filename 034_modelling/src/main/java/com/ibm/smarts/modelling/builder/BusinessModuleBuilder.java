package com.ibm.smarts.modelling.builder;

import com.ibm.bi.platform.moser.common.generated.metadata.CardinalityEnum;
import com.ibm.bi.platform.moser.common.generated.metadata.CardinalityType;
import com.ibm.bi.platform.moser.common.generated.metadata.ItemType;
import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.ObjectFactory;
import com.ibm.bi.platform.moser.common.generated.metadata.QueryItem;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;
import com.ibm.bi.platform.moser.common.generated.metadata.Relationship;
import com.ibm.smarts.modelling.util.ModuleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class BusinessModuleBuilder {

	public BusinessModuleBuilder() {
	}

	/**
	 * Builds a module that uses the base module; when includeQuerySubjects is set it also copies
	 * the target subjects, their qualifying relationships and the subjects at their far ends.
	 */
	public Module buildBusinessModule(String identifier, List<QuerySubject> targetQuerySubjects, Module baseModule,
			boolean includeQuerySubjects) {
		ObjectFactory factory = new ObjectFactory();
		Module outputModule = factory.createModule();
		// Create and set out the module identifier and label this may be
		// overridden in future by the client
		outputModule.setIdentifier(identifier);
		outputModule.setLabel(identifier);
		// Add the uses from the base module
		addUses(outputModule, baseModule.getContainer(), baseModule.getIdentifier());
		// Propagate the expression locale to the output module
		if (baseModule.getExpressionLocale() == null || "".equals(baseModule.getExpressionLocale())) {
			// An absent or empty locale on the base module falls back to "en-us".
			outputModule.setExpressionLocale("en-us");
		} else {
			outputModule.setExpressionLocale(baseModule.getExpressionLocale());
		}
		// if we want to add the query subjects and their joins
		if (includeQuerySubjects) {
			// Identifiers of the tables that are added to the module
			Set<String> tableNames = new HashSet<>();
			// this dictionary is initialized with identifiers of targetQS
			// (indicating that these tables will be added to the module) mapped
			// to an empty list of relationship
			Map<String, List<Relationship>> nameToRelationShip = new HashMap<>();
			// lets find fact tables from user's suggestion
			for (QuerySubject table : targetQuerySubjects) {
				String ID = table.getIdentifier();
				tableNames.add(ID);
				nameToRelationShip.put(ID, new ArrayList<>());
			}
			// Build up a dictionary of query subjects in this module for lookup
			// by identifier
			Map<String, QuerySubject> lookupDictionary = ModuleUtil.createIDToQuerySubjectDictionary(baseModule);
			// Now lets populate nameToRelationShip dictionary using base model
			populateDictionary(baseModule, nameToRelationShip, lookupDictionary);
			// now lets copy target querysubjects ( aka facts ) with
			// relationships and all dependency relationships and tables
			Set<Relationship> processedRelationships = new HashSet<>();
			for (QuerySubject table : targetQuerySubjects) {
				// Work out the ones that we are adding to the module and the
				// related query subjects
				QuerySubject factTableClone = cloneQSAndAdjustExpression(table);
				// Lets add it to module
				outputModule.getQuerySubject().add(factTableClone);
				// put all relationships on the side
				for (Relationship relationship : nameToRelationShip.get(table.getIdentifier())) {
					// A relationship recorded under two target tables, or twice under one, is
					// processed only the first time it is met.
					if (processedRelationships.add(relationship)) {
						processRelationship(outputModule, relationship, tableNames, lookupDictionary);
					}
				}
			}
		}
		return outputModule;
	}

	/**
	 * Add a use entry into the module
	 *
	 * @param module
	 *            - The module to add the entry into
	 * @param moduleContainer
	 *            - The container for the module
	 * @param moduleId
	 *            - The identifier to use
	 */

	public static void addUses(Module module, String moduleContainer, String moduleId) {
		// With a null container the entry is the bare identifier; otherwise container and
		// identifier are joined by a dot, e.g. "c" and "m" give "c.m".
		module.getUse().add((moduleContainer == null ? "" : moduleContainer + ".") + moduleId);
	}

	/**
	 * Populates a dictionary that maps QuerySubject names to a list of
	 * relationships attached to that tables.
	 * 
	 * @param baseModule
	 *            - The module to generate the model for.
	 * @param nameToRelationShip
	 *            - dictionary of query subject names to list of relationships
	 *            objects.
	 * @param lookupDictionary
	 *            - The dictionary to lookup QuerySubjects with.
	 */

	private static void populateDictionary(Module baseModule, Map<String, List<Relationship>> nameToRelationShip,
			Map<String, QuerySubject> lookupDictionary) {
		baseModule.basicGetRelationship().stream().forEach(relationship -> {
			// Each relationship is offered under both its refs, so one joining two target tables
			// is recorded under each of them.
			Stream.of(relationship.getLeft().getRef(), relationship.getRight().getRef()).forEach(refName -> {
				addRelationship(relationship, refName, nameToRelationShip, lookupDictionary);
			});
		});
	}

	/**
	 * Adds a relationship to the dictionary
	 * 
	 * @param relationship
	 *            - Relationship to add
	 * @param refName
	 *            - reference name to a query subjects in current relationship
	 * @param nameToRelationShip
	 *            - The dictionary to add into.
	 * @param lookupDictionary
	 *            - The dictionary to lookup QuerySubjects with.
	 */

	private static void addRelationship(Relationship relationship, String refName,
			Map<String, List<Relationship>> nameToRelationShip, Map<String, QuerySubject> lookupDictionary) {
		if (nameToRelationShip.keySet().contains(refName)) { // if it's in the
			// initial tables of
			// interest of user
			CardinalityType currentSide = null, oppositeSide = null;
			// Left is tested first, so a self-relationship whose both refs equal refName always
			// takes the left side as current.
			if (relationship.getLeft().getRef().equals(refName)) {
				currentSide = relationship.getLeft();
				oppositeSide = relationship.getRight();
			} else if (relationship.getRight().getRef().equals(refName)) {
				currentSide = relationship.getRight();
				oppositeSide = relationship.getLeft();
			}
			List<Relationship> ralationShipsOfInterest = nameToRelationShip.get(refName);
			// A relationship is kept for a table of interest when that table's side is MANY, or
			// when both sides are ONE; a ONE side facing MANY is skipped.
			if (currentSide.getMaxcard() == CardinalityEnum.MANY || (currentSide.getMaxcard() == CardinalityEnum.ONE
					&& oppositeSide.getMaxcard() == CardinalityEnum.ONE)) {
				// Relationships whose other end is not a query subject of the base module are
				// dropped, so later lookups in processRelationship find a subject.
				QuerySubject oppositeTable = lookupDictionary.get(oppositeSide.getRef());
				if (oppositeTable != null) {
					ralationShipsOfInterest.add(relationship);
				}
			}
		}
	}

	private static QuerySubject cloneQSAndAdjustExpression(QuerySubject toClone) {
		QuerySubject qs = ModuleUtil.cloneQuerySubject(toClone);
		for (ItemType item : qs.getItem()) {
			QueryItem qi = item.getQueryItem();
			if (qi != null) {
				// Each query item's expression is reset to its own identifier in the clone.
				qi.setExpression(qi.getIdentifier());
			}
		}
		return qs;
	}

	private static void processRelationship(Module module, Relationship relationship, Set<String> tableNames,
			Map<String, QuerySubject> lookupDictionary) {
		// Clone the relationship
		Relationship cloneRelationship = ModuleUtil.cloneRelationship(relationship);
		// Add the relationship to the module we are building
		module.getRelationship().add(cloneRelationship);
		Stream.of(relationship.getLeft().getRef(), relationship.getRight().getRef()).forEach(refName -> {
			// tableNames grows as subjects are added, which keeps each related table from being
			// cloned into the module more than once.
			if (!tableNames.contains(refName)) {
				QuerySubject qs = lookupDictionary.get(refName);
				qs = cloneQSAndAdjustExpression(qs);
				// add clone to module
				module.getQuerySubject().add(qs);
				// add to visited tables
				tableNames.add(refName);
			}
		});
	}
}
