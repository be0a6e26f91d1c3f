package com.ibm.smarts.modelling.util;

import com.ibm.bi.platform.moser.common.generated.metadata.BaseObjectType;
import com.ibm.bi.platform.moser.common.generated.metadata.CardinalityEnum;
import com.ibm.bi.platform.moser.common.generated.metadata.HighLevelDataType;
import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.PropertyType;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;
import com.ibm.bi.platform.moser.common.generated.metadata.Relationship;
import com.ibm.bi.platform.moser.common.utils.MoserCommonUtils;
import com.ibm.smarts.schema.util.JAXBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

import com.google.common.graph.GraphBuilder;
import com.google.common.graph.ImmutableGraph;
import com.google.common.graph.MutableGraph;

public class ModuleUtil {
	public static final String MODULE_SEPARATOR = ".";
	public static final String BASE_MODULE_IDENTIFIER = "base";
	public static final String DOT_BASE = MODULE_SEPARATOR + BASE_MODULE_IDENTIFIER;
	@Deprecated
	public static final String DT_CATEGORY_NUMBER = "number";

	private ModuleUtil() {

	}

	/**
	 * Whether rerun the join discovery algorithm or not for each model
	 * 
	 * @param module
	 *            the module to be checked
	 * @return true if any join discovery algorithm should run for the model.
	 */
	public static boolean isAutoJoinDiscoveryRequired(Module module) {
		// Discovery runs only when every relationship is system-discovered and there are at least
		// two query subjects; an empty or single-subject module never qualifies.
		return !hasDBDefinedRelationships(module) && module.getQuerySubject().size() > 1;
	}

	/**
	 * Check if any leading DB defined join
	 * 
	 * @param module
	 *            the module to be checked
	 * @return true if any leading DB defined join
	 */
	public static boolean hasDBDefinedRelationships(Module module) {
		// A relationship counts as DB-defined unless one of its properties is named
		// "SystemDiscovered", so a relationship with no properties is DB-defined.
		Predicate<Relationship> isSystemDiscovered = r -> r.getProperty().stream().map(PropertyType::getName)
		        .anyMatch(propertyName -> "SystemDiscovered".equals(propertyName));
		return module.getRelationship().stream().anyMatch(isSystemDiscovered.negate());
	}

	/**
	 * Retreive the joined QS IDs that has a relationship to a specified QS through foreign key
	 * 
	 * @param qsIdentifier
	 *            the QS ID to be checked
	 * @param module
	 *            the module context
	 * @return a pair of join lists, with the left item as a list of joined QS IDs through DB-defined join and the right item as a list of joined QS IDs through system-discovered join
	 */
	public static Pair<List<String>, List<String>> getJoinedQuerySubjectIDsThroughForeignKeyRelationship(String qsIdentifier, Module module) {
		final List<String> dbDefinedJoinedQSNames = new ArrayList<>();
		final List<String> systemDiscoveredJoinedQSNames = new ArrayList<>();
		Predicate<Relationship> isSystemDiscovered = r -> r.getProperty().stream().map(PropertyType::getName)
		        .anyMatch(propertyName -> "SystemDiscovered".equals(propertyName));

		// collect the QSs joined to the given QS, split by DB-defined and system-discovered relationships
		module.getRelationship().stream().forEach(r -> {
			List<String> container = null;
			if (isSystemDiscovered.test(r)) {
				container = systemDiscoveredJoinedQSNames;
			} else {
				container = dbDefinedJoinedQSNames;
			}
			// A relationship from the QS to itself adds the QS once; the same neighbour joined
			// twice is listed twice.
			if (r.getRight().getRef().equals(qsIdentifier) || r.getLeft().getRef().equals(qsIdentifier)) {
				container.add(r.getLeft().getRef().equals(qsIdentifier) ? r.getRight().getRef() : r.getLeft().getRef());
			}
		});
		return new ImmutablePair<>(dbDefinedJoinedQSNames, systemDiscoveredJoinedQSNames);
	}

