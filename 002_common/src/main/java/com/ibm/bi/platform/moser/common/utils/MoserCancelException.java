/*
 * Reports a cancelled operation by passing its name as the single parameter of the
 * MSR_GEN_CANCELLED message.
 */
package com.ibm.bi.platform.moser.common.utils;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;

public class MoserCancelException extends MoserException {
	
	private static final long serialVersionUID = -8547625054130744930L;

	public MoserCancelException(String operation) {
		super(MoserError.MSR_GEN_CANCELLED, operation);
	}
}
