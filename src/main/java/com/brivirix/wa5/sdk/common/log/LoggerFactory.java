/*
 * Caches one Logger per name in a static map; getLogger is synchronized, so concurrent callers
 * asking for the same name get the same instance.
 */
package com.brivirix.wa5.sdk.common.log;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives one Logger per name.
 */
public class LoggerFactory {

	private static final Map<String, Logger> loggers = new HashMap<String, Logger>();

	public static synchronized Logger getLogger(String name) {
		Logger logger = loggers.get(name);
		if (logger == null) {
			logger = new Logger(name);
			loggers.put(name, logger);
		}
		return logger;
	}
}
