package com.peltadex.android.horizoncalllibrary.model;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Gives ids for messages made on this device: increasing, and unique within a run because they
 * start from the current time.
 */
public class IdGenerator {
	private static final AtomicLong last = new AtomicLong(System.currentTimeMillis());

	public static long next() {
		return last.incrementAndGet();
	}
}
