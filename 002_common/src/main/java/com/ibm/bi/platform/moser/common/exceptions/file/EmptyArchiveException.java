/*
 * Wraps MSR_UPL_EMPTY_ARCHIVE with the file name as its only insert and keeps the 403 status
 * inherited from FileException.
 */
package com.ibm.bi.platform.moser.common.exceptions.file;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;

public class EmptyArchiveException extends FileException {

    private static final long serialVersionUID = -4351833959745279505L;


    public EmptyArchiveException(String fileName) {
        super( MoserError.MSR_UPL_EMPTY_ARCHIVE, fileName);
    }

    
}
