/*
 * Records, for every combination in every IR content on the context, that combination's set of
 * column IDs in the context's non-permissible combinations. A null context or a null scope throws.
 */
package com.ibm.smarts.content.recommender.internal.pipeline.content;

import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.content.IRCombination;
import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.ContentsContext;

import java.util.Set;
import java.util.stream.Collectors;

public class UpdateNonPermissibleCombinations implements IContentStep{

    @Override
    public void accept(ContentsContext context) {
        if (context == null) {
            throw new ContentException(SmartsStatus.MISSING_CONTEXT);
        }
        if (context.getScope() == null) {
            throw new ContentException(SmartsStatus.MISSING_CONTEXT_SCOPE);
        }
        
        for ( IRContent ir : context.getIRContents() ) {
            for ( IRCombination comb : ir.getCombinations() ) {
                // Collecting into a set drops order and duplicates, so the same columns listed in
                // a different order give equal entries.
                Set<String> colIds = 
                    comb.getColumnCombinations().stream().map(c -> c.getId()).collect(Collectors.toSet());
                context.getNonPermissibleCombos().add(colIds);
            }
        }
    }

}
