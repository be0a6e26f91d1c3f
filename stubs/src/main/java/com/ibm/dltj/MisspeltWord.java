// Stand-in for the host's lexical-analysis dictionary library (package com.ibm.dltj): a misspelt
// word found by a SpellCheckerSession. See Dictionary for why no session ever checks anything here.
package com.ibm.dltj;

/** Where a misspelt word is in the checked text: start inclusive, end exclusive. */
public class MisspeltWord {

    public int start;
    public int end;
}
