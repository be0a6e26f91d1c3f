/*
 * Builds and queries search indexes of clues that link text to ontology concepts: each indexable
 * class's short name, rows from classpath CSV files named by ontology annotations (lexical clues),
 * and rows from CSV or TSV files of data values and geo locations (data clues). updateClues
 * compares a version read from properties with the one recorded in the store; when the stored one
 * is missing or older it deletes both clue stores, reindexes, and records the version last.
 * Lexical clue text goes through the NLP service to fill the text, tokenized and lemma fields,
 * which searchClues then queries with falling boosts. Data clues keep an upper-cased copy of their
 * value, so matchDataClue and lookupIndividuals can filter on it exactly. Every store comes from
 * the store provider per request context, optionally per locale, and record IDs are hex hashes
 * joined by pipes, so reindexing the same row yields the same ID.
 */
package com.ibm.smarts.ontology.cluemanager;

import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.util.OperationMetrics;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.ClueManager;
import com.ibm.smarts.nlp.api.SmartNLP;
import com.ibm.smarts.ontology.exceptions.InitializationException;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;
import com.ibm.smarts.schema.Clue;
import com.ibm.smarts.schema.ClueHit;
import com.ibm.smarts.schema.DataClue;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.TextInfo;
import com.ibm.smarts.schema.TokenInfo;
import com.ibm.smarts.store.api.provider.IClueStore;
import com.ibm.smarts.store.api.provider.IDataClueStore;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotationAssertionAxiom;
import org.semanticweb.owlapi.model.OWLAnnotationProperty;
import org.semanticweb.owlapi.model.OWLAnnotationSubject;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.parameters.Imports;
import org.semanticweb.owlapi.model.parameters.Navigation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Clue Manager is responsible for indexing and looking up clues.
 * Clues can come from 2 sources: 
 * 1. OWL Ontology implied clues or automatic. 
 * 2. Custom varying clues - LEXICAL CLUES or DATA CLUES
 * 
 *
 */
public class ClueManagerImpl implements ClueManager<OWLOntology> {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(ClueManagerImpl.class);

	/**
	 * Concept clues are always indexed into this locale's store, and data clue values are
	 * upper-cased with its rules both when indexed and when looked up, so the two sides agree.
	 */
	private static final Locale DEFAULT_CONCEPT_LOCALE = Locale.ENGLISH;
	/**
	 * Appended after every token when building the tokenized and lemma strings; the trailing one
	 * is trimmed off afterwards.
	 */
	private static final String SPACE = " ";
		
	/**
	 * Separates the hex hash segments of a record ID.
	 */
	private static final String PIPE = "|";	
	/**
	 * File-name suffix that switches data clue parsing from comma-separated to tab-separated; the
	 * check is case-sensitive.
	 */
	private static final String TSV = ".tsv";
	
	/**
	 * Classes in this namespace are skipped during concept indexing, and the annotation properties
	 * below are defined in it.
	 */
	private static final String APPLICATION_ONTOLOGY_NAMESPACE = "http://www.ibm.com/ontologies/waca/application#";
	/**
	 * Boolean annotation on a class; a literal that parses to true excludes the class from concept
	 * indexing.
	 */
	private static final IRI NOT_INDEXABLE_CLASS_PROPERTY_IRI = IRI
			.create(APPLICATION_ONTOLOGY_NAMESPACE + "notIndexable");
	/**
	 * Ontology-level annotation whose literal names a classpath file of lexical clues; its
	 * language tag chooses the clue locale.
	 */
	private static final IRI EXTERNAL_LEXICAL_CLUE_FILE_IRI = IRI
			.create(APPLICATION_ONTOLOGY_NAMESPACE + "externalLexicalClueFile");
	/**
	 * Ontology-level annotation whose literal names a classpath CSV or TSV file of data clues.
	 */
	private static final IRI EXTERNAL_DATA_CLUE_FILE_IRI = IRI
			.create(APPLICATION_ONTOLOGY_NAMESPACE + "externalDataClueFile");
	/**
	 * Like the data clue file annotation, but its rows get MD5-based IDs.
	 */
	private static final IRI EXTERNAL_DATA_CLUE_GEO_FILE_IRI = IRI
			.create(APPLICATION_ONTOLOGY_NAMESPACE + "externalDataClueGeoFile");
		
	/**
	 * Column names assigned to CSV records; lexical files use all five in this order, data clue
	 * files only the first four.
	 */
	private static final String CLUE = "clue";
	private static final String CONCEPT_IRI = "conceptIRI";
	private static final String ONTOLOGY_IRI = "ontologyIRI";
	private static final String TENANT_ID = "tenantID";
	private static final String USER_ID = "userID";
		
	/**
	 * Supplies every clue, data clue and version store, resolved per request context and sometimes
	 * per locale.
	 */
	private IStoreProvider storeProvider;
	private SmartNLP nlp;
	/**
	 * Reads the configured version and reads and writes the version recorded per ontology.
	 */
	private OntoVersionHelper ovh;
	/**
	 * Only read for the language override list used when indexing lexical clue files.
	 */
	private Properties config;

	public ClueManagerImpl(IStoreProvider storeProvider, SmartNLP nlp,
			Properties config) {
		this(storeProvider, nlp, new OntoVersionHelper(storeProvider), config);
	}

	/**
	 * Lets a prepared version helper be passed in instead of one built from the store provider.
	 */
	ClueManagerImpl(IStoreProvider storeProvider, SmartNLP nlp,
			OntoVersionHelper ovh, Properties config) {
		this.storeProvider = storeProvider;
		this.nlp = nlp;
		this.ovh = ovh;
		this.config = config;

	}

