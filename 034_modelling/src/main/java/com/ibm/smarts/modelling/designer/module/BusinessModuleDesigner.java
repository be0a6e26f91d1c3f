package com.ibm.smarts.modelling.designer.module;

import com.ibm.bi.platform.moser.common.generated.metadata.BaseObjectType;
import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.modelling.builder.BusinessModuleBuilder;
import com.ibm.smarts.modelling.designer.MatchedDataset;
import com.ibm.smarts.modelling.designer.MatchedEntityPkg;
import com.ibm.smarts.modelling.designer.join.JoinPathAdvisor;
import com.ibm.smarts.modelling.util.ModuleUtil;
import com.ibm.smarts.nlp.api.SmartNLP;
import com.ibm.smarts.schema.MatchedEntity;
import com.ibm.smarts.schema.SemanticSearchResult;
import com.ibm.smarts.semanticsearch.api.SemanticSearchService;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.graph.ImmutableGraph;

/**
 * A class to provide suggestions for the part(s) of a Business Module a user
 * may want to focus on
 */
public class BusinessModuleDesigner {
    /**
     * Sets a limit on the number of candidate suggestions to keep track of while
     * evaluting suggestions to present to the user. This limit is used to reduce
     * the overhead required to run through all possible candidates, while keeping
     * the number of candidates large enough for the algorithm still make good
     * suggestions.
     */
    private static final int CANDIDATEGROUPSIZELIMIT = 50;

    private final SemanticSearchService semanticSearchService;
    private final IStoreProvider moduleStore;
    private final SmartNLP nlp;

    private static final String OPEN_SCRIPT = "<script>";
    private static final String CLOSE_SCRIPT = "</script>";
    private static final int MAX_INTENT_LEN = 300;
    private static final Logger LOGGER = LoggerFactory.getLogger(BusinessModuleDesigner.class);

    public BusinessModuleDesigner(
            SemanticSearchService semanticSearchService, 
            IStoreProvider storeProvider,
            SmartNLP nlp) {
        this.semanticSearchService = semanticSearchService;
        this.moduleStore = storeProvider;
        this.nlp = nlp;
    }

