/*
 * Wraps MSR_UPL_NO_DATA with the file name as its sole insert and leaves the inherited 403 status
 * unchanged.
 */
package com.ibm.bi.platform.moser.common.exceptions.file;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;

public class NoDataException extends FileException {

    private static final long serialVersionUID = 2044787704580733168L;


    public NoDataException(String fileName) {
        super( MoserError.MSR_UPL_NO_DATA, fileName);
    }

    
}
