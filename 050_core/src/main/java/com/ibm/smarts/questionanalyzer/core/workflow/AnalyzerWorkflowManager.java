package com.ibm.smarts.questionanalyzer.core.workflow;

import java.util.HashMap;

/**
 * Caches workflows by resource name; the default workflow is loaded when the class initializes, so
 * a bad default file fails class loading.
 */
public class AnalyzerWorkflowManager {

    private static AnalyzerWorkflowManager gInstance = new AnalyzerWorkflowManager();

    private static HashMap<String, AnalyzerWorkflow> customWorkflows = new HashMap<String, AnalyzerWorkflow>();

    public static final String DWF_WORKFLOW = "basic_workflow.xml";

    static{
        register(new AnalyzerWorkflow(DWF_WORKFLOW));
    }

    /**
     * Registers a custom workflow.
     * @param workflow the workflow to register
     */
    private static void register(AnalyzerWorkflow workflow){
        // The key check is outside the lock, so two callers can both load the same name; the later
        // put wins.
        if (workflow != null && !customWorkflows.containsKey(workflow.getName())){
            synchronized (customWorkflows){
                customWorkflows.put(workflow.getName(), workflow);
            }
        }
    }

    /**
     * Returns the default workflow.
     * @return the default workflow
     */
    public AnalyzerWorkflow getWorkflow(){
        return getWorkflow(DWF_WORKFLOW);
    }

    /**
     * An unknown non-empty name is loaded as a resource and cached; null or empty gives null.
     */
    public AnalyzerWorkflow getWorkflow(String name){
        // The map read is not synchronized with register.
        if (customWorkflows.containsKey(name)){
            return customWorkflows.get(name);
        }
        if (name != null && !name.isEmpty()){
            AnalyzerWorkflow workflow = new AnalyzerWorkflow(name);
            register(workflow);
            return workflow;
        }
        return null;
    }

    /**
     * Returns the one and only instance of the analysis workflow manager.
     * @return the workflow manager
     */
    public static AnalyzerWorkflowManager getInstance(){
        return gInstance;
    }
}
