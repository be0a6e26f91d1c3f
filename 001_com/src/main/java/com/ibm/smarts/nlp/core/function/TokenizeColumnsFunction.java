package com.ibm.smarts.nlp.core.function;

import com.ibm.smarts.common.mq.SmartsModuleMessageGroup;
import com.ibm.smarts.common.mq.function.SmartsModuleFunction;
import com.ibm.smarts.common.mq.function.SmartsModuleFunctionResult;
import com.ibm.smarts.common.mq.message.SmartsModuleMessage;
import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.mq.MessageProducerProvider;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.nlp.api.SmartNLP;
import com.ibm.smarts.nlp.core.tasks.TokenizeColumnsTaskImpl;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements tokenizing of the names, descriptions and comments of one dataset of a SmartsModule.
 */
public class TokenizeColumnsFunction extends SmartsModuleFunction<SmartsModuleMessage> {

    private final SmartNLP nlp;

    /**
     * The task ID must match the ID the function is registered under.
     */
    public TokenizeColumnsFunction(String taskId, IStoreProvider storeProvider, SmartNLP nlp) {
        super(taskId, storeProvider, SmartsModuleMessage.class);
        this.nlp = nlp;
    }

    @Override
    public SmartsModuleFunctionResult doApply(RequestContext rc, MessageProducerProvider producerProvider,
            SmartsModuleMessage message) {
        String moduleId = message.getSmartsModuleId();
        String datasetId = message.getDatasetId();
        // Builds a context for a single dataset of the module; the task reads the NLP component
        // from its properties.
        SmartsTaskContext context = new SmartsTaskContext(moduleId, datasetId, null, rc, storeProvider);
        context.setProperty(SmartsTaskContext.NLP_PROPERTY, nlp);
        // A new task object per message, so no task state carries over between messages or
        // datasets.
        TokenizeColumnsTaskImpl tokenizeColumnsTask = new TokenizeColumnsTaskImpl();

        // Keyed by the exchange name the message is published on.
        Map<String, SmartsModuleMessage> outgoingMessages = new HashMap<>();
        try {
            // Only InternalException is rewrapped; any other exception passes through unchanged,
            // and no outgoing message is produced.
            tokenizeColumnsTask.execute(context);
        } catch (InternalException ex) {
            // Rewraps the failure so the message names the dataset being tokenized.
            throw new InternalException(ex,
                    String.format("Failed to tokenize columns for dataset %s caused by: %s", datasetId, ex.getMessage()));
        }
        // The outgoing topic must match the output topic declared when registering this task.
        outgoingMessages.put(SmartsModuleMessageGroup.COLUMN_TOKEN_EXCHANGE_NAME,
                new SmartsModuleMessage(moduleId, datasetId, message.getResourceURI()));

        // Reached only when tokenizing succeeded, so the column concept task only sees datasets
        // whose tokens were stored.
        return new SmartsModuleFunctionResult(outgoingMessages);
    }

}
