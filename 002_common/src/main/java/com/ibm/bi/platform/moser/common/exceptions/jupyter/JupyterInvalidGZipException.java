/*
 * Reports a file that failed GZIP decoding; the cause's localized message is the second insert and
 * the cause is forwarded too, so a null e throws NullPointerException.
 */
package com.ibm.bi.platform.moser.common.exceptions.jupyter;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;

public class JupyterInvalidGZipException extends JupyterException {

    private static final long serialVersionUID = 7945410688706504032L;


    public JupyterInvalidGZipException(String fileName, Exception e) {
        super( MoserError.MSR_UPL_JUPYTER_INVALID_GZIP, fileName, e.getLocalizedMessage(), e);
    }

    
}
