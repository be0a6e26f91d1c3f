/*
 * POST endpoint under the path generate that turns a JSON request into a list of generated
 * questions. Inside handleRest the body is unmarshalled, a fields recommender is built on the
 * system's knowledge discovery service, and a persistence provider is fetched from the system's
 * store. These, together with the request context, are combined into a QuestionContext that drives
 * question generation. The resulting questions are wrapped, with a leading 0, in a JSON response.
 */
package com.ibm.smarts.question.generator.rest.handlers;

import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.fields.recommender.core.InterestingFieldsRecommenderImpl;
import com.ibm.smarts.model.qg.GenerateQuestionsRequest;
import com.ibm.smarts.model.qg.GenerateQuestionsResponse;
import com.ibm.smarts.model.qg.Question;
import com.ibm.smarts.question.generator.api.QuestionContext;
import com.ibm.smarts.question.generator.api.SmartsQuestionGenerator;
import com.ibm.smarts.question.generator.util.QuestionGeneratorUtility;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("generate")
@Api (value = "Smarts Question Generator", description = "Rest API to access Smarts Question Generator Service")
public class QuestionGeneratorGenerateApi extends QuestionGeneratorBaseRestApi {
 
    private static final Logger LOGGER = LoggerFactory.getLogger(QuestionGeneratorGenerateApi.class);
 
    @POST  
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Return a list of questions from the question-generator.", response = GenerateQuestionsResponse.class) 
    @ApiResponses({@ApiResponse(code = 404, message = "list of questions not found.")})
    public Response generate(String jsonInput) {
        return handleRest((RequestContext context) -> {
            // Logs the raw request body before parsing, so malformed input is still visible at
            // debug level.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Received GenerateQG request: {}", jsonInput);
            }
            final GenerateQuestionsRequest genQuestionsReq = CommonJAXBHelper.unmarshalFromJSON(GenerateQuestionsRequest.class, jsonInput);
            // A new recommender is created on each request from the system copied in setUpContext;
            // that field must already be set, or this line throws.
            InterestingFieldsRecommender ifr = new InterestingFieldsRecommenderImpl(system.getKnowledgeDiscoveryService());
    		IPersistenceProvider persistenceProvider = system.getStoreProvider().getPersistenceProvider(null);
            QuestionContext questionContext = QuestionGeneratorUtility.getQuestionContext(genQuestionsReq, context, ifr, persistenceProvider);
            List<Question> questions = SmartsQuestionGenerator.generateQuestions(questionContext);
            // The response pairs a 0 with the questions and is sent with HTTP status OK.
            return createResponse(Response.Status.OK, new GenerateQuestionsResponse(0, questions));
        });
    }
}
