/*
 * Wraps MSR_UPL_WRONG_TYPE with the file name as its only insert and keeps the 403 status
 * inherited from FileException.
 */
package com.ibm.bi.platform.moser.common.exceptions.file;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;

public class WrongTypeException extends FileException {

    private static final long serialVersionUID = 6584523299766974725L;


    public WrongTypeException(String fileName) {
        super( MoserError.MSR_UPL_WRONG_TYPE, fileName);
    }

    
}
