// Stand-in for the host's lexical-analysis dictionary library (package com.ibm.dltj).
//
// Which stand-in, and why: the only user is 001_com's spell aid (LWSpellAidImpl, reached through
// LWSpellAidManager and SpellChecker.correctSpelling), and nothing in the project calls
// SpellChecker, so no job needs spelling. The dictionaries the spell aid opens are files in the
// host's own binary format (dictionary/0/en-XX-LLex-7030.dic and the Spanish one under the UIMA
// data path), which cannot be read here. So a dictionary is never built: the constructor throws
// DLTException. The spell aid has no other way to learn that its dictionary is unusable; note that
// LWSpellAidImpl turns DLTException into an UIMAServiceProviderException rather than staying quietly
// unavailable (and when the dictionary file is missing, opening it already fails the same way before
// this constructor runs).
package com.ibm.dltj;

import java.io.InputStream;

/** A dictionary read from a stream in the host's binary dictionary format; not readable here. */
public class Dictionary {

    /**
     * @throws DLTException always: the host's binary dictionary format cannot be read
     */
    public Dictionary(InputStream in, int mode) throws DLTException {
        throw new DLTException("the host's binary dictionary format cannot be read");
    }
}