	protected OntoVersionHelper getOntoHelper() {
		return this.ovh;
	}

	/**
	 * Fields queried by buildQuery: an exact text match weighs twice as much as a lemma match,
	 * with tokenized text in between.
	 */
	private enum SearchFields {
		TEXT("text", 2.0f), TEXTTOKENIZED("textTokenized", 1.5f), TEXTLEMMA(
				"textLemma", 1.0f);

		private String name;
		private float boost;

		SearchFields(String name, float boost) {
			this.name = name;
			this.boost = boost;
		}

		public String getName() {
			return name;
		}

		public float getBoost() {
			return boost;
		}
	}

	@Override
	public void deleteClues(final OWLOntology ontology,
			final RequestContext requestContext) {
		// Deletes by ontology ID from the request's default clue store; a failed status is only
		// logged, so callers carry on.
		StoreStatus ss =
		clueStore(requestContext)
				.delete(KnowledgeDiscoveryHelper.getOntologyID(ontology));
		if (!ss.isSuccess()) {
			LOGGER.error("Failed to delete Lexical clues: {}", ss.toString());
		} else {
			LOGGER.debug("Lexical Clues were deleted");
		}
	}

	@Override
	public void deleteDataClues(final OWLOntology ontology,
			final RequestContext requestContext) {
		// Deletes by ontology ID from the request's default data clue store; failure is logged,
		// not thrown.
		StoreStatus ss = dataClueStore(requestContext).delete(
				KnowledgeDiscoveryHelper.getOntologyID(ontology));
		if (!ss.isSuccess()) {
			LOGGER.error("Failed to delete data clues: {}", ss.toString());
		} else {
			LOGGER.debug("Data Clues were deleted");
		}
	}

	public void deleteAllClues(final OWLOntology ontology,
			final RequestContext requestContext) {
		// Data clues are removed before lexical clues, and neither step stops the other, because
		// both only log failures.
		deleteDataClues(ontology, requestContext);
		deleteClues(ontology, requestContext);
	}

	/**
	 * The ontology signature mentioning the lexical clue file property is taken as the sign that
	 * external lexical files exist.
	 */
	protected boolean isLexicalClueExist(final OWLOntology ontology) {
		return ontology.containsAnnotationPropertyInSignature(EXTERNAL_LEXICAL_CLUE_FILE_IRI);
	}

	protected boolean isDataClueExist(final OWLOntology ontology) {
		return ontology
				.containsAnnotationPropertyInSignature(EXTERNAL_DATA_CLUE_FILE_IRI);
	}

	@Override
	public void updateClues(final OWLOntology ontology,
			final RequestContext reqCtx) throws Exception {
		// The same properties version that triggers reindexing is the one recorded afterwards, so
		// the store reflects what was indexed.
		String versionInProperties = ovh.getVersionFromProp();
		if (isUpdateClueRequired(versionInProperties, ontology, reqCtx)) {
			LOGGER.info("Clues are not up to date. Indexing clues.");

			// Old rows are deleted before indexing so none survive; the version is stored only
			// after indexClues returns, so if indexing throws the stored version stays old and the
			// next call rebuilds again.
			deleteAllClues(ontology, reqCtx);
			indexClues(ontology, reqCtx);
			ovh.storeOntoVersion(reqCtx,
					KnowledgeDiscoveryHelper.getOntologyID(ontology),
					versionInProperties);
		}

	}

	/**
	 * Reindexing is required when the version store or clue store is missing, when the ontology
	 * declares data clue files but the data clue store is missing, when the stored version is the
	 * empty string, or when compareVersions ranks the properties version above the stored one.
	 */
	boolean isUpdateClueRequired(String versionInProperties,
			OWLOntology ontology, RequestContext reqCtx) {
		if (!(storeProvider.getOntoVersionStore(reqCtx).isExist() && (storeProvider
				.getClueStore(reqCtx).isExist()) && (!isDataClueExist(ontology) || storeProvider
					.getDataClueStore(reqCtx).isExist()))) {
			return true;
		} else {
			String versionInStore = ovh.getVerFromStore(reqCtx,
					KnowledgeDiscoveryHelper.getOntologyID(ontology));
			if (versionInStore.equals("")) {
				return true;
			} else {
				return ovh.compareVersions(versionInProperties, versionInStore) > 0;
			}
		}

	}

	@Override
	public void indexClues(final OWLOntology ontology,
			final RequestContext requestContext) throws Exception {

		// The public entry point always indexes data clues and geo locations as well.
		indexClues(ontology, requestContext, true);
	}

	/**
	 * Runs concept clues into the English store, then external lexical files, then, when dataClues
	 * is set, data clue files followed by geo location files; an exception from any stage stops
	 * the later ones.
	 */
	void indexClues(final OWLOntology ontology,
			final RequestContext requestContext, boolean dataClues)
			throws Exception {
		indexConcepts(ontology, requestContext);
		indexExternalLexicalCluesPerLanguage(ontology, requestContext);
		if (dataClues) {
			ExternalClueHelper dataClueHelper = new ExternalClueHelper(
					ontology, requestContext);
			dataClueHelper.indexDataClues();
			dataClueHelper.indexGeoLocations();
		}
	}

	/**
	 * Unlike indexClues, this skips concept clues and geo locations and deletes nothing first.
	 */
	public void indexCluesFromOntology(final OWLOntology ontology,
			final RequestContext requestContext) throws Exception {
		LOGGER.info("Ontology being read: {}", ontology.getOntologyID());
		indexExternalLexicalCluesPerLanguage(ontology, requestContext);
		ExternalClueHelper dataClueHelper = new ExternalClueHelper(ontology,
				requestContext);
		dataClueHelper.indexDataClues();
	}

