/*
 * Serves the field recommendation endpoints: influencers, interesting fields, potential targets,
 * weighted keywords and all fields. Each handler parses the JSON request and resolves a
 * SmartsModule from a module id, a SmartsModule URI or inline SmartsModule JSON. The influencer
 * and interesting-field handlers also load an optional temp Module and rebuild a shallow
 * SmartsModule from it when the request is shaped or the stored one is not done. The result of the
 * injected recommender is trimmed to numResults and wrapped with a status in a JSON Response.
 * Failures become 400 or 500 responses whose body carries a status code and message, and
 * SmartsModuleResult carries either the module or the error response a handler returns.
 */
package com.ibm.smarts.insights.rest.handlers;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.ObjectFactory;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.builder.SmartsCaModuleBuilderApiImpl;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.common.util.SmartsModuleUtil;
import com.ibm.smarts.core.rest.server.RestHandlers;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.fields.recommender.api.RecommendationStatus;
import com.ibm.smarts.fields.recommender.core.InterestingFieldsRecommenderImpl;
import com.ibm.smarts.fields.recommender.core.exceptions.IFRException;
import com.ibm.smarts.fields.recommender.core.exceptions.IFRInvalidInputException;
import com.ibm.smarts.insights.rest.InsightsUtils;
import com.ibm.smarts.model.builder.ModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.model.common.util.ModuleUtil;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.FieldRecommendationRecord;
import com.ibm.smarts.schema.FieldsRecommendation;
import com.ibm.smarts.schema.FieldsRecommendationResponse;
import com.ibm.smarts.schema.FieldsRecommendationType;
import com.ibm.smarts.schema.FieldsRequest;
import com.ibm.smarts.schema.InfluencersRequest;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.Status;
import com.ibm.smarts.schema.WeightedKeyword;
import com.ibm.smarts.schema.WeightedKeywordsResponse;
import com.ibm.smarts.schema.util.Builder;
import com.ibm.smarts.schema.util.JAXBHelper;
import com.ibm.smarts.smartsmodule.builder.exceptions.SmartsBuilderException;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default API implementations for field recommendation REST endpoints
 */
public class InsightsFieldRecommenderApiImpl implements RestHandlers {
	/**
	 * Assigned a new InterestingFieldsRecommenderImpl by both constructors; every recommend and
	 * getAll call goes through it.
	 */
	final InterestingFieldsRecommender fieldRecommender;
	/**
	 * Persistence provider that InsightsUtils uses to look up a SmartsModule by module id or by
	 * URI; it is null after the no-argument constructor.
	 */
	final IPersistenceProvider provider;

	/**
	 * Builds a SmartsModule from a temp Module during the shallow rebuild step; it is null after
	 * the no-argument constructor, so that step needs the system-based constructor.
	 */
	private final SmartsCaModuleBuilderApiImpl builderImpl;

	private static final Logger LOGGER = LoggerFactory.getLogger(InsightsFieldRecommenderApiImpl.class);

	/**
	 * Wires the recommender to the system's knowledge discovery service and takes the persistence
	 * provider by passing null to getPersistenceProvider.
	 */
	public InsightsFieldRecommenderApiImpl(SmartsCaSystem system){
		fieldRecommender = new InterestingFieldsRecommenderImpl(system.getKnowledgeDiscoveryService());			
		builderImpl = new SmartsCaModuleBuilderApiImpl(system);
		provider = system.getStoreProvider().getPersistenceProvider(null);
	}

	/**
	 * Only the recommender is created, with a null knowledge discovery service; module lookups and
	 * rebuilds have no provider or builder to use.
	 */
	public InsightsFieldRecommenderApiImpl() {
		fieldRecommender = new InterestingFieldsRecommenderImpl(null);
		builderImpl = null;
		provider = null;
	}

