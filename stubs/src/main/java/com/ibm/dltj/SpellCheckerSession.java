// Stand-in for the host's lexical-analysis dictionary library (package com.ibm.dltj): a spelling
// session over dictionaries. No Dictionary can be built here (see Dictionary), so no session has a
// dictionary to check against.
package com.ibm.dltj;

import java.util.List;

/** Checks text against dictionaries of one language. */
public class SpellCheckerSession {

    private final Dictionary[] dictionaries;
    private final String language;

    public SpellCheckerSession(Dictionary[] dictionaries, String language) {
        this.dictionaries = dictionaries;
        this.language = language;
    }

    public void open() throws DLTException {
        if (dictionaries == null || dictionaries.length == 0) {
            throw new DLTException("no dictionary for language " + language);
        }
    }

    /**
     * @throws IllegalStateException always: there is no readable dictionary to check against
     */
    public List<MisspeltWord> checkSpelling(String text) {
        throw new IllegalStateException("no readable dictionary for language " + language);
    }

    public void close() {
    }

    public void dispose() {
    }
}
