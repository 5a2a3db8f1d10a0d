/*
 * Builds a table from each Logger.LogLevel ordinal to a number from 1 for ERROR to 5 for DEBUG. A
 * level missing from the enum at run time is skipped.
 */
package com.soldanor.net;

import com.github.markusbernhardt.proxy.util.Logger;

class LogLevelMap {
	/**
	 * Sized from the enum at run time, so any slot not set below stays 0.
	 */
	static final int[] ordinalMap = new int[Logger.LogLevel.values().length]; 
	static {		
		try {
			ordinalMap[Logger.LogLevel.ERROR.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			ordinalMap[Logger.LogLevel.WARNING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			ordinalMap[Logger.LogLevel.INFO.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			ordinalMap[Logger.LogLevel.TRACE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			ordinalMap[Logger.LogLevel.DEBUG.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
	}
}
