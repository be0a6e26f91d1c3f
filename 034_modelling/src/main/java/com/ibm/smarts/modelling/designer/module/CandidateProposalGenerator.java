package com.ibm.smarts.modelling.designer.module;

import com.ibm.smarts.modelling.designer.MatchedDataset;
import com.ibm.smarts.modelling.designer.MatchedEntityPkg;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Iterates an odometer over one group list per phrase, yielding each combination as a summed score
 * and a set of datasets. The first slot is the most significant digit, and iteration ends once it
 * runs past its list. With an empty phrase list, nothing is yielded.
 */
public class CandidateProposalGenerator implements Iterable<Pair<Float, Set<MatchedDataset>>> {

    private List<MatchedEntityPkg> data;

    // used for iteration
    private int[] pos;

    public CandidateProposalGenerator(List<MatchedEntityPkg> aggregatedSearchResult) {
        this.data = aggregatedSearchResult;
        pos = new int[this.data.size()];
        for (int i = 0; i < pos.length; i++) {
            pos[i] = 0;
        }
    }

    @Override
    public Iterator<Pair<Float, Set<MatchedDataset>>> iterator() {
        return new Iterator<Pair<Float, Set<MatchedDataset>>>() {
            @Override
            public boolean hasNext() {
                // An empty first group list also means nothing is yielded, even when other phrases
                // have matches.
                if (pos.length == 0 || pos[0] >= data.get(0).getGroups().size()) {
                    return false;
                }
                // Any phrase with an empty group list leaves no combination to yield.
                for (MatchedEntityPkg pkg : data) {
                    if (pkg.getGroups().size() == 0) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public Pair<Float, Set<MatchedDataset>> next() {
                if (hasNext()) {
                    return getNext();
                } else {
                    throw new NoSuchElementException();
                }
            }
        };
    }

    private Pair<Float, Set<MatchedDataset>> getNext() {
        Set<MatchedDataset> aGroup = new HashSet<MatchedDataset>();
        float groupScore = 0f;
        // Until all items are made unique we cannot move to the next tuple position
        for (int i = 0; i < pos.length; i++) {
            MatchedDataset aCandidate = data.get(i).getGroups().get(pos[i]);
            // When a dataset is already in the set, this slot slides to its next entry. The score
            // of the skipped duplicate is still added, so overlapping matches raise the total. At
            // the last entry the loop stops and the duplicate is left out.
            while (aGroup.contains(aCandidate)) {
                // Prevent duplicated item, or an approach to slide the smaller candidate out
                // Increase the pos for this element, and redo iteration
                groupScore += aCandidate.getScore();
                if (pos[i] >= data.get(i).getGroups().size() - 1) {
                    break;
                } else {
                    // This move is kept, so the odometer advance below starts from the slid
                    // position and can skip combinations.
                    pos[i]++;
                }
                aCandidate = data.get(i).getGroups().get(pos[i]);
            }
            
            // Only add the candidate if it is not already in the group
            if (!aGroup.contains(aCandidate)) {
                groupScore += aCandidate.getScore();
                aGroup.add(aCandidate);
            }
        }

        // Advance the position counter by one
        for (int i = pos.length - 1; i >= 0; i--) {
            pos[i]++;
            if (pos[i] < data.get(i).getGroups().size()) {
                break;
            } else {
                // Reset this slot and carry over to the previous one
                if (i > 0) {
                    pos[i] = 0;
                }
            }
        }

        // Return results with the data assembled
        return new ImmutablePair<Float, Set<MatchedDataset>>(groupScore, aGroup);
    }
}