    /**
     * Suggest some starting points for a module designer, using a heuristics ranking
     * algorithm that ranks candidate proposals according to the matching score on
     * a bag of dataset items + minimal connectivity requirement.
     * 
     * @param requestContext
     * @param intent
     * @param moduleID
     * @param module
     * @param maxNumberOfProposal
     * @return
     */
    public List<Module> getModuleProposals(RequestContext requestContext, String intent, String moduleID, Module module, int maxNumberOfProposal) {
        Instant start = Instant.now();
        
        // Squish potential script injection 
        String lowerIntent = intent.toLowerCase(Locale.ROOT);
        if (lowerIntent.contains(OPEN_SCRIPT.substring(0, OPEN_SCRIPT.length() - 1))
                || lowerIntent.contains(CLOSE_SCRIPT.substring(0, CLOSE_SCRIPT.length() - 1))) {
            return Collections.emptyList();
        }
        if (intent.length() > MAX_INTENT_LEN) {
            throw new IllegalArgumentException("Intent is too long, must be "+MAX_INTENT_LEN+" characters or less.");
        }
        
        // Whether to keep all standalone query subjects in the proposal
        boolean includeQuerySubjects = true;

        // Step 1: Find matched items for every token of the intent text
        SemanticSearchResult searchResult = semanticSearchService.deepSearch(requestContext, intent, null, new String[]{moduleID});

        // Step 2: Organize the matching results by "phrase", which will be provide the
        // skeleton for building candidate solution.
        LinkedHashSet<String> uniquePhrasesInOriginalOrder = new LinkedHashSet<>();
        // A sequential pass into a LinkedHashSet keeps the first-seen order of phrases. groupingBy
        // below loses that order, so each phrase's matches are looked up again in this order.
        searchResult
        .getMatchedEntity()
        .stream()
        .sequential()
        .filter(e->!e.getMatchedFeatures().isEmpty())
        .map(e->e.getCoveredText())
        .forEach(p->uniquePhrasesInOriginalOrder.add(p));

        Map<String, List<MatchedEntity>> phraseToMatchedEntityMap = searchResult
                .getMatchedEntity()
                .stream()
                .filter(e->!e.getMatchedFeatures().isEmpty())
                .collect(Collectors.groupingBy(MatchedEntity::getCoveredText));

        List<MatchedEntityPkg> aggregatedSearchResult = new ArrayList<MatchedEntityPkg>();
        uniquePhrasesInOriginalOrder.forEach(phrase->{
            List<MatchedEntity> phraseMatches = phraseToMatchedEntityMap.get(phrase);
            // Every phrase here has at least one match, because both streams drop entities with no
            // matched features. So get never returns null.
            aggregatedSearchResult.add(new MatchedEntityPkg(phraseMatches,requestContext,nlp));
        });
        
        // Step 3: Iterator over candidate proposals that are sorted in the order of
        // likelihood
        // We are relying on the treemap ordering to ensure that recommendations are ranked by 
        // the Float value of their scoring such that highest values are ranked first
        TreeMap<Float, Set<MatchedDataset>> candidateProposals = new TreeMap<Float, Set<MatchedDataset>>();

        Iterator<Pair<Float, Set<MatchedDataset>>> candidateProposalIterator = 
                (new CandidateProposalGenerator(aggregatedSearchResult))
                .iterator();

        while(candidateProposalIterator.hasNext())
        {
            Pair<Float, Set<MatchedDataset>> aCandidateProposal = candidateProposalIterator.next();
            Set<MatchedDataset> group = aCandidateProposal.getRight();
            Float f = aCandidateProposal.getLeft();
            // On a score collision the displaced group is moved to a slightly higher key
            Set<MatchedDataset> previous = candidateProposals.put(f, group);
            while (null != previous) 
            {
                f += 0.0001f;
                previous = candidateProposals.put(f, previous);
            }

            // Only the 50 best-scored groups are kept. Dropping the lowest key after each insert
            // bounds the map while the generator may produce the full product of group lists.
            if (candidateProposals.size() > CANDIDATEGROUPSIZELIMIT) 
            {
                candidateProposals.pollFirstEntry();
            }
        }

        boolean autoJoinDiscoveryEnabled = ModuleUtil.isAutoJoinDiscoveryRequired(module);
        int i = 0;
        // Step 4: Found the connecting paths for any candidate groups

        Map<String, List<MatchedDataset>> matchedDatasetCache = new HashMap<String, List<MatchedDataset>>(candidateProposals.descendingKeySet().size());
        TreeMap<Float, Set<MatchedDataset>> finalProposals = new TreeMap<Float, Set<MatchedDataset>>();

        for(Float g : candidateProposals.descendingKeySet()) {
            Set<MatchedDataset> aCandidateProposal = candidateProposals.get(g);
            // Join discovery is requested only when the module allows it and i is 0. Since i is
            // never incremented, the flag is the same for every candidate. Discovery may add joins
            // to the shared module, and later candidates then see them.
            Pair<Float, Set<MatchedDataset>> finalProposal = getStarSchema(requestContext, matchedDatasetCache, aCandidateProposal, searchResult, moduleID, module, autoJoinDiscoveryEnabled && 0 == i);
            Float f = finalProposal.getLeft();
            Set<MatchedDataset> previous = finalProposals.put(f, finalProposal.getRight());
            // Unlike the first map, an identical set under the same score is not displaced. A
            // duplicate proposal collapses into one entry instead.
            while ((null != previous) && !previous.equals(finalProposal.getRight())) {
                f += 0.0001f;
                previous = finalProposals.put(f, previous);
            }
        }

        // Step 5: Assemble candidates as place holder workspaces and restrict to top k
        BusinessModuleBuilder moduleBuilder = new BusinessModuleBuilder();
        int iProposal = 0;
        List<Module> proposals = new ArrayList<Module>();
        // Highest scores come first. Groups whose ids resolve to no query subject in the module
        // are skipped without using a StartingPoint number.
        for(Float groupScoreKey : finalProposals.descendingKeySet()) {
            Set<MatchedDataset> group = finalProposals.get(groupScoreKey);         
        	List<QuerySubject> querySubjects = new ArrayList<>();
            for(MatchedDataset groupMember : group) {
                String identifier =  groupMember.getId();
                BaseObjectType qs = ModuleUtil.getQuerySubject(identifier, module);
                if (qs != null) {
                    querySubjects.add((QuerySubject)qs);  
                }
            }
            if (querySubjects.isEmpty()) {
                // No match, skipping the current candidate
                continue;
            }
            // This is a proposal we want to keep
            iProposal++;
            Module proposal = moduleBuilder.buildBusinessModule("StartingPoint" + iProposal, querySubjects, module, includeQuerySubjects);
            if (proposal != null) {
                if(module.getIdentifier().endsWith(".base")){
                    // Lower the reported score for base modules
                    groupScoreKey -= 0.1f;
                }
                // Replace the score with a diagnostic value
                // We use a trick to convert an infinite range of scores to something bounded (0 and 1 exclusive)
                proposal.setDescription("Confidence Score = "+(float)(1-Math.exp(-groupScoreKey)));
                
                if (proposal.getMetadataTreeViewFocus() != null) {
                    // Record the intent on the tree view focus of the proposal
                    proposal.getMetadataTreeViewFocus().setIntent(intent); 
                }
                proposals.add(proposal);
            }

            // Checked after every candidate, so a maxNumberOfProposal of zero or less still
            // returns one proposal if the first candidate builds.
            if (proposals.size() >= maxNumberOfProposal) {
                break;
            }
        }
        // The cache is filled by JoinPathAdvisor, so its size is the number of distinct feature
        // searches run.
        LOGGER.info(String.format("Invoked feature search %s times", matchedDatasetCache.size()));
        LOGGER.info(String.format("getModuleProposals with intent [%s] for [%s] elapsed [%s] ms", intent, module.getIdentifier(), Duration.between(start,Instant.now()).toMillis()));
        return proposals;
    }