	/**
	 * Recommend Influencers for a SmartsModule.
	 *
	 * @param context RequestContext.
	 * @param request InfluencersRequest in Json format.
	 * @return Response
	 */	
	public Response recommendInfluencers(RequestContext context, String request ) {
		// Start of the whole request, used for both the overhead-before-recommender log and the
		// total elapsed log.
		final Instant start = Instant.now();
		try {		
			// A null result means unmarshalling failed; the cause was already logged in
			// getInfluencersRequest and the caller gets 400 INVALID_REQUEST.
			final InfluencersRequest influencersRequest = getInfluencersRequest(context, request);
			if (influencersRequest == null) {
				return buildClientErrorResponse(RecommendationStatus.INVALID_REQUEST);
			}
			LOGGER.debug("Influencers Request: [{}]", request);
			// The module id is stored on the request context under "moduleId" before any lookup,
			// so later code that reads the context can see it.
			context.setAttribute("moduleId", influencersRequest.getModuleId());

			Instant startLoadModule = Instant.now();
			// An absent tempModule string yields an empty Optional; malformed JSON throws
			// IOException, which the outer catch maps to 400 INVALID_TEMP_MODULE_JSON.
			Optional<Module> module = Optional.ofNullable(loadTempModule(influencersRequest.getTempModule()));
			LOGGER.info( String.format( "LoadModule takes [%s] ms", Duration.between(startLoadModule, Instant.now()).toMillis() ));

			Instant getSmartsModule = Instant.now();
			// The temp module is passed in so that a module-id lookup goes through the
			// tag-collecting path when one was supplied.
			SmartsModuleResult smartsModuleResult = getSmartsModule(context, influencersRequest, module,
				  InsightsUtils.INSIGHTS_DEFAULT_SMARTSMODULE_OPTIONS);
			SmartsModule smartsModule = smartsModuleResult.getSmartsModule();
			LOGGER.info( String.format( "GetSmartsModule takes [%s] ms", Duration.between(getSmartsModule, Instant.now()).toMillis() ));

			// Three cases: no temp module and no SmartsModule returns the lookup's error response;
			// an FM package or single FM source temp module with no SmartsModule returns an empty
			// warning; any other temp module without a SmartsModule continues to the rebuild step.
			if (!module.isPresent() && smartsModule == null) {
				return smartsModuleResult.getErrorResponse();
			}  else if (isUnsupportedModule(module, smartsModule)) { // return empty recommendation with warning
				return buildEmptyWarningResponse();
			}

			// isShapedModule is a Boolean that may be null; null is treated as false so the
			// condition never unboxes a null.
			boolean shapedModule = influencersRequest.isShapedModule() != null && influencersRequest.isShapedModule();
			// The join graph is read for tempModuleId when one is given, otherwise for moduleId; a
			// shaped request without tempModuleId only logs an error and falls back to moduleId.
			String effectiveModuleId = influencersRequest.getTempModuleId();
			if (StringUtils.isBlank(effectiveModuleId)) {
				if (shapedModule) {
					LOGGER.error("Missing tempModuleId parameter. The tempModuleId must be provided when shapedModule is set to true.");
				}
				effectiveModuleId = influencersRequest.getModuleId();
			}
			List<String> relatedFields = Collections.emptyList();
			// relatedFields stays empty when both ids are blank, for example when the SmartsModule
			// came only from a URI or inline JSON.
			if (StringUtils.isNotBlank(effectiveModuleId)) {
				relatedFields = SmartsModuleUtil.getRelatedFieldsFromJoinGraph(context, influencersRequest.getTargetFieldIDForExpression(), effectiveModuleId);
			}
			if (fieldRecommender == null) {
				return smartsModuleResult.getErrorResponse();
			}

			// Rebuilding happens only when a temp module is present; otherwise the looked-up
			// SmartsModule is used unchanged even if shaped or not done.
			if (shapedModule || !SmartsModuleUtil.isDone(smartsModule)) {
				Instant buildShallowSmartsModule = Instant.now();
				if(module.isPresent()) {
					// The existing SmartsModule is wrapped so the builder can start from it, and a
					// builder failure becomes a 500 response whose text includes the exception.
					ModuleInfo moduleInfo = new ModuleInfo(null, module.get(), true);
					SmartsModuleInfo smartsModuleInfo = new SmartsModuleInfo(null, smartsModule);
					SmartsModuleOptions smartsModuleOptions = InsightsUtils.INSIGHTS_DEFAULT_SMARTSMODULE_OPTIONS;
					try {
						smartsModule = builderImpl.createSmartsModule(context, moduleInfo, smartsModuleInfo, null, null,
								smartsModuleOptions);
					} catch (SmartsBuilderException e) {
						return createResponse(Response.Status.INTERNAL_SERVER_ERROR, "Failed during creating smartsModule" + e);
					}
				}
				LOGGER.info( String.format( "BuildShallowSmartsModule takes [%s]ms", Duration.between(buildShallowSmartsModule, Instant.now()).toMillis() ));
			}

			// The temp module is put on the context under "module" after any rebuild and before
			// the recommender runs.
			if( module.isPresent() ) {
				context.setAttribute("module", module.get());
			}

			LOGGER.info( String.format( "Total overhead time elapsed BEFORE calling influencers is [%s]ms", Duration.between(start, Instant.now()).toMillis() ) );
			Instant startInfluencer = Instant.now();
			// The target field expression is used both here and for the join-graph lookup above,
			// so the related fields match the target being analysed.
			FieldsRecommendation rec = fieldRecommender.recommendInfluencers(context, smartsModule,
				influencersRequest.getTargetFieldIDForExpression(),
				influencersRequest.getAnalysisScope(),
				influencersRequest.getTuningParams(),
				relatedFields);
			LOGGER.info( String.format( "Influencer recommender takes [%s]ms", Duration.between(startInfluencer, Instant.now()).toMillis() ));
			// Trims rec in place to the requested numResults before it is logged and returned.
			limitRecommendations(influencersRequest, rec );
			LOGGER.info( String.format( "Total elapsed time of recommendInfluencers is [%s]ms", Duration.between(start, Instant.now()).toMillis() ) );
			// The response is marshalled to JSON for the debug log on every call.
			LOGGER.debug("Influencers Response: [{}]", CommonJAXBHelper.marshalToJSON(rec));
			return buildResponse(rec);
		} catch (IFRException e) {
			return buildErrorResponse(e);
		} catch (IOException e1) {
			return buildClientErrorResponse(RecommendationStatus.INVALID_TEMP_MODULE_JSON);
		}
	}

