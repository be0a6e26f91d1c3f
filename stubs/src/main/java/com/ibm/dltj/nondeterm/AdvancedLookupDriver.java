// Stand-in for the host's lexical-analysis dictionary library (package com.ibm.dltj): approximate
// lookup of words in dictionaries. No Dictionary can be built here (see com.ibm.dltj.Dictionary), so
// there is nothing to look up in.
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.Dictionary;

/** Finds dictionary words near a given word. */
public class AdvancedLookupDriver {

    public AdvancedLookupDriver(Dictionary[] dictionaries) {
    }

    /**
     * @throws IllegalStateException always: there is no readable dictionary to look up in
     */
    public String[] match(String word, int maxDistance, int maxMatches) {
        throw new IllegalStateException("no readable dictionary to look up in");
    }
}
