/*
 * Message bundle for the REST layer, read from the core_rest_messages resource path, with its
 * invalidClientJson message.
 */
package com.ibm.smarts.core.rest.i18n;

import com.ibm.smarts.core.i18n.NLS;

public class CoreRestMessages extends NLS {

  public CoreRestMessages() {
    super("/com/ibm/smarts/core/rest/messages/core_rest_messages");
  }

  public final NLS.Message invalidClientJson = null;
}
