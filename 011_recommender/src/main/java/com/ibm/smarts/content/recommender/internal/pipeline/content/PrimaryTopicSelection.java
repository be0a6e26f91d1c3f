/*
 * Promotes one of the scope's secondary topics to primary, using a fixed priority. The first
 * choice is the first topic with a filter, then the first whose id is a monetary column of its
 * dataset, then the first found in getMeasures, then the first found in getAllMeasures, and
 * otherwise simply the first topic. Each predicate maps the topic id to its dataset through the
 * resolved topic and compares that id against column expression ids, so a topic id is treated as a
 * column id. The chosen topic is marked primary, stored on the scope and removed from the
 * secondary list, so later steps see one primary and the remaining secondaries.
 */
package com.ibm.smarts.content.recommender.internal.pipeline.content;

import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.TopicScope;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.ContentsContext;
import com.ibm.smarts.schema.DatasetInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class PrimaryTopicSelection implements IContentStep {

	@Override
	public void accept(ContentsContext context) {
		if (context == null)
			throw new ContentException(SmartsStatus.MISSING_CONTEXT);
		if (context.getScope() == null)
			throw new ContentException(SmartsStatus.MISSING_CONTEXT_SCOPE);
		
		final List<TopicScope> topics = context.getScope().getSecondaryTopics();
		
		// An empty secondary list leaves the scope untouched, so any primary topic already set on
		// it stays as it is.
		if (topics.isEmpty()) {
			//no secondary topic to choose a primary topic from
			return;
		}
		
		final Predicate<TopicScope> hasFilter = (topic -> topic.getFilter() != null);
		final Predicate<TopicScope> isMonetary = (topic -> {
			DatasetInfo dsInfo = context.getResolvedTopic().getTopicsToDatasets().get(topic.getId());
			List<String> monetaryColumns = context.getIndexedSM().getMonetaryColumns(dsInfo.getId()).stream()
				.map(c -> c.getIdForExpression()).collect(Collectors.toList());

			return monetaryColumns.contains(topic.getId());
		});
		final Predicate<TopicScope> isPureMeasure = (topic -> {
			DatasetInfo dsInfo = context.getResolvedTopic().getTopicsToDatasets().get(topic.getId());
			List<String> measureColumns = context.getIndexedSM().getMeasures(dsInfo.getId()).stream()
				.map(c -> c.getIdForExpression()).collect(Collectors.toList());

			return measureColumns.contains(topic.getId());
		});
		
		final Predicate<TopicScope> isMeasure = (topic -> {
			DatasetInfo dsInfo = context.getResolvedTopic().getTopicsToDatasets().get(topic.getId());
			List<String> measureColumns = context.getIndexedSM().getAllMeasures(dsInfo.getId()).stream()
				.map(c -> c.getIdForExpression()).collect(Collectors.toList());

			return measureColumns.contains(topic.getId());
		});
		
		final Predicate<TopicScope> isPlanned = (topic -> {
			DatasetInfo dsInfo = context.getResolvedTopic().getTopicsToDatasets().get(topic.getId());
			return context.getIndexedSM().getPlannedToActual(dsInfo.getId()).containsKey(topic.getId());
		});
		
		// The removal runs only after the classification loop below has finished, so the list is
		// not changed while it is being iterated.
		Consumer<TopicScope> setPrimary = topic -> {
			topic.setPrimary(true);
			context.getScope().setPrimaryTopic(topic);
			topics.remove(topic);
		};
		
		List<TopicScope> topicWithFilter = new ArrayList<>();
		List<TopicScope> topicMonetary = new ArrayList<>();
		List<TopicScope> topicPureMeasure = new ArrayList<>();
		List<TopicScope> topicMeasure = new ArrayList<>();
		
		// Each topic goes into at most one bucket, the first whose test passes, so a monetary
		// topic that also has a filter counts only as filtered. Example: topics [A, a plain
		// measure, and B, monetary] pick B, because the monetary bucket is checked before the
		// measure bucket.
		for (TopicScope topic : topics ) {
			if (hasFilter.test(topic)) {
				topicWithFilter.add(topic);	
			} else if (isMonetary.test(topic)) {
				topicMonetary.add(topic);
			} else if (isPureMeasure.test(topic)) {
				topicPureMeasure.add(topic);
			} else if (isMeasure.test(topic)) {
				topicMeasure.add(topic);
			}		
		}
		
		if (!topicWithFilter.isEmpty()) {
			topicWithFilter.get(0).setPrimary(true);
			setPrimary.accept(topicWithFilter.get(0));
		} else if (!topicMonetary.isEmpty()) {
			topicMonetary.get(0).setPrimary(true);
			setPrimary.accept(topicMonetary.get(0));
		} else if (!topicPureMeasure.isEmpty()) {
			topicPureMeasure.get(0).setPrimary(true);
			setPrimary.accept(topicPureMeasure.get(0));
		} else if (!topicMeasure.isEmpty()) {
			topicMeasure.get(0).setPrimary(true);
			setPrimary.accept(topicMeasure.get(0));
		} else {
			//no filters, no monetary nor measure topics
			setPrimary.accept(topics.get(0));
		}
	}

}