	/**
	 * Retreive a map of edges in the join graph.
	 * 
	 * @param module
	 *            module containing the joins
	 * @return a map of QS IDs where the key is a QS ID and the values are IDs of QS connected with the key QS through joins
	 */
	public static Map<String, Set<String>> getJoinGraphMap(Module module) {
		// join all nodes (QS IDs) based on LHS ID
		Map<String, Set<String>> joinGraph = module.getRelationship().stream().collect(
		        Collectors.groupingBy(r -> r.getLeft().getRef(), Collectors.mapping(r -> r.getRight().getRef(), Collectors.toSet())));

		// join all nodes (QS IDs) based on RHS ID and merge into the join HashMap
		module.getRelationship().stream().collect(
		        Collectors.groupingBy(r -> r.getRight().getRef(), Collectors.mapping(r -> r.getLeft().getRef(), Collectors.toSet())))
		        .forEach((key, joined) -> joinGraph.merge(key, joined, (existing, added) -> {
			        // The merged set comes from the LHS pass and is grown in place. For A-B the
			        // result is A->{B} and B->{A}.
			        existing.addAll(added);
			        return existing;
		        }));


		return joinGraph;
	}

	/**
	 * Retreive the join graph from module's relationships.
	 * 
	 * @param module
	 *            module containing the joins
	 * @return the graph representation of the module's joins without information on 1:1 or 1:N
	 */
	public static ImmutableGraph<String> getJoinGraph(Module module) {
		// Self-loops are allowed because a relationship can join a QS to itself; putEdge would
		// reject such an edge otherwise.
		final MutableGraph<String> joinGraph = GraphBuilder.undirected().allowsSelfLoops(true).build();
		module.getRelationship().stream().forEach(r -> {
			joinGraph.putEdge(r.getLeft().getRef(), r.getRight().getRef());
		});
		// Two relationships between the same pair collapse into one edge, and cardinality is
		// dropped.
		return ImmutableGraph.copyOf(joinGraph);
	}

	/**
	 * Get the shortest path between 2 querysubjects from a give graph. The shortest path means the minimum number of joins (edges) between 2 QS (vertices).
	 * 
	 * @param source
	 *            starting QS ID
	 * @param target
	 *            ending QS ID
	 * @param graph
	 *            The graph connecting the starting QS ID to the ending QS ID
	 * @return The shortest path or the empty list if no path exists.
	 */
	public static List<String> getShortestJoinPath(String source, String target, ImmutableGraph<String> graph) {
		// A missing source gives an empty list. A missing target only ends the search after the
		// whole component has been visited.
		if (!graph.nodes().contains(source)) {
			return Collections.emptyList();
		}
		String currentNode = source;
		final Deque<String> queue = new LinkedList<>();
		final Map<String, String> mapChildParent = new HashMap<>();
		final Set<String> visited = new HashSet<>();

		// push puts the source at the head and later nodes are added at the tail, so nodes are
		// visited breadth-first and the first path found has the fewest joins.
		queue.push(currentNode);
		// Nodes are marked visited when queued, not when dequeued, so each node gets exactly one
		// parent and the parent chain cannot loop.
		visited.add(currentNode);

		while (!queue.isEmpty()) {
			currentNode = queue.removeFirst();

			// If we found the answer, no need to search any more
			if (currentNode.equals(target)) {
				break;
			}

			for (String child : graph.adjacentNodes(currentNode)) {
				if (!visited.contains(child)) {
					queue.addLast(child);
					visited.add(child);
					mapChildParent.put(child, currentNode);
				}
			}
		}

		// Constructing the path from target to source
		if (!currentNode.equals(target)) {
			return Collections.emptyList();
		} else {
			List<String> path = new ArrayList<>();
			String node = target;
			// The source has no parent entry, so the walk stops there. For A-B-C the walk gives
			// [C,B,A], which is reversed to [A,B,C]. When source equals target the path is just
			// [source].
			while (node != null) {
				path.add(node);
				node = mapChildParent.get(node);
			}
			Collections.reverse(path);
			return path;
		}
	}

