/*
 * Acts as a thin front for user action handling, passing each call straight to a learning helper
 * built around the given recommender. Processing, batch processing, purging and the
 * model-availability check all delegate with their arguments and results unchanged.
 */
package com.ibm.smarts.useractions.util;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.useractions.actions.UserAction;
import com.ibm.smarts.useractions.actions.UserActionType;
import com.ibm.smarts.visualization.recommender.api.VisRecommenderSupport;

import java.util.List;

public class UserActionProcessor {

    private IStoreProvider storage;
    private UserActionLearning learning;

    public UserActionProcessor(IStoreProvider storage, VisRecommenderSupport supportForRecommender) {
        this.storage = storage;
        // The recommender is handed to a new learning helper and is held only there; the store
        // provider is kept on this object.
        learning = new UserActionLearning(supportForRecommender);
    }

    public void process(RequestContext context, UserAction userAction, SmartsModule smartsModule) {
        learning.process(context, userAction, smartsModule);
    }

    public void processAll(RequestContext context, List<UserAction> userActions, SmartsModule smartsModule) {
        learning.processAll(context, userActions, smartsModule);
    }

    public void purge(RequestContext context, UserActionType learningContextType, String learningType) {
        learning.purge(context, learningContextType, learningType);
    }

    public boolean isRecModelAvailable(RequestContext context) {
        return learning.isRecModelAvailable(context);
    }

}
