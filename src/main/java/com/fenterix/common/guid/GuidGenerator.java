package com.fenterix.common.guid;

/**
 * Generator jedinecnych identifikatoru.
 */
public class GuidGenerator {

	private static long lastId = 0;

	/**
	 * Returns a new positive number on every call: the current time in milliseconds, or one more
	 * than the last id when called again within the same millisecond.
	 */
	public static synchronized long genId() {
		lastId = Math.max(System.currentTimeMillis(), lastId + 1);
		return lastId;
	}
}