	/**
	 * Get the querysubject from module with the specified Querysubject ID.
	 * 
	 * @param identifier
	 *            the identifier of QuerySubject to be retrieved
	 * @param module
	 *            the module to be searched
	 * @return The Querysubject with the specified identifier, otherwise {@code null} if there is no querysubject matched.
	 */
	public static QuerySubject getQuerySubject(String identifier, Module module) {

		// When several query subjects share an identifier, the first one in module order wins.
		return module.getQuerySubject().stream().filter(qs -> identifier.equals(qs.getIdentifier())).findFirst().orElse(null);
	}

	/**
	 * Generate an ID-to-QuerySubject dictionary(map).
	 * 
	 * @param module
	 *            the module to be converted into an ID-to-QuerySubject map
	 * @return the ID-to-QuerySubject dictionary(map)
	 */
	public static Map<String, QuerySubject> createIDToQuerySubjectDictionary(Module module) {
		Map<String, QuerySubject> dictionary = new HashMap<>();
		List<QuerySubject> querySubjects = module.getQuerySubject();
		for (QuerySubject querySubject : querySubjects) {
			// A repeated identifier keeps the last query subject.
			dictionary.put(querySubject.getIdentifier(), querySubject);
		}

		return dictionary;
	}

	/**
	 * Clones the specified query subject
	 * 
	 * @param originalQuerySubject
	 *            the original querysubject
	 * @return a deep clone of the query subject or {@code null} if any errors occured
	 */
	public static QuerySubject cloneQuerySubject(QuerySubject originalQuerySubject) {
		return (QuerySubject) cloneBaseObjectType(originalQuerySubject);
	}

	/**
	 * Clones the specified relationship
	 * 
	 * @param originalRelationship
	 *            the orignal relationship
	 * @return a deep clone of the query subject or {@code null} if any errors occured
	 */
	public static Relationship cloneRelationship(Relationship originalRelationship) {
		return (Relationship) cloneBaseObjectType(originalRelationship);
	}

	/**
	 * Clones the base object
	 * 
	 * @param originalObject
	 *            the original object to be cloned
	 * @return the deep clone of the object or {@code null} if any errors occured
	 */
	private static BaseObjectType cloneBaseObjectType(BaseObjectType originalObject) {
		BaseObjectType object = null;

		try {
			// The cast keeps whatever depth clone() itself gives. On CloneNotSupportedException
			// the result is null, and callers must check for it.
			object = (BaseObjectType) originalObject.clone();
		} catch (CloneNotSupportedException e) {
			// Fail to clone
		}

		return object;
	}

	/**
	 * String representation of a relaionship for debugging purpose.
	 * 
	 * @param relationship
	 *            the relaionship to be transformed into a JSON string
	 * @return The JSON representation of the relationship
	 */
	public static String relationshipToString(Relationship relationship) {
		try {
			return JAXBHelper.marshalToJSON(relationship);
		} catch (IOException e) {
			// An empty string is returned when marshalling fails.
			return "";
		}
	}

	/**
	 * Set identifier and name for a relationship.
	 * 
	 * @param relationship
	 *            the relationship to be set ID and name.
	 * @param leftQS
	 *            the left query subject ID to build the relationship
	 * @param rightQS
	 *            the right query subject ID to build the relationship
	 */
	public static void setRelationshipIDandLabel(Relationship relationship, String leftQS, String rightQS) {
		// For QS "A" and "B" the identifier is "A_B" and the label is "A<-->B". The order of the
		// arguments matters, so (B, A) gives a different identifier.
		final String relationIdentifier = leftQS + "_" + rightQS;
		relationship.setIdentifier(relationIdentifier);

		final String relationName = leftQS + "<-->" + rightQS;
		relationship.setDescription(relationName);
		relationship.setLabel(relationName);
	}