	/**
	 * True only when a temp module exists, no SmartsModule was resolved, and ModuleUtil classifies
	 * the module as an FM package or a single FM source.
	 */
	public boolean isUnsupportedModule(Optional<Module> module, SmartsModule smartsModule) {
		return module.isPresent() && smartsModule == null &&
				(ModuleUtil.isFMPackageModule(module.get()) || ModuleUtil.isSingleFMSourceModule(module.get()));
	}

	/**
	 * Looks the module up by id with bivariates enabled; any exception while recommending or
	 * building the response is swallowed without logging and answered with 500 INTERNAL_ERROR.
	 */
	public Response recommendWeightedKeywords(RequestContext context, String moduleID) {
		SmartsModuleOptions options = new SmartsModuleOptions.SmartsModuleOptionsBuilder().addBivariates(true)
				.build();

		SmartsModuleResult smartsModuleResult = getSmartsModuleByModuleId(context, moduleID, options);
		SmartsModule smartsModule = smartsModuleResult.getSmartsModule();
		if (smartsModule == null)
			return smartsModuleResult.getErrorResponse();

		try {
			List<WeightedKeyword> weightedKeywords = fieldRecommender.recommendWeightedKeywords(context, smartsModule);
			WeightedKeywordsResponse response = new WeightedKeywordsResponse();
			response.getWeightedKeywords().addAll(weightedKeywords);
			response.setStatus(getStatus(RecommendationStatus.COMPLETED));
			return GETjson(response);
		} catch (Exception ex) {
			// fall through
		}
		return buildServerErrorResponse(RecommendationStatus.INTERNAL_ERROR);
	}

