// Stand-in for the host's vis-recommender learning model (package com.ibm.bi.recommendationmodel):
// a learned chart slot.
package com.ibm.bi.recommendationmodel;

/** A slot of a chart (by name) and what was learned about the columns bound to it. */
public class Slot {

    private String name;
    private SlotColumns columns;

    private Slot() {
    }

    Slot(String name, int columnCount) {
        this.name = name;
        this.columns = new SlotColumns(columnCount);
    }

    public String getName() {
        return name;
    }

    public SlotColumns getColumns() {
        return columns;
    }
}
