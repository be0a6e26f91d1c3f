// Stand-in for the host's lexical-analysis dictionary library (package com.ibm.dltj): its checked
// error. See Dictionary for why no dictionary is ever built here.
package com.ibm.dltj;

/** A dictionary or spell-checking session could not be set up. */
public class DLTException extends Exception {

    private static final long serialVersionUID = 1L;

    public DLTException(String message) {
        super(message);
    }
}
