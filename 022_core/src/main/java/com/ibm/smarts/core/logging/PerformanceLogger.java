/*
 * Holds one shared log4j logger for performance output. It is silenced when the class loads, and
 * init switches it to INFO and writes a start-up line.
 */
package com.ibm.smarts.core.logging;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PerformanceLogger {

	private static Logger perfLogger = Logger
			.getLogger(PerformanceLogger.class);

	static {
		perfLogger.setLevel(Level.OFF);
	}

	public static Logger init(String logPath) {
		Logger ret = perfLogger;
		ret.setLevel(Level.INFO);
		ret.info("Smarts Performance Logger initialized.");

		return ret;
	}

	public static Logger get() {
		Logger ret = perfLogger;
		return ret;
	}

}
