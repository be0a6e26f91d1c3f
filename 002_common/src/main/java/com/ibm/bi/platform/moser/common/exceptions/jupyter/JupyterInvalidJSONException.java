/*
 * Reports a file that failed JSON parsing; the cause's localized message is the second insert and
 * the cause is forwarded too, so a null e throws NullPointerException.
 */
package com.ibm.bi.platform.moser.common.exceptions.jupyter;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;

public class JupyterInvalidJSONException extends JupyterException {

    private static final long serialVersionUID = 4290626650021114274L;


    public JupyterInvalidJSONException(String fileName, Exception e) {
        super( MoserError.MSR_UPL_JUPYTER_INVALID_JSON, fileName, e.getLocalizedMessage(), e);
    }

    
}