	/**
	 * Looks the module up by id with the default insights options; unlike the request-body
	 * endpoints, no numResults trimming is applied.
	 */
	public Response getAllFields( RequestContext context, String moduleID ) {
		final Instant start = Instant.now();
		Instant getSmartsModule = Instant.now();
		SmartsModuleResult smartsModuleResult = getSmartsModuleByModuleId(context, moduleID,
			  InsightsUtils.INSIGHTS_DEFAULT_SMARTSMODULE_OPTIONS);
		SmartsModule smartsModule = smartsModuleResult.getSmartsModule();
		LOGGER.info( String.format( "GetSmartsModule takes [%s] ms", Duration.between(getSmartsModule, Instant.now()).toMillis() ));

		if (smartsModule == null)
			return smartsModuleResult.getErrorResponse();

		try {
			Instant startAllFields = Instant.now();
			FieldsRecommendation rec = fieldRecommender.getAllFields(context, smartsModule);
			LOGGER.info( String.format( "getAllFields takes [%s]ms", Duration.between(startAllFields, Instant.now()).toMillis() ));
			LOGGER.info( String.format( "Total elapsed time of getAllFields API takes [%s]ms", Duration.between(start, Instant.now()).toMillis() ) );

			return buildResponse(rec);
		} catch (Exception ex) {
			// fall through
		}
		return buildServerErrorResponse(RecommendationStatus.INTERNAL_ERROR);
	}

	/**
	 * Unlike recommendInfluencers, the SmartsModule is resolved before the temp module is loaded
	 * and with an empty Optional, so a module-id lookup here never takes the tag-collecting path.
	 */
	public Response recommendInterestingFields(RequestContext context, String request) {
		final Instant start = Instant.now();
		try {
			final FieldsRequest fieldsRequest = getFieldsRequest(context, request);
			if (fieldsRequest == null) {
				return buildClientErrorResponse(RecommendationStatus.INVALID_REQUEST);
			}
			Instant getSmartsModule = Instant.now();
			SmartsModuleResult smartsModuleResult = getSmartsModule(context, fieldsRequest, Optional.empty(),
				  InsightsUtils.INSIGHTS_DEFAULT_SMARTSMODULE_OPTIONS);
			SmartsModule smartsModule = smartsModuleResult.getSmartsModule();
			LOGGER.info( String.format( "GetSmartsModule takes [%s] ms", Duration.between(getSmartsModule, Instant.now()).toMillis() ));

			Instant startLoadModule = Instant.now();
			Optional<Module> module = Optional.ofNullable(loadTempModule(fieldsRequest.getTempModule()));
			LOGGER.info( String.format( "LoadModule takes [%s] ms", Duration.between(startLoadModule, Instant.now()).toMillis() ));

			// Cases: nothing resolved returns the lookup error; an OLAP temp module gets 400
			// INVALID_SOURCE_TYPE; an unsupported FM module gets 500 with COMPLETED_WITH_WARNING
			// rather than the empty 200-style warning used for influencers.
			if (!module.isPresent() && smartsModule == null)
				return smartsModuleResult.getErrorResponse();
			else if (module.isPresent() && ModuleUtil.isOLAPModule(module.get())) {
				return buildClientErrorResponse(RecommendationStatus.INVALID_SOURCE_TYPE);
			} else if (isUnsupportedModule(module, smartsModule)) {
				return buildServerErrorResponse(RecommendationStatus.COMPLETED_WITH_WARNING);
			}

			Boolean shapedModule = ((fieldsRequest.isShapedModule() != null)?fieldsRequest.isShapedModule(): false);

			// Same rebuild rule as for influencers: only a present temp module triggers
			// createSmartsModule, and builder failure becomes a 500.
			if (shapedModule || !SmartsModuleUtil.isDone(smartsModule)) {
				Instant buildShallowSmartsModule = Instant.now();
				if(module.isPresent()) {
					ModuleInfo moduleInfo = new ModuleInfo(null, module.get(), true);
					SmartsModuleInfo smartsModuleInfo = new SmartsModuleInfo(null, smartsModule);
					SmartsModuleOptions smartsModuleOptions = InsightsUtils.INSIGHTS_DEFAULT_SMARTSMODULE_OPTIONS;
					try {
						smartsModule = builderImpl.createSmartsModule(context, moduleInfo, smartsModuleInfo, null, null,
								smartsModuleOptions);
					} catch (SmartsBuilderException e) {
						return createResponse(Response.Status.INTERNAL_SERVER_ERROR, "Failed during creating smartsModule" + e);
					}
				}
				LOGGER.info( String.format( "BuildShallowSmartsModule takes [%s]ms", Duration.between(buildShallowSmartsModule, Instant.now()).toMillis() ));
			}

			LOGGER.info( String.format( "Total overhead time elapsed BEFORE calling interesting fields is [%s]ms", Duration.between(start, Instant.now()).toMillis() ) );
			Instant startInfluencer = Instant.now();
			AnalysisScope scope = fieldsRequest.getAnalysisScope();
			// Only the analysis scope is passed; no target field or related fields are used for
			// this kind of recommendation.
			FieldsRecommendation rec = fieldRecommender.recommendInterestingFields(context, smartsModule, scope);
			LOGGER.info( String.format( "Interesting field recommendation takes [%s]ms", Duration.between(startInfluencer, Instant.now()).toMillis() ));
			limitRecommendations(fieldsRequest, rec);
			LOGGER.info( String.format( "Total elapsed time of recommendInterestingFields is [%s]ms", Duration.between(start, Instant.now()).toMillis() ) );
			return buildResponse(rec);
		} catch (IFRException e) {
			return buildErrorResponse(e);
		} catch (IOException e) {
			return buildClientErrorResponse(RecommendationStatus.INVALID_TEMP_MODULE_JSON);
		}
	}