    private Pair<Float, Set<MatchedDataset>> getStarSchema(
            RequestContext requestContext,
            Map<String, List<MatchedDataset>> matchedDatasetCache, 
            Set<MatchedDataset> aCandidateGroup, 
            SemanticSearchResult intentMatchingCandidates,
            String moduleStoreID,
            Module module,
            boolean autoJoinDiscoveryEnabled) {

    	Pair<Float, Set<MatchedDataset>> joinedQSGroup = getStarSchema(aCandidateGroup, module);
        // A one-item result means no other candidate joined to the first one. Only then are joins
        // looked for, with 0.55 passed to the advisor.
        if(autoJoinDiscoveryEnabled && joinedQSGroup.getRight().size()==1) {
            // This was a disjoint schema graph, use auto discovery to propose joins
        	JoinPathAdvisor advisor = new JoinPathAdvisor(requestContext, 0.55d, matchedDatasetCache,moduleStore, moduleStoreID);
            boolean bJoinAdded = advisor.addJoinsToModuleIfDiscovered(module, aCandidateGroup, intentMatchingCandidates);

            if(bJoinAdded) {
                // Rebuild the group integrating the newly discovered joins
            	joinedQSGroup = getStarSchema(aCandidateGroup, module);
            }
        }
        return joinedQSGroup;
    }

    /**
     * Grows a connected group from the first candidate by following shortest join paths. It
     * returns the group's total score and its members. The candidate set must be non-empty, since
     * the first id is read directly. HashSet order makes the starting node arbitrary.
     */
    private Pair<Float, Set<MatchedDataset>> getStarSchema(Set<MatchedDataset> contents, Module module) {
        Set<MatchedDataset> unit = new HashSet<MatchedDataset>();

        List<String> nodes = contents.stream().map(MatchedDataset::getId).collect(Collectors.toList());

        ImmutableGraph<String> graph = ModuleUtil.getJoinGraph(module);

        Set<String> group = new HashSet<String>();

        String source = nodes.get(0);
        group.add(source);
        for (int i = 1; i < nodes.size(); i++) {
            if (!group.contains(nodes.get(i))) {
                Set<String> intersection = new HashSet<String>(group);
                List<String> path = ModuleUtil.getShortestJoinPath(source, nodes.get(i), graph);
                // A path is kept only if it touches the current group. A path found from source
                // usually contains source, so it is usually kept. An empty path, meaning no join
                // route, is dropped.
                intersection.retainAll(path);
                // Only extend the group if the new path has at least one intersection with
                // the existing group
                if (!intersection.isEmpty()) {
                    group.addAll(path);
                    // Later paths start from this node instead of the first one, so the group
                    // grows as a chain.
                    source = nodes.get(i); // Make the current item the next start.
                }
            }
        }

        Float groupScore = 0f;

        for (String node : group) {
            // Members come from candidates by id. Join-path nodes that are not candidates are
            // added as new entries, and each adds 0.1 to the score.
            Optional<MatchedDataset> content = contents.stream().filter(c->node.equals(c.getId())).findFirst();

            if (content.isPresent()) {
                groupScore += content.get().getScore();
                unit.add(content.get());
            } else {
                groupScore += 0.1f; // Add a small bonus to these items as they might be intermediate
                // connectors that are important.
                unit.add(new MatchedDataset(node));
            }
        }
        return new ImmutablePair<Float, Set<MatchedDataset>>(groupScore, unit);
    }
}
