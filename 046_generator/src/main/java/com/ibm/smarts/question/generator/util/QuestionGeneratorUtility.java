/*
 * Classifies schema columns and logical groups by semantic concept, and loads question templates
 * from bundled resources. Each concept check resolves concept IDs through the shared
 * ConceptsRegistry singleton. A concept matches when its own name or any ancestor's name equals
 * the wanted name, ignoring case, so a subclass of "measure" counts as a measure. The top-entity
 * and top-identifier lookups keep the qualifying concept with the highest confidence. Template
 * loading first lists the files under the templates resource directory, from a jar file system or
 * a plain directory listing, then parses each file as JSON into a QuestionTemplate.
 */
package com.ibm.smarts.question.generator.util;

import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.model.qg.GenerateQuestionsRequest;
import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.question.generator.api.QuestionContext;
import com.ibm.smarts.question.generator.internal.templates.QuestionTemplate;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.LogicalGroup;
import com.ibm.smarts.schema.LogicalGroupType;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestionGeneratorUtility {

	private static final Logger LOGGER = LoggerFactory.getLogger(QuestionGeneratorUtility.class);

	private static final String MEASURE_CONCEPT_NAME = "measure";
	private static final String ENTITY_CONCEPT_NAME = "entity";
	private static final String IDENTIFIER_CONCEPT_NAME = "identifier";
	private static final String ROWIDENTIFIER_CONCEPT_NAME = "rowidentifier";
	private static final String PLANNED_CONCEPT_NAME = "planned";
	private static final String ACTUAL_CONCEPT_NAME = "actual";

	/**
	 * These names go through hasConcept, so a column also counts as undesired when one of its
	 * concepts only inherits from a concept with one of these names.
	 */
	private static final List<String> UNDESIRED_CONCEPTS = Arrays.asList("binary", "boolean");

	private static final String TEMPLATE_DIR = "/templates";
	private static final String JAR_SCHEME = "jar";
	private static final String PATH_NOT_FOUND = "Path not found";

	private QuestionGeneratorUtility() {
	}


	/**
	 * Only the scope, module ID and included and excluded columns come from the request; the other
	 * context fields are left null here.
	 */
	public static QuestionContext getQuestionContext(GenerateQuestionsRequest generateQuestionsRequest, RequestContext requestContext, InterestingFieldsRecommender ifr, IPersistenceProvider persistenceProvider) {
		QuestionContext ctx = new QuestionContext(requestContext, null, null, generateQuestionsRequest.getAnalysisScope(), generateQuestionsRequest.getSmartsModuleId(), null, null, ifr, persistenceProvider);
		ctx.getIncludedColumnIds().addAll(generateQuestionsRequest.getIncludedColumnIds());
		ctx.getExcludedColumnIds().addAll(generateQuestionsRequest.getExcludedColumnIds());
		return ctx;
	}

	public static boolean isMeasure(ColumnInfo columnInfo) {
		return hasConcept(columnInfo, MEASURE_CONCEPT_NAME);
	}

	public static boolean isEntity(ColumnInfo columnInfo) {
		return hasConcept(columnInfo, ENTITY_CONCEPT_NAME);
	}

	public static boolean isIdentifier(ColumnInfo columnInfo) {
		// Either name counts, on the concept itself or on any ancestor, so a concept derived from
		// rowidentifier also makes the column an identifier.
		return hasConcept(columnInfo, IDENTIFIER_CONCEPT_NAME) || hasConcept(columnInfo, ROWIDENTIFIER_CONCEPT_NAME);
	}
	
	public static float getConceptScore(ColumnInfo columnInfo, String conceptID) {
		// Matching here is by exact concept ID, with no ancestry or name check; only the first
		// entry with that ID is used, and -1.0 means the column has no concept with that ID.
		Optional<ConceptInfo> ci = columnInfo.getSemanticInfo().getConcepts().stream().filter(c -> c.getConceptID().equals(conceptID)).findFirst();
		return ci.isPresent() ? ci.get().getConfidence() : -1.0f;
	}

	public static Concept getTopEntityConcept(List<ConceptInfo> conceptInfoList) {
		// The placeholder starts at confidence 0 and the comparison below is strict, so only a
		// matching concept with positive confidence replaces it, and on equal confidence the
		// earlier list entry wins. If nothing qualifies, the final lookup uses the placeholder's
		// concept ID.
		ConceptInfo topEntity = new ConceptInfo();
		topEntity.setConfidence(0.0f);
		
		for(ConceptInfo ci : conceptInfoList) {
			Concept c = ConceptsRegistry.instance().getConcept(ci.getConceptID());
			if (c.getName().equalsIgnoreCase(ENTITY_CONCEPT_NAME) || ancestorHasConcept(c, ENTITY_CONCEPT_NAME)) {
				if(ci.getConfidence() > topEntity.getConfidence()) {
					topEntity = ci;
				}
			}
		}
		
		return ConceptsRegistry.instance().getConcept(topEntity.getConceptID());
		
	}

	public static Concept getTopIdentifierConcept(List<ConceptInfo> conceptInfoList) {
		ConceptInfo topIdentifier = new ConceptInfo();
		// These two registry concepts are compared by equality; concepts derived from them are
		// caught by the ancestor name checks below.
		Concept identifier = ConceptsRegistry.instance().getConcept("http://www.ibm.com/ontologies/waca/domain/common#Identifier");
		Concept rowIdentifier = ConceptsRegistry.instance().getConcept("http://www.ibm.com/ontologies/waca/domain/common#RowIdentifier");
		
		topIdentifier.setConfidence(0.0f);
		
		// cycle through each concept and check if it's an identifier
		for(ConceptInfo ci : conceptInfoList) {
			Concept c = ConceptsRegistry.instance().getConcept(ci.getConceptID());
			// check if c is an Identifier or one of its subclasses
			if (c.equals(identifier) || c.equals(rowIdentifier) || ancestorHasConcept(c, IDENTIFIER_CONCEPT_NAME) || ancestorHasConcept(c, ROWIDENTIFIER_CONCEPT_NAME)) {
				// check if it has the highest confidence so far
				if(ci.getConfidence() > topIdentifier.getConfidence()) {
					topIdentifier = ci;
				}
			}
		}
		
		// As with entities, an empty list or one with no positive-confidence identifier leaves the
		// placeholder, whose concept ID is then looked up.
		return ConceptsRegistry.instance().getConcept(topIdentifier.getConceptID());
	}

	public static boolean hasUndesiredConcept(ColumnInfo columnInfo) {
		for(String concept : UNDESIRED_CONCEPTS) {
			if (hasConcept(columnInfo, concept)) {
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean hasConcept(ColumnInfo col, String conceptName) {
		// Every concept ID on the column is resolved through the registry before any name check,
		// so an ID the registry cannot resolve reaches the name check unchanged.
		List<Concept> concepts = col.getSemanticInfo().getConcepts().stream().map(ci -> ConceptsRegistry.instance().getConcept(ci.getConceptID())).collect(Collectors.toList());
		return hasConcept(concepts, conceptName);
	}
	
	public static boolean hasConcept(List<Concept> concepts, String conceptName) {
		for (Concept c : concepts) {
			if (hasConcept(c, conceptName)) {
				return true;
			}
		}

		return false;
	}

	public static boolean hasConcept(Concept concept, String conceptName) {
		// For example, a concept whose ancestors include one named "Measure" matches "measure",
		// because the comparison ignores case.
		if (concept.getName().equalsIgnoreCase(conceptName) || ancestorHasConcept(concept, conceptName)) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean ancestorHasConcept(Concept concept, String conceptName) {
		return concept.getAncestors().stream().anyMatch(a -> a.getName().equalsIgnoreCase(conceptName));
	}

	public static boolean isKPILogicalGroup(LogicalGroup logicalGroup) {
		// Only SCENARIO groups with exactly two members qualify; the two member concepts must be
		// one planned and one actual in either order, so [Actual, Planned] gives true and
		// [Planned, Planned] gives false.
		if (null != logicalGroup.getLogicGroupType() && logicalGroup.getLogicGroupType().equals(LogicalGroupType.SCENARIO) && logicalGroup.getMember().size() == 2) {
			String m1Concept = ConceptsRegistry.instance().getConcept(logicalGroup.getMember().get(0).getAttribute().getConceptID()).getName();
			String m2Concept = ConceptsRegistry.instance().getConcept(logicalGroup.getMember().get(1).getAttribute().getConceptID()).getName();
			if ((m1Concept.equalsIgnoreCase(PLANNED_CONCEPT_NAME) && m2Concept.equalsIgnoreCase(ACTUAL_CONCEPT_NAME)) || (m1Concept.equalsIgnoreCase(ACTUAL_CONCEPT_NAME) && m2Concept.equalsIgnoreCase(PLANNED_CONCEPT_NAME))) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static String getPrettyText(ColumnInfo columnInfo) {
		String prettyName = columnInfo.getPrettyName();
		// A pretty name that is only whitespace, such as "  ", counts as blank, so the raw column
		// name is returned instead.
		if (null == prettyName || StringUtils.isBlank(prettyName)) {
			return columnInfo.getName();
		} else {
			return prettyName;
		}
	}

	public static List<QuestionTemplate> loadTemplates() throws IOException, URISyntaxException {
		List<QuestionTemplate> qTemplates = new ArrayList<>();
		// Each entry is an absolute resource path, which getResourceAsStream on QuestionTemplate's
		// class resolves from the classpath root.
		List<String> files = walkResourceDir(TEMPLATE_DIR);
		for (String file : files) {
			InputStream stream = QuestionTemplate.class.getResourceAsStream(file);
			// Each file yields one template, and the templates are kept in the order the listing
			// returned the files.
			qTemplates.add(JsonParserHelper.parseJson(JsonParserHelper.getJsonFromStream(
					stream), QuestionTemplate.class));
		}

		return qTemplates;
	}


	private static List<String> walkResourceDir(String dir) throws IOException, URISyntaxException{

		List<String> files = new ArrayList<String>();    
		// The scheme of the resource URI chooses how the directory is listed. Inside a jar it is
		// walked through a zip file system. Otherwise the directory's resource stream is read as
		// text, one entry name per line.
		URI uri = QuestionGeneratorUtility.class.getResource(dir).toURI();

		if(uri.getScheme().equals(JAR_SCHEME)){
			// Try-with-resources closes this file system, so the paths are turned into plain
			// strings before the block ends.
			try (FileSystem fileSystem = FileSystems.newFileSystem(uri, Collections.<String, Object>emptyMap())){
				Path path = fileSystem.getPath(dir);
				if(path == null){
					throw new IOException(PATH_NOT_FOUND + dir);
				}
				// A depth of 1 lists only the direct children, and the directory filter also drops
				// the starting directory, which the walk itself returns.
				try(Stream<Path> walk = Files.walk(path, 1)) {
					files =  walk.filter(entry -> !Files.isDirectory(entry)).map(Path::toString).collect(Collectors.toList());
				}
			}
		}
		else {
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					QuestionGeneratorUtility.class.getResourceAsStream(dir), StandardCharsets.UTF_8));
			String line;
			try {
				while ( (line = bf.readLine()) != null) {
					// The directory is prefixed to each name to build a full resource path, e.g.
					// "a.json" becomes "/templates/a.json".
					files.add(dir+"/"+line);
				}
			}
			finally {
				bf.close();
			}
		}
		return files;
	}

	
}