	private void indexConcepts(OWLOntology ontology,
			final RequestContext reqCtx) throws Exception {

		LOGGER.info("indexing clues starts: ");

		List<IRecord<Clue>> documents = getConceptClueDocuments(ontology,
				reqCtx);

		// Concept clues go to the English store whatever the request locale; a failed store throws
		// InitializationException through checkStoreStatus.
		StoreStatus status = clueStore(DEFAULT_CONCEPT_LOCALE, reqCtx).store(
				documents);
		checkStoreStatus(status, "Failed to index concept labels.");

		// The guard keeps every document from being marshalled to JSON unless debug logging is on.
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(
					"index of concept labels: {}",
					documents.stream()
							.map(d -> CommonJAXBHelper.marshalToJSON(d))
							.collect(Collectors.joining(", ")));
		}
		LOGGER.info("indexing clues ends. ");
	}

	/**
	 * Walks the classes in the signature, imports included, on a parallel stream, dropping
	 * application-namespace classes and those marked not indexable; each remaining class becomes
	 * one clue. Because the stream is parallel, NLP calls for different classes may run
	 * concurrently.
	 */
	List<IRecord<Clue>> getConceptClueDocuments(OWLOntology ontology,
			RequestContext reqCtx) {
		List<IRecord<Clue>> documents = ontology
				.getClassesInSignature(Imports.INCLUDED).parallelStream()
				.filter(c -> !c.getIRI().getNamespace()
						.equals(APPLICATION_ONTOLOGY_NAMESPACE))
				.filter(c -> isIndexable(c, ontology))
				.map(c -> getClueFromConcept(
						KnowledgeDiscoveryHelper.getOntologyID(ontology), c,
						reqCtx))
				.collect(Collectors.toList());
		return documents;
	}

	/**
	 * Any failure throws: with the first reported error as cause when there is one (the throw
	 * inside ifPresent leaves the method), otherwise with only the message.
	 */
	private void checkStoreStatus(StoreStatus status, String errorMsg) {
		if (!status.isSuccess()) {
			status.getErrors().stream().findFirst()
					.ifPresent(t -> {
						throw new InitializationException(errorMsg, t);
					});
			throw new InitializationException(errorMsg);
		}
	}

	/**
	 * Checks annotation assertions whose subject is the class IRI, imports included; the class is
	 * excluded only when one uses the notIndexable property with a boolean literal parsing to
	 * true, so a false or non-boolean value leaves it indexable.
	 */
	boolean isIndexable(OWLClass c, OWLOntology ontology) {
		OWLAnnotationSubject entity = c.getIRI();
		Set<OWLAnnotationAssertionAxiom> axiom = ontology.getAxioms(
				OWLAnnotationAssertionAxiom.class,
				OWLAnnotationSubject.class, entity, Imports.INCLUDED,
				Navigation.IN_SUB_POSITION);
		boolean notIndexable = !axiom.isEmpty()
				&& axiom.stream()
						.anyMatch(
								a -> a.getProperty().getIRI()
										.equals(NOT_INDEXABLE_CLASS_PROPERTY_IRI)
										&& a.getValue().asLiteral().get()
												.isBoolean()
										&& a.getValue().asLiteral()
												.get()
												.parseBoolean());

		if (notIndexable) {
			LOGGER.warn("{} is not indexable", c.getIRI().getShortForm());
		}

		return !notIndexable;
	}
	
	/**
	 * Pairs each lexical clue file annotation's language tag with a classpath path, filters the
	 * pairs by the configured overrides and indexes each file into its locale's store, logging the
	 * elapsed time at the end.
	 */
	private void indexExternalLexicalCluesPerLanguage(OWLOntology ontology, RequestContext ctx) {
		Instant before = Instant.now();
		IRI ontologyIRI = KnowledgeDiscoveryHelper.getIRI(ontology);
		if(!isLexicalClueExist(ontology)){
			LOGGER.info("No external "+"LEXICAL CLUE"+" files for {}", ontologyIRI);
			return;
		}

		LOGGER.info("External " + "LEXICAL CLUE" + " files have been found for ontology: {}",
				ontology.getOntologyID());
		
		LexicalClueHelper lch=new LexicalClueHelper(ontologyIRI,ctx);
		// Comma-separated language tags; an empty value means all languages. Entries are not
		// trimmed, so they must match tags exactly. For example "fr,de" indexes en, fr and de
		// files but skips an es file.
		String languageOverridesString = 
				config.getProperty("smarts.ontology.resource.languageOverrides");
		String[] languageOverridesStringArray =  
				languageOverridesString.equals("") ? 
				new String[]{} : languageOverridesString.split(",");
		Set<String> languageOverrides = new HashSet<>(Arrays.asList(languageOverridesStringArray));
		
		OWLDataFactory factory = ontology.getOWLOntologyManager().getOWLDataFactory();
		OWLAnnotationProperty externalClueFile = factory
				.getOWLAnnotationProperty(EXTERNAL_LEXICAL_CLUE_FILE_IRI);
		ontology.getAnnotations()
		.stream()
				.filter(a -> a.getProperty().equals(externalClueFile))
				.map(a -> Pair.of(KnowledgeDiscoveryHelper.getOWLLiteral(a).getLang(),
				"/" + a.getValue().asLiteral().get().getLiteral()))
		// if languageOverrides contains some language string
		// then the external files will be restricted to English and those in the config,
		// otherwise all languages are indexed
				.filter(p -> languageOverrides.isEmpty() || (p.getLeft().equals(DEFAULT_CONCEPT_LOCALE.getLanguage())
						|| languageOverrides.contains(p.getLeft())))
				.forEach(p -> {
					String lang = p.getLeft();
					String fileName = p.getRight();
					LOGGER.info("Language of external " + "LEXICAL CLUE" + " file = {}", lang);
					LOGGER.info("External Lexical Clue FileName = {}",fileName);
					lch.index(fileName,lang);
				});
		
		LOGGER.info(String.format("Index External "+ "LEXICAL CLUES" + " took [%s]ms",
				Duration.between(before, Instant.now()).toMillis()));
	}
	
	/** 
	 * Helper class to index lexical clues
	 */
	class LexicalClueHelper{
		
		/**
		 * Used as the ontology ID for rows whose ontologyIRI column is blank, and in log messages.
		 */
		private final IRI ontologyIRI;
		/**
		 * Its locale decides whether clues go to the request's own store or to a store for the
		 * clue locale.
		 */
		private final RequestContext ctx;
		
		LexicalClueHelper(IRI ontologyIRI, RequestContext ctx){
			this.ontologyIRI=ontologyIRI;
			this.ctx=ctx;
		}
		
		/**
		 * Index the clues for a specific locale based on the language
		 * 
		 * @param file the source file
		 * @param language the language string
		 */
		void index(String file, String language) {
			
			// if language string is still blank, then use "en"
			String clueLang=StringUtils.isNotBlank(language) ? 
					language : DEFAULT_CONCEPT_LOCALE.getLanguage();
			//clue locale name based on provided language
			Locale clueLocale=new Locale(clueLang);
			
	
			// A blank language falls back to English, so an untagged file literal is indexed into
			// the en store; rows are parsed with the clue locale before the store is chosen.
			List<IRecord<Clue>> documents = 
					getCluesFromExternalFile(file,clueLocale);
			//use the request store if the clue locale matches the request locale
			IClueStore store = (isRequestLocale(clueLocale) ? clueStore(ctx) :  clueStore(clueLocale,ctx));
			
				// The whole file is stored in one call; a failed status throws, which also stops
				// any later lexical files of the ontology, since the caller's forEach passes the
				// exception on.
				StoreStatus status 
							= store.store(documents);
				checkStoreStatus(status, "Failed to index external " + 
						"lexical clues"+" for locale "+ctx.locale);
				
				//debug index content
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("index of external " + "LEXICAL CLUES"
							+ " for locale {}: {}",
							language,
							documents.stream()
									.map(d -> CommonJAXBHelper.marshalToJSON(d))
									.collect(Collectors.joining(", ")));
				}
				
			
				LOGGER.info("indexing clues ended for locale {}",ctx.locale);
				
		}

	/*	Reads lexical clues from a classpath file and prepares them
		for indexing in the given clue locale */
		List<IRecord<Clue>> getCluesFromExternalFile(String file,
				Locale clueLocale) {
			List<IRecord<Clue>> result = Collections.emptyList();
			// The stream is closed by try-with-resources; a null stream means the resource is
			// missing and becomes InitializationException, which the IOException handler below
			// does not catch.
			try (InputStream in = KnowledgeDiscoveryHelper
					.loadFromClasspath(file)) {
				// A missing resource is fatal; an IOException from reading or closing the stream
				// is fatal too.
				if (in == null) {
					throw new InitializationException(
							"lexical clues file " + file + " not found on classpath");
				}
	
				try (BufferedReader br = new BufferedReader(
						new InputStreamReader(in, "UTF-8"))) {
					// Parses RFC 4180 comma-separated rows with the five column names assigned and
					// the file's first line skipped as a header; all records are read into memory.
					List<CSVRecord> lexicalClues = CSVFormat.RFC4180
							.withHeader(CLUE, CONCEPT_IRI, ONTOLOGY_IRI,
									TENANT_ID, USER_ID)
							.withSkipHeaderRecord().parse(br).getRecords();
					
					
					
					LOGGER.info("There are [{}] of lexical clues in Ontology {}",
							lexicalClues.size(), ontologyIRI.getShortForm());
	
					// Here we transform file by file
					// create a new request context for the clue locale
					RequestContext localizedRc=
							//check if locale of context and clues are the same
							(isRequestLocale(clueLocale))?
							//use that context
							ctx :
							//other wise, create a new context based on clue locale
							new RequestContext(clueLocale,Locale.ENGLISH
									,false);
					
					// Rows with blank clue text are dropped. Rows are built on a parallel stream,
					// so NLP expansion runs concurrently. When the clue language differs from the
					// request language, a new context for the clue locale is used so the text is
					// analysed in its own language. Tenant and user are set only when non-blank,
					// which also decides whether they join the ID.
					result = lexicalClues
							.parallelStream()
							.filter(r -> !StringUtils.isBlank(r.get(CLUE)))
							.map(clueRecord -> {
								Clue clueToIndex = new Clue();
								clueToIndex.setText(StringUtils.trim(clueRecord.get(CLUE)));
								clueToIndex.setConceptID(clueRecord.get(CONCEPT_IRI));
								// Ontology IRI is optional, if not found, just set to hosting one
								clueToIndex
										.setOntologyID(StringUtils.isBlank(clueRecord
																.get(ONTOLOGY_IRI)) ? ontologyIRI
												.toString() : clueRecord
												.get(ONTOLOGY_IRI));
								if (!StringUtils.isBlank(clueRecord.get(TENANT_ID))) {
									clueToIndex.setTenantID(clueRecord.get(TENANT_ID));
								}
								if (!StringUtils.isBlank(clueRecord.get(USER_ID))) {
									clueToIndex.setUserID(clueRecord.get(USER_ID));
								}
	
								// Default tokenized and lemma values to the clue text
								clueToIndex.setTextTokenized(clueToIndex.getText());
								clueToIndex.setTextLemma(clueToIndex.getText());
	
								// Expand NLP info using the context of the clue locale
								expandNlpInfo(clueToIndex, localizedRc);
								// The ID is computed after expandNlpInfo, which may replace or
								// lower-case the text, so it hashes the indexed text rather than
								// the raw column.
								return IRecord.create(clueToIndex,
										generateLexicalClueId(clueToIndex));
							})
							.collect(Collectors.toList());
	
				}
	
			} catch (IOException e) {
				// Any IOException from opening, reading or closing the file is wrapped and
				// rethrown.
				throw new InitializationException(
						"Failed to read lexical clues file " + file, e);
			}
			return result;
		}
		/**
		 * compare request locale with other locale
		 */
		private boolean isRequestLocale(Locale clueLocale) {
			// Only the language part is compared, so en_US and en_GB count as the same locale.
			return ctx.locale.getLanguage().equals(clueLocale.getLanguage());
		}

	}

	/**
	 * Selects which file annotation and which ID scheme ExternalClueHelper uses; toString supplies
	 * the wording of log and error messages.
	 */
	enum ExternalClueType {
		DATA_CLUE {
			@Override
			public String toString() {
				return "Data Clue";
			}
		},
		GEO_LOCATION {
			@Override
			public String toString() {
				return "Geo Location";
			}
		};
	}
	
	/** 
	 * Helper class to index external clues, processing them thru the same algorithm:
	 * 1. READ from a file
	 * 2. PARSE an external file into known structure
	 * 3. TRANSFORM that file into a list and map into clues
	 * 4. INDEX that list into the proper clue store
	 * 
	 * The file is parsed as TSV or CSV depending on its extension
	 * 
	 *
	 */
	class ExternalClueHelper {
		
		private final OWLOntology ontology;
		/**
		 * Derived once from the ontology; used as the fallback ontology ID for rows and in log
		 * messages.
		 */
		private final IRI ontologyIRI;
		/**
		 * Its data clue store receives every file indexed by this helper.
		 */
		private final RequestContext ctx;
		
		public ExternalClueHelper(OWLOntology ontology, RequestContext ctx) {
			this.ontology = ontology;
			this.ontologyIRI = KnowledgeDiscoveryHelper.getIRI(ontology);
			this.ctx=ctx;
		}
		
		// DATA CLUE Specific

		public void indexDataClues() {
			// Indexes files named by the data clue file annotation, with hashCode-based IDs.
			indexDataClues(ExternalClueType.DATA_CLUE);
		}

		/**
		 * Indexes files named by the geo file annotation, with MD5-based IDs.
		 */
		public void indexGeoLocations() {
			indexDataClues(ExternalClueType.GEO_LOCATION);
		}

		/**
		 * Maps the type to its annotation IRI and returns early when the ontology lacks that
		 * property; otherwise each annotated file is parsed and stored, and a failed file throws
		 * and skips the files after it.
		 */
		private void indexDataClues(ExternalClueType type) {
			IRI extFileIRI;
			if (type == ExternalClueType.DATA_CLUE) {
				extFileIRI = EXTERNAL_DATA_CLUE_FILE_IRI;
			} else if (type == ExternalClueType.GEO_LOCATION) {
				extFileIRI = EXTERNAL_DATA_CLUE_GEO_FILE_IRI;
			} else {
				throw new InitializationException(String.format(
						"Unsupported External Clue Type [%s]", type));
			}

			// A missing property is normal and only logged; nothing is deleted or stored.
			if (!ontology.containsAnnotationPropertyInSignature(extFileIRI)) {
				LOGGER.info("No external " + type + " files for {}",
						ontologyIRI);
				return;
			}

			LOGGER.info(
					"External " + type + " files have been found for ontology {}",
					ontology.getOntologyID());
			Instant before = Instant.now();
			OWLDataFactory factory = KnowledgeDiscoveryHelper
					.getOWLDataFactory(ontology);
			OWLAnnotationProperty extFile = factory
					.getOWLAnnotationProperty(extFileIRI);
			ontology.getAnnotations()
					.stream()
					.filter(a -> KnowledgeDiscoveryHelper.hasProperty(a,
							extFile)).forEach(a -> {
						// The leading slash makes the literal an absolute classpath path.
						String fileName = "/"
								+ KnowledgeDiscoveryHelper.getOWLLiteral(a)
										.getLiteral();
						LOGGER.info("External " + type + " FileName = {}",
								fileName);
						List<IRecord<DataClue>> documents =
						getDataClueFromExternalFile(fileName, type);

						// Data clues and geo locations both go to the request's data clue store,
						// not one chosen per locale.
						StoreStatus status = dataClueStore(ctx).store(
								documents);
						checkStoreStatus(status, "Failed to index external "
								+ type + "s");

						LOGGER.info("indexing " + type + "s ended.");
					});
			LOGGER.info("Index External " + "[" + type + "]" + " took "
					+ "[" + Duration.between(before, Instant.now()).toMillis()
					+ "]" + "ms");
		}

		List<IRecord<DataClue>> getDataClueFromExternalFile(String file,
				ExternalClueType type) {
			List<IRecord<DataClue>> result = Collections.emptyList();
			
			try (InputStream in = KnowledgeDiscoveryHelper
					.loadFromClasspath(file)) {
				// A missing resource throws InitializationException, which the IOException handler
				// below does not catch.
				if (in == null) {
					throw new InitializationException("data clue file " + file
							+ " not found on the classpath");

				}

				try (BufferedReader br = new BufferedReader(
						new InputStreamReader(in, "UTF-8"))) {
					// Note, CSV format expects ALL records have the same number of columns.
					CSVFormat csvFormat = (file.endsWith(TSV)) ? CSVFormat.TDF
							: CSVFormat.DEFAULT;
					// Four columns are named and the first line is skipped as a header.
					List<CSVRecord> dataClues = csvFormat.withHeader(CLUE,
							CONCEPT_IRI, ONTOLOGY_IRI, TENANT_ID)
							.withSkipHeaderRecord().parse(br).getRecords();
					LOGGER.info("There are [{}] of DATA CLUES in Ontology {}",
							dataClues.size(), ontologyIRI.getShortForm());

					// Here we transform file by file

					result = dataClues
							.stream()
							.filter(r -> !StringUtils.isBlank(r.get(CLUE)))
							.map(clueRecord -> {
								// Rows run on a sequential stream, blank values dropped; the
								// trimmed value is kept alongside an English upper-cased copy that
								// the lookups filter on.
								DataClue dataClue = new DataClue();
								dataClue.setValue(StringUtils.trim(clueRecord
										.get(CLUE)));
								dataClue.setValueUC(dataClue.getValue()
										.toUpperCase(DEFAULT_CONCEPT_LOCALE));
								dataClue.setConceptID(clueRecord
										.get(CONCEPT_IRI));
								// Ontology IRI is optional, if not found, just set to hosting one
								String crOntoIRI = clueRecord.get(ONTOLOGY_IRI);
								// A blank ontology column falls back to the hosting ontology's
								// IRI, so the ID's ontology segment is always present.
								dataClue.setOntologyID(StringUtils
										.isBlank(crOntoIRI) ? ontologyIRI
										.toString() : crOntoIRI);
								// Tenant id is also optional. If not provided, just ignore this field
								String tenantID = clueRecord.get(TENANT_ID);
								if (!StringUtils.isBlank(tenantID)) {
									dataClue.setTenantID(tenantID);
								}
								// Geo rows get the MD5-based value segment, all other rows the
								// hashCode-based one.
								String dataClueID = (type == ExternalClueType.GEO_LOCATION) ? generateGeoLocationId(dataClue)
										: generateDataClueId(dataClue);
								return IRecord.create(dataClue, dataClueID);
							})
							.collect(Collectors.toList());
				}
			} catch (IOException e) {
				throw new InitializationException("Failed to read " + type
						+ " file " + file, e);
			}
			return result;
		}

		/**
		 * The value segment is the hex String.hashCode; for example "abc" hashes to 96354, giving
		 * "17862".
		 */
		String generateDataClueId(DataClue dataClue) {
			return generateDataClueId(dataClue, value -> Integer
					.toHexString(value.hashCode()));
		}

		// Geo location IDs use a shortened MD5 hash of the value
		String generateGeoLocationId(DataClue dataClue) {
			// The value segment is the first 9 hex characters of the MD5 of the value's UTF-8
			// bytes; an unsupported encoding becomes InternalException.
			return generateDataClueId(
					dataClue,
					value -> {
						try {
							return DigestUtils.md5Hex(value
									.getBytes("UTF8")).substring(0, 9);
						} catch (UnsupportedEncodingException ex) {
							throw new InternalException(
									ex,
									"Failed to generate data clue ID: "
											+ ex.getMessage());
						}
					});
		}

		/**
		 * Builds value segment, then hex conceptID hash, then hex ontologyID hash, joined by
		 * pipes, plus a hex tenant hash only for a non-blank tenant. Negative hashes print as
		 * eight hex digits, for example -1 as "ffffffff".
		 */
		String generateDataClueId(DataClue dataClue,
				Function<String, String> valueIdBuilder) {
			String id = valueIdBuilder.apply(dataClue.getValue())
					+ PIPE
					+ Integer.toHexString(dataClue.getConceptID().hashCode())
					+ PIPE + Integer.toHexString(dataClue.getOntologyID().hashCode());
			if (!StringUtils.isBlank(dataClue.getTenantID())) {
				id = id + PIPE
						+ Integer.toHexString(dataClue.getTenantID().hashCode());
			}
			return id;
		}
	}

	/**
	 * Same scheme as data clue IDs with the clue text hashed; the optional tenant and user
	 * segments follow in that order, so a row with only a user has four segments.
	 */
	private String generateLexicalClueId(Clue clueToIndex) {
		String id = Integer.toHexString(clueToIndex.getText().hashCode())
				+ PIPE
				+ Integer.toHexString(clueToIndex.getConceptID().hashCode())
				+ PIPE
				+ Integer.toHexString(clueToIndex.getOntologyID().hashCode());
		if (!StringUtils.isBlank(clueToIndex.getTenantID())) {
			id = id + PIPE
					+ Integer.toHexString(clueToIndex.getTenantID().hashCode());
		}
		if (!StringUtils.isBlank(clueToIndex.getUserID())) {
			id = id + PIPE
					+ Integer.toHexString(clueToIndex.getUserID().hashCode());
		}
		return id;
	}

	/**
	 * Text is the class IRI short form and no tenant or user is set, so the resulting ID always
	 * has three segments.
	 */
	private IRecord<Clue> getClueFromConcept(String ontologyID,
			OWLClass concept, RequestContext ctx) {
		Clue clue = new Clue();
		clue.setText(concept.getIRI().getShortForm());
		clue.setOntologyID(ontologyID);
		clue.setConceptID(concept.getIRI().toString());
		expandNlpInfo(clue, ctx);
		return IRecord.create(clue, generateLexicalClueId(clue));
	}

	/**
	 * Asks NLP to describe the clue text; an exception is logged and treated like an empty result.
	 * Then text, tokenized and lemma all become the text lower-cased in the context locale.
	 * Otherwise only the first phrase of the first result is used: its text replaces the clue
	 * text, its tokens fill the other two fields and its JSON is kept as lexical info.
	 */
	private void expandNlpInfo(Clue clue, RequestContext ctx) {
		List<TextInfo> textInfos = null;
		try {
			textInfos = nlp.describeText(ctx, new String[] { clue.getText() });
		} catch (Exception ex) {
			LOGGER.error(String.format("nlp could not understand the text {%s} :-( ",
					clue.getText()));
		}

		if (textInfos == null || textInfos.isEmpty()
				|| textInfos.get(0).getPhrases().isEmpty()) {
			String text = clue.getText().toLowerCase(ctx.locale);
			clue.setText(text);
			clue.setTextTokenized(text);
			clue.setTextLemma(text);

		} else {
			StringBuilder textTokenized = new StringBuilder();
			StringBuilder textLemma = new StringBuilder();

			PhraseInfo phrase = textInfos.get(0).getPhrases().get(0);
			clue.setText(phrase.getText());

			phrase.getTokens().forEach(
					token -> mapToken(textTokenized, textLemma, token));

			clue.setTextLexicalInfo(CommonJAXBHelper.marshalToJSON(phrase));
			// Now set tokenized and lemma values
			clue.setTextTokenized(textTokenized.toString().trim());
			clue.setTextLemma(textLemma.toString().trim());
		}

	}

	/**
	 * Every token's text goes into both strings; its lemma is added to the lemma string only when
	 * it differs, so "running" with lemma "run" gives tokenized "running " and lemma "running run
	 * ".
	 */
	private void mapToken(StringBuilder textTokenized,
			StringBuilder textLemma,
			TokenInfo token) {
		textTokenized.append(token.getText()).append(SPACE);
		textLemma.append(token.getText()).append(SPACE);
		if (!token.getText().equals(token.getLemma())) {
			textLemma.append(token.getLemma()).append(SPACE);
		}
	}

	/**
	 * A blank token returns an empty list before any store access or metrics. The store is the
	 * override locale's, or one built from the request's language alone; hits keep store order and
	 * score, and found and not-found counters are updated.
	 */
	@Override
	public List<ClueHit> searchClues(final String token,
			final RequestContext requestContext,
			final Locale localeOverride) throws Exception {
		if (StringUtils.isBlank(token)) {
			return Collections.emptyList();
		}
		Instant before = Instant.now();
		Optional<Locale> localeOverrideOpt = Optional.ofNullable(localeOverride);
		String language = requestContext.locale.getLanguage();
		IClueStore searchStore = clueStore(
				localeOverrideOpt.orElse(new Locale(language)),
				requestContext);

		IStoreQuery sq = buildQuery(token, searchStore, language,
				localeOverrideOpt);

		List<IRecordResult<Clue>> results = searchStore.executeSearch(sq);

		// Elapsed search time is logged at warn level for every call.
		LOGGER.warn(String.format("search took [%s]ms",
				Duration.between(before, Instant.now()).toMillis()));
		OperationMetrics.OpMetrics metrics = requestContext.requestMetrics.opMetrics
				.group("onto").metrics("clues-search");
		List<ClueHit> clueHits = new ArrayList<>();
		if (results.isEmpty()) {
			metrics.incrCounter("clues-searches-with-items-not-found");
		} else {
			metrics.incrCounter("clues-searches-with-items-found");
			metrics.incrCounter("clues-found-count", results.size());
			results.forEach(hit -> {
				ClueHit clueHit = new ClueHit();
				clueHit.setClue(hit.getRecord().getRecord());
				clueHit.setScore(hit.getScore());
				clueHits.add(clueHit);
			});
		}
		return clueHits;
	}

	/**
	 * The same token is matched against all three fields with their boosts. A non-English request
	 * or any override restricts the query to English: a fr request with no override searches the
	 * fr store with languages [en], while an en request has no restriction.
	 */
	private IStoreQuery buildQuery(final String token,
			IClueStore searchStore, String language,
			Optional<Locale> localeOverride) {
		IStoreQuery sq = searchStore
				.getQueryBuilder()
				.addQuery(SearchFields.TEXT.getName(), token,
						SearchFields.TEXT.getBoost())
				.addQuery(SearchFields.TEXTTOKENIZED.getName(), token,
						SearchFields.TEXTTOKENIZED.getBoost())
				.addQuery(SearchFields.TEXTLEMMA.getName(), token,
						SearchFields.TEXTLEMMA.getBoost()).build();
		if (!language.equals(DEFAULT_CONCEPT_LOCALE.getLanguage())
				|| localeOverride.isPresent()) {
			sq.setLanguages(new String[] { DEFAULT_CONCEPT_LOCALE.getLanguage() });
		}
		return sq;
	}

	/**
	 * Same store choice and query as searchClues, but the metrics and hit conversion run when the
	 * store's future completes, and the logged time runs from the call to that completion.
	 */
	@Override
	public CompletableFuture<List<ClueHit>> searchCluesAsync(String token,
			RequestContext requestContext, Locale localeOverride) {
		Instant before = Instant.now();
		Optional<Locale> localeOverrideOpt = Optional.ofNullable(localeOverride);
		String language = requestContext.locale.getLanguage();
		IClueStore searchStore = clueStore(
				localeOverrideOpt.orElse(new Locale(language)),
				requestContext);

		CompletableFuture<List<IRecordResult<Clue>>> cluesF = searchStore
				.executeSearchAsync(buildQuery(token, searchStore, language,
						localeOverrideOpt));
		return cluesF
				.thenApply(clues -> {
					LOGGER.warn(String
							.format("Async search took [%s]ms",
									Duration.between(before, Instant.now())
											.toMillis()));

					OperationMetrics.OpMetrics metrics = requestContext.requestMetrics.opMetrics
							.group("onto").metrics("clues-search");
					List<ClueHit> clueHits = new ArrayList<>();
					if (clues.isEmpty()) {
						metrics.incrCounter("clues-searches-with-items-not-found");
					} else {
						metrics.incrCounter("clues-searches-with-items-found");
						metrics.incrCounter("clues-found-count", clues.size());
						clues.forEach(hit -> {
							ClueHit clueHit = new ClueHit();
							clueHit.setClue(hit.getRecord().getRecord());
							clueHit.setScore(hit.getScore());
							clueHits.add(clueHit);
						});
					}
					return clueHits;
				});
	}

	// Data Clue Specific code

	@Override
	public boolean matchDataClue(final String value, final String conceptID,
			final RequestContext requestContext) {
		// True when the English data clue store holds at least one record with the upper-cased
		// value and exactly this concept ID; because valueUC was upper-cased the same way at
		// indexing, "paris" matches a stored "Paris".
		Instant before = Instant.now();
		IDataClueStore searchStore = dataClueStore(DEFAULT_CONCEPT_LOCALE,
				requestContext);

		IStoreQuery sq = searchStore.getQueryBuilder()
				.addFilter("valueUC", value.toUpperCase(DEFAULT_CONCEPT_LOCALE))
				.addFilter("conceptID", conceptID).build();

		List<IRecordResult<DataClue>> results = searchStore.executeSearch(sq);
		OperationMetrics.OpMetrics metrics = requestContext.requestMetrics.opMetrics
				.group("onto").metrics("data-clues-search");
		LOGGER.debug(String.format("Match DATA CLUE took [%s]ms",
				Duration.between(before, Instant.now()).toMillis()));
		if (!results.isEmpty()) {
			metrics.incrCounter("data-clues-searches-with-items-found");
			return true;
		} else {
			metrics.incrCounter("data-clues-searches-with-items-not-found");
			LOGGER.debug("DATA CLUE not found {}", value);
			return false;
		}
	}

	@Override
	public List<String> lookupIndividuals(
			final RequestContext requestContext,
			String... individuals) {
		// Null or empty input returns an empty list without touching a store.
		if (null == individuals || individuals.length == 0) {
			return Collections.emptyList();
		}
		// Each individual is trimmed and upper-cased to match valueUC; blank ones are removed, and
		// if none remain the result is empty.
		individuals = Stream
				.of(individuals)
				.map(i -> i.trim().toUpperCase(DEFAULT_CONCEPT_LOCALE))
				.filter(StringUtils::isNotBlank).toArray(String[]::new);
		if (individuals.length == 0) {
			return Collections.emptyList();
		}
		Instant before = Instant.now();
		IDataClueStore searchStore = dataClueStore(DEFAULT_CONCEPT_LOCALE,
				requestContext);

		// Do an OR condition for multiple IDs, using addFilter(field, Strings...)
		IStoreQuery sq = searchStore.getQueryBuilder()
				.addFilter("valueUC", individuals).build();
		// Lists the query's fields and values, logged only at debug level.
		sq.getSearchFields().stream().forEach(field -> {
			LOGGER.debug("SEARCH FIELD: " + field.getField());
			LOGGER.debug("SEARCH VALUE: " + Arrays.asList(field.getQueries()));
		});
		// Returns one concept ID per matching record, in result order; several records with the
		// same concept give repeated IDs.
		List<IRecordResult<DataClue>> results = searchStore.executeSearch(sq);

		LOGGER.debug(String.format("lookupIndividuals took [%s]ms",
				Duration.between(before, Instant.now()).toMillis()));
		if (!results.isEmpty()) {
			LOGGER.info("Found [{}] of records using filters [{}]",
					results.size(), individuals);
			return results.stream()
					.map(r -> r.getRecord().getRecord().getConceptID())
					.collect(Collectors.toList());
		} else
			return Collections.emptyList();
	}

	/**
	 * Store resolved by the provider from the request context alone.
	 */
	private IClueStore clueStore(RequestContext requestContext) {
		return storeProvider.getClueStore(requestContext);
	}
	
	/**
	 * Store for the given locale, which may differ from the request's.
	 */
	private IClueStore clueStore(Locale locale, RequestContext requestContext) {
		return storeProvider.getClueStore(locale, requestContext);
	}
	
	/**
	 * Data clue store resolved from the request context alone; indexing writes here.
	 */
	private IDataClueStore dataClueStore(RequestContext requestContext) {
		return storeProvider.getDataClueStore(requestContext);
	}
	
	/**
	 * Data clue store for the given locale; lookups pass English here.
	 */
	private IDataClueStore dataClueStore(Locale locale, RequestContext requestContext) {
		return storeProvider.getDataClueStore(locale, requestContext);
	}
}
