/*
 * Compares the two members of scenario groups and phrases the difference between their totals as
 * localized sentences. getInsights finds the column's dataset in the module and collects each
 * SCENARIO logical group containing the column. It maps each group's members to real columns, asks
 * the provider for their totals, and passes the first two members and values to getInsight.
 * getInsight treats the first member as planned and the second as actual, and looks up display
 * names through getColumnName. Any exception is logged and yields an empty list.
 */
package com.ibm.smarts.conversation.intent;

import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.intent.Column;
import com.ibm.smarts.conversation.schema.provider.IConversationProvider;
import com.ibm.smarts.conversation.schema.utils.EscapeUtils;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.LogicalGroup;
import com.ibm.smarts.schema.LogicalGroup.Member;
import com.ibm.smarts.schema.LogicalGroupType;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsightsManager {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(InsightsManager.class);
	
	/**
	 * Property key read from the group's ontology concept; its value, compared with INCREASED or
	 * DECREASED, says which direction of change counts as good.
	 */
	private static final String HAS_POSITIVE_INDICATOR = "hasPositiveIndicator";
	private static final String INCREASED = "Increased";
	private static final String DECREASED = "Decreased";
	
	/**
	 * Returns one insight per scenario group whose totals are non-null. When no dataset matches
	 * the column's dataset ID, the result is an empty list.
	 */
	public static List<String> getInsights(IConversationProvider provider,
			String moduleId, String moduleType, SmartsModule module, Column column) {
		
		try {
			// get scenario data groups for this column
			List<String> insights = new ArrayList<>();
			// find the dataset in question
			String datasetId = column.getDatasetId();
			// Only the first dataset whose ID equals the column's dataset ID is used.
			Optional<DatasetInfo> ds = module.getDatasets().stream().filter(dataset -> datasetId.equals(dataset.getId())).findFirst();
			if (ds.isPresent()) {
				DatasetInfo dataset = ds.get();
				List<LogicalGroup> groups = getScenarioGroups(dataset, column.getId());
				for (LogicalGroup group : groups) {
					// get totals data for one group
					List<Member> members = group.getMember();
					List<ColumnInfo> flattenedColumns = SmartsModuleUtil.getFlattenedColumns(dataset);
					// Members are matched to flattened columns by idForExpression, and members
					// without a matching column are dropped by the nonNull filter.
					List<ColumnInfo> columns = members.stream().map(member -> {
						// find real column for this member based on idForExpression
						String idForExpression = member.getIdForExpression();
						return flattenedColumns.stream().filter(c -> idForExpression.equals(c.getIdForExpression())).findFirst().orElse(null);
					}).filter(Objects::nonNull).collect(Collectors.toList());
					
					double[] values = provider.getColumnsTotals(moduleId, moduleType, columns);
					// produce insight for group
					if (null != values) {
						// Stays empty when the group has no concept, which selects the neutral
						// message variants in getInsight.
						String positiveIndicator = "";
						ConceptInfo concept = group.getConcept();
						if (null != concept) {
							// The indicator comes from the registry entry for the group's concept
							// ID, not from the ConceptInfo held by the group.
							positiveIndicator = ConceptsRegistry.instance().getConcept(concept.getConceptID()).getProperties().get(HAS_POSITIVE_INDICATOR);
						}
						// Only the first two members and the first two totals are compared. A
						// group with fewer than two members throws here, and the outer catch then
						// returns an empty list for the whole call.
						String insight = getInsight(dataset, members.get(0), values[0], members.get(1), values[1], positiveIndicator);
						insights.add(insight);
					}
				}
			}
			
			return insights;
		} catch (Exception e) {
			LOGGER.error("Error querying for insights", e);
			return Collections.emptyList();
		}
	}
	
	/**
	 * Keeps groups of type SCENARIO with at least one member whose idForExpression equals the
	 * given value; getInsights passes column.getId() here.
	 */
	private static List<LogicalGroup> getScenarioGroups(DatasetInfo dataset, String columnIdForExpression) {
		return dataset.getLogicalGroups().stream()
			.filter(group -> LogicalGroupType.SCENARIO == group.getLogicGroupType() && 
				group.getMember().stream().anyMatch(member -> columnIdForExpression.equals(member.getIdForExpression())))
			.collect(Collectors.toList());
	}
	
	private static String getInsight(DatasetInfo dataset, Member memberPlanned, double valuePlanned, Member memberActual, double valueActual, String positiveIndicator) {
		List<ColumnInfo> columns = SmartsModuleUtil.getFlattenedColumns(dataset);
		String columnNameActual = getColumnName(columns, memberActual);
		String columnNamePlanned = getColumnName(columns, memberPlanned);
		// Percentage difference relative to the planned value, never negative: planned 200 with
		// actual 250 gives |100 * (1.25 - 1)| = 25, and actual 150 also gives 25. A planned total
		// of 0 produces Infinity or NaN in double arithmetic rather than an exception.
		double pct = Math.abs(100 * (valueActual/valuePlanned - 1));
		// Double.compare picks the branch: positive means actual above planned, negative below,
		// zero equal.
		int actualVsPlanned = Double.compare(valueActual, valuePlanned);
		String insight;
		// Above plan reads as a beat when increase is the positive direction and as a miss when
		// decrease is. Any other indicator, including an empty one, uses the neutral Exceed text.
		if (actualVsPlanned > 0) {
			if (INCREASED.equals(positiveIndicator)) {
				// Column names are markdown-escaped before being formatted into the message along
				// with the percentage.
				insight = String.format(Messages.getString("Insight.ExceedBeat"), EscapeUtils.markdown(columnNameActual), EscapeUtils.markdown(columnNamePlanned), pct);
			} else if (DECREASED.equals(positiveIndicator)) {
				insight = String.format(Messages.getString("Insight.ExceedMiss"), EscapeUtils.markdown(columnNameActual), EscapeUtils.markdown(columnNamePlanned), pct);
			} else {
				insight = String.format(Messages.getString("Insight.Exceed"), EscapeUtils.markdown(columnNameActual), EscapeUtils.markdown(columnNamePlanned), pct);
			}
		} else if (actualVsPlanned < 0) {
			// Below plan mirrors the branch above: a beat when decrease is positive, a miss when
			// increase is positive, neutral otherwise.
			if (DECREASED.equals(positiveIndicator)) {
				insight = String.format(Messages.getString("Insight.LowerBeat"), EscapeUtils.markdown(columnNameActual), EscapeUtils.markdown(columnNamePlanned), pct);
			} else if (INCREASED.equals(positiveIndicator)) {
				insight = String.format(Messages.getString("Insight.LowerMiss"), EscapeUtils.markdown(columnNameActual), EscapeUtils.markdown(columnNamePlanned), pct);
			} else {
				insight = String.format(Messages.getString("Insight.Lower"), EscapeUtils.markdown(columnNameActual), EscapeUtils.markdown(columnNamePlanned), pct);
			}
		} else { // same
			// The Equal message receives only the two names, no percentage.
			insight = String.format(Messages.getString("Insight.Equal"), EscapeUtils.markdown(columnNameActual), EscapeUtils.markdown(columnNamePlanned));
		}
		
		return insight;
	}
	
	/**
	 * Returns the name of the first column whose idForExpression matches the member's, or an empty
	 * string when none matches.
	 */
	private static String getColumnName(List<ColumnInfo> columns, Member member) {
		String name = "";
		String idForExpression = member.getIdForExpression();
		Optional<ColumnInfo> col = columns.stream().filter(c -> idForExpression.equals(c.getIdForExpression())).findFirst();
		if (col.isPresent()) {
			name = col.get().getName();
		}
		return name;
	}
	
}
