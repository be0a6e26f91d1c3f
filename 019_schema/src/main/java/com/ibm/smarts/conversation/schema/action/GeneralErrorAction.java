/*
 * Error action carrying either a generic message or a service-specific one; the service name is
 * markdown-escaped before it is formatted into the text.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.utils.EscapeUtils;

public class GeneralErrorAction extends ShowErrorAction {

	public GeneralErrorAction() {
		super(Messages.getString("GeneralErrorAction.GeneralError"));
	}
	
	public GeneralErrorAction(String serviceName) {
		super(String.format(Messages.getString("GeneralErrorAction.ServiceError"), EscapeUtils.markdown(serviceName)));
	}

}
