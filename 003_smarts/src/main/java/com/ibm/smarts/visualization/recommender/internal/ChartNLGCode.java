/*
 * Jackson-bound root of the NLG pattern code. Its "patterns" array becomes the ordered list that
 * getMatchingPattern scans from first to last.
 */
package com.ibm.smarts.visualization.recommender.internal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ChartNLGCode {
    List<ChartNLGCodeElement> patterns;

    @JsonCreator
    public ChartNLGCode(@JsonProperty("patterns") List<ChartNLGCodeElement> codePatterns) {
        this.patterns = codePatterns;
    }

    public List<ChartNLGCodeElement> getPatterns() {
        return patterns;
    }
}