	/**
	 * Get whether there is a joinpath between 2 query subjects such that all joins belong to a single querysubject are either all 1-1 or N-1 with single querysubject as 1 side. The join path can
	 * involvea set of middle joining querysubjects. This means the result of the joinpath, will be the cartesian product of all left and right querysubject as there is only one querysubject, if any,
	 * acts as the 1 side. For example: A 1-1 B 1-1 C 1-N D; as all joins from C are 1:1 or N:1 with C is 1 side, the join path formed between A and D with mediator B, C, is simply the cross join of
	 * table A and D, or A 1-1 B-1 1 C 1-N D. A 1-N B; as the only participating querysubject B is 1 side, the join path formed between A and B is simple as A 1-N B.
	 * 
	 * @param module
	 *            module containing the 2 QSs
	 * @param leftID
	 *            id of left QS
	 * @param rightID
	 *            id of right QS
	 * @param joinGraph
	 *            graph of all joins in the module
	 * @return <code>true</code> if a graph consisted of only 1 table can connect 2 querysubjects by using all the participating querysubject as mediators
	 */
	public static boolean hasOneToNJoinPath(Module module, String leftID, String rightID, Map<String, Set<String>> joinGraph) {
		Set<String> joinedQS = joinGraph.get(leftID);
		if (joinedQS == null) {
			return false;
		} else if (joinedQS.contains(rightID)) {
			// A direct join qualifies if either side is exactly one, in either orientation.
			return isOneToNJoinRelationship(module, leftID, rightID) || isOneToNJoinRelationship(module, rightID, leftID);
		}

		// Only paths with at most one mediator are checked, so longer chains return false even if
		// they exist.
		Set<String> mediators = joinedQS.stream().filter(a -> joinGraph.containsKey(a) && joinGraph.get(a).contains(rightID)).collect(Collectors.toSet());
		return mediators.stream().filter(m -> isOneToNJoinRelationship(module, leftID, m)
		        && isOneToNJoinRelationship(module, m, rightID)).count() > 0;
	}

	/**
	 * Get whether there is a 1-1 or 1-N relationship between 2 querysubjects in a model.
	 * 
	 * @param model
	 *            model with the querysubjects
	 * @param leftQSID
	 *            left QS id or right QS id
	 * @param rightQSID
	 *            the other side QS id
	 * @return <code>true</code> if there is a 1-1 or 1<->N join between 2 querysubjects.
	 */
	public static boolean isOneToNJoinRelationship(Module model, String leftQSID, String rightQSID) {
		// Check only if either a 1-1(left join) or 1->N(right join)
		return model.getRelationship().stream()
		        .filter(r -> (r.getLeft().getRef().equals(leftQSID) && r.getRight().getRef().equals(rightQSID))
		                || (r.getRight().getRef().equals(leftQSID) && r.getLeft().getRef().equals(rightQSID)))
		        .filter(r -> ((r.getLeft().getMincard().equals(CardinalityEnum.ONE)) && (r.getLeft().getMaxcard().equals(CardinalityEnum.ONE)))
		                || ((r.getRight().getMincard().equals(CardinalityEnum.ONE)) && (r.getRight().getMaxcard().equals(CardinalityEnum.ONE))))
		        .count() > 0;
	}

	/**
	 * Generate the datatypecategory of a column using its physical datatype.
	 * 
	 * @param dataType
	 *            the physical data type of a database column
	 * @return the datatypecategory or {@code null} if the dataType is invalid or null
	 */
	public static String generateDatatypeCategory(String dataType) {
		HighLevelDataType highlevelDatatype = MoserCommonUtils.generateHighlevelDatatype(dataType);
		return converToDatatypeCategory(highlevelDatatype);
		
	}

	private static String converToDatatypeCategory(HighLevelDataType highlevelDatatype) {
		if (highlevelDatatype == null) {
			return null;
		}

		// INTEGER and DECIMAL share the number category, DATE and TIME fall into DATETIME
		switch (highlevelDatatype) {
		case INTEGER:
		case DECIMAL:
			return DT_CATEGORY_NUMBER;
		case DATE:
		case TIME:
			return HighLevelDataType.DATETIME.value();
		default:
			return highlevelDatatype.value();

		}
	}
}
