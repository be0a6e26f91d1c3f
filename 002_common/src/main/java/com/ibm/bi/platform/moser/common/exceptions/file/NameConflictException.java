/*
 * Wraps MSR_UPL_NAME_CONFLICT with the file name as its only insert and keeps the 403 status
 * inherited from FileException.
 */
package com.ibm.bi.platform.moser.common.exceptions.file;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;

public class NameConflictException extends FileException {

    private static final long serialVersionUID = -5480063599289311822L;


    public NameConflictException(String fileName) {
        super( MoserError.MSR_UPL_NAME_CONFLICT, fileName);
    }

    
}
