/*
 * Answers questions about columns, which come either from a click or from a search of the sentence
 * by a column finder built at init. The finder's status code selects the reply. An unknown term
 * makes it ask what the user means, saving its state so getResumeAction can continue with the
 * answer. Otherwise it gives a no-match text, or one column's info or modified-item view, or chart
 * recommendations for several explicit columns. The sentence, the finder's unknown entity and any
 * join proposal survive a round trip through toJSON and the JSON init. The protected hooks turn
 * extra behaviour on only for the "show" intent, and subclasses may change them.
 */
package com.ibm.smarts.conversation.intent;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.ObjectFactory;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.finder.entity.ColumnFinder;
import com.ibm.smarts.conversation.finder.entity.ColumnFinderResponse;
import com.ibm.smarts.conversation.finder.entity.ColumnFinderStatus;
import com.ibm.smarts.conversation.nlu.ConversationNLUResponse;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.nlu.schema.entity.EntityFactory;
import com.ibm.smarts.conversation.schema.ChatContext;
import com.ibm.smarts.conversation.schema.ClientContext;
import com.ibm.smarts.conversation.schema.ConversationRequest;
import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.GeneralErrorAction;
import com.ibm.smarts.conversation.schema.action.ShowChartAction;
import com.ibm.smarts.conversation.schema.action.ShowModifiedItemAction;
import com.ibm.smarts.conversation.schema.action.ShowQueryItemInfoAction;
import com.ibm.smarts.conversation.schema.action.ShowTextAction;
import com.ibm.smarts.conversation.schema.action.Source;
import com.ibm.smarts.conversation.schema.intent.Column;
import com.ibm.smarts.conversation.schema.provider.ConversationColumnInfo;
import com.ibm.smarts.conversation.schema.provider.IConversationProvider;
import com.ibm.smarts.conversation.schema.utils.EscapeUtils;
import com.ibm.smarts.conversation.skill.intent.IntentHandler;
import com.ibm.smarts.conversation.utils.ConversationUtils;
import com.ibm.smarts.generated.parser.ParseException;
import com.ibm.smarts.nlg.api.ISmartsNLGRealiser;
import com.ibm.smarts.nlg.api.SmartsNLGFactory;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsUtil;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles intents that refer to one or more columns of the current module.
 */