	/**
	 * Returns null for a null string so callers can wrap it in Optional.ofNullable; parse errors
	 * propagate as IOException.
	 */
	public Module loadTempModule(String tempModule) throws IOException {
		Module module = null;
		if (tempModule != null) {
			JSONObject tempModuleJson = JSONObject.parse(tempModule);
			module = Module.fromJSON(tempModuleJson, new ObjectFactory() );
		}
		return module;
	}

	/**
	 * Needs a resolvable SmartsModule and takes no temp module, so only IFRException is caught; a
	 * missing module returns the lookup's error response.
	 */
	public Response recommendPotentialTargets(RequestContext context, String request) {
		try {
			final FieldsRequest fieldsRequest = getFieldsRequest(context, request);
			if (fieldsRequest == null) {
				return buildClientErrorResponse(RecommendationStatus.INVALID_REQUEST);
			}
			SmartsModuleResult smartsModuleResult = getSmartsModule(context, fieldsRequest, Optional.empty(),
				  InsightsUtils.INSIGHTS_DEFAULT_SMARTSMODULE_OPTIONS);
			SmartsModule smartsModule = smartsModuleResult.getSmartsModule();
			if (smartsModule == null) {
				return smartsModuleResult.getErrorResponse();
			}
			AnalysisScope scope = fieldsRequest.getAnalysisScope();

			FieldsRecommendation rec = fieldRecommender.recommendPotentialTargets(context, smartsModule, scope);
			limitRecommendations(fieldsRequest, rec);
			return buildResponse(rec);
		} catch (IFRException e) {
			return buildErrorResponse(e);
		}
	}

	/**
	 * Any unmarshalling exception is logged and turned into null, which callers answer with 400
	 * INVALID_REQUEST.
	 */
	private InfluencersRequest getInfluencersRequest(RequestContext context, String request ) {
		try {
			return JAXBHelper.unmarshalFromJSON(InfluencersRequest.class, request);
		} catch (Exception e) {
			LOGGER.error("Error unmarshalling influencers request", e);
		}
		return null;
	}

	private FieldsRequest getFieldsRequest(RequestContext context, String request ) {
		try {
			return JAXBHelper.unmarshalFromJSON(FieldsRequest.class, request);
		} catch (Exception e) {
			LOGGER.error("Error unmarshalling fields request", e);
		}
		return null;
	}

