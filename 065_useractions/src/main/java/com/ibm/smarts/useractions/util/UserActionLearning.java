/*
 * Feeds user actions on visualizations to a recommender as learning signals, but only when the
 * user profile service reports both the learn-from-usage capability and learning enabled. A single
 * action is augmented against the module and reduced to chart type, related column ids and slot
 * bindings. It is then sent as like, dislike or use according to its directive. A batch keeps only
 * USE visualization actions and sends them in one call. The class also reports whether an online
 * model with charts exists.
 */
package com.ibm.smarts.useractions.util;

import com.ibm.bi.recommendationmodel.RecommendationModel;
import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.useractions.actions.UserAction;
import com.ibm.smarts.useractions.actions.UserActionType;
import com.ibm.smarts.useractions.actions.UserLearningDirective;
import com.ibm.smarts.useractions.actions.VisualizationAction;
import com.ibm.smarts.useractions.actions.VisualizationActionHandler;
import com.ibm.smarts.visualization.recommender.api.VisRecommenderSupport;
import com.ibm.smarts.visualization.recommender.exceptions.LearningException;
import com.ibm.smarts.visualization.recommender.schema.Binding;
import com.ibm.smarts.visualization.recommender.schema.VisualizationUserActionData;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserActionLearning {

    private static final Logger LOGGER = LoggerFactory.getLogger(VisRecommenderSupport.class);

    private VisRecommenderSupport recommender = null;

    public UserActionLearning(VisRecommenderSupport recommender) {
        this.recommender = recommender;
    }

    /**
     * Actions of any type other than VISUALIZATION are ignored without logging, as are all actions
     * when learning is off.
     */
    public void process(RequestContext context, UserAction userAction, SmartsModule smartsModule) {
        if(shouldLearn(context)) {
            if(userAction.getActionType().equals(UserActionType.VISUALIZATION)) {
                processVisualization(context, smartsModule, userAction);
            }
        }
    }

    /**
     * The learning gate is checked once for the whole batch. Example: given a LIKE visualization,
     * a USE visualization and a USE action of another type, only the second reaches useAll, so
     * LIKE and DISLIKE directives have no effect here. If nothing passes the filters, useAll still
     * receives an empty list.
     */
    public void processAll(RequestContext context, List<UserAction> actions, SmartsModule smartsModule) {
        if(!shouldLearn(context)) return;

        List<VisualizationUserActionData> visualizationUserActionData = actions.stream()
                .filter(userAction -> userAction.getActionType().equals(UserActionType.VISUALIZATION))
                .filter(userAction -> userAction.getLearningDirective().equals(UserLearningDirective.USE))
                .map(userAction -> {

                    // Augmenting against the module yields the visualization payload and related
                    // column infos that the two helper lists are built from.
                    VisualizationAction visualizationAction = (VisualizationAction) new VisualizationActionHandler()
                            .augment(userAction, smartsModule);

                    return new VisualizationUserActionData(
                            visualizationAction.getVisPayload().getChartType(),
                            getColumnsById(visualizationAction),
                            getBindings(visualizationAction));
                }).collect(Collectors.toList());

        recommender.useAll(context, smartsModule, visualizationUserActionData);
    }

    /**
     * The learning type is passed to the recommender's purge whichever context type is given.
     */
    public void purge(RequestContext context, UserActionType learningContextType, String learningType) {
        if (learningContextType.equals(UserActionType.ALL)) {
            recommender.purge(context, learningType);
        } else {
            recommender.purge(context, learningType);
        }
    }

    private void processVisualization(RequestContext context, SmartsModule smartsModule, UserAction userAction) {
        VisualizationAction visualizationAction =
                (VisualizationAction) new VisualizationActionHandler().augment(userAction, smartsModule);

        VisualizationUserActionData data = new VisualizationUserActionData(
                visualizationAction.getVisPayload().getChartType(),
                getColumnsById(visualizationAction),
                getBindings(visualizationAction));

        // A directive other than LIKE, DISLIKE or USE is logged as an error and nothing is sent;
        // no exception reaches the caller.
        if (userAction.getLearningDirective().equals(UserLearningDirective.LIKE)) {
            recommender.like(context, smartsModule, data);
        } else if (userAction.getLearningDirective().equals(UserLearningDirective.DISLIKE)) {
            recommender.dislike(context, smartsModule, data);
        } else if (userAction.getLearningDirective().equals(UserLearningDirective.USE)) {
            recommender.use(context, smartsModule, data);
        } else {
            LOGGER.error("Invalid learning directive " + userAction.getLearningDirective());
        }
    }

    /**
     * Returns true only when the online model was fetched and holds at least one chart; a
     * LearningException is logged and treated as no model.
     */
    public boolean isRecModelAvailable(RequestContext context) {
        RecommendationModel model = null;
        boolean modelPresent = false;
        try {
            model = recommender.getOnlineRecommendationModel(context);
        } catch (LearningException e) {
            LOGGER.error("Failed to get online recommendation model");
        }

        if(model != null && !model.getCharts().isEmpty()) {
            modelPresent = true;
        }

        return modelPresent;
    }

    /**
     * Collects the expression id of each related column info in list order, keeping duplicates.
     */
    private List<String> getColumnsById(VisualizationAction action) {
        List<String> subsetColumnsById = new ArrayList<>();
        action.getRelatedColumnInfos().forEach(f -> subsetColumnsById.add(f.getIdForExpression()));
        return subsetColumnsById;
    }

    /**
     * Pairs each payload column's id with the slot it is bound to, one Binding per column.
     */
    private List<Binding> getBindings(VisualizationAction action) {
        List<Binding> bindings = new ArrayList<>();
        action.getVisPayload().getColumns().forEach(f -> bindings.add(new Binding(f.getId(), f.getSlot())));
        return bindings;
    }

    /**
     * Each call builds a new client manager from the creator stored under this request attribute,
     * which must be set for the request; the cast to the creator type is unchecked.
     */
    @SuppressWarnings("unchecked")
    private SmartsCaClientManager getSmartsCaClientManager(RequestContext requestContext) {
        ObjectCreator<SmartsCaClientManager> clientManagerCreator =
                (ObjectCreator<SmartsCaClientManager>) requestContext.getRequestAttribute("com.ibm.smarts.rest.clientManager");

        return clientManagerCreator.create(requestContext);
    }

    private boolean canLearnCapabilityPresent(RequestContext requestContext) {
        return getSmartsCaClientManager(requestContext).getUserProfileServiceClient().canLearnFromUsage();
    }

    private boolean isLearningEnabled(RequestContext requestContext) {
        return getSmartsCaClientManager(requestContext).getUserProfileServiceClient().isLearningEnabled();
    }

    /**
     * Both checks must pass; the enablement check, and the second client manager it creates, is
     * skipped when the capability is absent.
     */
    private boolean shouldLearn(RequestContext requestContext){
        return canLearnCapabilityPresent(requestContext) && isLearningEnabled(requestContext);
    }
}
