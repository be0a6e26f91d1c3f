/*
 * Converts the analyzer's internal interpretations into the public API types, unit by unit in list
 * order; a null input at either level yields null rather than an exception.
 */
package com.ibm.smarts.questionanalyzer.core.assembler;

import com.ibm.smarts.qa.api.Interpretation;
import com.ibm.smarts.qa.api.InterpretationUnit;
import com.ibm.smarts.schema.PhraseInfo;

import java.util.ArrayList;
import java.util.List;

public class Assembler {
    public com.ibm.smarts.qa.api.Interpretation assembleInterpretation(com.ibm.smarts.questionanalyzer.core.interpretation.Interpretation obj) {
        if (obj == null) {
            return null;
        }


        // Each internal unit becomes exactly one API unit at the same position, so unit order
        // survives conversion.
        List<com.ibm.smarts.qa.api.InterpretationUnit> units = new ArrayList<>();
        // Iterate over each interpretation unit and assemble
        for (com.ibm.smarts.questionanalyzer.core.interpretation.InterpretationUnit unit : obj.getInterpretationUnits()) {
            com.ibm.smarts.qa.api.InterpretationUnit newUnit = this.assembleInterpretationUnit(unit);
            units.add(newUnit);
        }

        // Put data into new interpretation object
        com.ibm.smarts.qa.api.Interpretation interpretation = 
            new com.ibm.smarts.qa.api.Interpretation(units);

        return interpretation;
    }

    public com.ibm.smarts.qa.api.InterpretationUnit assembleInterpretationUnit(com.ibm.smarts.questionanalyzer.core.interpretation.InterpretationUnit obj) {
        if (obj == null) {
            return null;
        }

        // Assemble interpretation unit object
        PhraseInfo phrase = obj.getUnit();
        // Start and end are the positions of the first and last tokens, or -1 for a missing or
        // token-less phrase, and the unit's own semantic annotation list is handed over, not
        // rebuilt.
        com.ibm.smarts.qa.api.InterpretationUnit newUnit = 
            new com.ibm.smarts.qa.api.InterpretationUnit(phrase, obj.getStartIndex(),
                    obj.getEndIndex(), obj.getSemanticAnnotations());
        return newUnit;
    }
}
