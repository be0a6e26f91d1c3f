package com.ibm.smarts.ontology.classifier.smartsmodule;

import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.common.util.SampleDataHelper;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.Candidate;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.ColumnClassificationPkg;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.DatasetClassificationPkg;
import com.ibm.smarts.ontology.classifier.smartsmodule.SmartsModuleClassificationPkg.LogicalGroup;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;
import com.ibm.smarts.ontology.util.Pair;
import com.ibm.smarts.schema.ColumnInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

public class LogicalGrouping extends AbstractSmartsModuleClassificationStep
{
	// constructor
	LogicalGrouping(List<Ontology<OWLOntology>> ontologies, RequestContext requestContext)
	{
		super(requestContext);

		mOntologies = ontologies;
	}

	@Override
	public void execute(SmartsModuleClassificationPkg smPkg)
	{
		// Datasets are classified in parallel; each dataset is modified only by its own task. The
		// modified flag is the OR of the results, and false when there are no datasets.
		smPkg.setModified(smPkg.getDatasetClassificationPkgs().parallelStream()
			.map(this::classify)
			.reduce(Boolean::logicalOr)
			.orElse(false));

		clearMDC();
	}

	private boolean classify(DatasetClassificationPkg dsPkg)
	{
		mdcDSInfo(dsPkg);

		final List<ColumnClassificationPkg> inScopeColPkgs = dsPkg.getInScopeColumnClassificationPkgs();

		if (inScopeColPkgs.isEmpty())
		{
			return false;
		}

		// Columns are placed in index order, so later columns are matched against groups that
		// earlier columns created.
		boolean modified = IntStream.range(0, inScopeColPkgs.size())
			.mapToObj(i -> classify(i, inScopeColPkgs.get(i), dsPkg))
			.reduce(false, Boolean::logicalOr);

		while (adjustAttributeConcept(dsPkg))
			modified = true;

		return modified;
	}

	private boolean classify(final int index, final ColumnClassificationPkg columnPkg, final DatasetClassificationPkg dsPkg)
	{
		// skip only aggregation property modifications
		if (onlyPropModified(columnPkg, dsPkg.getDelatAnalysisScope(), DeltaAnalysisScope.ModifiableProperty.AGGREGATION))
			return false;

		// skip empty/null columns
		if (columnPkg.getColumnInfo().getSamples().isEmpty())
			return false;

		mdcColInfo(index, columnPkg);

		Ontology<OWLOntology> ontology = mOntologies.get(0); // TODO -- hardcoded ontology index, fix

		OWLOntology owlOntology = ontology.getValue();
		OWLOntologyManager ontologyManager = owlOntology.getOWLOntologyManager();

		OWLDataFactory factory = ontologyManager.getOWLDataFactory();

		OWLReasoner reasoner = KnowledgeDiscoveryHelper.getOntologyResourceManager(currentReqCtx)
			.getDomainOntologyManager().getReasoner(ontology);

		// option 1
		// scan the groups in reverse order for the last group that has a key
		// if the column is compatible with that group, add the column to it

		Optional<LogicalGroup> bestMatchingGroup = Optional.empty();
		// Only the last keyed group is tried first; unkeyed groups after it are skipped. After the
		// break, groupIndex still points at that keyed group, so the fallback scan below starts
		// just before it.
		int groupIndex = dsPkg.getGroups().size() - 1;
		while (groupIndex >= 0)
		{
			LogicalGroup aGroup = dsPkg.getGroups().get(groupIndex);
			if (!aGroup.getGroupKey().isPresent())
			{
				groupIndex--;
				continue;
			}

			int score = getCompatibilityScore(aGroup, columnPkg, ontology, reasoner, factory);
			if (score > 0)
				bestMatchingGroup = Optional.of(dsPkg.getGroups().get(groupIndex));

			break;
		}

		// option 2:
		// didn't find match from option 1, pick the best scoring group among the earlier groups

		if (!bestMatchingGroup.isPresent())
		{
			int maxScore = 0;
			// Steps past the group already scored in the first pass. If no keyed group exists,
			// groupIndex is already -1 and the scan is skipped.
			groupIndex--;

			while (groupIndex >= 0)
			{
				LogicalGroup g = dsPkg.getGroups().get(groupIndex);
				int score = getCompatibilityScore(g, columnPkg, ontology, reasoner, factory);
				// A strict greater-than with maxScore starting at 0 means only positive scores
				// qualify, and on a tie the later group, which is scanned first, wins.
				if (score > maxScore)
				{
					maxScore = score;
					bestMatchingGroup = Optional.of(g);
				}

				groupIndex--;
			}
		}

		// option3:
		// didn't find match from option 1 or 2, create new group

		Optional<Candidate> groupKey = getEntity(columnPkg, reasoner, factory);

		columnPkg.getCandidates().sort(Comparator.comparing(Candidate::getRelevance).reversed()); // TODO this shouldn't be necessary

		boolean groupCreated = !bestMatchingGroup.isPresent();
		if (!bestMatchingGroup.isPresent())
		{
			// The new group's index is the list size before the add, so the group index equals its
			// position. The key may be empty, and such a group is never matched by later columns.
			LogicalGroup newGroup = new LogicalGroup(groupKey, dsPkg.getGroups().size());
			dsPkg.getGroups().add(newGroup);
			bestMatchingGroup = Optional.of(newGroup);
		}

		Optional<Candidate> attribute = Optional.empty();

		// With a group key, the attribute must be one whose entity candidates contain that key;
		// otherwise a common attribute is used, or the first candidate.
		if (groupKey.isPresent())
			attribute = getAttributeOfEntity(columnPkg, groupKey);
		else
		{
			if (!columnPkg.getCandidates().isEmpty())
				attribute = getAttribute(columnPkg);
		}

		// TODO: threshold to filter unqualified attribute

		if (attribute.isPresent())
		{
			if (bestMatchingGroup.isPresent())
				bestMatchingGroup.get().getGroupMembers().add(new Pair<>(attribute, columnPkg));
		}

		return groupCreated || attribute.isPresent();
	}

