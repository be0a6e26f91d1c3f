package com.ibm.smarts.modelling.designer.join;

import com.ibm.bi.platform.moser.common.generated.metadata.CardinalityEnum;
import com.ibm.bi.platform.moser.common.generated.metadata.CardinalityType;
import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.ObjectFactory;
import com.ibm.bi.platform.moser.common.generated.metadata.PropertyType;
import com.ibm.bi.platform.moser.common.generated.metadata.Relationship;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.modelling.designer.MatchedDataset;
import com.ibm.smarts.modelling.designer.join.rules.RestrictCardinality;
import com.ibm.smarts.modelling.designer.join.rules.RestrictDataItemName;
import com.ibm.smarts.modelling.designer.join.rules.RestrictDataItemValuesOverlapping;
import com.ibm.smarts.modelling.designer.join.rules.ScoringDriver;
import com.ibm.smarts.modelling.util.ModuleUtil;
import com.ibm.smarts.modelling.util.TempUtil;
import com.ibm.smarts.schema.BaseObject;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.schema.FeatureType;
import com.ibm.smarts.schema.ItemType;
import com.ibm.smarts.schema.MatchReason;
import com.ibm.smarts.schema.MatchedFeature;
import com.ibm.smarts.schema.SemanticSearchResult;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.UsageType;
import com.ibm.smarts.schema.util.JAXBHelper;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.store.api.TypeNames;
import com.ibm.smarts.store.api.config.StoreConfig;
import com.ibm.smarts.store.api.provider.IFeatureStore;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoinPathAdvisor {
	/*
	 * Indicator of system discovered joins.
	 */
	public static final String SYSTEM_DISCOVERED = "SystemDiscovered";

	/*
	 * Default minimum score for a join to be suggested.
	 */
	public static final double MIN_JOIN_SCORE = 0.55;

	// If the relative difference of two arms' keyword scores exceeds this threshold, they are considered orthogonal.
	private static final double MINIMUM_DIFF_REQUIREMENT = 0.6;

	private final double mMinJoinScore;
	private final ScoringDriver scoringDriver = new ScoringDriver();

	private final IStoreProvider moduleStore;
	private final RequestContext requestContext;
	private final String moduleStoreID;
	private final SmartsModule smartsModule;

	/*
	 * Map from dataset ID to candidate datasets for joins.
	 */
	private final Map<String, List<MatchedDataset>> matchedDatasetCache;

	private static final Logger LOGGER = LoggerFactory.getLogger(JoinPathAdvisor.class);

	public JoinPathAdvisor(RequestContext requestContext, double minJoinScore, IStoreProvider storeProvider, String moduleID) {
		this(requestContext, minJoinScore, new HashMap<String, List<MatchedDataset>>(), storeProvider, moduleID);
	}

	public JoinPathAdvisor(RequestContext requestContext, double minJoinScore, Map<String, List<MatchedDataset>> matchedDatasetCache, IStoreProvider storeProvider,
			String moduleID) {
		this.requestContext = requestContext;
		mMinJoinScore = minJoinScore;
		this.moduleStore = storeProvider;
		this.moduleStoreID = moduleID;
		// The module is loaded once here, and every lookup by dataset id reads this snapshot.
		this.smartsModule = getSmartsModuleFromStore(moduleStoreID);

		this.matchedDatasetCache = matchedDatasetCache;
	}

	/**
	 * Only support multiple-to-single and single-to-single table join.<br>
	 * Supports the current file in two cases.<br>
	 * 1. It a multiple dataset decoded from 1 file. (aCandidateGroup.size > 1)<br>
	 * 2. It a single dataset.
	 *
	 * @param module current model under development
	 * @param aCandidateGroup a list of MatchedDatasets
	 * @param intentMatchingCandidates
	 * @return true if any valid join path has been added to the module.
	 */
	public boolean addJoinsToModuleIfDiscovered(Module module, Set<MatchedDataset> aCandidateGroup, SemanticSearchResult intentMatchingCandidates) {
		boolean bJoinAdded = false;

		// Sort candidates by score, highest first.
		List<MatchedDataset> candidates = aCandidateGroup.stream().sorted(Comparator.comparing(MatchedDataset::getScore).reversed()).collect(Collectors.toList());
		for (int i = 0; i < candidates.size(); i++) {
			MatchedDataset targetI = candidates.get(i);
			String querySubjectI = targetI.getId();
			DatasetInfo targetDatasetI = getDatasetInfo(querySubjectI, smartsModule);
			if (targetDatasetI == null) {
				continue;
			}
			targetI.setDataset(targetDatasetI);

			// Candidates are looked up once per dataset id and kept in matchedDatasetCache. A
			// cache passed in by the caller is shared, and an empty result is cached too.
			List<MatchedDataset> relatedDatasetsI = matchedDatasetCache.computeIfAbsent(targetI.getId(), k -> collectJoinCandidate(targetI, moduleStoreID));

			// A group of one compares the dataset against the existing module datasets. Larger
			// groups also pair every two members, each pair once, in score order.
			if (aCandidateGroup.size() == 1) {
				// this is a new dataset now exists in current file. Compare to existing datasets in the module.
				bJoinAdded = addJoinsToModuleIfDiscovered(module, targetI, relatedDatasetsI, intentMatchingCandidates);
			} else {
				for (int j = i + 1; j < candidates.size(); j++) {
					MatchedDataset targetJ = candidates.get(j);
					String querySubjectJ = targetJ.getId();
					DatasetInfo targetDatasetJ = getDatasetInfo(querySubjectJ, smartsModule);
					if (targetDatasetJ == null) {
						continue;
					}
					targetJ.setDataset(targetDatasetJ);

					// The join graph is rebuilt for each pair, so joins added for earlier pairs
					// count as direct joins here.
					if (!isJoinedDirectly(targetI.getDataset(), targetJ.getDataset(), ModuleUtil.getJoinGraphMap(module))) {
						List<Relationship> discoveredRelationships = suggestJoins(targetI.getDataset(), targetJ.getDataset());
						if (!discoveredRelationships.isEmpty()) {
							bJoinAdded = module.getRelationship().addAll(discoveredRelationships) || bJoinAdded;
						}
					}

					List<MatchedDataset> relatedDatasetsJ = matchedDatasetCache.computeIfAbsent(targetJ.getId(), k -> collectJoinCandidate(targetJ, moduleStoreID));

					Map<String, List<MatchedDataset>> groupsByMembership = groupJoinCandidatesByMembership(new ImmutablePair<>(targetI.getId(), relatedDatasetsI),
							new ImmutablePair<>(targetJ.getId(), relatedDatasetsJ));

					// The three passes go in order: the common candidates, then those exclusive to
					// I, then those exclusive to J. The common pass may connect the targets first,
					// which changes what the later passes add.
					bJoinAdded = addJoinsToModuleIfDiscovered(module, targetI, targetJ, groupsByMembership, "", intentMatchingCandidates) || bJoinAdded;
					bJoinAdded = addJoinsToModuleIfDiscovered(module, targetI, targetJ, groupsByMembership, targetI.getId(), intentMatchingCandidates) || bJoinAdded;
					bJoinAdded = addJoinsToModuleIfDiscovered(module, targetI, targetJ, groupsByMembership, targetJ.getId(), intentMatchingCandidates) || bJoinAdded;
				}
			}
		}

		return bJoinAdded;
	}

	private boolean addJoinsToModuleIfDiscovered(Module module, MatchedDataset joinTargetA, MatchedDataset joinTargetB,
			Map<String, List<MatchedDataset>> groupsByMembership, String groupKey, SemanticSearchResult intentMatchingCandidates) {

		boolean bJoinAdded = false;
		Map<String, Set<String>> joinGraph = ModuleUtil.getJoinGraphMap(module);
		boolean bFoundJoinPath = hasOneToNJoinPath(joinTargetA.getDataset(), joinTargetB.getDataset(), module, joinGraph);
		// The empty key names the group of candidates that both targets share; any other key is
		// one target's id, and it limits work to that target's exclusive candidates.
		boolean isCommonCandidateGroup = groupKey.isEmpty();
		boolean isTargetAGroup = isCommonCandidateGroup || groupKey.equals(joinTargetA.getDataset().getId());
		boolean isTargetBGroup = isCommonCandidateGroup || groupKey.equals(joinTargetB.getDataset().getId());

		// The map from groupJoinCandidatesByMembership always holds the empty key and both target
		// ids, so this get is non-null for the three keys used by the caller.
		List<MatchedDataset> joinCandidates = groupsByMembership.get(groupKey);

		/*
		 * In the sorting criteria, only one join target is considered to determine the relevance of the join candidate.
		 */
		MatchedDataset joinTarget = groupKey.equals(joinTargetA.getId()) ? joinTargetA : joinTargetB;
		// The sort is ascending by shared keyword count, so the candidates with the fewest
		// keywords in common with the target are tried first.
		List<MatchedDataset> sortedJoinCandidates = joinCandidates.stream().sorted(Comparator.comparingInt(a -> getRelevanceScore(joinTarget, a)))
				.collect(Collectors.toList());

		for (MatchedDataset joinCandidate : sortedJoinCandidates) {
			List<Relationship> discoveredRelationships = new ArrayList<>();
			// look for common join candidates first
			if (isCommonCandidateGroup && !bFoundJoinPath) {
				boolean bFoundPotentialJoinPath = true;
				if (!isJoinedDirectly(joinCandidate.getDataset(), joinTargetA.getDataset(), joinGraph)) {
					bFoundPotentialJoinPath = bFoundPotentialJoinPath && discoveredRelationships.addAll(suggestJoins(joinCandidate.getDataset(), joinTargetA.getDataset()));
				}
				if (!isJoinedDirectly(joinCandidate.getDataset(), joinTargetB.getDataset(), joinGraph)) {
					bFoundPotentialJoinPath = bFoundPotentialJoinPath && discoveredRelationships.addAll(suggestJoins(joinCandidate.getDataset(), joinTargetB.getDataset()));
				}

				if (bFoundPotentialJoinPath) {
					// found a one-to-N join path connects two targets.
					bJoinAdded = module.getRelationship().addAll(discoveredRelationships) || bJoinAdded;

					// The clear keeps the shared add below from adding the same relationships a
					// second time.
					discoveredRelationships.clear();
					// Update the join graph and path information
					joinGraph = ModuleUtil.getJoinGraphMap(module);
					bFoundJoinPath = hasOneToNJoinPath(joinTargetA.getDataset(), joinTargetB.getDataset(), module, joinGraph);
				}
			} else {
				// Look for candidate dataset can join to TargetA and TargetB cohesively
				if (isTargetAGroup && !isJoinedDirectly(joinCandidate.getDataset(), joinTargetA.getDataset(), joinGraph) && isOrthogonal(joinCandidate, joinTargetA)) {
					discoveredRelationships.addAll(suggestJoins(joinCandidate.getDataset(), joinTargetA.getDataset()));
				}
				if (isTargetBGroup && !isJoinedDirectly(joinCandidate.getDataset(), joinTargetB.getDataset(), joinGraph) && isOrthogonal(joinCandidate, joinTargetB)) {
					discoveredRelationships.addAll(suggestJoins(joinCandidate.getDataset(), joinTargetB.getDataset()));
				}
			}
			bJoinAdded = module.getRelationship().addAll(discoveredRelationships) || bJoinAdded;
		}

		return bJoinAdded;
	}

	private DatasetInfo getDatasetInfoFromStore(String qsID, String moduleStoreID) {
		SmartsModule smartsModule = getSmartsModuleFromStore(moduleStoreID);

		return getDatasetInfo(qsID, smartsModule);
	}

	private SmartsModule getSmartsModuleFromStore(String moduleStoreID) {
		StoreConfig config = new StoreConfig(requestContext.locale, TypeNames.DDS);
		IRecord<SmartsModule> record = moduleStore.getPersistenceProvider(config).get(requestContext, moduleStoreID, Collections.emptyList(), SmartsModuleOptions.DEFAULT_GET_PATTERN);

		return record != null ? record.getRecord() : null;
	}

	private DatasetInfo getDatasetInfo(String qsID, SmartsModule smartsModule) {
		return smartsModule.getDatasets().stream().filter(d -> d.getId().equals(qsID)).findFirst().orElse(null);
	}

	private List<MatchedDataset> collectJoinCandidate(MatchedDataset target, String moduleStoreID) {
		// Only IDENTIFIER columns with valid data item names are searched. With none, there is no
		// store query and an empty list comes back, and that empty list is cached too.
		String[] searchQuery = SmartsModuleUtil.getFlattenedColumns(target.getDataset()).stream().filter(c -> UsageType.IDENTIFIER.equals(c.getUsage())).map(BaseObject::getId)
				.filter(RestrictDataItemName::isValidDataItemName).toArray(String[]::new);
		if (searchQuery.length == 0) {
			return Collections.emptyList();
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Target: \t" + String.join(", ", target.getId()));
			LOGGER.debug("SearchQuery: \t" + String.join(", ", searchQuery));
		}
		IFeatureStore featureStore = moduleStore.getFeatureStore(requestContext);
		// The search is limited to features of this module asset whose column reference matches
		// one of the identifier ids.
		IStoreQuery sq = featureStore.getQueryBuilder().addFilter("assetRef", new String[] { moduleStoreID }).addFilter("columnInfoRef", searchQuery).build();
		List<IRecordResult<Feature>> searchResult = featureStore.executeSearch(sq);

		return groupFeatureSearchResult(searchResult, target.getId());
	}

	/**
	 *
	 * @param searchResult original search result matched from searchQuery
	 * @param exclude id of QS that should be excluded from the final result
	 * @return a list of MatchedDataset, one per referenced dataset
	 */
	private List<MatchedDataset> groupFeatureSearchResult(List<IRecordResult<Feature>> searchResult, String exclude) {
		// Features from the target dataset itself are left out, so a dataset is never offered as
		// its own join candidate.
		Map<String, List<Feature>> m = searchResult.stream().filter(f -> {
			Feature record = f.getRecord().getRecord();
			return !record.getDatasetRef().equals(exclude);
		}).map(e -> e.getRecord().getRecord()).collect(Collectors.groupingBy(Feature::getDatasetRef));

		return m.entrySet().stream().map(e -> {
			DatasetInfo dataset = new DatasetInfo();
			dataset.setId(e.getKey());
			// A column whose JSON fails to unmarshal becomes a null entry and still produces an
			// item.
			List<ColumnInfo> columns = e.getValue().stream().map(Feature::getColumnInfo).map(c -> {
				try {
					return JAXBHelper.unmarshalFromJSON(ColumnInfo.class, c);
				} catch (IOException e1) {
					// Ignore error
					return null;
				}
			}).collect(Collectors.toList());
			List<ItemType> items = columns.stream().map(c -> {
				ItemType item = new ItemType();
				item.setColumn(c);
				return item;
			}).collect(Collectors.toList());
			dataset.getItem().addAll(items);

			return dataset;
		}).map(d -> new MatchedDataset(d.getId(), d)).collect(Collectors.toList());
	}

	private boolean addJoinsToModuleIfDiscovered(Module module, MatchedDataset joinTarget, List<MatchedDataset> joinCandidates, SemanticSearchResult intentMatchingCandidates) {
		boolean bJoinAdded = false;
		Map<String, Set<String>> joinGraph = ModuleUtil.getJoinGraphMap(module);
		// The sort is ascending by relevance score, so the least keyword-related candidates come
		// first; a later candidate can find its pair already joined, because the relationships
		// added before it are in the module.
		List<MatchedDataset> sortedJoinCandidates = joinCandidates.stream().sorted(Comparator.comparingInt(a -> getRelevanceScore(joinTarget, a))).collect(Collectors.toList());
		for (MatchedDataset joinCandidate : sortedJoinCandidates) {
			List<Relationship> discoveredRelationships = new ArrayList<Relationship>();
			if (!isJoinedDirectly(joinCandidate.getDataset(), joinTarget.getDataset(), joinGraph) && isOrthogonal(joinCandidate, joinTarget)) {
				discoveredRelationships.addAll(suggestJoins(joinCandidate.getDataset(), joinTarget.getDataset()));
			}
			bJoinAdded = module.getRelationship().addAll(discoveredRelationships) || bJoinAdded;
		}

		return bJoinAdded;
	}

	// Current supports one links for now
	public List<Relationship> suggestJoinsQS(List<String> querySubjects) {
		// At least two known datasets are needed. Ids that are not in the module are logged and
		// skipped, and fewer than two remaining gives an empty list.
		if (querySubjects.size() < 2) {
			return Collections.emptyList();
		}

		List<DatasetInfo> joinCandidates = new ArrayList<>();
		for (String qs : querySubjects) {
			DatasetInfo ds = getDatasetInfo(qs, smartsModule);
			if (ds == null) {
				LOGGER.info("Can not find DatasetInfo of " + qs + " in SmartsModule of " + moduleStoreID);
				continue;
			}
			joinCandidates.add(ds);
		}

		if (joinCandidates.size() < 2) {
			return Collections.emptyList();
		}

		return suggestJoins(joinCandidates);
	}

	/*
	 * Currently, this only allows single link in join.
	 */
	public List<Relationship> suggestJoins(List<DatasetInfo> joinCandidates) {
		List<Relationship> joins = new ArrayList<Relationship>();
		for (int i = 0; i < joinCandidates.size(); i++) {
			DatasetInfo analyticsI = joinCandidates.get(i);
			// Each unordered pair is checked once, in list order, with the earlier dataset on the
			// left of the relationship.
			for (int j = i + 1; j < joinCandidates.size(); j++) {
				DatasetInfo analyticsJ = joinCandidates.get(j);
				// Only a single link between two tables is suggested
				joins.addAll(suggestJoins(analyticsI, analyticsJ));
			}
		}
		return joins;
	}

	/*
	 * Function that calculates score and afterwards decides if join path should be created.
	 */
	private List<Relationship> suggestJoins(DatasetInfo qLeft, DatasetInfo qRight) {
		List<Relationship> joins = new ArrayList<Relationship>();

		List<Triple<Double, ColumnInfo, ColumnInfo>> links = new ArrayList<Triple<Double, ColumnInfo, ColumnInfo>>();
		/*
		 * List of scores that together form a chain which represents join candidate.
		 */
		List<Pair<String, Double>> details = new ArrayList<Pair<String, Double>>();
		LOGGER.trace("Start to suggest join between query subject '{}' and query subject '{}'.", qLeft.getId(), qRight.getId());

		List<ColumnInfo> leftColumns = SmartsModuleUtil.getFlattenedColumns(qLeft);
		List<ColumnInfo> rightColumns = SmartsModuleUtil.getFlattenedColumns(qRight);
		for (ColumnInfo qi1 : leftColumns) {
			// Columns with a FACT usage or no usage are never join keys on either side.
			if (qi1.getUsage() != null && !qi1.getUsage().equals(UsageType.FACT)) {
				for (ColumnInfo qi2 : rightColumns) {
					if (qi2.getUsage() != null && !qi2.getUsage().equals(UsageType.FACT)) {
						LOGGER.trace("Start to evaluate join between query item '{}' and query item '{}'", qi1.getId(), qi2.getId());
						details.clear();
						final double score = scoringDriver.score(qi1, qi2, details);
						// Pairs below the minimum score passed to the constructor are dropped
						// before the cardinality and overlap checks.
						if (score >= mMinJoinScore) {
							links.add(new ImmutableTriple<Double, ColumnInfo, ColumnInfo>(score, qi1, qi2));
						}
						if (LOGGER.isTraceEnabled()) {
							StringBuilder builder = new StringBuilder();
							details.stream().forEach(p -> builder.append(p.toString()));
							LOGGER.trace(builder.toString());
						}
						LOGGER.trace("Finished evaluating join between query item '{}' and query item '{}', with total score {}.", qi1.getId(), qi2.getId(), score);
					}
				}
			}
		}

		// 1. Add check for cardinality
		// 2. Add check for count of values that overlap b/w two QI
		List<Triple<Double, ColumnInfo, ColumnInfo>> validLinks = filterByDataAttribute(links, details);

		// 3. Select only the best link between two data sources {qLeft, qRight}.
		if (!validLinks.isEmpty()) {
			// Only the best-scoring link survives. When links tie, max keeps one of them, so each
			// pair of datasets gets at most one relationship with a single link.
			List<Triple<Double, ColumnInfo, ColumnInfo>> effectiveLinks = Collections.singletonList(validLinks.stream().max(Comparator.comparing(Triple::getLeft)).get());
			joins.addAll(buildRelationship(qLeft.getId(), qRight.getId(), effectiveLinks));
			if (LOGGER.isTraceEnabled()) {
				StringBuilder builder = new StringBuilder();
				joins.stream().forEach(r -> builder.append(ModuleUtil.relationshipToString(r)).append("\n"));
				LOGGER.trace("Created joins: \'{}\'.", builder.toString());
			}
		} else {
			LOGGER.trace("No joins are created between query subject '{}' and query subject '{}'.", qLeft.getId(), qRight.getId());
		}
		LOGGER.trace("Finished suggesting join between query subject '{}' and query subject '{}'.", qLeft.getId(), qRight.getId());
		return joins;
	}

	private List<Triple<Double, ColumnInfo, ColumnInfo>> filterByDataAttribute(List<Triple<Double, ColumnInfo, ColumnInfo>> links, List<Pair<String, Double>> details) {
		if (links.isEmpty()) {
			return Collections.emptyList();
		}

		ScoringDriver driver = new ScoringDriver(new RestrictCardinality(), new RestrictDataItemValuesOverlapping());

		// if score is greater than zero, then the link is still a valid one.
		return links.stream().filter(p -> Double.compare(driver.score(p.getMiddle(), p.getRight(), details), 0.0) > 0).collect(Collectors.toList());
	}

	private static boolean isJoinedDirectly(DatasetInfo a, DatasetInfo b, Map<String, Set<String>> joinGraph) {
		String aId = a.getId();
		String bId = b.getId();

		// Edges are checked both ways, so the graph can hold each join under either endpoint.
		boolean aToB = joinGraph.containsKey(aId) ? joinGraph.get(aId).contains(bId) : false;
		boolean bToA = joinGraph.containsKey(bId) ? joinGraph.get(bId).contains(aId) : false;

		return aToB || bToA;
	}

	/**
	 * @param aCandidates, a pair of dataset id and list of join candidates of this dataset
	 * @param bCandidates, a pair of dataset id and list of join candidates of this dataset
	 * @return grouped as common candidate, exclusive A candidate or exclusive B candidate
	 */
	private static Map<String, List<MatchedDataset>> groupJoinCandidatesByMembership(Pair<String, List<MatchedDataset>> aCandidates,
			Pair<String, List<MatchedDataset>> bCandidates) {
		Map<String, List<MatchedDataset>> groups = new HashMap<String, List<MatchedDataset>>();
		groups.put("", new ArrayList<MatchedDataset>());
		groups.put(aCandidates.getLeft(), new ArrayList<>());
		groups.put(bCandidates.getLeft(), new ArrayList<>());

		Set<String> aCandidateNames = aCandidates.getRight().stream().map(m -> m.getDataset().getId()).collect(Collectors.toSet());
		Set<String> bCandidateNames = bCandidates.getRight().stream().map(m -> m.getDataset().getId()).collect(Collectors.toSet());

		// Build common list
		aCandidates.getRight().stream().forEach(a -> {
			if (bCandidateNames.contains(a.getId())) {
				// The set of names already merged stops a dataset that both sides share from being
				// added to the common group twice, once from each side.
				Set<String> names = groups.get("").stream().map(m -> m.getDataset().getId()).collect(Collectors.toSet());
				if (!names.contains(a.getId())) {
					// mergeDatasetInfo changes a's dataset in place by adding b's columns that a
					// lacks, so a common candidate holds the columns found through both targets.
					groups.get("").add(mergeDatasetInfo(a, bCandidates));
				}
			} else {
				groups.get(aCandidates.getLeft()).add(a);
			}
		});
		bCandidates.getRight().stream().forEach(b -> {
			if (aCandidateNames.contains(b.getId())) {
				Set<String> names = groups.get("").stream().map(m -> m.getDataset().getId()).collect(Collectors.toSet());
				if (!names.contains(b.getId())) {
					groups.get("").add(mergeDatasetInfo(b, aCandidates));
				}
			} else {
				groups.get(bCandidates.getLeft()).add(b);
			}
		});

		return groups;
	}

	private static List<Relationship> buildRelationship(String leftQS, String rightQS, List<Triple<Double, ColumnInfo, ColumnInfo>> links) {
		ObjectFactory factory = new ObjectFactory();

		boolean leftIsPK = false;
		boolean rightIsPK = false;

		// create relation ship component
		Relationship relation = factory.createRelationship();
		ModuleUtil.setRelationshipIDandLabel(relation, leftQS, rightQS);
		for (Triple<Double, ColumnInfo, ColumnInfo> alink : links) {
			ColumnInfo leftFeature = alink.getMiddle();
			ColumnInfo rightFeature = alink.getRight();

			if (TempUtil.isPKFeature(leftFeature)) {
				leftIsPK = true;
			}
			if (TempUtil.isPKFeature(rightFeature)) {
				rightIsPK = true;
			}

			Relationship.Link link = factory.createRelationshipLink();
			link.setLeftRef(alink.getMiddle().getId());
			link.setRightRef(alink.getRight().getId());
			relation.getLink().add(link);
		}

		// ONE to MANY, or ONE to ONE, or can't join
		if (!(leftIsPK || rightIsPK)) {
			return Collections.emptyList();
		}

		CardinalityType left = factory.createCardinalityType();
		left.setRef(leftQS);
		CardinalityType right = factory.createCardinalityType();
		right.setRef(rightQS);

		// 1:1 join case or PK/FK join case
		if (leftIsPK) {
			left.setMincard(CardinalityEnum.ONE);
			left.setMaxcard(CardinalityEnum.ONE);
		} else {
			left.setMincard(CardinalityEnum.ONE);
			left.setMaxcard(CardinalityEnum.MANY);
		}

		if (rightIsPK) {
			right.setMincard(CardinalityEnum.ONE);
			right.setMaxcard(CardinalityEnum.ONE);
		}
		else {
			right.setMincard(CardinalityEnum.ONE);
			right.setMaxcard(CardinalityEnum.MANY);
		}

		relation.setLeft(left);
		relation.setRight(right);

		// This mark tells the relationships found here apart from those a user defines.
		PropertyType property = factory.createPropertyType();
		property.setName(SYSTEM_DISCOVERED);
		property.setValue(Boolean.TRUE.toString());
		relation.getProperty().add(property);

		return Arrays.asList(relation);
	}

	private static MatchedDataset mergeDatasetInfo(MatchedDataset a, Pair<String, List<MatchedDataset>> bCandidates) {
		Set<String> aColumnNames = SmartsModuleUtil.getFlattenedColumns(a.getDataset()).stream().map(BaseObject::getId).collect(Collectors.toSet());
		// The candidate is found in the other list by id; the caller only does this for ids
		// present in both lists.
		MatchedDataset bCand = bCandidates.getRight().stream().filter(b -> b.getId().equals(a.getId())).findFirst().orElse(null);
		SmartsModuleUtil.getFlattenedColumns(bCand.getDataset()).stream().forEach(f -> {
			if (!aColumnNames.contains(f.getId())) {
				ItemType item = new ItemType();
				item.setColumn(f);
				a.getDataset().getItem().add(item);
			}
		});

		return a;
	}

	/**
	 * @param joinTarget
	 * @param joinCandidate
	 * @return Keywords relevance score of joinCandidate to joinTarget.
	 */
	private static int getRelevanceScore(MatchedDataset joinTarget, MatchedDataset joinCandidate) {
		Set<String> joinTargetKeywords = joinTarget.getTokens();
		Set<String> joinCandidateKeywords = joinCandidate.getTokens();

		// retainAll works on the set returned by getTokens, so if that getter hands back the live
		// set, the candidate's tokens shrink on every call; the count returned is the size of the
		// overlap.
		joinCandidateKeywords.retainAll(joinTargetKeywords);
		return joinCandidateKeywords.size();
	}

	/**
	 * Given a query subject and an join candidate (any query subject that connects to original column_info_ref), do they join to different arm of the
	 * original query subject?
	 * For example, when original query subject contains two different concepts "Revenue" and "Country", then join candidate "Revenue by country" referenced
	 * column_info_ref of "Revenue" does not equal to original query subject "country". And also it means orthogonal.
	 *
	 * @param joinCandidate matched dataset.
	 * @param target query subject dataset
	 * @return true if candidate and target contains different concepts
	 */
	private boolean isOrthogonal(MatchedDataset joinCandidate, MatchedDataset target) {
		Set<String> targetKeywords = target.getTokens();
		Set<String> joinCandidateKeywords = joinCandidate.getTokens();
		// This narrows the candidate's token set in place to the keywords it shares with the
		// target, and later checks see only those shared keywords.
		joinCandidateKeywords.retainAll(targetKeywords);
		// If there is not shared keywords, then candidate and target must be orthogonal.
		if (joinCandidateKeywords.isEmpty()) {
			return true;
		}

		// For every keywords, we calculate the arm length of target query subject.
		int targetKeywordScore = 1;
		int candidateKeywordScore = 1;
		for (String keyword : joinCandidateKeywords) {
			// Sort the features according to their match confidence.
			target.getMatchedFeatures().sort(Comparator.comparing(MatchedFeature::getConfidence));
			for (MatchedFeature f : target.getMatchedFeatures()) {
				if (f.getMatchReason().equals(MatchReason.FULL) || f.getMatchReason().equals(MatchReason.PARTIAL_CONCEPT)) {
					// If some features completely match, then they are not orthogonal.
					return false;
				}
				if (f.getFeatureType().equals(FeatureType.COLUMN_NAME)) {
					try {
						ColumnInfo targetFeature = JAXBHelper.unmarshalFromJSON(ColumnInfo.class, f.getFeature().getColumnInfo());
						Set<String> tokens = targetFeature.getLabel().getPhrases().stream().flatMap(p -> p.getTokens().stream()).map(t -> t.getText())
								.filter(t -> !t.equals(keyword)).collect(Collectors.toSet());
						// The keyword is already filtered out of tokens, so the remove is a no-op.
						// Each other token of a PARTIAL_NAME column label adds 3 to the score; for
						// example, a label with three other tokens adds 9.
						if (f.getMatchReason().equals(MatchReason.PARTIAL_NAME)) {
							tokens.remove(keyword);
							// Across shared keywords the score is cumulative. The same features
							// are counted again for every keyword, so two shared keywords count
							// each partial-name label twice.
							targetKeywordScore += tokens.size() * 3;
						}
					} catch (IOException e) {
						LOGGER.error("Can not unmarshal ColumnInfo \"" + f.getFeature().getColumnInfo() + "\"" + e);
					}
				}

			}

			// check join candidate
			joinCandidate.getMatchedFeatures().sort(Comparator.comparing(MatchedFeature::getConfidence));
			for (MatchedFeature f : joinCandidate.getMatchedFeatures()) {
				if (f.getMatchReason().equals(MatchReason.FULL) || f.getMatchReason().equals(MatchReason.PARTIAL_CONCEPT)) {
					// If some features completely match, then they are not orthogonal.
					return false;
				}
				if (f.getFeatureType().equals(FeatureType.COLUMN_NAME)) {
					try {
						ColumnInfo joinCandidateFeature = JAXBHelper.unmarshalFromJSON(ColumnInfo.class, f.getFeature().getColumnInfo());
						Set<String> tokens = joinCandidateFeature.getLabel().getPhrases().stream().flatMap(p -> p.getTokens().stream()).map(t -> t.getText())
								.filter(t -> !t.equals(keyword)).collect(Collectors.toSet());
						if (f.getMatchReason().equals(MatchReason.PARTIAL_NAME)) {
							tokens.remove(keyword);
							candidateKeywordScore += tokens.size() * 3;
						}
					} catch (IOException e) {
						LOGGER.error("Can not unmarshal ColumnInfo \"" + f.getFeature().getColumnInfo() + "\"" + e);
					}
				}
			}

		}

		// Has shared keywords but they are of different length of keywords, we think them are orthogonal in this case.
		double diff = (double) Math.abs(targetKeywordScore - candidateKeywordScore) / Math.max(targetKeywordScore, candidateKeywordScore);
		if (diff > MINIMUM_DIFF_REQUIREMENT) {
			return true;
		}

		return false;
	}

	/**
	 * check if two QS canJoin to each other via 1:N join (1:N or N:1, not N:M)
	 *
	 * @param left
	 * @param right
	 * @param module
	 * @param joinGraph
	 * @return true if there is path between two target QS
	 */
	private static boolean hasOneToNJoinPath(DatasetInfo left, DatasetInfo right, Module module, Map<String, Set<String>> joinGraph) {
		String leftID = left.getId();
		String rightID = right.getId();

		// The path is tried both ways, so either dataset can be the one side.
		return ModuleUtil.hasOneToNJoinPath(module, leftID, rightID, joinGraph)
				|| ModuleUtil.hasOneToNJoinPath(module, rightID, leftID, joinGraph);
	}
}
