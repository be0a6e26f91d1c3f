package com.ibm.bi.platform.moser.common.utils;

import com.ibm.bi.platform.commons.messages.IMessageKey.Param1;
import com.ibm.bi.platform.commons.messages.Message;

/**
 * Message keys of this module that are not errors, such as the statistics ones. Their text is
 * in the same "events/errors" bundle as the keys of MoserError, and they carry no error code.
 */
public class MoserMessageKeys {

	/**
	 * The tables named by the argument have no rows.
	 */
	public static final Param1 MSR_STS_EMPTY_TABLES = new MessageKey1Param("MSR_STS_EMPTY_TABLES");

	private MoserMessageKeys() {
	}

	/**
	 * Key for messages with exactly one argument.
	 */
	private static class MessageKey1Param implements Param1 {
		private final String name;

		public MessageKey1Param(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			// Gives the name, so the key prints as the bundle entry it refers to.
			return name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getErrorCode() {
			// Empty, because these keys are not errors and so have no error code.
			return "";
		}

		@Override
		public String getBundleFileName() {
			// The texts share their bundle with the error keys, so the names must be unique within
			// that bundle.
			return "events/errors";
		}

		@Override
		public Message buildMessage(Object arg1) {
			return new Message(this, arg1);
		}
	}
}
