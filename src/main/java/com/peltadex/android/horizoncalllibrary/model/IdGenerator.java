package com.peltadex.android.horizoncalllibrary.model;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Gives ids for messages made on this device: increasing from the start time, so unique within a
 * run and apart from earlier runs' ids.
 */
public class IdGenerator {
	private static final AtomicLong last = new AtomicLong(System.currentTimeMillis());

	public static long next() {
		return last.incrementAndGet();
	}
}