	/**
	 * Sources are tried in order: non-empty moduleId, then non-empty URI, then non-empty inline
	 * JSON. A request with both moduleId "m1" and a URI uses only "m1". InfluencersRequest is
	 * accepted here, so it is a FieldsRequest.
	 */
	protected SmartsModuleResult getSmartsModule( RequestContext context, FieldsRequest fieldsRequest, Optional<Module> module,
												  SmartsModuleOptions options ) {
		String moduleId = fieldsRequest.getModuleId();
		if( moduleId != null && !moduleId.isEmpty() ){
			if( module.isPresent() ) {
				return getSmartsModuleByModuleIdTags(context, moduleId, module.get(), options);
			}
			return getSmartsModuleByModuleId(context, moduleId, options);
		}

		String smartsModuleURI = fieldsRequest.getSmartsModuleURI();
		if( smartsModuleURI != null && !smartsModuleURI.isEmpty() ){
			return getSmartsModuleBySmartsModuleURI( context, smartsModuleURI, options );
		}

		String smartsModuleJSON = fieldsRequest.getSmartsModuleJSON();
		if( smartsModuleJSON != null && !smartsModuleJSON.isEmpty() ){
			return getSmartsModuleBySmartsModuleJSON( context, smartsModuleJSON );
		}
		// No source given yields a result with a null module and 400 INVALID_MISSING_SMARTSMODULE.
		return new SmartsModuleResult( null,
				buildClientErrorResponse(RecommendationStatus.INVALID_MISSING_SMARTSMODULE));
	}

	private InsightsFieldRecommenderApiImpl.SmartsModuleResult getSmartsModuleByModuleIdTags( RequestContext context, String smartsModuleId,
																							   Module module, SmartsModuleOptions options ){
		// Tags are gathered from the query subject identifiers first, then the calculation
		// identifiers appended in the module's order.
		List<String> columnIdTags = module.getQuerySubject().stream().map(qs-> qs.getIdentifier()).collect(Collectors.toList());
		module.getCalculation().forEach(cal -> columnIdTags.add(cal.getIdentifier()));
		return getSmartsModulebyModuleIdAndTags(context, smartsModuleId, columnIdTags, options);
	}

	private InsightsFieldRecommenderApiImpl.SmartsModuleResult getSmartsModulebyModuleIdAndTags( RequestContext context, String smartsModuleId,
																								 List<String> columnIdTags, SmartsModuleOptions options ) {
		Response errorResponse = null;
		// A null lookup result becomes 400 INVALID_MODULE_ID; otherwise the error response stays
		// null.
		SmartsModule smartsModule = InsightsUtils.getSmartsModuleByModuleId( provider, context, smartsModuleId, options );
		if( smartsModule == null ){
			errorResponse = buildClientErrorResponse(RecommendationStatus.INVALID_MODULE_ID);
		}
		return new InsightsFieldRecommenderApiImpl.SmartsModuleResult( smartsModule, errorResponse );
	}

	private InsightsFieldRecommenderApiImpl.SmartsModuleResult getSmartsModuleByModuleId( RequestContext context, String smartsModuleId,
																						  SmartsModuleOptions options ){
		// The plain id lookup delegates with an empty tag list.
		return getSmartsModulebyModuleIdAndTags( context, smartsModuleId, Collections.emptyList(), options);
	}
	
	private InsightsFieldRecommenderApiImpl.SmartsModuleResult getSmartsModuleBySmartsModuleURI( RequestContext context, String smartsModuleURI,
																								 SmartsModuleOptions options ) {
		Response errorResponse = null;
		// A null lookup by URI becomes 400 INVALID_SMARTSMODULE_URI.
		SmartsModule smartsModule = InsightsUtils.getSmartsModuleBySmartsModuleURI( provider, context, smartsModuleURI, options );
		if( smartsModule == null ){			
			errorResponse = buildClientErrorResponse(RecommendationStatus.INVALID_SMARTSMODULE_URI);
		}
		return new InsightsFieldRecommenderApiImpl.SmartsModuleResult( smartsModule, errorResponse );
	}

	private InsightsFieldRecommenderApiImpl.SmartsModuleResult getSmartsModuleBySmartsModuleJSON( RequestContext context, String smartsModuleJSON ) {
		Response errorResponse = null;
		SmartsModule smartsModule = null;
		try {
			// Inline JSON is parsed directly, so no SmartsModuleOptions apply; a parse failure is
			// logged and leaves the module null.
			smartsModule = JAXBHelper.unmarshalFromJSON(SmartsModule.class, smartsModuleJSON);
		} catch (IOException e) {
			LOGGER.error("Error parsing smarts module", e);
		}
		// Both a parse failure and a null parse result give 400 INVALID_SMARTSMODULE_JSON.
		if( smartsModule == null ){			
			errorResponse = buildClientErrorResponse(RecommendationStatus.INVALID_SMARTSMODULE_JSON);
		}
		return new InsightsFieldRecommenderApiImpl.SmartsModuleResult( smartsModule, errorResponse );
	}

