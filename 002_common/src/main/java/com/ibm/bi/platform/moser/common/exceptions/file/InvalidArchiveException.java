/*
 * Reports an unreadable archive, with the file name and the failure's localized message as the two
 * inserts.
 */
package com.ibm.bi.platform.moser.common.exceptions.file;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;

public class InvalidArchiveException extends FileException {

    private static final long serialVersionUID = -4350552792049309740L;


    public InvalidArchiveException(String fileName, Exception e) {
        // e must be non-null, because its message is read while the super arguments are built.
        super( MoserError.MSR_UPL_INVALID_ARCHIVE, fileName, e.getLocalizedMessage(), e);
    }

    
}