	private boolean hasOneWayIsRelationship(Optional<Candidate> c1, Optional<Candidate> c2, OWLReasoner reasoner,
		OWLDataFactory factory)
	{
		if (c1.isPresent() && c2.isPresent())
		{
			if (c1.equals(c2))
				return true;

			// check if c2 is among the superclasses of c1
			if (reasoner.getSuperClasses(factory.getOWLClass(c1.get().getConceptID()), false).containsEntity(factory
				.getOWLClass(c2.get().getConceptID())))
				return true;
		}
		// otherwise c1 is not c2, and c2 is not a superclass of c1, so return false
		return false;
	}

	// scores how well a column fits into a group; 0 means the column is not compatible
	private int getCompatibilityScore(LogicalGroup group, final ColumnClassificationPkg columnPkg, Ontology<OWLOntology> ontology,
		OWLReasoner reasoner, OWLDataFactory factory)
	{
		Optional<Candidate> columnEntity = getEntity(columnPkg, reasoner, factory);
		Optional<Candidate> columnAttribute = getAttributeOfEntity(columnPkg, columnEntity);

		// basic condition check
		if (!hasBasicCompatbilityRequirement(group, columnEntity, columnAttribute, reasoner, factory))
			return 0;

		// The base score for passing the basic checks is 1. Matching names add their score, and a
		// passed one-to-one check adds 1 more. A column whose attribute is Identifier or Caption
		// must also have some name match.
		int result = 1;

		// group key and column entity are certainly not empty, at this point

		// check name similarity
		int nameSimilarityScore = getNameMatchingScore(group, columnPkg);
		if (isIdentifierOrCaption(columnAttribute) && nameSimilarityScore == 0)
			return 0;

		result = result + nameSimilarityScore;

		boolean hasHierarchicalConceptRelationship = false;
		if (group.getGroupKey().isPresent() && columnEntity.isPresent())
		{
			Set<OWLClass> descendants = new HashSet<>();
			getDescendantLevelsConcepts(descendants, factory.getOWLClass(group.getGroupKey().get().getConceptID()),
				ontology.getValue());

			hasHierarchicalConceptRelationship = descendants.contains(factory.getOWLClass(
				columnEntity.get().getConceptID()));
		}

		// check one to one
		boolean bSpecificIdentifier = isSpecificIdentifier(columnAttribute, reasoner, factory);
		Optional<Pair<Optional<Candidate>, ColumnClassificationPkg>> groupIdColumn = getGroupIDOrDetailMember(group, false);

		// If the group's ID or detail member is a specific identifier, the association is checked
		// in both directions even when the column's own attribute is not one.
		if (groupIdColumn.isPresent() && isSpecificIdentifier(groupIdColumn.get().getFirst(), reasoner, factory))
			bSpecificIdentifier = true;

		boolean biDirectional = bSpecificIdentifier;

		if (isExplicitAttribute(columnAttribute))
		{
			// Specific ID attribute or regular explicit concept attribute
			if (!isCommonAttribute(columnAttribute))
			{
				Optional<ColumnInfo> groupIDMember = Optional.empty();

				if (bSpecificIdentifier)
				{
					Optional<ColumnClassificationPkg> detailColumn = getGroupIDOrDetailMemberColumn(
						group, false);
					if (detailColumn.isPresent())
						groupIDMember = Optional.of(detailColumn.get().getColumnInfo());
				}
				else
					groupIDMember = getExplicitGroupIDMember(group);

				// With no ID member to compare against, an explicit non-common attribute still
				// scores, just without the one-to-one bonus.
				if (groupIDMember.isPresent())
				{
					if (!isOneToOne(groupIDMember, columnPkg, columnAttribute, biDirectional,
						hasHierarchicalConceptRelationship))
						return 0;

					result++;
				}
			}
			else
			{
				if (!isOneToOne(group, columnPkg, columnAttribute, biDirectional, true))
					return 0;

				result++;
			}
		}
		else
		{
			if (!isOneToOne(group, columnPkg, columnAttribute, biDirectional, true))
				return 0;

			result++;
		}

		return result;
	}