	/**
	 * Returns a recommendation of type INFLUENCER with no fields and status
	 * COMPLETED_WITH_WARNING, wrapped by GETjson like a successful result.
	 */
	public Response buildEmptyWarningResponse() {
		FieldsRecommendationResponse response = new FieldsRecommendationResponse();
		FieldsRecommendation rec = new FieldsRecommendation();
		rec.setType(FieldsRecommendationType.INFLUENCER);
		response.setRecommendation(rec);
		response.setStatus(getStatus(RecommendationStatus.COMPLETED_WITH_WARNING));
		return GETjson(response);
	}

	/**
	 * Successful results always carry status COMPLETED.
	 */
	private Response buildResponse( FieldsRecommendation rec ){
		FieldsRecommendationResponse response = new FieldsRecommendationResponse();
		response.setRecommendation(rec);
		response.setStatus(getStatus(RecommendationStatus.COMPLETED));
		return GETjson(response);
	}
	
	private Response buildErrorResponse( IFRException e ) {
		if( e instanceof IFRInvalidInputException ) {
			return buildClientErrorResponse(e.getErrorStatus());
		}
		return buildServerErrorResponse(e.getErrorStatus());
	}
	
	private Response buildClientErrorResponse( RecommendationStatus recommendationStatus ){
		return buildErrorResponse(recommendationStatus, Response.Status.BAD_REQUEST);
	}
	
	private Response buildServerErrorResponse( RecommendationStatus recommendationStatus ) {
		return buildErrorResponse(recommendationStatus, Response.Status.INTERNAL_SERVER_ERROR);
	}
	
	/**
	 * Builds a body of the form {"status":{"statusCode":...,"message":...}} with Jackson and sends
	 * it as application/json with the given HTTP status, mirroring the fields of the schema Status
	 * used by successful responses.
	 */
	private Response buildErrorResponse( RecommendationStatus recommendationStatus, Response.Status httpStatus ) {
		ObjectNode root = JsonNodeFactory.instance.objectNode();
		ObjectNode status = root.putObject("status");
		status.put("statusCode", recommendationStatus.getStatusCode());
		status.put("message", recommendationStatus.getMessage());
		
		Response.ResponseBuilder responseBuilder = Response.status( httpStatus );
		return responseBuilder.entity( root.toString() ).type( MediaType.APPLICATION_JSON ).build();
	}
	
	/**
	 * Copies the status code and message of the RecommendationStatus into a schema Status object.
	 */
	private Status getStatus( RecommendationStatus status ){		
		return Builder.create(Status.class)
				.with(s -> s.setStatusCode(status.getStatusCode()))
				.with(s -> s.setMessage(status.getMessage()))
				.build();	
	}
	
	private void limitRecommendations(FieldsRequest request, FieldsRecommendation rec ) {
		// A null numResults becomes -1, and zero or negative means no limit. For 10 records,
		// numResults 3 keeps the first 3 in their order, while numResults 15 leaves the list
		// unchanged.
		int numResults = ( request.getNumResults() != null ? request.getNumResults() : -1 );
		if( numResults > 0 && numResults < rec.getRecommendedFields().size() ) {
			List<FieldRecommendationRecord> records = rec.getRecommendedFields().stream().limit(numResults).collect(Collectors.toList());
			// The list is cleared and refilled rather than replaced, so the trimmed records stay
			// in the same FieldsRecommendation object.
			rec.getRecommendedFields().clear();
			rec.getRecommendedFields().addAll(records);
		}
	}
	
	/**
	 * Lookup helpers set errorResponse only when the module is null, and callers check the module
	 * for null before returning the error response.
	 */
	protected static class SmartsModuleResult {
		private SmartsModule smartsModule;
		private Response errorResponse;
		
		public SmartsModuleResult( SmartsModule smartsModule, Response errorResponse ) {
			this.smartsModule = smartsModule;
			this.errorResponse = errorResponse;
		}
		
		public SmartsModule getSmartsModule() {
			return smartsModule;
		}

		public Response getErrorResponse() {
			return errorResponse;
		}
	}
}
