// Stand-in for the host's vis-recommender learning model (package com.ibm.bi.recommendationmodel):
// one way the slots of a chart were filled in a learned context.
package com.ibm.bi.recommendationmodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The slots of a chart with the number of columns bound to each, and how often this filling was
 * learned. It is told apart from the other mappings of its context by slot names and column counts.
 */
public class SlotMapping {

    private int frequency;
    private List<Slot> slots = new ArrayList<>();

    private SlotMapping() {
    }

    SlotMapping(Map<String, Integer> slotColumnCounts) {
        slotColumnCounts.forEach((name, count) -> slots.add(new Slot(name, count)));
    }

    public List<Slot> getSlots() {
        return slots;
    }

    /** The slot of that name; a new one with that column count when there is none. */
    public Slot putIfAbsentAndReturn(String name, Integer columnCount) {
        for (Slot slot : slots) {
            if (slot.getName().equals(name)) {
                return slot;
            }
        }
        Slot slot = new Slot(name, columnCount);
        slots.add(slot);
        return slot;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void incrementFrequency() {
        frequency++;
    }

    /** Slot name to column count. */
    Map<String, Integer> slotColumnCounts() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Slot slot : slots) {
            counts.put(slot.getName(), slot.getColumns().getColumnCount());
        }
        return counts;
    }
}
