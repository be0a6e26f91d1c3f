/*
 * Loads the CA message bundle and exposes the still-initializing message.
 */
package com.ibm.smarts.ca.i18n;

import com.ibm.smarts.core.i18n.NLS;

public class SmartsCaMessages extends NLS {

	public SmartsCaMessages() {
		super("/com/ibm/smarts/ca/messages/smarts_ca_messages");
	}
	
	public final Message smartsStillInitializing = null;
	
}
