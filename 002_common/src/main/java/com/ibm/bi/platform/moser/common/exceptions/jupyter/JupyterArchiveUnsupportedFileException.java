/*
 * Reports an unsupported entry inside an archive; the archive name and entry name fill the two
 * inserts, and JupyterException supplies the 403 status.
 */
package com.ibm.bi.platform.moser.common.exceptions.jupyter;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;

public class JupyterArchiveUnsupportedFileException extends JupyterException {

    private static final long serialVersionUID = -6066304891664334821L;


    public JupyterArchiveUnsupportedFileException(String archiveFileName, String entryFileName) {
        super( MoserError.MSR_UPL_JUPYTER_ARCHIVE_UNSUPPORTED_FILE, archiveFileName, entryFileName);
    }

    
}
