/*
 * Registers the column-concept classification task with the message queue system. configure passes
 * the base class a callback that asks the store which ids in ALL_TASKS_FOR_REGISTRATION are not
 * yet registered. If any are missing, the callback registers one SmartsModuleTask bound to a new
 * ClassifyColumnsFunction. That task has dataset scope and lists the samples, token and predict
 * column fanout topics. It also names the concept fanout topic, the same key
 * ClassifyColumnsFunction puts its outgoing message under.
 */
package com.ibm.smarts.internal.ontology.api.function;

import com.ibm.smarts.common.mq.SmartsModuleMessageGroup;
import com.ibm.smarts.common.mq.SmartsModuleTask;
import com.ibm.smarts.common.mq.function.SmartsModuleTasks;
import com.ibm.smarts.core.mq.MessageQueueingSystem;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.Arrays;
import java.util.List;

/**
 * SmartsModule task registration to a Message Queue Server.
 */
public class OntologySmartsModuleTasks extends SmartsModuleTasks {

	
	/** SmartsModule task identifier for column concept classification */
    public static final String COLUMN_CONCEPT_TASK_ID = "smarts.ontology.classifyColumnConcepts";
    
    private static final String COLUMN_CONCEPT_TASK_NAME = "Classify Column Concepts";
    
    private static final String COLUMN_CONCEPT_DESCRIPTION = "Adds classified column concepts to SmartsModule.";
	
	// Smarts module tasks for registration
    private static final String[] ALL_TASKS_FOR_REGISTRATION = { COLUMN_CONCEPT_TASK_ID };
    
    public OntologySmartsModuleTasks(IStoreProvider storeProvider, MessageQueueingSystem messageSystem) {
        super(storeProvider, messageSystem);
    }

    /**
     * KnowledgeDiscoveryClientFactory.initialize calls this right after creating the factory
     * instance.
     */
    public void configure() {
        super.configure(new Runnable() {
            @Override
            public void run() {
                List<String> unregisteredTasks = SmartsModuleMessageGroup.findUnregisteredTasks(storeProvider,
                        ALL_TASKS_FOR_REGISTRATION);

                // only register if not already registered
                if (!unregisteredTasks.isEmpty()) {
                	SmartsModuleTask classifyTask = new SmartsModuleTask(
                    		false, // immediate
                    		COLUMN_CONCEPT_TASK_ID, 
                    		COLUMN_CONCEPT_TASK_NAME, 
                    		COLUMN_CONCEPT_DESCRIPTION, 
                    		SmartsModuleTask.Scope.DATASET, 
                    		Arrays.asList(
                    				"smartsmodule.fanout.column.samples", 
                    				"smartsmodule.fanout.column.token",
                    				"smartsmodule.fanout.column.predict"),
                    		"smartsmodule.fanout.column.concept");

                
                    // The function gets the same task id that the task is registered under.
                    messageGroup.register(classifyTask, new ClassifyColumnsFunction(COLUMN_CONCEPT_TASK_ID, storeProvider));
                }
            }
        });
    }
}
