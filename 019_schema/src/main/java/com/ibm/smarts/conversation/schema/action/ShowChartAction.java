/*
 * Builds the reply that shows recommended charts for a module. Constructors record the module,
 * chart recommendations and optional column modifiers; the longest one also prepares an intro
 * sentence naming the module and registers sources under the show intent. getSections then lays
 * out the optional intro, the charts, a related-visualisations note, an optional
 * generate-dashboard prompt and finally any global search sections.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.json.java.JSONArray;
import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.intent.Column;
import com.ibm.smarts.conversation.schema.utils.EscapeUtils;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;

import java.util.ArrayList;
import java.util.List;

public class ShowChartAction extends Action {

    String moduleId;
    String moduleType;
    String visSentence;
    List<VisRecommendation> visRecs;
    List<Column> visMods;
    /**
     * Every constructor overwrites this default with its argument.
     */
    boolean canAuthorDashboard = true;

    public ShowChartAction(String moduleId, String moduleType,
            List<VisRecommendation> visRecs, boolean canAuthorDashboard) {
        super("show_chart");
        this.moduleId = moduleId;
        this.moduleType = moduleType;
        this.visRecs = visRecs;
        this.canAuthorDashboard = canAuthorDashboard;
    }

    public ShowChartAction(String moduleId, String moduleType,
            List<VisRecommendation> visRecs, List<Column> visMods, boolean canAuthorDashboard) {
        super("show_chart");
        this.moduleId = moduleId;
        this.moduleType = moduleType;
        this.visRecs = visRecs;
        this.visMods = visMods;
        this.canAuthorDashboard = canAuthorDashboard;
    }


    public ShowChartAction(String moduleId, String moduleType, String moduleName,
                           List<VisRecommendation> visRecs, List<Column> visMods,
                           List<Source> sources, String sentence, boolean canAuthorDashboard) {
        this(moduleId, moduleType, visRecs, visMods, canAuthorDashboard);
        this.visSentence = 
                String.format(Messages.getString("ShowChartAction.VizInfo"), EscapeUtils.markdown(moduleName));
        addSources(sources, sentence, "show");
    }

    @Override
    public List<Section> getSections() {
        List<Section> sections = new ArrayList<>();

        // Only the longest constructor sets visSentence; with the other two this intro is left
        // out.
        if (visSentence != null) {
            sections.add(new TextSection(visSentence));
        }

        sections.add(new ChartsSection(visRecs, visMods, moduleId, moduleType));

        sections.add(new TextSection(Messages.getString("ShowChartAction.RelatedViz")));

        // The prompt carries click parameters for a system-level generate_dashboard_context
        // request, built fresh below.
        if (canAuthorDashboard) {
            sections.add(new TextSection(
                    String.format(Messages.getString("ShowChartAction.GenerateDashboard")),
                    getGenerateDashboardClickParams()));
        }

        // Global search sections go last, after all chart content.
        addGlobalSearchSections(sections);

        return sections;
    }
    
    /**
     * Two fixed strings: the pre.system marker and the generate_dashboard_context intent.
     */
    private JSONArray getGenerateDashboardClickParams() {
        JSONArray generateDashboardClickParams = new JSONArray();
        generateDashboardClickParams.add("pre.system");
        generateDashboardClickParams.add("generate_dashboard_context");
        return generateDashboardClickParams;
    }
}
