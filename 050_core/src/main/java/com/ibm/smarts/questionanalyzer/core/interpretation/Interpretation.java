package com.ibm.smarts.questionanalyzer.core.interpretation;

import com.ibm.smarts.schema.NLPMentionsEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * <b> class Interpretation </b>
 * <p>
 * The candidate interpretation object that is associated with a question.
 *
 */
public class Interpretation {

    /**
     * Units carry no ordering rule other than insertion order; addInterpretationUnit refuses a
     * unit whose start position is already taken.
     */
    private List<InterpretationUnit> units = new ArrayList<>();
    private String annotator;

    /**
     * Named entities, shared with copies of this interpretation
     */
    private List<NLPMentionsEntity> entities;

    /**
     * @param aAnnotator name of the annotator that created this interpretation
     */
    public Interpretation(String aAnnotator) {
        annotator = aAnnotator;
    }

    /**
     * Units are copied shallowly: the phrase and annotation list of each unit, and the entities
     * list, are shared with the source.
     */
    public Interpretation(Interpretation copy, String annotator) {
        this(annotator);
        this.copyIUs(copy);
        this.entities = copy.entities;
    }

    // to copy
    private void copyIUs(Interpretation copy) {
        for (InterpretationUnit iu : Collections.unmodifiableList(copy.getInterpretationUnits())) {
            InterpretationUnit unitCopy = new InterpretationUnit(iu);
            units.add(unitCopy);
        }
    }

    /*
     * Add an InterpretationUnit to this Interpretation
     *
     * @param aUnit InterpretationUnit
     *
     * @return If the IU added without overlap
     */
    public boolean addInterpretationUnit(InterpretationUnit aUnit) {
        // Only the start position is compared, so units with different starts but crossing spans
        // are both accepted.
        for (InterpretationUnit mCIU : units) {
            if (mCIU.detectOverlap(aUnit)) {
                return false;
            }
        }
        units.add(aUnit);
        return true;
    }

    public List<InterpretationUnit> getInterpretationUnits() {
        return units;
    }

    /**
     * Set the name of the annotator
     * 
     * @param annotator
     */
    public void setAnnotator(String annotator) {
        this.annotator = annotator;
    }

    /**
     * Get the name of the annotator
     * 
     * @return the annotator
     */
    public String getAnnotator() {
        return this.annotator;
    }

    /**
     * Returns the first unit starting at the given position, or null. A unit without tokens
     * matches index -1.
     */
    public InterpretationUnit getIUByIndex(int index) {
        for (int i = 0; i < units.size(); i++) {
            InterpretationUnit iu = units.get(i);
            if (iu.getStartIndex() == index) {
                return iu;
            }
        }
        return null;
    }

    /**
     * Synchronized only here; the other accessors reach the same list unguarded.
     */
    public synchronized int size() {
        return units.size();
    }

    /**
     * Return the score of current interpretation; currently a constant.
     *
     * @return the score
     */
    public Float getScore() {
        return calcScore();
    }

    /**
     * Fixed at 1, so every interpretation ties and sorting by score leaves the order as stable
     * sort keeps it.
     */
    private Float calcScore() {
        return 1f;
    }

    public String toText() {
        StringBuilder sb = new StringBuilder();
        for (InterpretationUnit unit : this.units) {
            sb.append(unit.getText()).append(" ");
        }
        return sb.toString().trim();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Annotator: ").append(this.getAnnotator()).append("\nInterpretationUnits:")
                .append(this.getInterpretationUnits().stream().map(InterpretationUnit::toString)
                                                            .collect(Collectors.joining(", ")));

        return sb.toString();
    }

    public List<NLPMentionsEntity> getEntities() {
        return entities;
    }

    public void setEntities(List<NLPMentionsEntity> entities) {
        this.entities = entities;
    }

}
