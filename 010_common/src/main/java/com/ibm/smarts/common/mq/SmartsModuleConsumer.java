/*
 * Runs a module function on each received message and forwards the outcome. receiveMessage uses
 * the incoming status to decide whether to apply the function and turns any failure into an error
 * or warning status. It then sends one message carrying that status to each outgoing exchange of
 * the task. A function result may supply its own message for an exchange; otherwise a fresh one is
 * built from the incoming message's module id, dataset id and resource URI.
 */
package com.ibm.smarts.common.mq;

import com.ibm.smarts.common.mq.function.SmartsModuleFunction;
import com.ibm.smarts.common.mq.function.SmartsModuleFunctionResult;
import com.ibm.smarts.common.mq.message.SmartsModuleMessage;
import com.ibm.smarts.common.mq.message.SmartsModuleStatus;
import com.ibm.smarts.core.api.Handlers;
import com.ibm.smarts.core.mq.MessageProducerProvider;
import com.ibm.smarts.core.mq.TypedMessageConsumer;
import com.ibm.smarts.core.mq.TypedMessageProducer;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.util.RequestContext;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartsModuleConsumer<T extends SmartsModuleMessage> implements TypedMessageConsumer<T>, Handlers {

    private static final Logger LOGGER = LoggerFactory.getLogger(SmartsModuleConsumer.class);

    protected final SmartsModuleTask task;
    protected final SmartsModuleFunction<T> function;

    public SmartsModuleConsumer(SmartsModuleTask task, SmartsModuleFunction<T> function)
    {
        this.task = task;
        this.function = function;
    }

    @Override
    public void receiveMessage(RequestContext rc, MessageProducerProvider producerProvider, T message)
    {
        SmartsModuleStatus status = message.getStatus();
        SmartsModuleFunctionResult functionResult = null;
        // The function runs when there is no incoming status, when that status reports success, or
        // when the task does not require successful input. Otherwise the incoming status passes
        // through unchanged and functionResult stays null, so every outgoing message is built
        // fresh.
        if (status == null || status.isSuccess() || !task.applyOnSuccessOnly)
        {
            try
            {
                functionResult = handle(Handlers.onBehalfOf(function), rc, context -> function.apply(rc, producerProvider, message));
                // On normal return any incoming status is replaced by success, even a failed one.
                status = SmartsModuleStatus.success();
            }
            catch (Throwable e)
            {
                LOGGER.error("task failed: " + task.id, e);
                boolean isSuccess = false;
                boolean includeCause = false;

                List<String> errors = new ArrayList<>();
                List<String> warnings = new ArrayList<>();
                List<String> dataSourceExceptions = new ArrayList<>();

                Throwable c = e.getCause();

                // Only a ResponseProcessingException as the direct cause is examined further. A
                // DataSourceException beneath it records the response entity and may mark the
                // failure as a warning. Any other non-null cause beneath it adds its message as a
                // second error.
                if(c instanceof JaxRs20Exceptions.ResponseProcessingException)
                {
                    c = c.getCause();
                    if (c instanceof JaxRs20Exceptions.DataSourceException)
                    {
                        Response response = ((JaxRs20Exceptions.DataSourceException) c).getResponse();
                        dataSourceExceptions.add(response.getEntity().toString());
                        isSuccess = ((JaxRs20Exceptions.DataSourceException) c).isWarning();
                    }
                    else
                    {
                        includeCause = c != null;
                    }
                }

                // A warning-level failure still counts as success and gets a new result object
                // instead of null.
                if(isSuccess)
                {
                    warnings.add(e.getMessage());
                    functionResult = new SmartsModuleFunctionResult();
                }
                else
                {
                    errors.add(e.getMessage());
                    if (includeCause)
                    {
                        errors.add(c.getMessage());
                    }
                }
                status = new SmartsModuleStatus(isSuccess, errors, warnings, dataSourceExceptions);
            }
        }
        // Each exchange gets one message on its default queue, and all of them share the same
        // status object.
        for (String exchange : task.outgoingExchanges)
        {
            SmartsModuleMessage outMessage = functionResult != null ? functionResult.getOutgoingMessage(exchange) : null;
            if (outMessage == null)
            {
                outMessage = SmartsModuleMessageGroup.messageFor(exchange, message.getSmartsModuleId(), message.getDatasetId(), message.getResourceURI());
            }
            outMessage.setStatus(status);
            TypedMessageProducer<SmartsModuleMessage> producer = producerProvider.producer(SmartsModuleMessage.class);
            producer.takeMessage(SmartsModuleMessageGroup.defaultQueueFor(exchange), outMessage);
        }
    }

    public Class<T> getItemClass()
    {
        return function.getMessageClass();
    }
}
