/*
 * Message bundle on the core_messages resource, supplying internalError for ServiceException.
 */
package com.ibm.smarts.core.i18n;

public class CoreMessages extends NLS {

    public CoreMessages() {
        super("/com/ibm/smarts/core/messages/core_messages");
    }

    public final NLS.Message internalError = null;
}
