/*
 * Checked exception holding the string form of a chart descriptor that was judged invalid.
 */
package com.ibm.smarts.visualization.recommender.exceptions;

import com.ibm.smarts.visualization.recommender.api.IChartDescriptor;

public class InvalidChartDescriptor extends Exception {
    private static final long serialVersionUID = -5754978921691208644L;
    private final String desc;

    /**
     * The descriptor is turned into text at once, so later changes to it don't appear; a null
     * descriptor throws NullPointerException.
     */
    public InvalidChartDescriptor(IChartDescriptor desc) {
        this.desc = desc.toString();
    }

    @Override
    public String toString() {
        return desc;
    }
}