	private boolean hasBasicCompatbilityRequirement(LogicalGroup group, Optional<Candidate> entity,
		Optional<Candidate> attribute, OWLReasoner reasoner, OWLDataFactory factory)
	{
		// basic condition check
		// ensure there is a key
		if (!group.getGroupKey().isPresent())
			return false;

		// ensure timestamp and timestamp breakdown dimension are not compatible
		if (isTemporal(group.getGroupKey(), reasoner, factory))
			return false;

		// ensure exactly the same or parent-child between group key and column entity
		if (!hasOneWayIsRelationship(group.getGroupKey(), entity, reasoner, factory))
			return false;

		// check whether a related attribute already exists in the group

		// group members are Pairs of an optional attribute Candidate and a ColumnClassificationPkg
		// first is the attribute of the member
		// second is the column
		// possible conflict attributes: Identifier and Caption, Identifier and ID non-generic attribute

		List<Optional<Candidate>> conflictAttributes = group.getGroupMembers().stream()
			.map(Pair::getFirst)
			.filter(c -> hasIsRelationship(c, attribute, reasoner, factory))
			.collect(Collectors.toList());

		// ignore the default common attribute
		long count = Stream.concat(conflictAttributes.stream(), Stream.of(attribute))
			.filter(c -> !isDefaultCommonAttribute(c))
			.collect(Collectors.counting());

		// Rejects the column when related attributes already exist in the group and more than one
		// of them, counting the column's own, is not a default common attribute. One existing
		// default-relevance Caption plus a new explicit Caption gives count 1, which is allowed.
		if (!conflictAttributes.isEmpty() && count != 1)
			return false;

		return true;
	}

	private boolean isExplicitAttribute(Optional<Candidate> attribute)
	{
		if (attribute.isPresent())
		{
			// consider the default common attribute as implicit
			int scoreDiff = Float.compare(attribute.get().getRelevance(), 0.01F);
			// The value 0.01 marks a default common attribute. Only relevance strictly above it
			// counts as explicit, and exactly 0.01 counts as the default.
			return scoreDiff > 0;
		}

		return false;
	}

	private boolean isHasPartRelationship(Optional<Candidate> groupKey, Optional<Candidate> columnEntity,
		Ontology<OWLOntology> ontology, OWLDataFactory factory)
	{
		// check if there is a 'hasPart' relationship in either direction
		if (groupKey.isPresent() && columnEntity.isPresent())
		{
			OWLClass gClass = factory.getOWLClass(groupKey.get().getConceptID());
			OWLClass cClass = factory.getOWLClass(columnEntity.get().getConceptID());

			if (collectHasPartRestriction(gClass, ontology.getValue()).contains(cClass)
				|| collectHasPartRestriction(cClass, ontology.getValue()).contains(gClass))
				return true;
		}

		return false;
	}

