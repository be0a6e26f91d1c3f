/*
 * Base for upload file errors: each constructor forwards a message key and its inserts to
 * MoserException, then sets the HTTP status to 403 Forbidden.
 */
package com.ibm.bi.platform.moser.common.exceptions.file;

import com.ibm.bi.platform.commons.messages.IMessageKey;
import com.ibm.bi.platform.moser.common.utils.MoserException;

import javax.ws.rs.core.Response;

public class FileException extends MoserException {

    private static final long serialVersionUID = -3653752329343844295L;

    public FileException(IMessageKey.Param0 key) {
        super(key);
        // Subclasses can replace this value after super returns, as the 404 and 409 subclasses do.
        this.httpStatus = Response.Status.FORBIDDEN.getStatusCode();
    }

    
    public FileException(IMessageKey.Param1 key, String insert1) {
        super(key, insert1);
        this.httpStatus = Response.Status.FORBIDDEN.getStatusCode();
    }

    /**
     * The two inserts fill the key's placeholders, and e is forwarded to MoserException along with
     * them.
     */
    public FileException(IMessageKey.Param2 key, String insert1, String insert2, Exception e) {
        super(key, insert1, insert2, e);
        this.httpStatus = Response.Status.FORBIDDEN.getStatusCode();
    }

}
