/*
 * Tokenizes columns as a pipeline task, reading SMART_MODULE_SKELETON and declaring TOKENS, and
 * runs TokenizeColumnsTaskImpl only when the context has an nlp property. Its id uses a dotted
 * name rather than the upper-case ids of the other tasks. A single instance is made lazily through
 * the holder class.
 */
package com.ibm.smarts.smartsmodule.builder.tasks;

import static com.ibm.smarts.smartsmodule.builder.tasks.TaskInputOutputStrings.SMART_MODULE_SKELETON;
import static com.ibm.smarts.smartsmodule.builder.tasks.TaskInputOutputStrings.TOKENS;
import static java.util.Arrays.asList;

import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.nlp.core.tasks.TokenizeColumnsTaskImpl;
import com.ibm.smarts.pipeline.internal.Task;

import java.util.function.Consumer;

/**
 * TokenizeColumnsTask class that extends Task, processes smartsmodule and tokenizes the process with
 * context
 * 
 *
 */
public class TokenizeColumnsTask extends SmartsModuleTask {
    private final TokenizeColumnsTaskImpl tokenizeColumnsTaskImpl = new TokenizeColumnsTaskImpl();
    private static final String IDENTIFIER = "smarts.nlp.tokenizeColumns";

    private TokenizeColumnsTask() {
        super(IDENTIFIER, asList(SMART_MODULE_SKELETON), asList(TOKENS));
    }

    @Override
    protected Consumer<SmartsTaskContext> task() {
        return context -> {
            // This is checked on every run: a null nlp property skips the delegate and throws
            // InternalException, which SmartsModuleTask.execute logs and turns into a status
            // carrying its message.
            if (context.getProperty("nlp") != null) {
                tokenizeColumnsTaskImpl.execute(context);
            } else {
                throw new InternalException("TokenizeColumnsTask requires SmartsNLP set in context");
            }
        };
    }

    private static class SingletonHelper {
        private static final TokenizeColumnsTask INSTANCE = new TokenizeColumnsTask();
    }

    /**
     * getInstance method for this task
     * 
     * @return Task&lt;SmartsTaskContext&gt;
     */
    public static Task<SmartsTaskContext> getInstance() {
        return SingletonHelper.INSTANCE;
    }
}
