/*
 * Opens a data source in the conversation, taking either a source the user clicked or a name read
 * from the sentence's entities. A clicked source, or a name that matches exactly one module, is
 * made the client context, its analysis module is fetched, and its analysis state is checked. The
 * reply then lists the module's interesting columns, or all flattened columns if there are none. A
 * name that matches several modules produces a list of sources to choose from, and a name that
 * matches none produces a not-found message.
 */
package com.ibm.smarts.conversation.intent;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.finder.module.ModuleFinder;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.schema.ChatContext;
import com.ibm.smarts.conversation.schema.ClientContext;
import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.GeneralErrorAction;
import com.ibm.smarts.conversation.schema.action.ShowQueryItemsAction;
import com.ibm.smarts.conversation.schema.action.ShowSourcesAction;
import com.ibm.smarts.conversation.schema.action.ShowTextAction;
import com.ibm.smarts.conversation.schema.action.Source;
import com.ibm.smarts.conversation.schema.provider.ConversationColumnInfo;
import com.ibm.smarts.conversation.schema.utils.EscapeUtils;
import com.ibm.smarts.conversation.skill.intent.IntentHandler;
import com.ibm.smarts.model.qg.Question;
import com.ibm.smarts.schema.AnalysisStateType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadSourcesIntentHandler extends IntentHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(LoadSourcesIntentHandler.class);

    @Override
    public Action getAction() {
        ChatContext chatContext = request.getChatContext();
        List<String> params = chatContext.getClickParams();
        
        // Click parameters take precedence over the sentence. Only index 1 is read here, as the
        // clicked source's JSON, and index 0 is ignored.
        if (params != null && !params.isEmpty()) {
            // Single item to be loaded
            try {
                // A click bypasses the module search entirely and goes straight to loading that
                // one source.
                Source src = new Source(JSONObject.parse(params.get(1)));
                return getOneModuleAction(src.getId(), src.getType(), src.getLabel());
            } catch (IOException e) {
                LOGGER.error("Error parsing click parameters: ", e);
                
                // The error message is going to be displayed, so must be translated.
                return new GeneralErrorAction(Messages.getString("Service.Conversation")); //$NON-NLS-1$
            }
        }

        // Get module name
        String sentence = nluResponse.getSentence();
        List<Entity> rasaEntities = nluResponse.getEntities();
        String moduleName = null;
        if(rasaEntities != null && !rasaEntities.isEmpty()) {
            // The module name spans from the start of the first entity
            // to the furthest end of all entities.
            Entity entity = rasaEntities.get(0);
            // Example: in "load sales data" with entities at 5–10 and 11–15, start stays 5 and end
            // becomes 15, giving "sales data". The start comes from the first entity in list
            // order, not from the smallest start.
            long start = entity.getStart();
            long end = entity.getEnd();
            for(int i = 1; i < rasaEntities.size(); i ++) {
                entity = rasaEntities.get(i);
                if(entity.getEnd() > end) {
                    end = entity.getEnd();
                }
            }
            
            moduleName = sentence.substring((int) start, (int) end);
        }
        // With no entities the filter passed on is null.
        return buildAction(sentence, moduleName);
    }
    
    /**
     * The context and the "source" event are set before the module is fetched, so they stay in
     * place even when a cancel, failure or missing-module message is returned.
     */
    private Action getOneModuleAction(String moduleId, String moduleType, String moduleLabel) {
        ClientContext clientContext = request.getClientContext();
        
        clientContext.setContext(moduleId, moduleType, moduleLabel);
        clientContext.addEvent("source", moduleLabel);
        
        boolean isPartial = false;
        SmartsModule smarts;
        try {
            smarts = getProvider().getSmartModule(moduleId, Collections.emptyList(), true);
            AnalysisStateType state = smarts.getAnalysisState();
            // PARTIAL and IN_PROGRESS still show columns but mark the result as partial. CANCELED
            // and FAILED end with a message, and any other state continues normally.
            switch(state) {
                case PARTIAL:
                case IN_PROGRESS:
                    isPartial = true;
                    break;

                case CANCELED:
                    return new ShowTextAction(String.format(Messages.getString("LoadSourcesIntentHandler.SmartsCanceled"),
                        EscapeUtils.markdown(moduleLabel)));

                case FAILED:
                    final ShowTextAction action = new ShowTextAction(String.format(Messages.getString("LoadSourcesIntentHandler.SmartsFailed"),
                        EscapeUtils.markdown(moduleLabel)));

                    return action;

                default:
                    break;
            }
        } catch (Exception ex) {
            LOGGER.error("Can't load smarts", ex);
            return new ShowTextAction(String.format(Messages.getString("LoadSourcesIntentHandler.NoSmarts"), //$NON-NLS-1$
                EscapeUtils.markdown(moduleLabel)));
        }

        // Get lightweight column info, falling back to all columns
        boolean isInteresting = true;
        // isInteresting stays true only when the provider returns a non-empty list. When the
        // fallback list of all columns is used, it is false.
        List<ConversationColumnInfo> interestingColumns = getProvider().getInterestingColumns(moduleId, smarts);
        if (interestingColumns == null || interestingColumns.isEmpty()) {
            interestingColumns = getAllColumns(smarts);
            if (interestingColumns.isEmpty()) {
                return new ShowTextAction(String.format(Messages.getString("LoadSourcesIntentHandler.SmartsEmpty"), //$NON-NLS-1$
                    EscapeUtils.markdown(moduleLabel)));
            }
            isInteresting = false;
        }

        // No suggested questions are built here, so the action always gets an empty list.
        List<Question> questions = Collections.emptyList();
        return new ShowQueryItemsAction(interestingColumns, questions, moduleId, moduleLabel, moduleType, isInteresting, isPartial);
    }
    
    private Action getOneModuleAction(Source source) {
        return getOneModuleAction(source.getId(), source.getType(), source.getLabel());
    }

    /**
     * Walks datasets in order and tags each flattened column with its dataset id. The result is
     * empty when there are no datasets or no columns.
     */
    private List<ConversationColumnInfo> getAllColumns(SmartsModule smarts) {
        List<ConversationColumnInfo> cols = new ArrayList<>();
        for (DatasetInfo ds : smarts.getDatasets()) {
            List<ColumnInfo> columns = SmartsModuleUtil.getFlattenedColumns(ds);
            List<ConversationColumnInfo> dsCol = columns.stream()
                .map(column -> new ConversationColumnInfo(column, ds.getId()))
                .collect(Collectors.toList());
            cols.addAll(dsCol);
        }
        return cols;
    }
    
    /**
     * A null result from the finder means there are no modules at all, and an empty result means
     * none matched the filter. A single match is loaded directly, and two or more are offered for
     * the user to pick.
     */
    private Action buildAction(String sentence, String filter) {
        List<Source> sources = ModuleFinder.findModule(sentence, filter, getProvider());

        if (sources == null)
            return new ShowTextAction(Messages.getString("LoadSourcesIntentHandler.NoModules")); //$NON-NLS-1$
        
        if (sources.isEmpty())
            return new ShowTextAction(String.format(Messages.getString("LoadSourcesIntentHandler.ModuleNotFound"), //$NON-NLS-1$
                EscapeUtils.markdown(filter)));
        
        if (sources.size() == 1) {
            return getOneModuleAction(sources.get(0));
        } else {
            return new ShowSourcesAction(sources);
        }
    }
    
    @Override
    public boolean isStandalone() {
        return true;
    }
}
