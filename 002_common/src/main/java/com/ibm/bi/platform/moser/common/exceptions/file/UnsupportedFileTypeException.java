/*
 * Picks one of three message keys according to what the caller knows: the name only, the name plus
 * a MIME type, or the name plus a failure whose message becomes the second insert.
 */
package com.ibm.bi.platform.moser.common.exceptions.file;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;
import com.ibm.bi.platform.moser.common.utils.MoserException;

/**
 * An exception to indicate a specific disallowed file type 
 *
 */
public class UnsupportedFileTypeException extends MoserException {

    private static final long serialVersionUID = 8218102116491207624L;


    public UnsupportedFileTypeException(String fileName) {
        super( MoserError.MSR_UNSUPPORTED_FILE_TYPE, fileName);
    }

    public UnsupportedFileTypeException(String fileName, String mimeType) {
        super( MoserError.MSR_UNSUPPORTED_FILE_MIME_TYPE, fileName, mimeType);
    }    

    /**
     * Only the cause's localized message is kept, and the Throwable itself is not passed on; a
     * null cause throws NullPointerException.
     */
    public UnsupportedFileTypeException(String fileName, Throwable cause) {
        super( MoserError.MSR_UNSUPPORTED_FILE_MIME_TYPE_ERROR, fileName, cause.getLocalizedMessage());
    }    
    
}
