/*
 * Builds an in-memory table of sample rows from a dataset result and keeps per-column statistics,
 * distinct values and decorations for it. from derives one column id per data item and creates the
 * instance. It then turns each result row into a Value array and passes it to addSampleTuple,
 * which appends the row and updates stats and distinct sets in the same pass. Columns whose use
 * ends in _row_id stay in the id list but are dropped from every row, so row positions and the
 * name-to-position map count only the remaining columns. The iterators walk the shared tuple list
 * directly.
 */
package com.ibm.smarts.common.provider;

import com.ibm.smarts.model.dataset.DatasetData;
import com.ibm.smarts.model.dataset.DatasetDataItem;
import com.ibm.smarts.model.dataset.DatasetDataResult;
import com.ibm.smarts.model.dataset.DatasetItem;
import com.ibm.smarts.model.dataset.DatasetObject;
import com.ibm.smarts.model.value.StringValue;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.model.value.ValueFactory;
import com.ibm.smarts.model.value.decor.ValueDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class SampleData implements ISampleData {

    /**
     * Only the first entry of each item class is read, and its use must be a String or the cast
     * throws ClassCastException.
     */
    public static SampleData from(String querySubjectId, DatasetDataResult dataResult) {
        List<String> queryItemIds = new ArrayList<>();
        List<DatasetDataItem> dataItems = dataResult.dataItems;
        dataItems.forEach(dataItem -> {
            String queryItemUse = (String) dataItem.itemClass.h.get(0).use; // ex: the_table.col1
            // The id is the text after the last dot: the_table.col1 gives col1, while col1 with no
            // dot and col1. with a trailing dot are kept whole.
            int index = queryItemUse.lastIndexOf('.');
            String queryItemId = (index == -1 || index == queryItemUse.length() - 1)
                    ? queryItemUse
                    : queryItemUse.substring(index + 1, queryItemUse.length());
            queryItemIds.add(queryItemId);
        });

        // The instance is sized by all data items, row-id columns included, so stats and distinct
        // arrays have one slot per data item.
        SampleData sample = new SampleData(querySubjectId, queryItemIds.toArray(new String[0]));

        List<DatasetData> data = dataResult.data;
        int availableSamples = data.size();
        for (int rowIndex = 0; rowIndex < availableSamples; rowIndex++) {

            List<Value> tuple = new ArrayList<>(); // this is the row data

            // itemIndices tells which value to fetch for this dataItem (column)
            List<Integer> indices = data.get(rowIndex).itemIndices;
            // Each row holds one index per data item, in the same order as dataItems, so
            // columnIndex picks both the column and its value list.
            for (int columnIndex = 0; columnIndex < indices.size(); columnIndex++) {
                int valueIndex = indices.get(columnIndex);

                // here is the value element per row
                DatasetItem datasetItem = dataItems.get(columnIndex).items.get(valueIndex);
                String columnUse = (String) dataItems.get(columnIndex).itemClass.h.get(0).use;

                // grab the tabular display for this value
                DatasetObject tabular = datasetItem.tabular.get(0);

                // The display value is preferred; a null display falls back to the raw use value
                // only when that is a Number, and otherwise the cell becomes an empty StringValue
                // rather than null.
                Object valueObject = tabular.display;
                if (valueObject == null && tabular.use instanceof Number) {
                    valueObject = tabular.use;
                }
                Value sampleValue = (valueObject != null) ? ValueFactory.create(valueObject) : new StringValue();
                // Tuple positions skip row-id columns, so a column's position in the tuple can be
                // smaller than its data item index.
                if (!isRowIdentifier(columnUse)) {
                    tuple.add(sampleValue);
                    // The map is filled from the first row only; with no rows it stays empty and
                    // indexOfQueryItem returns -1 for every id. Two columns with the same suffix
                    // share one key, and the later column wins.
                    if (rowIndex == 0) { // build up the string -> index mapping once per DatasetInfo
                        sample.indexOfQueryItems.put(queryItemIds.get(columnIndex), tuple.size() - 1);
                    }
                }
            }
            sample.addSampleTuple(tuple.toArray(new Value[0]));
        }
        return sample;
    }

    /**
     * Matches on the end of the full use string, so t.x_row_id is treated as a row identifier.
     */
    private static boolean isRowIdentifier(String samplesResultUse) {
        return samplesResultUse.endsWith("_row_id");
    }

    private final String querySubjectId;
    private final String[] queryItemIds;
    private final QueryItemStats[] stats;
    private final List<Value[]> tuples = new ArrayList<>();
    private final Set<Value>[] distinctValues;
    private final List<ValueDecoration>[] valueDecorations;
    /**
     * Maps a column id to its position inside each tuple, not to its index in queryItemIds.
     */
    private final Map<String, Integer> indexOfQueryItems = new HashMap<>();

    public SampleData(String querySubjectId, String[] queryItemIds) {
        this.querySubjectId = querySubjectId;
        this.queryItemIds = queryItemIds;
        stats = new QueryItemStats[queryItemIds.length];
        // Generic arrays cannot be created directly, so raw TreeSet and ArrayList arrays are cast;
        // the loop below fills every slot, so no element stays null.
        distinctValues = (Set<Value>[]) new TreeSet[queryItemIds.length];
        valueDecorations = (List<ValueDecoration>[]) new ArrayList[queryItemIds.length];
        for (int i = 0; i < queryItemIds.length; i++) {
            stats[i] = new QueryItemStats();
            // A TreeSet orders and deduplicates by compareTo, the same ordering used for min and
            // max below.
            distinctValues[i] = new TreeSet<>();
            valueDecorations[i] = new ArrayList<>();
        }
    }

    /*
     * @see com.ibm.smarts.common.provider.ISampleData#numQueryItems()
     */
    @Override
    public int numQueryItems() {
        return queryItemIds.length;
    }

    /*
     * @see com.ibm.smarts.common.provider.ISampleData#getQueryItemIdentifier(int)
     */
    @Override
    public String getQueryItemIdentifier(int queryItemIndex) {
        return queryItemIds[queryItemIndex];
    }

    /*
     * @see com.ibm.smarts.common.provider.ISampleData#indexOfQueryItem(java.lang. String)
     */
    @Override
    public int indexOfQueryItem(String queryItemId) {
        // The containsKey check avoids unboxing a null for an unknown id.
        if (indexOfQueryItems.containsKey(queryItemId)) {
            return indexOfQueryItems.get(queryItemId);
        }
        return -1;
    }

    /*
     * @see com.ibm.smarts.common.provider.ISampleData#numSamples()
     */
    @Override
    public long numSamples() {
        return tuples.size();
    }

    /*
     * @see com.ibm.smarts.common.provider.ISampleData#getSampleStats(int)
     */
    @Override
    public IQueryItemStats getSampleStats(int queryItemIndex) {
        // Out-of-range indices, negative ones included, give null instead of throwing.
        if (stats.length > queryItemIndex && queryItemIndex >= 0) {
            return stats[queryItemIndex];
        }
        return null;
    }

    /*
     * @see com.ibm.smarts.common.provider.ISampleData#tupleIterator()
     */
    @Override
    public IValueTupleIterator tupleIterator() {
        return new TupleIter();
    }

    /*
     * @see com.ibm.smarts.common.provider.ISampleData#valueIterator(int)
     */
    @Override
    public IValueIterator valueIterator(int queryItemIndex) {
        return new ValueIter(queryItemIndex);
    }

    /*
     * @see com.ibm.smarts.common.provider.ISampleData#distinctValues(int)
     */
    @Override
    public Set<Value> distinctValues(int queryItemIndex) {
        // Out-of-range indices give an empty read-only set; in range, the read-only view still
        // reflects values added later.
        if (queryItemIndex < 0 || queryItemIndex >= distinctValues.length) {
            return Collections.unmodifiableSet(new TreeSet<>());
        }

        return Collections.unmodifiableSet(distinctValues[queryItemIndex]);
    }

    /*
     * @see com.ibm.smarts.common.provider.ISampleData#valueDecorations(int)
     */
    @Override
    public List<ValueDecoration> valueDecorations(int queryItemIndex) {
        // There is no range check here, so an index outside 0 to numQueryItems()-1 throws
        // ArrayIndexOutOfBoundsException.
        return Collections.unmodifiableList(valueDecorations[queryItemIndex]);
    }

    public void addValueDecoration(int queryItemIndex, ValueDecoration valueDecoration) {
        // Indices at or above the length are ignored, but a negative index still throws.
        if (queryItemIndex < valueDecorations.length) {
            valueDecorations[queryItemIndex].add(valueDecoration);
        }
    }

    public void addSampleTuple(Value[] tuple) {
        tuples.add(tuple);
        // Position i of the tuple updates stats[i] and distinctValues[i], so a tuple longer than
        // the id array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < tuple.length; i++) {
            Value v = tuple[i];
            QueryItemStats qiStats = stats[i];
            boolean isNull = v == null || v.isNull();
            // count holds the non-null values only, so count + nullCount is the number of values.
            qiStats.setCount(qiStats.count() + (isNull ? 0 : 1));
            // Nulls are counted in nullCount but never reach distinct values or min/max.
            if (isNull) {
                qiStats.setNullCount(qiStats.nullCount() + 1);
            } else if (v.isOK() && distinctValues[i].add(v)) {
                qiStats.setDistinctCount(distinctValues[i].size());
                if (qiStats.minValue() == null || v.compareTo(qiStats.minValue()) < 0) {
                    qiStats.setMinValue(v);
                }
                if (qiStats.maxValue() == null || v.compareTo(qiStats.maxValue()) > 0) {
                    qiStats.setMaxValue(v);
                }
            }
        }
    }

    /**
     * Adds straight to the set without touching stats, so distinctCount is not updated by this
     * call.
     */
    public void addDistinctValue(int dataItemIndex, Value value) {
        if (dataItemIndex < distinctValues.length) {
            distinctValues[dataItemIndex].add(value);
        }
    }

    /**
     * Returns the internal array itself, so changes to it alter the ids this instance reports.
     */
    public String[] getQueryItemIds() {
        return queryItemIds;
    }

    public Value[] getSampleValue(int tupleIndex) {
        // Tuples are stored as given, so the caller gets the stored row and can change it.
        return tuples.get(tupleIndex);
    }

    private final class TupleIter implements IValueTupleIterator {
        private Iterator<Value[]> source;

        TupleIter() {
            // The iterator runs over the live list; adding tuples while it is in use makes its
            // next call throw ConcurrentModificationException.
            source = tuples.iterator();
        }

        /*
         * @see java.util.Iterator#hasNext()
         */
        @Override
        public boolean hasNext() {
            return source.hasNext();
        }

        /*
         * @see java.util.Iterator#next()
         */
        @Override
        public Value[] next() {
            return source.next();
        }

        /*
         * @see com.ibm.smarts.common.provider.IValueTupleIterator#reset()
         */
        @Override
        public void reset() {
            // Starts a fresh pass from the first tuple; close has nothing to release.
            source = tuples.iterator();
        }

        /*
         * @see com.ibm.smarts.common.provider.IValueTupleIterator#close()
         */
        @Override
        public void close() {
        }
    }

    private final class ValueIter implements IValueIterator {
        private final int dataItemIndex;
        private Iterator<Value[]> source;

        public ValueIter(int dataItemIndex) {
            source = tuples.iterator();
            this.dataItemIndex = dataItemIndex;
        }

        /*
         * @see java.util.Iterator#hasNext()
         */
        @Override
        public boolean hasNext() {
            return source.hasNext();
        }

        /*
         * @see java.util.Iterator#next()
         */
        @Override
        public Value next() {
            // Returns the cell at the fixed column of each row; an index beyond a row's length
            // throws.
            return source.next()[dataItemIndex];
        }

        /*
         * @see com.ibm.smarts.common.provider.IValueIterator#reset()
         */
        @Override
        public void reset() {
            source = tuples.iterator();
        }

        /*
         * @see com.ibm.smarts.common.provider.IValueIterator#close()
         */
        @Override
        public void close() {
        }
    }
}
