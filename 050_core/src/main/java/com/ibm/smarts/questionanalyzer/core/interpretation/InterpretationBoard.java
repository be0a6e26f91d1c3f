package com.ibm.smarts.questionanalyzer.core.interpretation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the results of the interpretation analysis.
 *
 */
public class InterpretationBoard {

    /**
     * The question is fixed; the active list can be replaced wholesale.
     */
    private final String mQuestion;
    private List<Interpretation> mActiveInterpretations;

    public InterpretationBoard(String question) {
        mQuestion = question;
        this.mActiveInterpretations = new ArrayList<>();
    }

    /**
     * Get the question string.
     *
     * @return the question.
     */
    public String getQuestion() {
        return mQuestion;
    }

    /**
     * Get the active interpretations.
     *
     * @return the active interpretations.
     */
    public List<Interpretation> getInterpretations() {
        return mActiveInterpretations;
    }

    /**
     * Set active Interpretations. ranked by score.
     *
     * @param interpretations the active Interpretations
     */
    public void setActiveInterpretations(
            List<Interpretation> interpretations) {
        // The caller's list is stored and then sorted in place, so the caller sees the reordering.
        // It must be mutable and must not be null.
        mActiveInterpretations = interpretations;
        // sort candidate interpretations by value, natural order
        Collections.sort(mActiveInterpretations, new Comparator<Interpretation>() {

            @Override
            public int compare(Interpretation o1, Interpretation o2) {
                // Ascending order, so the best interpretation ends up last. A null score throws
                // NullPointerException.
                if (o1.getScore() > o2.getScore())
                    return 1;
                else if (o1.getScore().equals(o2.getScore()))
                    return 0;
                else
                    return -1;
            }

        });
    }

    /**
     * Get Best Ranked CI, or null if there is none.
     * @return the best interpretation
     */
    public Interpretation getBestInterpretation() {
        // The last element is taken as the best, which only holds after setActiveInterpretations
        // has sorted the list.
        int size = this.mActiveInterpretations.size();
        if (size == 0) {
            return null;
        }
        return this.mActiveInterpretations.get(size - 1);
    }

    /**
     * Remove the Ith Interpretation.
     * @param i
     * @return the removed interpretation, or null
     */
    public Interpretation removeInterpretation(int i) {
        // A negative index is not caught here and makes remove throw.
        if (this.mActiveInterpretations == null || this.mActiveInterpretations.size() == 0
                || this.mActiveInterpretations.size() <= i) {
            return null;
        }
        return this.mActiveInterpretations.remove(i);
    }
}