	// Need to consider range, units, etc
	private boolean hasIsRelationship(Optional<Candidate> candidateOne, Optional<Candidate> candidateTwo,
		OWLReasoner reasoner, OWLDataFactory factory)
	{
		if (candidateOne.isPresent() && candidateTwo.isPresent())
		{
			if (candidateOne.equals(candidateTwo))
				return true;

			// checks if candidateOne is child of candidateTwo
			if (reasoner.getSuperClasses(factory.getOWLClass(candidateOne.get().getConceptID()), true).containsEntity(
				factory.getOWLClass(candidateTwo.get().getConceptID())))
				return true;

			// checks if candidateTwo is child of candidateOne
			if (reasoner.getSuperClasses(factory.getOWLClass(candidateTwo.get().getConceptID()), true).containsEntity(
				factory.getOWLClass(candidateOne.get().getConceptID())))
				return true;
		}

		return false;
	}

	private boolean isCommonAttribute(Optional<Candidate> attribute)
	{
		if (attribute.isPresent())
		{
			Candidate c = attribute.get();
			return c.getConceptID().equals(IDENTIFIER_IRI)
				|| c.getConceptID().equals(CAPTION_IRI)
				|| c.getConceptID().equals(DESCRIPTION_IRI);
		}

		return false;
	}

	private boolean isIdentifierOrCaption(Optional<Candidate> attribute)
	{
		if (attribute.isPresent())
		{
			Candidate c = attribute.get();
			return c.getConceptID().equals(IDENTIFIER_IRI)
				|| c.getConceptID().equals(CAPTION_IRI);
		}

		return false;
	}

	private boolean isSpecificIdentifier(Optional<Candidate> attribute, OWLReasoner reasoner, OWLDataFactory factory)
	{
		if (attribute.isPresent())
		{
			Candidate c = attribute.get();
			// Plain Identifier is excluded; only a strict subclass of Identifier at any depth is a
			// specific identifier.
			if (c.getConceptID().equals(IDENTIFIER_IRI))
				return false;

			OWLClass cClass = factory.getOWLClass(c.getConceptID());

			return reasoner.getSuperClasses(cClass, false).containsEntity(factory.getOWLClass(IDENTIFIER_IRI));
		}

		return false;
	}

	// checks the one-to-one association between the given column and the column
	private boolean isOneToOne(Optional<ColumnInfo> left, ColumnClassificationPkg columnPkg,
		Optional<Candidate> columnAttribute, boolean biDirectional, boolean checkRatio)
	{
		ColumnInfo right = null;

		if (!left.isPresent())
			return false;

		right = columnPkg.getColumnInfo();

		if (checkRatio)
		{
			boolean meetRatio = false;

			meetRatio = meetOneManyRatioRequirement(columnPkg.getColumnInfo(), left.get());
			// When the ratio requirement holds, the column is the first argument to
			// haveOneOneAssociation; otherwise the group's member is.
			if (meetRatio)
				return SampleDataHelper.haveOneOneAssociation(right, left.get(), biDirectional);
			else
				return SampleDataHelper.haveOneOneAssociation(left.get(), right, biDirectional);
		}
		else
			return SampleDataHelper.haveOneOneAssociation(left.get(), right, biDirectional);
	}

	// checks the one-to-one association between the group's ID or detail member column and the column
	private boolean isOneToOne(LogicalGroup group, ColumnClassificationPkg columnPkg,
		Optional<Candidate> columnAttribute, boolean biDirectional, boolean checkRatio)
	{
		ColumnInfo left, right;

		Optional<ColumnClassificationPkg> groupIDMember =
			getGroupIDOrDetailMemberColumn(group, false);

		if (!groupIDMember.isPresent())
			return false;

		if (checkRatio)
		{
			boolean meetRatio = false;

			meetRatio = meetOneManyRatioRequirement(columnPkg.getColumnInfo(), groupIDMember.get().getColumnInfo());
			if (meetRatio)
			{
				left = columnPkg.getColumnInfo();
				right = groupIDMember.get().getColumnInfo();
			}
			else
			{
				left = groupIDMember.get().getColumnInfo();
				right = columnPkg.getColumnInfo();
			}
		}
		else
		{
			left = groupIDMember.get().getColumnInfo();
			right = columnPkg.getColumnInfo();
		}

		return SampleDataHelper.haveOneOneAssociation(left, right, biDirectional);
	}

