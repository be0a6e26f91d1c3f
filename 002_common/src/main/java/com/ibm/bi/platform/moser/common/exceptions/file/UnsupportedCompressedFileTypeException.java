/*
 * Reports a compressed file of an unsupported type, with the file name and type as the two
 * inserts; it extends MoserException directly, so no 403 is set here.
 */
package com.ibm.bi.platform.moser.common.exceptions.file;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;
import com.ibm.bi.platform.moser.common.utils.MoserException;

public class UnsupportedCompressedFileTypeException extends MoserException {

    private static final long serialVersionUID = 1027620751153759011L;


    public UnsupportedCompressedFileTypeException(String fileName, String fileType) {
        super( MoserError.MSR_UPL_UNSUPPORTED_COMPRESSED_FILE_TYPE, fileName, fileType);
    }

}
