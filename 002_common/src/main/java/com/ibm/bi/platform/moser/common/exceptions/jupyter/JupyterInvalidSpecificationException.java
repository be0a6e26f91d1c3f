/*
 * Reports MSR_UPL_JUPYTER_INVALID_SPEC with the file name as its one insert, using the
 * single-insert JupyterException constructor and its 403 status.
 */
package com.ibm.bi.platform.moser.common.exceptions.jupyter;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;

public class JupyterInvalidSpecificationException extends JupyterException {

    private static final long serialVersionUID = -1328738283023073028L;


    public JupyterInvalidSpecificationException(String fileName) {
        super( MoserError.MSR_UPL_JUPYTER_INVALID_SPEC, fileName);
    }

    
}