	private Optional<ColumnInfo> getExplicitGroupIDMember(LogicalGroup group)
	{
		Optional<ColumnInfo> idGroupMember = group.getGroupMembers().stream()
			.filter(m -> m.getFirst().get().getConceptID().equals(IDENTIFIER_IRI))
			.filter(m -> Float.compare(m.getFirst().get().getRelevance(),
				0.01F) > 0)
			.map(m -> m.getSecond().getColumnInfo())
			.findFirst();

		if (idGroupMember.isPresent())
			return idGroupMember;

		return Optional.empty();
	}

	private boolean isDefaultCommonAttribute(Optional<Candidate> attribute)
	{
		if (attribute.isPresent())
		{
			return isCommonAttribute(attribute)
				&& Float.compare(attribute.get().getRelevance(), 0.01F) == 0;
		}

		return false;
	}

	private Optional<Candidate> getAttribute(final ColumnClassificationPkg columnPkg)
	{
		if (columnPkg.getCandidates().isEmpty())
			return Optional.empty();

		Optional<Candidate> attr = columnPkg.getCandidates().stream()
			.filter(c -> c.getConceptID().equals(IDENTIFIER_IRI)
				|| c.getConceptID().equals(CAPTION_IRI)
				|| c.getConceptID().equals(DESCRIPTION_IRI))
			.sorted(Comparator.comparing(Candidate::getRelevance).reversed()) // TODO this shouldn't be necessary
			.findFirst();

		if (attr.isPresent())
			return attr;

		// if no common attribute is present, default to the first candidate
		return Optional.of(columnPkg.getCandidates().get(0));
	}

	private Optional<Candidate> getEntity(final ColumnClassificationPkg columnPkg, OWLReasoner reasoner,
		OWLDataFactory factory)
	{
		Optional<Candidate> attr = getAttribute(columnPkg);

		if (attr.isPresent())
		{
			// Returns the most relevant entity for the chosen attribute, or empty if that
			// attribute has no entity candidates.
			return columnPkg.getEntityCandidates(attr.get()).stream()
				.sorted(Comparator.comparing(Candidate::getRelevance).reversed())
				.findFirst();
		}

		return Optional.empty();
	}

	private Optional<Candidate> getAttributeOfEntity(final ColumnClassificationPkg columnPkg,
		final Optional<Candidate> entity)
	{
		if (entity.isPresent())
		{
			// The first candidate in list order whose entity set holds the entity wins, so results
			// depend on the candidate order.
			return columnPkg.getCandidates().stream()
				.filter(c -> columnPkg.getEntityCandidates(c).contains(entity.get()))
				.findFirst();
		}

		return Optional.empty();
	}