public class ShowColumnsIntentHandler
    extends
    IntentHandler {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ShowColumnsIntentHandler.class);
    
    /**
     * The provider's proposal for joining the found datasets. It is serialized in toJSON so that
     * it is still there after the intent is pushed and restored.
     */
    private Module joinProposal;
    /**
     * While false, handleUnjoinedItems answers with the NoJoin text without asking the provider
     * for a proposal.
     */
    private boolean shouldTryJoin = false;
    /**
     * Overwritten by every getSmartsModule call and holds the most recently fetched module.
     */
    private SmartsModule currentSmartsModule = null;
    /**
     * The working sentence. After each search it is replaced by the sentence the finder returns,
     * so a resumed turn works from the finder's version.
     */
    private String sentence;

    private ColumnFinder columnFinder;

    /**
     * requireJoinCheck, which reads the intent, is evaluated only after super.init has run.
     */
    @Override
    public void init(ConversationNLUResponse parseResponse, ConversationRequest request, IConversationProvider provider) {
        super.init(parseResponse, request, provider);
        
        sentence = parseResponse.getSentence();
        columnFinder = new ColumnFinder(request.getClientContext(), provider, requireJoinCheck());
    }
    
    /**
     * Restores the state written by toJSON. Keys that are missing leave the finder without an
     * unknown entity and the join proposal unset.
     */
    @Override
    public void init(JSONObject json, ConversationRequest request, IConversationProvider provider) {
        super.init(json, request, provider);

        sentence = (String)json.get("sentence"); //$NON-NLS-1$
        columnFinder = new ColumnFinder(request.getClientContext(), provider, requireJoinCheck());
        
        JSONObject jsonUnknownEntity = (JSONObject)json.get("unknownEntity"); //$NON-NLS-1$
        if (jsonUnknownEntity != null) {
            Entity unknownEntity = EntityFactory.createEntityFromJSON(jsonUnknownEntity);
            columnFinder.setUnknownEntity(unknownEntity);
        }
        
        JSONObject jsonJoinProposal = (JSONObject)json.get("joinProposal"); //$NON-NLS-1$
        if (jsonJoinProposal != null)
            joinProposal = Module.fromJSON(jsonJoinProposal, new ObjectFactory());
    }
    
    /**
     * Prefers the working sentence, which the finder may have rewritten, and falls back to the
     * base sentence only when it is null.
     */
    @Override
    public String getSentence() {
        if (sentence != null)
            return sentence;

        return super.getSentence();
    }
    
    @Override
    public Action getAction() {
        ChatContext chatContext = request.getChatContext();
        List<String> params = chatContext.getClickParams();
        ClientContext clientContext = request.getClientContext();
        
        // For a click, index 1 holds the source JSON and each index from 2 on holds one column
        // JSON. The context is switched first so every Column is built with the clicked module's
        // id. Sources are null because the items come from that source itself.
        if (params != null && !params.isEmpty()) {
            // Items selected by a click
            List<Column> columns = new ArrayList<>();
            try {
                Source src = new Source(JSONObject.parse(params.get(1)));
                clientContext.setContext(src.getId(), src.getType(), src.getLabel());
                
                for (int i = 2; i < params.size(); i ++) {
                    JSONObject param = JSONObject.parse(params.get(i));
                    Column column = new Column(param, clientContext.getModuleId());
                    columns.add(column);
                }
                
                // A click with no column parameters does not return here and falls through to the
                // sentence search below.
                if (!columns.isEmpty()) {
                    if (columns.size() == 1) {
                        return buildOneItemAction(columns,null);
                    } else {
                        return buildMultipleItemsAction(columns,null);
                    }
                }
            } catch (IOException e) {
                LOGGER.error("Error parsing click parameters: ", e);
                
                // The error message is going to be displayed, so must be translated.
                return new GeneralErrorAction(Messages.getString("Service.Conversation"));
            }
        }
 
        // When the context has no module, the app's active source fills it. If there is none
        // either, the module id stays null for the finder.
        if (clientContext.getModuleId() == null){
            // the current context does not include a module
           Source s = request.getAppContext().getActiveSource();
           if (s != null){
            clientContext.setContext(s.getId(), s.getType(), s.getLabel());
           }
        }
           
        // Find columns
        ColumnFinderResponse response = columnFinder.getColumns(sentence, nluResponse.getEntities(), skillId);
        sentence = response.getSentence();
        
        return buildAction(response);
    }
    
    /**
     * Re-runs the search on the saved sentence, using the term the user has just defined in answer
     * to the earlier question.
     */
    @Override
    public Action getResumeAction(String redefinedEntity) {
        ColumnFinderResponse response = columnFinder.processRedefinedEntity(sentence, redefinedEntity, skillId);
        sentence = response.getSentence();
        
        return buildAction(response);
    }
    
    /**
     * Fetches the context module and passes it to updateModule. It returns null, so callers get no
     * action from it.
     */
    public Action resumeJoin() {
        ClientContext clientContext = request.getClientContext();
        
        Module module = getProvider().getModule(clientContext.getModuleId());
        getProvider().updateModule(clientContext.getModuleId(), module);
        
        return null;
    }
    
    private Action getNoItemsActionWithSources(String message,List<Source> sources) {
        // A null message falls back to the NoColumnsFound text. The original request sentence and
        // the intent are sent along with any sources.
        return new ShowTextAction( message == null ? Messages.getString("ShowColumnsIntentHandler.NoColumnsFound") : message,sources,request.getSentence(), getIntent()); //$NON-NLS-1$
    }
    
    private Action getNoItemsAction(String message) {
        return getNoItemsActionWithSources(message,null);
    }
  
    /**
     * Checks the status in this order: no entities, then unknown terms outside the dictionary,
     * then unknown terms known elsewhere with no context. Everything else, including the third
     * case when a module is in context, goes to buildGlobalSearchResultAction.
     */
    private Action buildAction(ColumnFinderResponse response) {
        ColumnFinderStatus status = response.getStatus();
        ClientContext clientContext = request.getClientContext();

        // UC1 - No items detected
        if ("NO_FINAL_ENTITIES".equals(status.getCode())) {
            return getNoItemsAction(null);
        }

        // UC2 - There is at least one unknown column that is not in the module
        //       dictionary
        if ("UNKNOWN_COLUMNS_NOT_IN_DICTIONARY".equals(status.getCode())) {
            // The handler's state is pushed before the question is asked, so the user's reply can
            // be resumed through getResumeAction.
            clientContext.pushIntent(toJSON());

            String markdownSafeUnknownText = EscapeUtils.markdown(status.getAffectedColumn());

            // The localized template receives the same escaped term three times.
            String message = String.format(Messages.getString("ShowColumnsIntentHandler.WhatDoYouMean"), markdownSafeUnknownText, markdownSafeUnknownText, markdownSafeUnknownText); //$NON-NLS-1$ 
            return new ShowTextAction(message);
        }     
        
        // UC3. If at least one unknown column is in other modules, but only if it is not in the current (context) module.
        if ("UNKNOWN_COLUMN_IS_KNOWN_IN_AT_LEAST_ONE_SOURCE".equals(status.getCode())) {
            
            String smartsModuleId = clientContext != null ? clientContext.getModuleId() : null;
            if (smartsModuleId == null || smartsModuleId.isEmpty()) {
                // No context (Use case 4)
                String msg = String.format(Messages.getString("ShowColumnsIntentHandler.NoColumnsNoContext"),
                    EscapeUtils.markdown(request.getClientContext().getModuleName()));
                return getNoItemsActionWithSources(msg, null);
            }
        }
 
        return buildGlobalSearchResultAction(response);
    }
    
    /**
     * Keeps only explicit columns, in their original order, and may return an empty list.
     */
    private List<Column> getExplicitItems(List<Column> columns) {
        List<Column> explicitItems = new ArrayList<>(columns.size());
                
        for (Column column : columns) {
            if (column.isExplicit())
                explicitItems.add(column);
        }
        
        return explicitItems;
    }
    
    /**
     * Returns null when no column is explicit.
     */
    private Column getFirstExplicitItem(List<Column> columns) {
        for (Column column : columns) {
            if (column.isExplicit())
                return column;
        }
        
        return null;
    }
    
    private int getNumberOfExplicitItems(List<Column> columns) {
        int numberOfExplicitItems = 0;
        
        for (Column column : columns) {
            if (column.isExplicit())
                numberOfExplicitItems ++;
        }
        
        return numberOfExplicitItems;
    }
    
    /**
     * The order matters. Unjoinable items are handled first, then results with no explicit column,
     * then the status codes that reject the query, and only then does the explicit count choose
     * between one item and many.
     */
    private Action buildGlobalSearchResultAction(ColumnFinderResponse response) {
        ClientContext clientContext = request.getClientContext();
        
        List<Column> columns = response.getItems();
        List<Source> sources = response.getSources();
        
        if (columns != null && !columns.isEmpty()) {
            if (response.isUnjoinable())
                return handleUnjoinedItems(columns);
            
            // Example: three columns with one explicit gives a count of 1, so buildOneItemAction
            // runs even though the list holds three columns.
            int numberOfExplicitItems = getNumberOfExplicitItems(columns);
            if(numberOfExplicitItems == 0){             
                // None of the found items were explicitly referenced in the user query.
                return new ShowTextAction(Messages.getString("SuggestionIntentHandler.RephraseFilter"), sources,getSentence(), getIntent());
            }
            
            String affectedColumn = response.getStatus().getAffectedColumn();
            // Status codes not listed here skip the switch and go on to the one-item or many-item
            // choice.
            switch(response.getStatus().getCode()) {
                case "INVALID_AGGREGATION":
                    return new ShowTextAction(String.format(Messages.getString("ShowColumnsIntentHandler.InvalidAggregation"),
                    		EscapeUtils.markdown(affectedColumn)));
                case "MISSING_ORDER_BY_ENTITY_ORDER":
                    return new ShowTextAction(String.format(Messages.getString("ShowColumnsIntentHandler.SortedCategory"),
                    		EscapeUtils.markdown(affectedColumn)));
                case "INVALID_PERCENTAGE_ORDER":
                    return new ShowTextAction(String.format(Messages.getString("ShowColumnsIntentHandler.InvalidMeasurePercent"),
                    		EscapeUtils.markdown(affectedColumn)));
                case "INVALID_SINGLE_MEASURE_ORDER":
                    return new ShowTextAction(String.format(Messages.getString("ShowColumnsIntentHandler.AggregatedFact"),
                    		EscapeUtils.markdown(affectedColumn)));
                case "INVALID_MEASURE_EXPRESSION":
                    return new ShowTextAction(Messages.getString("ShowColumnsIntentHandler.InvalidMeasureExpression"));
            }
            
            if (numberOfExplicitItems == 1) {
                return buildOneItemAction(columns, sources);
            } else {
                return buildMultipleItemsAction(columns, sources);
            }
        }
        
        // No columns found: check for unknown columns in the current module.
        String msg;
        // The unknown terms are grouped by module id, and only the group for the current context
        // module decides which message is shown.
        Map<String, List<Entity>> unknownsAllModules = response.getUnknownEntitiesInAllModules();
        List<Entity> unknownColumnsInContext = unknownsAllModules.get(clientContext.getModuleId());
        if (unknownColumnsInContext == null || unknownColumnsInContext.isEmpty()){
            // No unknown columns in the current module.
            msg = String.format(Messages.getString("ShowColumnsIntentHandler.NoColumnsHasSources"),
            		EscapeUtils.markdown(clientContext.getModuleName()));
        }else{
            // There is at least one unknown column in the current module.
            List<String> unknownColumns = new ArrayList<>();
            for (Entity unknownEntity :unknownColumnsInContext){
                    // Each unknown term is escaped for the realiser and wrapped in triple
                    // asterisks, which is markdown for bold italic.
                    unknownColumns.add("***" + EscapeUtils.markdownForNLGRealiser(unknownEntity.getText()) + "***"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        
                    // The realiser fills the template with the list of terms and the module name.
                    // On a ParseException the service-error text is shown instead.
                    ISmartsNLGRealiser realiser = SmartsNLGFactory.createRealiser();
                    try {
                        msg = realiser.realise(Messages.getString("ShowColumnsIntentHandler.UnknownColumnsHasSources"), 
                            new Object[]{unknownColumns, "***" + EscapeUtils.markdownForNLGRealiser(clientContext.getModuleName()) + "***"}); //$NON-NLS-1$ //$NON-NLS-2$

                    } catch (ParseException e) {
            LOGGER.error("NLG Parser error", e); //$NON-NLS-1$
            
                        // The error message is going to be displayed, so must be translated.
                        msg = String.format(Messages.getString("GeneralErrorAction.ServiceError"), (Messages.getString("Service.NLG"))); //$NON-NLS-1$ //$NON-NLS-2$
                        // When NLG fails, show the error text and no hyperlinks.
            sources = null;
                    }
        }
    
        return getNoItemsActionWithSources(msg,sources);
    }
    
    /**
     * When the column carries no info, it is looked up in a module fetched with the column id as
     * its only tag. The info that is found is stored on the column before the action is built.
     */
    private Action buildOneItemAction(List<Column> columns, List<Source> sources) {
        // This may be null when no column is explicit, for example when a click sends
        // implicit-only columns, and no column info can then be shown.
        Column column = getFirstExplicitItem(columns);
        if (column == null)
            return new ShowTextAction(Messages.getString("ShowColumnsIntentHandler.NoInfoFound"));
        
        ColumnInfo colInfo = column.getColumnInfo();
        if (colInfo == null){
            // column info not provided, look it up in the module
            colInfo = SmartsUtil.getColumnInfoByIdForExpression(getSmartsModule(new ArrayList<String>(Arrays.asList(column.getId()))), column.getId());
        }
        
        if (colInfo != null) {
            column.setColumnInfo(colInfo);
            return createActionFromItems(columns, sources);
        }
        
        return new ShowTextAction(Messages.getString("ShowColumnsIntentHandler.NoInfoFound"));
    }
    
    private Action buildMultipleItemsAction(List<Column> columns, List<Source> sources) {
        // Influencers can be shown for only one column, so a multi-column influencer request ends
        // here.
        if("showinfluencer".equals(getIntent())){
            return new ShowTextAction(Messages.getString("ShowColumnsIntentHandler.NoInfluencersMultipleColumns"));
        }
        
        return createActionFromItems(columns, sources);
    }
    
    /**
     * Collects the distinct dataset ids of the found columns. A proposal with at least one
     * relationship asks the user to join, saving the state including the proposal, but only when
     * the module is writable. A read-only module gets its own message.
     */
    private Action handleUnjoinedItems(List<Column> columns) {
        if (shouldTryJoin) {
            Set<String> datasetIds = columns.stream()
                                            .map(column -> column.getDatasetId())
                                            .collect(Collectors.toSet());
            
            ClientContext clientContext = request.getClientContext();
            
            joinProposal = getProvider().getJoinProposal(clientContext.getModuleId(), datasetIds);
            
            if (joinProposal != null && !joinProposal.getRelationship().isEmpty()) {
                if (getProvider().isModuleWritable(clientContext.getModuleId())) {
                    clientContext.pushIntent(toJSON());
    
                    return new ShowTextAction(String.format(Messages.getString("ShowColumnsIntentHandler.JoinQuestion"),
                        EscapeUtils.markdown(clientContext.getModuleName()))); //$NON-NLS-1$
                } else {
                    return new ShowTextAction(Messages.getString("ShowColumnsIntentHandler.ReadOnlyModule"));
                }
            }
            
            return new ShowTextAction(Messages.getString("ShowColumnsIntentHandler.NoJoin"));
        }
        
        return new ShowTextAction(Messages.getString("ShowColumnsIntentHandler.NoJoin"));
    }
    
    /**
     * The related list depends on the intent: "show" asks for related columns, "showinfluencer"
     * asks for influencers, and any other intent keeps the list empty. An empty influencer list
     * ends with the NoInfluencers message.
     */
    private Action buildColumnInfoAction(Column column, List<Source> sources) {
        SmartsModule module = getSmartsModule(Collections.emptyList());
        List<ConversationColumnInfo> relatedColumns = Collections.emptyList();
        ClientContext clientContext = request.getClientContext();
        String moduleId = clientContext.getModuleId();

        if ("show".equals(getIntent())) {
            relatedColumns = getProvider().getRelatedColumns(module, moduleId, column.getId());
            
        } else if ("showinfluencer".equals(getIntent())) {
            relatedColumns = getProvider().getColumnInfluencer(module, moduleId, column.getId());
            if(relatedColumns.isEmpty()){
                return getNoItemsAction(String.format(Messages.getString("ShowColumnsIntentHandler.NoInfluencers"),
                    EscapeUtils.markdown(column.getName())));
            }            
        }
        
        // Insights for the column are collected from the provider and sent with the column info
        // action.
        List<String> insights = InsightsManager.getInsights(getProvider(), moduleId,clientContext.getModuleType(), module, column);

        return new ShowQueryItemInfoAction(column, relatedColumns, getIntent(), clientContext.getModuleName(), clientContext.getModuleId(),
                clientContext.getModuleType(), sources, insights, request.getSentence());
    }

    /**
     * Creates an action from a set of found columns and optionally sources. A single explicit
     * item gives a modified item or column info action; several give a chart recommendation.
     * @param columns The found columns
     * @param sources The sources, used when the columns were found in other sources
     * @return the action to show
     */
    protected Action createActionFromItems(List<Column> columns, List<Source> sources) {
        ClientContext clientContext = request.getClientContext();
        int numberOfExplicitItems = getNumberOfExplicitItems(columns);
        
        // Exactly one explicit column leads to a single-item view. Zero, or two or more, go to
        // chart recommendation.
        if (numberOfExplicitItems == 1) {
            Column column = getFirstExplicitItem(columns);
            
            // Example: for "show" with one explicit and one implicit column, the list size of 2
            // picks ShowModifiedItemAction even though the explicit column is neither modified nor
            // filtered.
            if(canHandleModifiedItem() && (column.isModified() || column.isFiltered() || columns.size() > 1)){
                return new ShowModifiedItemAction(columns, clientContext.getModuleName(), clientContext.getModuleId(), clientContext.getModuleType(), sources, request.getSentence());
            }else
                return buildColumnInfoAction(column, sources);
        }

        // Only explicit columns are sent for recommendation, while the chart action receives the
        // full list including implicit columns.
        List<VisRecommendation> visRecs = getProvider().getVisRecommendations(
                clientContext.getModuleId(), getExplicitItems(columns), request.getAppContext().getIncludedCharts(), 
                request.getAppContext().getExcludedCharts());
        
        if (visRecs != null && !visRecs.isEmpty()) {
            boolean canAuthorDashboard = ConversationUtils.canAuthorDashboard(request.getChatContext(), getProvider());
            return new ShowChartAction(clientContext.getModuleId(), clientContext.getModuleType(), clientContext.getModuleName(), visRecs, columns, sources, request.getSentence(), canAuthorDashboard);
        }
        
        // A null or empty list of recommendations ends with the NoVizRecommendation text.
        return new ShowTextAction(Messages.getString("ShowColumnsIntentHandler.NoVizRecommendation"));
    }

    protected boolean canHandleModifiedItem(){
        return isShowIntent();
    }
    
    protected boolean canHandleFilters(){
        return isShowIntent();
    }
    
    protected boolean requireJoinCheck(){
        return isShowIntent();
    }
    
    /**
     * Fetches the context module with the given tags on every call and caches it in
     * currentSmartsModule as a side effect.
     */
    protected SmartsModule getSmartsModule(List<String> tags) {
        ClientContext clientContext = request.getClientContext();
        currentSmartsModule = getProvider().getSmartModule(clientContext.getModuleId(), tags, true);
        return currentSmartsModule;
    }

    /**
     * Writes the same keys that the JSON init reads back: "sentence", an optional "unknownEntity"
     * and an optional "joinProposal".
     */
    @Override
    protected JSONObject toJSON() {
        JSONObject json = super.toJSON();
        
        json.put("sentence", sentence); //$NON-NLS-1$
        
        Entity unknownEntity = columnFinder.getUnknownEntity();
        if (unknownEntity != null) {
            json.put("unknownEntity", unknownEntity.toJSON()); //$NON-NLS-1$
        }
        
        if (joinProposal != null)
            json.put("joinProposal", joinProposal.toJSON()); //$NON-NLS-1$
        
        return json;
    }

    @Override
    public boolean isStandalone() {
        return true;
    }
    private boolean isShowIntent(){
        return "show".equals(getIntent());
    }
}