	/**
	 * Within each keyed group, members sharing the same attribute are sorted by relevance; all but the
	 * most relevant one get their attribute replaced (Identifier -> Caption, Caption -> Description).
	 * Afterwards every member's entity candidates are made to contain the group key.
	 *
	 * @param dsPkg
	 * @return true if anything was changed
	 */
	private boolean adjustAttributeConcept(DatasetClassificationPkg dsPkg)
	{
		List<Boolean> result = new ArrayList<>();
		dsPkg.getGroups().forEach(g -> {
			if (!g.getGroupKey().isPresent())
				return;

			// group members by their attribute
			Map<Optional<Candidate>, List<Pair<Optional<Candidate>, ColumnClassificationPkg>>> columnsByAttribute = g
				.getGroupMembers()
				.stream()
				.collect(Collectors.groupingBy(Pair::getFirst, Collectors.toList()));

			// sort the members of each attribute by relevance
			columnsByAttribute.entrySet().forEach(e -> {
				Optional<Candidate> attr = e.getKey();
				List<Pair<Optional<Candidate>, ColumnClassificationPkg>> members = e.getValue();
				// Sorts each same-attribute bucket by the member's own candidate relevance for
				// that attribute, highest first, so index 0 keeps the attribute and every later
				// member gets replaced. attr.get() assumes no member was added with an empty
				// attribute; classify only adds present ones.
				members.sort((c1, c2) -> Float.compare(c2.getSecond().getCandidate(attr.get().getConceptID()).get().getRelevance(),
					c1.getSecond().getCandidate(attr.get().getConceptID()).get().getRelevance()));

				// skip the 1st
				for (int i = 1; i < members.size(); i++)
				{
					Pair<Optional<Candidate>, ColumnClassificationPkg> member = members.get(i);
					Optional<Candidate> toBeReplaced = member.getSecond().getCandidate(attr.get().getConceptID());

					// no further adjust for description at present
					Optional<Candidate> replacement = getReplacement(toBeReplaced.get());
					if (replacement.isPresent())
					{
						// The entity set is taken out under the old attribute before the candidate
						// is swapped, then re-attached under the replacement, so the member keeps
						// its entity candidates across the rename.
						Set<Candidate> entity = member.getSecond().getAllEntityCandidates()
							.remove(attr.get());

						member.getSecond().removeCandidate(attr.get().getConceptID());
						member.getSecond().addCandidate(replacement);
						member.getSecond().addEntityCandidates(replacement.get(), entity);
						// update the member's attribute to the replacement
						member.setFirst(replacement);

						result.add(true);
					}
				}
			});

			// Runs after the replacements so the group key is attached under the member's final
			// attribute.
			g.getGroupMembers().stream().forEach(m -> {
				Set<Candidate> entity = m.getSecond().getEntityCandidates(m.getFirst().get());
				Candidate groupKey = g.getGroupKey().get();
				// make sure the group key is in the entity
				if (!entity.contains(groupKey))
				{
					// The group key's relevance scores are copied onto a fresh Candidate instead
					// of sharing the group key instance with the column.
					Candidate newEntity = new Candidate(groupKey.getConceptID());
					newEntity.setDataHintRelevance(groupKey.getDataHintRelevance());
					newEntity.setDataValueRelevance(groupKey.getDataValueRelevance());
					newEntity.setLexicalRelevance(groupKey.getLexicalRelevance());
					newEntity.setRelevance(groupKey.getRelevance());
					newEntity.setConfidence(groupKey.getConfidence());

					m.getSecond().addEntityCandidates(m.getFirst().get(), Collections.singleton(newEntity));

					result.add(true);
				}
			});
		});

		// Any replacement or added group key counts as a change; classify loops until a pass
		// changes nothing. Each pass moves an attribute one step down Identifier, Caption,
		// Description, and Description is never replaced, so the loop ends.
		return !result.isEmpty();
	}

	/**
	 * Collects column packages sorted by descending relevance of their top candidate.
	 */
	public static Collector<ColumnClassificationPkg, ?, List<ColumnClassificationPkg>> toSortedList()
	{
		return Collectors.collectingAndThen(
			Collectors.toList(),
			l -> l.stream()
			// compare the top candidate column
			.sorted((c1, c2) -> Float.compare(c2.getCandidates().get(0).getRelevance(),
			c1.getCandidates().get(0).getRelevance()))
			.collect(Collectors.toList())
		);
	}

	private Optional<Candidate> getReplacement(Candidate current)
	{
		// Identifier - Caption, { Identifier -> Caption, Caption -> Description }
		IRI replacementIRI = null;
		if (current.getConceptID().equals(IDENTIFIER_IRI))
			replacementIRI = CAPTION_IRI;
		else if (current.getConceptID().equals(CAPTION_IRI))
			replacementIRI = DESCRIPTION_IRI;
		else // here we choose no further adjust for Description
			return Optional.empty();

		// The replacement keeps the replaced candidate's scores, so the attribute changes and the
		// relevance stays the same.
		Candidate replacement = new Candidate(replacementIRI);
		replacement.setDataHintRelevance(current.getDataHintRelevance());
		replacement.setDataValueRelevance(current.getDataValueRelevance());
		replacement.setLexicalRelevance(current.getLexicalRelevance());
		replacement.setRelevance(current.getRelevance());
		replacement.setConfidence(current.getConfidence());

		return Optional.of(replacement);
	}

	private List<Ontology<OWLOntology>> mOntologies = null;
}
